/*
 * Deletes each item whose url matches the sourceFilter pattern, walking the list from last to
 * first, so later items go before earlier ones. Each delete opens a SyncObj with the item's own
 * credentials and retries failed attempts a second apart. Items that fail the filter pass on
 * through newItems; deleted items do not.
 */
package tasks;

import CrushTask.Start;

import com.cyvatec.sync.SyncObj;

import crushftp.handlers.Common;

import java.util.Properties;
import java.util.Vector;

public class DeleteTask extends Task {
  public DeleteTask(Properties prefs, Vector items, Properties info, Vector threads) {
    super(prefs, items, info, threads);
  }

  public void run() {
    try {
      for (int x = items.size() - 1; x >= 0; x--) {
        Start.checkStatus(tracker);

        Properties item = (Properties) items.elementAt(x);
        lastItem = item;
        String url = item.getProperty("url");

        if (Common.do_search(prefs.getProperty("sourceFilter"), url, false, 0)) {
          Start.checkStatus(tracker);
          Properties tempPrefs = new Properties();
          tempPrefs.put("ssh_private_key", item.getProperty("ssh_private_key", ""));
          tempPrefs.put("ssh_private_key_pass", item.getProperty("ssh_private_key_pass", ""));
          tempPrefs.put("ssh_two_factor", item.getProperty("ssh_two_factor", "false"));
          SyncObj syncObj = com.cyvatec.Common.getSyncObj(url, tempPrefs);
          boolean ok = false;
          int retry = 0;
          try {
            // A missing or non-numeric retry leaves 0, meaning a single attempt.
            retry = Integer.parseInt(prefs.getProperty("retry"));
          }
          catch (Exception e) {
          }
          try {
            // retry 2 gives three attempts; after the last one retry is -1, so no pause or retry
            // message follows.
            while (retry-- >= 0 && ok == false) {
              Start.checkStatus(tracker);
              msg("deleting " + url);
              ok = syncObj.delete(url);
              if (ok == false && retry >= 0) {
                msg("delete failed, trying again..." + url);
                Thread.sleep(1000);
              }
            }
          }
          finally {
            // The connection closes even if delete throws.
            syncObj.close();
          }
          log(ok, ok + "", item);
        }
        else
          newItems.addElement(item);
      }
    }
    catch (Exception e) {
      // An exception stops the loop, leaving earlier-indexed items neither deleted nor passed on.
      error = e;
      msg(e);
      log(false, e.toString(), null);
    }
  }
}
