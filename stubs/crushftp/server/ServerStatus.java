/*
 * Stand-in for the host file server's status object, written from this project's callers: its
 * settings (server_settings, whose "schedules" Vector holds the other jobs that a Jump task can
 * reach, each with "scheduleName" and "tasks"), boolean and integer settings, and the helper
 * object the tasks reach through thisObj.
 */
package crushftp.server;

import crushftp.handlers.Common;

import java.util.Properties;
import java.util.Vector;

public class ServerStatus {
	public static Properties server_settings = new Properties();
	public static ServerStatus thisObj = new ServerStatus();

	public Common common_code = new Common();

	static {
		server_settings.put("schedules", new Vector());
	}

	public static boolean BG(String key) {
		return server_settings.getProperty(key, "false").equals("true");
	}

	/**
	 * An integer setting. "enterprise_level" is the licence level of the host, which this stand-in
	 * never grants, whatever is set.
	 */
	public static int siIG(String key) {
		if (key.equals("enterprise_level")) {
			return 0;
		}
		try {
			return Integer.parseInt(server_settings.getProperty(key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
