import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class DateToDate extends MIDlet implements CommandListener {
	
	// служебные поля
	private Display display;
	private Form openingForm, helpForm, mainForm, resultForm;
	private Command nextCommand, helpCommand, backCommand, computeCommand, exitCommand;
	private StringItem openingStringItem, helpStringItem, resultStringItem;
	
	// основные поля
	private DateField fromDF, toDF;
	
	// для изображений
	private Image img;
	private ImageItem imgItem;
	
	
	public DateToDate() {
		
		display = Display.getDisplay(this);
		exitCommand = new Command("Нахуй", Command.OK, 2);
		computeCommand = new Command("Подсчитать", Command.OK, 1);
		backCommand = new Command("Взад", Command.OK, 1);
		
		nextCommand = new Command("Далее", Command.OK, 1);
		helpCommand = new Command("Чё за?", Command.OK, 1);
		
		// создаём форму
		openingForm = new Form("");
		
		// создание картинки
		try {
			// The path is resolved from the root of the application's resources. If loading fails,
			// the trace is printed and the opening form shows only its text.
			img = Image.createImage("/looach.png");
			imgItem = new ImageItem("", img, ImageItem.LAYOUT_DEFAULT, "[TIME_TABLE]");
			openingForm.append(imgItem);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		// добавление текстового поля
		openingStringItem = new StringItem("DateToDate\nПеревод от Иван И.", "Эта поебень служит для подсчёта дней от одной даты, до другой.");
		openingForm.append(openingStringItem);
		
		// добавление кнопок
		openingForm.addCommand(nextCommand);
		openingForm.addCommand(helpCommand);
		
		openingForm.setCommandListener(this);
		// The first screen is set here rather than in startApp, so startApp can run again after
		// pauseApp without resetting navigation.
		display.setCurrent(openingForm);
		
		//////////////////////
		// СЛУЖЕБНАЯ ХУЙНЯ //
		//////////////////////
		
		// форма "чё за?"
		helpForm = new Form("Чё за?");
		
		helpStringItem = new StringItem("Иван И:", "Перевёл 11.12.05, почему с матом? - Настроение хуёвое было!");
		helpForm.append(helpStringItem);
		
		helpForm.addCommand(backCommand);
		helpForm.setCommandListener(this);
		
		
		/////////////////////////////////////
		// ГЛАВНАЯ ФОРМА ПОДСЧЁТА ДНЕЙ //
		/////////////////////////////////////
		
		mainForm = new Form("DateToDate");
		
		// инициализация DateField'ов
		fromDF = new DateField("От:", DateField.DATE);
		toDF = new DateField("До:", DateField.DATE);
		
		// Both fields start on the same instant, so a first compute gives 0, matching the initial
		// result text.
		Date now = Calendar.getInstance().getTime();
		fromDF.setDate(now);
		toDF.setDate(now);
		
		// добавлям DateField'ы
		mainForm.append(fromDF);
		mainForm.append(toDF);
		
		// добавлям кнопки
		mainForm.addCommand(exitCommand);
		mainForm.addCommand(computeCommand);
		mainForm.setCommandListener(this);
		
		
		//////////////////////////////
		// ОТОБРАЖЕНИЕ РЕЗУЛЬТАТОВ //
		//////////////////////////////
		
		// форма отображения результатов
		resultForm = new Form("Итог");
		resultStringItem = new StringItem("До указанной даты ещё аж", " 0 дней бля");
		resultForm.append(resultStringItem);
		
		// exitCommand and backCommand are shared between forms. commandAction branches on the
		// displayable first, so the same back command returns to openingForm from help and to
		// mainForm from results.
		resultForm.addCommand(exitCommand);
		resultForm.addCommand(backCommand);
		// устанавливаем CommandListener
		resultForm.setCommandListener(this);
	}
	
	
	
	/////////////////////////////////
	// РЕАЛИЗАЦИЯ CommandListener'А //
	/////////////////////////////////
	public void commandAction(Command c, Displayable d) {
		// если мы - на начальной форме
		if(d == openingForm) {
			if(c == helpCommand) {
				display.setCurrent(helpForm);
			}
			else if(c == nextCommand) {
				// на главную форму подсчёта дней
				display.setCurrent(mainForm);
			}
		}
		
		// если мы на форме вывода помощи
		else if(d == helpForm) {
			if(c == backCommand) display.setCurrent(openingForm);
		}
		
		// если мы на главной форме
		else if(d == mainForm) {
			// Computing divides the millisecond gap on the local clock (see localTime) by 86400000
			// (24*60*60*1000). Integer division truncates toward zero, so a partial day is dropped
			// and a "До" date before "От" gives a negative count.
			if(c == exitCommand) exit();
			else if(c == computeCommand) {
				// получаем количество миллисекунд, от даты "Откуда"
				long fromMillis = localTime(fromDF.getDate());
				
				// получаем количество миллисекунд, от даты "Куда"
				long toMillis = localTime(toDF.getDate());
				
				// определяем количество дней
				long days = (toMillis - fromMillis) / 86400000;
				
				// и выводим на форму с результатами
				resultStringItem.setText(" "+ days +" дней бля");
				
				display.setCurrent(resultForm);
			}
		}
		
		// если мы на форме вывода результатов
		else if(d == resultForm) {
			if(c == exitCommand) exit();
			else if(c == backCommand) display.setCurrent(mainForm);
		}
	}
	
	// Milliseconds on the local clock: the zone's offset at that date, summer time included, is
	// added, so a clock change between the two dates takes no hour off the gap. Era 1 is AD.
	private static long localTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int millis = ((cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) * 60
				+ cal.get(Calendar.SECOND)) * 1000 + cal.get(Calendar.MILLISECOND);
		return date.getTime() + cal.getTimeZone().getOffset(1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK), millis);
	}
	
	
	//////////////////////////
	// РЕАЛИЗАЦИЯ ЛОГИКИ MIDlet'а //
	//////////////////////////
	public void exit() {
		// notifyDestroyed does not call destroyApp itself, so references are released here before
		// the MIDlet reports itself destroyed.
		destroyApp(true);
		notifyDestroyed();
	}
	
	public void startApp() {
		System.out.println("in startApp()");
	}
	
	public void pauseApp() {
		System.out.println("in pause()");
	}
	
	/**
	 * After this every form and command field is null, so no command may be handled afterwards.
	 */
	public void destroyApp(boolean unconditional) {
		// App не используем, fuck убираем null'ом
		display = null;
		helpForm = null;
		openingForm = null;
		mainForm = null;
		resultForm = null;
		computeCommand = null;
		backCommand = null;
		nextCommand = null;
		helpCommand = null;
		exitCommand = null;
		helpStringItem = null;
		openingStringItem = null;
		resultStringItem = null;
		img = null;
		imgItem = null;
	}
}
