/*
 * Creates one directory per item whose URL passes sourceFilter, at destPath after variable
 * substitution and slash normalization. Each directory is made through a sync object built from
 * the item's SSH key settings, and the result is logged. newItems is copied before a placeholder
 * item is added for an empty input, so the placeholder is not passed on.
 */
package tasks;

import CrushTask.Start;

import com.crushftp.client.VRL;
import com.cyvatec.sync.SyncObj;

import crushftp.handlers.Common;

import java.util.Properties;
import java.util.Vector;

public class MakeDirectoryTask extends Task {

	public MakeDirectoryTask(Properties prefs, Vector items, Properties info, Vector threads) {
		super(prefs, items, info, threads);
	}

	@Override
	public void run() {
		try {
			newItems = (Vector) items.clone();

			if (items.size() == 0) {
				Properties item = new Properties();
				item.put("url", prefs.getProperty("destPath"));
				items.addElement(item);
			}
			for (int x = 0; x < items.size(); x++) {
				Start.checkStatus(tracker);
				Properties item = (Properties) items.elementAt(x);
				lastItem = item;

				String url = item.getProperty("url");
				if (Common.do_search(prefs.getProperty("sourceFilter"), url, false, 0)) {
					Start.checkStatus(tracker);
					String url2 = replace_vars_line(prefs.getProperty("destPath"), item, info);

					// normalize slashes while keeping the protocol separator intact
					url2 = Common.dots(url2);
					url2 = Common.replace_str(url2, "\\", "/");
					url2 = Common.replace_str(url2, "://", ":\\\\");
					url2 = Common.replace_str(url2, "//", "/");
					url2 = Common.replace_str(url2, ":\\\\", "://");
					url2 = new VRL(url2).toString();
					msg("MakeDirectory:" + url2);

					Properties tempPrefs = new Properties();
					tempPrefs.put("ssh_private_key", item.getProperty("ssh_private_key", ""));
					tempPrefs.put("ssh_private_key_pass", item.getProperty("ssh_private_key_pass", ""));
					tempPrefs.put("ssh_two_factor", item.getProperty("ssh_two_factor", "false"));
					SyncObj syncObj = com.cyvatec.Common.getSyncObj(url2, tempPrefs);
					Start.checkStatus(tracker);

					boolean ok = false;
					try {
						// The sync object is closed whether mkdir succeeds or throws. A throw
						// skips the log call below and reaches the outer catch, which ends the
						// loop.
						ok = syncObj.mkdir(url2, d.getTime());
					}
					finally {
						syncObj.close();
					}

					log(ok, "" + ok, item);
				}
			}
		}
		catch (Exception e) {
			error = e;
			msg(e);
			log(false, e.toString(), null);
		}
	}
}
