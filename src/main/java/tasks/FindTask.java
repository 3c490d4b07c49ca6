/*
 * Lists a remote location through a sync object and keeps the entries whose URL passes the find
 * filter and whose modification time falls in a minute/hour/day window. When "changing" is on, it
 * lists a second time three seconds later and keeps only entries whose size did not change between
 * the two scans. Entries already recorded in a named cache in info are skipped, and the others are
 * appended to newItems. If a pass is rejected as unstable, it rescans every retry_delay seconds
 * until retry_minutes have passed. Client log lines collect in ftpLogIn and are forwarded by
 * drainLog after each pass and at the end.
 */
package tasks;

import CrushTask.Start;

import com.crushftp.client.VRL;
import com.cyvatec.Common;
import com.cyvatec.sync.SyncObj;

import crushftp.server.ServerStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class FindTask extends Task {

	/**
	 * Registered in the system properties under a key built from the sync object, so lines that
	 * reach it under that key are buffered here until drainLog forwards them.
	 */
	Vector ftpLogIn = new Vector();

	public FindTask(Properties prefs, Vector items, Properties info, Vector threads) {
		super(prefs, items, info, threads);
	}

	@Override
	public void run() {
		Vector check1 = new Vector();
		SyncObj syncObj = null;
		try {
			String findPath = prefs.getProperty("findUrl");
			// newItems keeps every incoming item even if items is emptied below, because it was
			// filled first.
			newItems.addAll(items);
			if (items.size() >= 1) {
				// Variables are resolved against the first item only, and if that changes the path
				// the incoming items are dropped from items.
				String findPath2 = replace_vars_line(findPath, (Properties) items.elementAt(0), info);
				if (!findPath2.equals(findPath)) {
					items.removeAllElements();
				}
				findPath = findPath2;
			}
			else {
				try {
					findPath = replace_vars_line(findPath, new Properties(), info);
				}
				catch (Exception e) {
					msg(e);
				}
			}

			VRL sourceUrl = new VRL(findPath);
			Start.checkStatus(tracker);
			syncObj = Common.getSyncObj(sourceUrl.toString(), prefs);
			System.getProperties().put("cyvatec.memorylog" + syncObj.toString(), ftpLogIn);

			long timeOffset = 0;
			// The offset is in milliseconds, with days added once per loop pass; for example
			// minutes=30, hours=2, days=1 gives 1,800,000 + 7,200,000 + 86,400,000 = 95,400,000.
			timeOffset = timeOffset + (Long.parseLong(prefs.getProperty("minutes", "0")) * 60000);
			timeOffset = timeOffset + (Long.parseLong(prefs.getProperty("hours", "0")) * 60000 * 60);
			for (int x = 0; x < Long.parseLong(prefs.getProperty("days", "0")); x++) {
				timeOffset = timeOffset + 60000 * 60 * 24;
			}
			// With retry_minutes=5 and retry_delay=30, an unstable result is rescanned every 30
			// seconds until more than 300,000 ms have passed since start; with 0 it gives up after
			// the first unstable pass.
			int retry_minutes = Integer.parseInt(prefs.getProperty("retry_minutes", "0"));
			int retry_delay = Integer.parseInt(prefs.getProperty("retry_delay", "0"));
			long start = System.currentTimeMillis();
			boolean newer = prefs.getProperty("modified_comparison", "new").equalsIgnoreCase("new");
			while (true) {
				try {
					// Each pass starts afresh, so entries kept by an unstable pass are not added twice.
					check1 = new Vector();
					ArrayList list1 = new ArrayList();
					syncObj.getList(sourceUrl.toString(), "/", list1, null, Integer.parseInt(prefs.getProperty("depth", "1")), false, true);
					for (int x = 0; x < list1.size(); x++) {
						Start.checkStatus(tracker);
						Properties item = new Properties();
						item.putAll((HashMap) list1.get(x));
						lastItem = item;
						String url = item.getProperty("url");
						// With an offset, "new" keeps entries modified at or after now minus the
						// offset and any other setting keeps those at or before it. An entry with
						// no "modified" value counts as modified now, so it passes "new" and fails
						// "old".
						if (crushftp.handlers.Common.do_search(prefs.getProperty("findFilter"), url, false, 0) && (timeOffset == 0 || (newer && System.currentTimeMillis() - timeOffset <= Long.parseLong(item.getProperty("modified", System.currentTimeMillis() + ""))) || (!newer && System.currentTimeMillis() - timeOffset >= Long.parseLong(item.getProperty("modified", System.currentTimeMillis() + ""))))) {
							Start.checkStatus(tracker);
							if (!prefs.getProperty("absolute_paths", "true").equals("true")) {
								String tmpPath = item.getProperty("path");
								if (tmpPath.startsWith("/") && !sourceUrl.getPath().startsWith("/")) {
									tmpPath = tmpPath.substring(1);
								}
								// Cuts the source path but keeps its trailing slash: with source
								// path "/in/" and item path "/in/a/b.txt", substring(3) leaves
								// "/a/b.txt".
								item.put("path", tmpPath.substring(sourceUrl.getPath().length() - 1));
							}
							check1.addElement(item);
							log(true, "Check1:true", item);
						}
					}
					drainLog();
					Vector check2 = new Vector();
					if (prefs.getProperty("changing", "true").equals("true")) {
						Thread.sleep(3000);
						Start.checkStatus(tracker);
						list1 = new ArrayList();
						syncObj.getList(sourceUrl.toString(), "/", list1, null, Integer.parseInt(prefs.getProperty("depth", "1")), false, true);
						for (int x = 0; x < list1.size(); x++) {
							Start.checkStatus(tracker);
							Properties item = new Properties();
							item.putAll((HashMap) list1.get(x));
							lastItem = item;
							String url = item.getProperty("url");
							if (crushftp.handlers.Common.do_search(prefs.getProperty("findFilter"), url, false, 0) && (timeOffset == 0 || (newer && System.currentTimeMillis() - timeOffset <= Long.parseLong(item.getProperty("modified", System.currentTimeMillis() + ""))) || (!newer && System.currentTimeMillis() - timeOffset >= Long.parseLong(item.getProperty("modified", System.currentTimeMillis() + ""))))) {
								Start.checkStatus(tracker);
								check2.addElement(item);
								log(true, "Check2:true", item);
							}
						}
					}
					boolean ok = true;
					// remove non-matching items
					if (prefs.getProperty("changing", "true").equals("true")) {
						Vector goodItems = new Vector();
						// Per-item mode only drops entries whose size changed or which vanished in
						// the second scan, and ok stays true, so the pass still finishes.
						if (!prefs.getProperty("changingAll", "true").equals("true")) {
							for (int x = 0; x < check1.size(); x++) {
								Start.checkStatus(tracker);
								Properties p1 = (Properties) check1.elementAt(x);
								for (int xx = 0; xx < check2.size(); xx++) {
									Start.checkStatus(tracker);
									Properties p2 = (Properties) check2.elementAt(xx);
									if (p1.getProperty("url").equals(p2.getProperty("url"))) {
										if (p1.getProperty("size", "0").equals(p2.getProperty("size", "0")) == false) {
											break;
										}
										goodItems.addElement(p1);
									}
								}
							}
						}
						else {
							// All-or-nothing mode: the first size mismatch sets ok to false and
							// stops both loops, so the whole pass is rejected and retried. Entries
							// missing from the second scan are dropped without failing the pass.
							for (int x = 0; x < check1.size() && ok; x++) {
								Start.checkStatus(tracker);
								Properties p1 = (Properties) check1.elementAt(x);
								for (int xx = 0; xx < check2.size() && ok; xx++) {
									Start.checkStatus(tracker);
									Properties p2 = (Properties) check2.elementAt(xx);
									if (p1.getProperty("url").equals(p2.getProperty("url"))) {
										if (p1.getProperty("size", "0").equals(p2.getProperty("size", "0"))) {
											goodItems.addElement(p1);
										}
										else {
											Start.checkStatus(tracker);
											lastItem = p1;
											log(true, "Item1 different", p1);
											log(true, "Item2 different", p2);
											ok = false;
										}
										break;
									}
								}
							}
						}
						check1 = goodItems;
					}

					Vector cachedItems = null;
					// The cache lives in info under "cache_" plus the name, so later runs that
					// share the same info see what earlier runs added.
					if (!prefs.getProperty("cache_name", "").trim().equals("")) {
						cachedItems = (Vector) info.get("cache_" + prefs.getProperty("cache_name"));
						if (cachedItems == null) {
							cachedItems = new Vector();
						}
						info.put("cache_" + prefs.getProperty("cache_name"), cachedItems);
					}

					if (ok) {
						// The_file_name and the_file_path are set here because the cache pruning
						// below compares against them.
						for (int x = 0; x < check1.size(); x++) {
							Start.checkStatus(tracker);
							Properties item = (Properties) check1.elementAt(x);
							item.put("the_file_name", item.getProperty("name"));
							item.put("the_file_path", item.getProperty("path"));
						}
						Start.checkStatus(tracker);

						// remove items that no longer exist
						if (cachedItems != null) {
							// Walks backwards so removeElementAt does not shift entries that are
							// still to be visited. A match needs the same name, path and modified
							// value. The two different defaults mean an entry that lacks
							// "modified" on either side never matches.
							for (int xx = cachedItems.size() - 1; xx >= 0; xx--) {
								Start.checkStatus(tracker);
								Properties p = (Properties) cachedItems.elementAt(xx);
								boolean found = false;
								for (int x = 0; x < check1.size(); x++) {
									Start.checkStatus(tracker);
									Properties item = (Properties) check1.elementAt(x);
									if (p.getProperty("name").equals(item.getProperty("the_file_name")) && p.getProperty("the_file_path").equals(item.getProperty("the_file_path")) &&
											p.getProperty("modified", "-1").equals(item.getProperty("modified", "-2"))) {
										found = true;
										break;
									}
								}
								if (found == false) {
									log(true, "Removing existant cached item:true", p);
									msg("Removing non existant cached item:" + p.getProperty("name"));
									cachedItems.removeElementAt(xx);
								}
							}
						}

						for (int x = 0; x < check1.size(); x++) {
							Start.checkStatus(tracker);
							Properties item = (Properties) check1.elementAt(x);
							item.put("the_file_name", item.getProperty("name"));
							item.put("the_file_path", item.getProperty("path"));
							item.put("the_file_size", item.getProperty("size", "0"));
							item.put("ssh_private_key", prefs.getProperty("ssh_private_key", ""));
							String pass = prefs.getProperty("ssh_private_key_pass", "");
							if (crushftp.handlers.Common.V() >= 6) {
								pass = ServerStatus.thisObj.common_code.decode_pass(pass);
							}
							item.put("ssh_private_key_pass", pass);
							item.put("ssh_two_factor", prefs.getProperty("ssh_two_factor", "false"));

							// cache check
							boolean skip = false;
							// A null cache means no cache_name was set, so nothing is skipped.
							for (int xx = 0; cachedItems != null && xx < cachedItems.size(); xx++) {
								Start.checkStatus(tracker);
								Properties p = (Properties) cachedItems.elementAt(xx);
								if (p.getProperty("name").equals(item.getProperty("the_file_name")) && p.getProperty("the_file_path").equals(item.getProperty("the_file_path")) &&
										p.getProperty("modified", "-1").equals(item.getProperty("modified", "-2"))) {
									skip = true;
									log(true, "Skipped cached item:true", item);
									msg("Skipped cached item:" + item.getProperty("name"));
									break;
								}
							}
							if (skip == false) {
								log(true, "Added:true", item);
								msg("Added:" + item.getProperty("name"));
								newItems.addElement(item);
								if (cachedItems != null) {
									// The cache gets its own Properties table, so later puts on
									// the item passed downstream do not change the cached entry.
									cachedItems.addElement(item.clone());
								}
							}
						}
					}
					if (ok) {
						break;
					}
					log(true, "Found files were still changing.  Ignoring.", lastItem);
				}
				finally {
					drainLog();
				}
				// The elapsed time since start is checked only after a rejected pass, because a
				// successful pass breaks out above.
				if ((retry_minutes * 1000 * 60) < (System.currentTimeMillis() - start)) {
					log(true, "Giving up looking for files after " + retry_minutes + " minutes.", lastItem);
					if (prefs.getProperty("fail_no_files", "false").equals("true")) {
						throw new Exception("No stable items were found.");
					}
					break;
				}
				else {
					log(true, "Waiting " + retry_delay + " seconds and scanning again.", lastItem);
					Thread.sleep(1000 * retry_delay);
				}
			}
			// Tests the matches of the last pass, not newItems, which may already hold the
			// incoming items.
			if (prefs.getProperty("fail_no_files", "false").equals("true")) {
				if (check1.size() == 0) {
					throw new Exception("No items were found.");
				}
			}
		}
		catch (Exception e) {
			error = e;
			msg(e);
			log(false, e.toString(), null);
		}
		finally {
			// The sync object and its log hook serve every pass, so they are released once, here.
			if (syncObj != null) {
				System.getProperties().remove("cyvatec.memorylog" + syncObj.toString());
				syncObj.close();
			}
		}
		drainLog();
	}

	/**
	 * Removes from the head so lines are forwarded in the order they arrived.
	 */
	public void drainLog() {
		while (ftpLogIn.size() > 0) {
			msg(ftpLogIn.remove(0).toString());
		}
	}
}
