package tasks;

import CrushTask.Start;

import com.crushftp.client.VRL;

import crushftp.handlers.Common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Base of every task of a job. A task reads its settings from prefs, works on items (each a
 * Properties with at least "url") and puts the items it hands on to the next task into newItems.
 */
public class Task implements Runnable {
	public Properties prefs;
	public Vector items;
	public Properties info;
	public Vector threads;
	public Vector newItems = new Vector();
	public Properties tracker = new Properties();
	public Properties lastItem = null;
	public Exception error = null;
	/** The date of the job's run. */
	public Date d = new Date();
	/** The job's tasks, so a task can find another by name. */
	public Vector tasks = new Vector();
	public Start parentObj = null;

	public Task(Properties prefs, Vector items, Properties info, Vector threads) {
		this.prefs = prefs;
		this.items = items;
		this.info = info;
		this.threads = threads;
	}

	public void run() {
	}

	public Task go() {
		run();
		return this;
	}

	/** Writes a line to the job's log, tagged with the task's name. */
	public void msg(String s) {
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "|" + prefs.getProperty("name", prefs.getProperty("type", "")) + "|" + s);
	}

	public void msg(Exception e) {
		msg(e.toString());
	}

	/**
	 * Writes one result line per item: itemOrItems is an item, a Vector of items, or null for a
	 * line about the task itself.
	 */
	public void log(boolean ok, String text, Object itemOrItems) {
		Vector v = new Vector();
		if (itemOrItems instanceof Vector) {
			v.addAll((Vector) itemOrItems);
		} else {
			v.addElement(itemOrItems);
		}
		for (int x = 0; x < v.size(); x++) {
			Properties item = (Properties) v.elementAt(x);
			msg((ok ? "OK" : "ERROR") + ":" + text + (item == null ? "" : ":" + item.getProperty("url", "")));
		}
	}

	/**
	 * Fills the placeholders of s from the item and info: {url}, {path} (the item's folder, trailing
	 * slash), {name}, {stem}, {ext} (with its dot), {parent_url}, {real_path}, {r}, {n}, then {key}
	 * for any key of the item, then of info.
	 */
	public String replace_vars_line(String s, Properties item, Properties info) {
		if (s == null) {
			return null;
		}
		String url = item.getProperty("url", "");
		if (!url.equals("")) {
			String path = new VRL(url).getPath();
			String name = Common.last(path);
			if (name.endsWith("/")) {
				name = name.substring(0, name.length() - 1);
			}
			String stem = name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name;
			s = Common.replace_str(s, "{url}", url);
			s = Common.replace_str(s, "{path}", Common.all_but_last(path));
			s = Common.replace_str(s, "{name}", name);
			s = Common.replace_str(s, "{stem}", stem);
			s = Common.replace_str(s, "{ext}", name.substring(stem.length()));
			s = Common.replace_str(s, "{parent_url}", Common.all_but_last(url));
			s = Common.replace_str(s, "{real_path}", Common.url_decode(path));
		}
		s = Common.replace_str(s, "{r}", "\r");
		s = Common.replace_str(s, "{n}", "\n");
		s = replace_keys(s, item);
		return replace_keys(s, info);
	}

	static String replace_keys(String s, Properties p) {
		Enumeration keys = p.keys();
		while (keys.hasMoreElements() && s.indexOf("{") >= 0) {
			Object key = keys.nextElement();
			if (p.get(key) instanceof String) {
				s = Common.replace_str(s, "{" + key + "}", (String) p.get(key));
			}
		}
		return s;
	}

	/**
	 * Repeats each <LINE>...</LINE> block once per item, without the tags, and fills the rest from
	 * the first item.
	 */
	public String replace_vars(String s, Vector items, Properties info) {
		Properties first = items.size() > 0 ? (Properties) items.elementAt(0) : new Properties();
		String result = "";
		int start;
		while ((start = s.indexOf("<LINE>")) >= 0 && s.indexOf("</LINE>", start) >= 0) {
			int end = s.indexOf("</LINE>", start);
			result += replace_vars_line(s.substring(0, start), first, info);
			for (int x = 0; x < items.size(); x++) {
				result += replace_vars_line(s.substring(start + "<LINE>".length(), end), (Properties) items.elementAt(x), info);
			}
			s = s.substring(end + "</LINE>".length());
		}
		return result + replace_vars_line(s, first, info);
	}
}
