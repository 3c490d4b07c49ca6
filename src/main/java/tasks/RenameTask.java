/*
 * Renames each item that matches sourceFilter through a SyncObj opened for its url, with the
 * target built from the newName template, and passes a copy of the item on with the new url. Items
 * that do not match are passed on unchanged. Items whose rename fails are logged and not passed
 * on. parentItems records the renamed items, so a later item inside a renamed folder has its url
 * rewritten instead of being renamed again.
 */
package tasks;

import CrushTask.Start;

import com.crushftp.client.VRL;
import com.cyvatec.sync.SyncObj;

import crushftp.handlers.Common;

import java.util.Properties;
import java.util.Vector;

public class RenameTask extends Task {
	public RenameTask(Properties prefs, Vector items, Properties info, Vector threads) {
		super(prefs, items, info, threads);
	}

	public void run() {
		SyncObj syncObj = null;
		try {
			// Each entry is a renamed item whose url2 holds its new location.
			Vector parentItems = new Vector();
			for (int x = 0; x < items.size(); x++) {
				Start.checkStatus(this.tracker);
				Properties p = (Properties) items.elementAt(x);
				lastItem = p;
				String url = p.getProperty("url");

				if (Common.do_search(prefs.getProperty("sourceFilter"), url, false, 0) == true) {
					Start.checkStatus(this.tracker);

					// Only the SSH key and two-factor settings are copied into the connection
					// properties.
					Properties propsCopy = new Properties();
					propsCopy.put("ssh_private_key", p.getProperty("ssh_private_key", ""));
					propsCopy.put("ssh_private_key_pass", p.getProperty("ssh_private_key_pass", ""));
					propsCopy.put("ssh_two_factor", p.getProperty("ssh_two_factor", "false"));

					syncObj = com.cyvatec.Common.getSyncObj(url, propsCopy);

					String newName = replace_vars_line(prefs.getProperty("newName"), p, info);
					if (newName.indexOf(":") < 0) {
						// local filename, resolve path and create real url
						newName = Common.all_but_last(url) + newName;
					}
					newName = Common.dots(newName);
					newName = Common.replace_str(newName, "\\", "/");
					newName = Common.replace_str(newName, "://", ":\\\\");
					newName = Common.replace_str(newName, "//", "/");
					newName = Common.replace_str(newName, ":\\\\", "://");
					newName = new VRL(newName).toString();

					boolean ok = false;
					boolean parentRenamed = false;
					// A missing or non-numeric retry value leaves 0, which still allows one
					// attempt; retry 2 allows three attempts.
					int retry = 0;
					try {
						retry = Integer.parseInt(prefs.getProperty("retry"));
					} catch (Exception e) {
					}
					// Sub-items of an already renamed parent only get their url rewritten to the parent's new location;
					// a sub-item's url goes on past the parent's with a "/", so a sibling with a longer name is not one
					if (prefs.getProperty("skipSubitems", "true").equals("true")) {
						for(int xx=0;xx<parentItems.size();xx++) {
							Properties pp = (Properties)parentItems.elementAt(xx);
							String parentUrl = pp.getProperty("url").replaceFirst("/*$", "/");
							if( p.getProperty("url").startsWith(parentUrl) ) {
								p.put("url", Common.replace_str(p.getProperty("url"), parentUrl, pp.getProperty("url2").replaceFirst("/*$", "/")));
								ok = true;
								parentRenamed=true;
							}
						}
					}
					while (retry-- >= 0 && ok == false) {
						Start.checkStatus(this.tracker);
						msg("renaming " + url + " to " + newName);
						ok = syncObj.rename(url, newName);
						// Waits one second between attempts, but not after the last one.
						if (ok == false && retry >= 0) {
							msg("rename failed, trying again..." + newName);
							Thread.sleep(1000);
						}
					}
					Start.checkStatus(this.tracker);
					if (ok == true) {
						// After a direct rename, the original item keeps its old url, gets url2,
						// and is remembered as a parent, while the clone that is passed on gets
						// the new url.
						Properties props = (Properties) p.clone();
						if( parentRenamed==false ) {
							parentItems.addElement(p);
							p.put("url2", newName);
							props.put("url", newName);
						}
						newItems.addElement(props);
					}
					// Each item's connection is closed here, and the finally block closes the last
					// one again.
					syncObj.close();
					log(ok, "" + ok, p);
				} else {
					newItems.addElement(p);
				}
			}
		} catch (Exception e) {
			this.error = e;
			msg(e);
			log(false, e.toString(), null);
		} finally {
			if (syncObj != null) {
				syncObj.close();
			}
		}
	}
}
