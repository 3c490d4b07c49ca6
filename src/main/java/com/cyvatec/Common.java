package com.cyvatec;

import com.cyvatec.sync.PrefsMonitor;
import com.cyvatec.sync.SyncCopier;
import com.cyvatec.sync.SyncObj;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Helpers shared by the tasks and the sync service: file access, wildcard matching, string
 * helpers, the service log, its settings file and its commands.
 */
public class Common {

	public static SyncObj getSyncObj(String url, Properties prefs) throws Exception {
		return new SyncObj(url, prefs);
	}

	/**
	 * Matches the whole text against a pattern where * stands for any run of characters and ? for
	 * one. A null or empty pattern matches everything.
	 */
	public static boolean do_search(String pattern, String text, boolean unused, int unused2) {
		if (pattern == null || pattern.equals("")) {
			return true;
		}
		if (text == null) {
			return false;
		}
		return wildcard(pattern, 0, text, 0);
	}

	private static boolean wildcard(String pattern, int p, String text, int t) {
		while (p < pattern.length()) {
			char c = pattern.charAt(p);
			if (c == '*') {
				for (int x = t; x <= text.length(); x++) {
					if (wildcard(pattern, p + 1, text, x)) {
						return true;
					}
				}
				return false;
			}
			if (t >= text.length() || (c != '?' && c != text.charAt(t))) {
				return false;
			}
			p++;
			t++;
		}
		return t == text.length();
	}

	/**
	 * The path up to and with its last "/", a trailing "/" not counted: "/a/b.txt" and "/a/b/"
	 * both give "/a/".
	 */
	public static String all_but_last(String path) {
		return path.substring(0, path.lastIndexOf("/", path.length() - 2) + 1);
	}

	public static String replace_str(String s, String find, String with) {
		if (s == null || find == null || find.equals("")) {
			return s;
		}
		return s.replace(find, with);
	}

	public static void append(String line) {
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line);
	}

	/**
	 * Logs messages up to the level in the system property cyvatec.debug (0 when unset).
	 */
	public static void debug(int level, Object o) {
		if (level <= Integer.getInteger("cyvatec.debug", 0)) {
			append(String.valueOf(o));
		}
	}

	/**
	 * Writes the settings with XMLEncoder to the file named by the system property
	 * cyvatec.settings.
	 */
	public static synchronized void saveSettings() {
		String file = System.getProperty("cyvatec.settings");
		if (file == null) {
			return;
		}
		try (XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)))) {
			enc.writeObject(PrefsMonitor.getPrefs());
		} catch (Exception e) {
			debug(0, e);
		}
	}

	/**
	 * Runs a command of the service. In one process every part shares PrefsMonitor's settings, so
	 * "updateSettings" has nothing to do.
	 */
	public static void doCommandNow(String command, String mode, Properties p) {
		if (command.equals("saveSettings")) {
			saveSettings();
		} else if (command.equals("getActiveSyncs")) {
			p.put("activeSyncs", new Vector(SyncCopier.statusList));
		}
	}

	/**
	 * Waits up to the seconds given for a command's answer to arrive in p.
	 */
	public static void waitCommand(Properties p, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (p.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}
}
