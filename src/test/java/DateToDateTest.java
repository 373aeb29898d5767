/*
 * Starts the DateToDate MIDlet afresh in the emulator's headless host before each test. The tests
 * then steer it only through its command labels, as a user would with the soft keys. press finds a
 * command on the current screen by its label and fires it, then settle waits for the host's event
 * thread to catch up, so each test's reads see the new screen. The tests cover the opening and
 * help screens, day counts (including leap years, negative spans, partial days and a
 * daylight-saving change), the back and exit commands, and pause and resume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs DateToDate in MicroEmulator's headless host and drives it through its soft-key commands. */
public class DateToDateTest {
	/**
	 * Set by each start call; press compares it with the host's current MIDlet to tell whether an
	 * exit has ended it.
	 */
	private MIDlet midlet;
	private DisplayAccess access;

	@BeforeClass
	public static void headlessHost() {
		// Must be set before AWT initialises, so it runs once per class ahead of any start.
		System.setProperty("java.awt.headless", "true");
	}

	@Before
	public void start() throws InterruptedException {
		Headless.main(new String[] {"--appclassloader", "system", "DateToDate"});
		midlet = MIDletBridge.getCurrentMIDlet();
		// Fails early if the host is running some other MIDlet.
		assertEquals("DateToDate", midlet.getClass().getName());
		access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Lets the MIDlet's first setCurrent take effect before a test reads current().
		settle();
	}

