package com.cyvatec.gui;

import java.util.Properties;

public class MonitorSync {
	
	/**
	 * A short summary of a sync's status record: its id, its error or success, and how many
	 * files its detail log lists.
	 */
	public static String getHtml(Properties status){
		String log = status.getProperty("status_detailLog","");
		int files = log.equals("") ? 0 : log.split("\r\n").length;
		String error = status.getProperty("status_error","");
		return "<html><body>Sync "+status.getProperty("status_id","")+": "+(error.equals("") ? "success" : "error: "+error)+", "+files+" file(s).</body></html>";
	}
}
