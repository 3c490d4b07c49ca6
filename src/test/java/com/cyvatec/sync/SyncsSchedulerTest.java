package com.cyvatec.sync;

import static org.junit.Assert.*;

import com.cyvatec.Mailer;

import java.beans.XMLEncoder;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class SyncsSchedulerTest {

	static File dir;

	static Properties props(String... kv) {
		Properties p = new Properties();
		for (int x = 0; x < kv.length; x += 2) {
			p.put(kv[x], kv[x + 1]);
		}
		return p;
	}

	/** A settings file holding one enabled sync that is due every minute. */
	@BeforeClass
	public static void settings() throws Exception {
		dir = Files.createTempDirectory("syncs").toFile();
		Properties sync = props("id", "s9", "name", "Due", "enabled", "true", "lastRun", "1", "localPath", dir + "/l9", "serverPath", dir + "/s9");
		Vector schedules = new Vector();
		schedules.add(props("scheduleName", "every minute", "scheduleType", "minutely", "minutelyAmount", "1"));
		Properties syncSchedule = new Properties();
		syncSchedule.put("schedules", schedules);
		sync.put("syncSchedule", syncSchedule);
		Vector syncs = new Vector();
		syncs.add(sync);
		Properties prefs = new Properties();
		prefs.put("syncs", syncs);
		File f = new File(dir, "settings.xml");
		try (XMLEncoder enc = new XMLEncoder(new FileOutputStream(f))) {
			enc.writeObject(prefs);
		}
		System.setProperty("cyvatec.settings", f.toString());
		PrefsMonitor.prefs = null;
	}

	@Test
	public void serviceStartsTakesEachMinuteOnceAndRunsNoSyncUnregistered() throws Exception {
		// the seconds in which the scheduler begins a pass, each pass reading the syncs
		Set<Long> passes = ConcurrentHashMap.newKeySet();
		Properties prefs = new Properties() {
			public Object get(Object key) {
				if (key.equals("syncs") && Thread.currentThread().getName().equals("SyncsScheduler")) {
					passes.add(System.currentTimeMillis() / 1000);
				}
				return super.get(key);
			}
		};
		prefs.putAll(PrefsMonitor.getPrefs());
		PrefsMonitor.prefs = prefs;
		// start past second 03, so that the first wait ends at the next minute
		Thread.sleep(Math.max(0, 4000 - System.currentTimeMillis() % 60000));
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			SyncsScheduler.main(new String[0]);
			// the scheduler checks the licence at the start of each minute
			Thread.sleep(64000 - System.currentTimeMillis() % 60000);
		} finally {
			System.setOut(out);
		}
		// one pass at the start and one in the new minute
		assertEquals(2, passes.size());
		assertEquals("s9", ((Properties) PrefsMonitor.getSyncs().elementAt(0)).getProperty("id"));
		assertTrue(log.toString().contains("Started"));
		assertFalse(log.toString().contains("Running Schedule"));
		for (Object status : SyncCopier.statusList) {
			assertNotEquals("s9", ((Properties) status).getProperty("status_id"));
		}
	}

	static long at(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.JANUARY, 10, hour, minute);
		return c.getTimeInMillis();
	}

	static boolean check(Properties schedule, long lastRun, long now) {
		return SyncsScheduler.checkSchedule(schedule, new Properties(), lastRun, now);
	}

	@Test
	public void checkScheduleRules() {
		long now = at(10, 3); // Wednesday 10 January 2024, 10:03
		long lastRun = at(9, 58);
		// minutely fires once its amount has passed, hourly only after it; -1 reads the sync's lastRun
		Properties minutely = props("scheduleType", "minutely", "minutelyAmount", "15");
		assertTrue(check(minutely, now - 15 * 60000, now));
		assertFalse(check(minutely, now - 14 * 60000, now));
		assertTrue(SyncsScheduler.checkSchedule(minutely, props("lastRun", (now - 15 * 60000) + ""), -1, now));
		Properties hourly = props("scheduleType", "hourly", "hourlyAmount", "1");
		assertFalse(check(hourly, now - 3600000, now));
		assertTrue(check(hourly, now - 3600001, now));
		// daily: the current minute, or one passed since lastRun unless catch-up is off; 12-hour times
		assertTrue(check(props("scheduleType", "daily", "scheduleTime", "10:00"), lastRun, now));
		assertFalse(check(props("scheduleType", "daily", "scheduleTime", "10:00", "allowCatchup", "false"), lastRun, now));
		assertTrue(check(props("scheduleType", "daily", "scheduleTime", "8:00,10:03", "allowCatchup", "false"), lastRun, now));
		assertTrue(check(props("scheduleType", "daily", "scheduleTime", "10:00 am"), lastRun, now));
		assertFalse(check(props("scheduleType", "daily", "scheduleTime", "10:00 pm"), lastRun, now));
		// weekly and monthly also need today's weekday (Sunday=1) or day of the month
		assertTrue(check(props("scheduleType", "weekly", "scheduleTime", "10:03", "weekDays", "(2)(4)"), lastRun, now));
		assertFalse(check(props("scheduleType", "weekly", "scheduleTime", "10:03", "weekDays", "(2)"), lastRun, now));
		assertTrue(check(props("scheduleType", "monthly", "scheduleTime", "10:03", "monthDays", "(10)"), lastRun, now));
		assertFalse(check(props("scheduleType", "monthly", "scheduleTime", "10:03", "monthDays", "(1)"), lastRun, now));
		// catch-up takes a time on a listed day only, not on the days between, a week or a month back
		Properties weekly = props("scheduleType", "weekly", "scheduleTime", "10:00", "weekDays", "(4)");
		assertTrue(check(weekly, lastRun, now));
		assertFalse(check(weekly, at(10, 1) - 7 * 86400000L, at(0, 0)));
		assertFalse(check(props("scheduleType", "monthly", "scheduleTime", "10:00", "monthDays", "(10)"), at(10, 1) - 31 * 86400000L, at(0, 0)));
		// a bad setting never fires
		assertFalse(check(props("scheduleType", "minutely"), 0, now));
		assertFalse(check(props("scheduleType", "daily", "scheduleTime", "soon"), lastRun, now));
	}

	@Test
	public void runSchedulesSetsLastRunAndPicksTheLastMatch() {
		Properties sync = props("id", "r1");
		Properties syncSchedule = new Properties();
		assertEquals(-1, SyncsScheduler.runSchedules(syncSchedule, sync));
		Vector schedules = new Vector();
		schedules.add(props("scheduleType", "minutely", "minutelyAmount", "1"));
		schedules.add(props("scheduleType", "hourly", "hourlyAmount", "1"));
		syncSchedule.put("schedules", schedules);
		long before = System.currentTimeMillis();
		assertEquals(-1, SyncsScheduler.runSchedules(syncSchedule, sync));
		long lastRun = Long.parseLong(sync.getProperty("lastRun"));
		assertTrue(lastRun >= before + 60000 && lastRun <= System.currentTimeMillis() + 60000);
		assertEquals(sync.getProperty("lastRun"), sync.getProperty("lastRunEnd"));
		sync.put("lastRun", (before - 2 * 3600000) + "");
		assertEquals(1, SyncsScheduler.runSchedules(syncSchedule, sync));
	}

	@Test
	public void emailSyncLogFillsTheTemplate() {
		Properties sync = props("id", "e1", "name", "Docs");
		Properties schedule = props("emailSyncLog", "true", "emailBody", "<ERROR>failed</ERROR><SUCCESS>ok</SUCCESS> %name% [<LINE>%msg%;</LINE>] %syncSummary%");
		Properties status = props("status_id", "e1", "status_error", "", "status_detailLog", "Uploaded: a\r\nUploaded: b");
		assertEquals("ok Docs [Uploaded: a;Uploaded: b;] Sync e1: success, 2 file(s).", SyncsScheduler.processEmailSyncLog(sync, status, schedule, false));
		status.put("status_error", "disk full");
		assertEquals("failed Docs [Uploaded: a;Uploaded: b;] Sync e1: error: disk full, 2 file(s).", SyncsScheduler.processEmailSyncLog(sync, status, schedule, false));
		assertEquals("", SyncsScheduler.processEmailSyncLog(sync, null, schedule, false));
		schedule.put("emailSyncLog", "false");
		assertEquals("", SyncsScheduler.processEmailSyncLog(sync, status, schedule, false));
	}

	/** Speaks just enough SMTP, writing down every line it is sent. */
	static void smtp(Socket s, StringBuffer mail) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		Writer out = new OutputStreamWriter(s.getOutputStream());
		out.write("220 test\r\n");
		out.flush();
		boolean data = false;
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			mail.append(line).append("\n");
			if (data && !line.equals(".")) {
				continue;
			}
			data = line.startsWith("DATA");
			out.write(data ? "354 go\r\n" : line.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
			out.flush();
		}
		s.close();
	}

	@Test
	public void syncFailuresMailed() throws Exception {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		StringBuffer mail = new StringBuffer();
		Thread t = new Thread(() -> {
			try {
				while (true) {
					smtp(server.accept(), mail);
				}
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		String smtpServer = "127.0.0.1:" + server.getLocalPort();
		PrefsMonitor.getPrefs().put("smtpServer", smtpServer);
		Properties sync = props("id", "f1", "name", "Docs");
		Properties schedule = props("scheduleName", "n", "emailSyncFailures", "true", "emailTo", "a@x.test, b@x.test", "emailFrom", "s@x.test", "emailSubject", "%name% failed");
		Properties status = props("status_id", "f1", "status_error", "");
		SyncsScheduler.processEmailSyncFailures(sync, status, schedule);
		assertEquals("", mail.toString());
		status.put("status_error", "disk full");
		SyncsScheduler.processEmailSyncFailures(sync, status, schedule);
		server.close();
		String m = mail.toString();
		assertTrue(m, m.contains("RCPT TO:<a@x.test>") && m.contains("RCPT TO:<b@x.test>") && m.contains("Subject: Docs failed"));
		assertTrue(m, m.contains("Errors: disk full"));
		// nothing listening: the error comes back instead of Success
		assertFalse(Mailer.send_mail("localhost", "a@x.test", "", "", "s@x.test", "s", "b", smtpServer, "", "", false, false, null).contains("Success"));
	}

	@Test
	public void activeSyncOnceMirroredByTheMonitor() throws Exception {
		Properties sync = props("id", "m1", "localPath", dir + "/m1", "serverPath", dir + "/m1s");
		Thread t = new Thread(new SyncsMonitor());
		t.setDaemon(true);
		t.start();
		// looked up right after runSync, as the scheduler does: this run's record, on a first and a second run
		new File(dir, "m1").mkdirs();
		for (int run = 0; run < 2; run++) {
			Files.write(new File(dir, "m1/new" + run + ".txt").toPath(), "x".getBytes());
			assertEquals("", SyncCopier.runSync(sync, true, true, false));
			Properties status = SyncsScheduler.getActiveSync(SyncsMonitor.getActiveSyncs(), sync);
			assertEquals("Uploaded: new" + run + ".txt", status.getProperty("status_detailLog"));
		}
		assertNull(SyncsScheduler.getActiveSync(SyncsMonitor.getActiveSyncs(), props("id", "other")));
	}
}