	/** Waits, bounded, until the host's event thread has carried out what is queued, such as setCurrent. */
	private void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after events already queued, so the latch opens only once they are
		// done.
		access.getDisplay().callSerially(done::countDown);
		// The five-second bound turns a hung event thread into a test failure instead of a hang.
		assertTrue("host's event thread stalled", done.await(5, TimeUnit.SECONDS));
	}

	private Form current() {
		// Assumes each screen DateToDate shows is a Form; any other Displayable throws
		// ClassCastException.
		return (Form) access.getCurrent();
	}

	private List<Command> commands() {
		List<Command> list = new ArrayList<>();
		// getCommandsUI yields untyped objects, so each is cast to CommandUI to reach its Command.
		for (Object ui : access.getCurrentUI().getCommandsUI()) list.add(((CommandUI) ui).getCommand());
		return list;
	}

	/** Fires the current screen's command with this label, as its soft key does, and returns the screen then shown. */
	private Form press(String label) throws InterruptedException {
		for (Command c : commands()) {
			if (c.getLabel().equals(label)) {
				access.commandAction(c, access.getCurrent());
				// After an exit command the MIDlet is no longer current, so settle is skipped
				// there.
				if (MIDletBridge.getCurrentMIDlet() == midlet) settle();
				return current();
			}
		}
		// Lists the labels that were present, to show what the screen offered.
		throw new AssertionError("no command " + label + " on " + commands());
	}

	private static Date date(int year, int month, int day, int hour) {
		// clear zeroes every field, milliseconds included, so equal arguments give equal Dates;
		// UTC keeps them independent of the default zone.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month, day, hour, 0);
		return c.getTime();
	}

	/** Sets От and До on the main form, then Подсчитать; returns the result text. */
	private String count(Date from, Date to) throws InterruptedException {
		Form main = current();
		assertEquals("DateToDate", main.getTitle());
		((DateField) main.get(0)).setDate(from);
		((DateField) main.get(1)).setDate(to);
		Form result = press("Подсчитать");
		assertEquals("Итог", result.getTitle());
		return ((StringItem) result.get(0)).getText();
	}

	@Test
	public void startShowsOpeningForm() {
		Form opening = current();
		assertTrue(((ImageItem) opening.get(0)).getImage() != null);
		assertEquals("Эта поебень служит для подсчёта дней от одной даты, до другой.", ((StringItem) opening.get(1)).getText());
		List<String> labels = new ArrayList<>();
		for (Command c : commands()) labels.add(c.getLabel());
		assertTrue(labels.toString(), labels.size() == 2 && labels.contains("Далее") && labels.contains("Чё за?"));
	}

	@Test
	public void helpAndBack() throws InterruptedException {
		Form opening = current();
		Form help = press("Чё за?");
		assertEquals("Чё за?", help.getTitle());
		assertEquals("Перевёл 11.12.05, почему с матом? - Настроение хуёвое было!", ((StringItem) help.get(0)).getText());
		// The back command must reuse the same opening Form instance, not build a new one.
		assertSame(opening, press("Взад"));
	}

	@Test
	public void countsDaysFromTodayAndFromSetDates() throws InterruptedException {
		Form main = press("Далее");
		Date from = ((DateField) main.get(0)).getDate();
		assertEquals(from, ((DateField) main.get(1)).getDate());
		// Both fields start at the same instant, within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - from.getTime()) < 60000);
		Form result = press("Подсчитать");
		assertEquals("Итог", result.getTitle());
		assertEquals(" 0 дней бля", ((StringItem) result.get(0)).getText());
		press("Взад");
		// 2024 is a leap year: 31 January days plus 29 February days make 60.
		assertEquals(" 60 дней бля", count(date(2024, Calendar.JANUARY, 1, 0), date(2024, Calendar.MARCH, 1, 0)));
	}

	@Test
	public void backFromResultKeepsDatesAndCountsAgain() throws InterruptedException {
		Form main = press("Далее");
		Date from = date(2024, Calendar.JANUARY, 1, 0), to = date(2024, Calendar.MARCH, 1, 0);
		count(from, to);
		// Back returns the very same main Form, still holding the dates set before.
		assertSame(main, press("Взад"));
		assertEquals(from, ((DateField) main.get(0)).getDate());
		assertEquals(to, ((DateField) main.get(1)).getDate());
		// From 1 January 2024 to 1 January 2025 spans the whole leap year, 366 days.
		assertEquals(" 366 дней бля", count(from, date(2025, Calendar.JANUARY, 1, 0)));
	}

	@Test
	public void exitEndsMidletFromMainAndResultForms() throws InterruptedException {
		press("Далее");
		press("Нахуй");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		// Launches a new MIDlet and reassigns midlet, so the second half checks exit from the
		// result form.
		start();
		press("Далее");
		press("Подсчитать");
		press("Нахуй");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void pauseAndResumeKeepCurrentScreen() throws Exception {
		Form main = press("Далее");
		MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
		host.pauseApp();
		host.startApp();
		settle();
		// Resuming must keep the main form rather than return to the opening form.
		assertSame(main, current());
	}

	@Test
	public void negativeCountDroppedPartOfDayAndClockChange() throws InterruptedException {
		press("Далее");
		// From 00:00 on 1 January to 23:00 on 2 January is 47 hours; the leftover 23 hours are
		// dropped, giving 1.
		assertEquals(" 1 дней бля", count(date(2024, Calendar.JANUARY, 1, 0), date(2024, Calendar.JANUARY, 2, 23)));
		press("Взад");
		// The reversed span gives -1, not -2, so the count truncates toward zero rather than
		// flooring.
		assertEquals(" -1 дней бля", count(date(2024, Calendar.JANUARY, 2, 23), date(2024, Calendar.JANUARY, 1, 0)));
		press("Взад");
		TimeZone zone = TimeZone.getDefault();
		// The default zone is switched to one with daylight saving; the span from 1 March to 1
		// April is one hour short, 743 hours, yet 31 is expected.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// Picked dates share one local time of day; the spring clock change lies between these two.
			Calendar local = Calendar.getInstance();
			local.clear();
			local.set(2024, Calendar.MARCH, 1);
			Date from = local.getTime();
			local.set(2024, Calendar.APRIL, 1);
			assertEquals(" 31 дней бля", count(from, local.getTime()));
		} finally {
			// Restores the zone so later tests see the original default.
			TimeZone.setDefault(zone);
		}
	}
}
