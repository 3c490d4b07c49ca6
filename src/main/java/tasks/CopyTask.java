/*
 * Copies, or moves when move is set, each item whose url matches the sourceFilter pattern to a
 * destination built from the destPath template, and hands items on to later steps through
 * newItems. run walks the items in order and calls doCopy for the matching ones. doCopy opens a
 * SyncObj for the source, normalizes the destination url, can wait for the source to stop
 * changing, tries a rename when moving, and otherwise streams the data with retries. Log vectors
 * are registered in system properties under each SyncObj's string form, and drainLog empties them
 * into msg between steps.
 */
package tasks;

import CrushTask.Start;

import com.crushftp.client.VRL;
import com.cyvatec.sync.SyncObj;

import crushftp.handlers.Common;
import crushftp.server.ServerStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

public class CopyTask extends Task {
  /**
   * Shared by every item: ftpLogIn is registered for the source connection and ftpLogOut for the
   * destination.
   */
  Vector ftpLogIn = new Vector();
  Vector ftpLogOut = new Vector();
  /** Set by MoveTask: the source is removed once it is at the destination. */
  boolean move = false;

  public CopyTask(Properties prefs, Vector items, Properties info, Vector threads) {
    super(prefs, items, info, threads);
  }

  public void run() {
    try {
      for (int x = 0; x < items.size(); x++) {
        Start.checkStatus(tracker);

        Properties item = (Properties) items.elementAt(x);
        lastItem = item;
        String url = item.getProperty("url");

        // Items that fail the filter pass on untouched; matching items reach newItems only through
        // a successful doCopy.
        if (Common.do_search(prefs.getProperty("sourceFilter"), url, false, 0)) {
          Start.checkStatus(tracker);
          // preserveModifiedDate must be present; changed and changedTimeout default to 0 (no
          // panel saves them), and a non-numeric value ends the whole loop.
          boolean ok = doCopy(url, item, move, prefs.getProperty("preserveModifiedDate").equals("true"), Integer.parseInt(prefs.getProperty("changed", "0")), Integer.parseInt(prefs.getProperty("changedTimeout", "0")));
          log(ok, ok + "", item);
        }
        else
          newItems.addElement(item);
        drainLog();
      }
    }
    catch (Exception e) {
      // Any exception escaping doCopy ends the loop, so the remaining items are neither processed
      // nor passed on.
      msg(e);
      log(false, e.toString(), null);
      drainLog();
    }
  }

  /**
   * Catches its own errors, records them in error and returns false; only the checkStatus call
   * before the try can throw to the caller.
   */
  public boolean doCopy(String url, Properties item, boolean move, boolean preserveModifiedDate, int changed, int changedTimeout) throws Exception {
    Start.checkStatus(tracker);
    Properties tempPrefs = new Properties();
    // Source credentials come from the item, while the destination connection uses the task prefs.
    tempPrefs.put("ssh_private_key", item.getProperty("ssh_private_key", ""));
    tempPrefs.put("ssh_private_key_pass", item.getProperty("ssh_private_key_pass", ""));
    tempPrefs.put("ssh_two_factor", item.getProperty("ssh_two_factor", "false"));
    SyncObj syncObj = com.cyvatec.Common.getSyncObj(url, tempPrefs);
    System.getProperties().put("cyvatec.memorylog" + syncObj.toString(), ftpLogIn);
    boolean ok = false;
    try {
      String url2 = replace_vars_line(prefs.getProperty("destPath"), item, info);
      url2 = Common.dots(url2);
      url2 = Common.replace_str(url2, "\\", "/");
      url2 = Common.replace_str(url2, "://", ":\\\\");
      url2 = Common.replace_str(url2, "//", "/");
      url2 = Common.replace_str(url2, ":\\\\", "://");

      if (url2.startsWith("/"))
        url2 = "file:/" + url2;
      if (url.toLowerCase().startsWith("file:/") && !url.toLowerCase().startsWith("file://"))
        url = "file://" + url.substring("file:/".length());
      if (url2.toLowerCase().startsWith("file:/") && !url2.toLowerCase().startsWith("file://"))
        url2 = "file://" + url2.substring("file:/".length());

      url2 = new VRL(url2).toString();

      // wait until the source stops changing in size and modified time
      if (changed > 0) {
        try {
          Start.checkStatus(tracker);
          long size = syncObj.getLength(url);
          Start.checkStatus(tracker);
          long modified = syncObj.getLastModified(url);
          Start.checkStatus(tracker);
          long startTime = new Date().getTime();
          do {
            Thread.sleep(changed * 1000);
            Start.checkStatus(tracker);
            long size2 = syncObj.getLength(url);
            long modified2 = syncObj.getLastModified(url);
            if (size2 == size && modified2 == modified)
              break;
            size = size2;
            modified = modified2;
            if (startTime + (changedTimeout * 1000) <= new Date().getTime()) {
              msg("Timeout occurred waiting for file to not change:" + url);
              throw new TimeoutException("Timeout occurred waiting for file to not change:" + url);
            }
          } while (true);
        }
        catch (InterruptedException | TimeoutException e) {
          throw e;
        }
        catch (Exception e) {
          msg("Skipping file size changed check:" + e.toString());
        }
      }
      drainLog();
      Start.checkStatus(tracker);
      // A successful rename finishes a move; if it returns false, the copy-then-delete path below
      // runs instead.
      if (move) {
        msg("attempting rename move " + url + " to " + url2);
        Start.checkStatus(tracker);
        ok = syncObj.rename(url, url2);
      }
      drainLog();
      Start.checkStatus(tracker);
      if (!ok) {
        // retry counts extra attempts, so retry 2 gives three; only an IOException leads to
        // another attempt.
        int retries = Integer.parseInt(prefs.getProperty("retry", "0")) + 1;
        int retry_attempt = 0;
        while (retry_attempt < retries) {
          InputStream in = null;
          SyncObj syncObjDest = null;
          try {
            msg("attempting copy (" + (retry_attempt + 1) + ") " + url + " to " + url2);
            Start.checkStatus(tracker);
            syncObjDest = com.cyvatec.Common.getSyncObj(url2, prefs);
            System.getProperties().put("cyvatec.memorylog" + syncObjDest.toString(), ftpLogOut);
            if (item.getProperty("type", "FILE").equals("DIR")) {
              Start.checkStatus(tracker);
              // Directories are only created, stamped with the source time when preserving dates,
              // else 0.
              syncObjDest.mkdir(url2, preserveModifiedDate ? syncObj.getLastModified(url) : 0);
              ok = true;
            }
            else {
              long len = 0;
              boolean skipTransfer = false;
              // Resume applies always when resume is set, or from the second attempt with
              // resume_failure; a failed length lookup leaves len 0 and a full transfer.
              if (prefs.getProperty("resume", "false").equalsIgnoreCase("true") || (retry_attempt > 0 && prefs.getProperty("resume_failure", "false").equalsIgnoreCase("true"))) {
                try {
                  len = syncObjDest.getLength(url2);
                }
                catch (Exception e) {
                }
              }
              // A destination of equal nonzero length counts as done, e.g. 100 bytes at both ends
              // skips the transfer and also leaves its modified date unset.
              if (len > 0 && len == syncObj.getLength(url)) {
                skipTransfer = true;
              }

              if (!skipTransfer) {
                in = syncObj.getInputStream(url, len);
                OutputStream out = syncObjDest.getOutputStream(url2, len, 0, false);
                drainLog();
                Start.checkStatus(tracker);
                Common.copyStreams(in, out, false, false);
                drainLog();
                Start.checkStatus(tracker);
                syncObj.closeTransfer(in);
                syncObjDest.closeTransfer(out, url2);
                if (preserveModifiedDate)
                  syncObjDest.setLastModified(url2, syncObj.getLastModified(url));
              }
              drainLog();

              if (skipTransfer)
                msg("Copy skipped, files are the same size:" + url);
              else
                msg("copy finished:" + url);
              Start.checkStatus(tracker);
              ok = true;
            }
            if (move) {
              msg("deleting source for copy/move:" + url);
              Start.checkStatus(tracker);
              // In move mode the delete result becomes the outcome, so a failed delete keeps the
              // item out of newItems.
              ok = syncObj.delete(url);
            }
            break;
          }
          catch (IOException e) {
            retry_attempt++;
            if (retry_attempt >= retries) {
              throw e;
            }
            // The input stream is closed before the next attempt starts.
            if (in != null)
              syncObj.closeTransfer(in);
            msg("Retrying (" + (retry_attempt + 1) + "):" + e);
          }
          finally {
            // Each attempt opens its own destination connection, closed here along with its log
            // registration.
            if (syncObjDest != null) {
              syncObjDest.close();
              System.getProperties().remove("cyvatec.memorylog" + syncObjDest.toString());
            }
          }
        }
      }
      drainLog();
      Start.checkStatus(tracker);
      if (ok) {
        newItems.addElement(item);
        // addAfterCopy also passes on a clone pointing at the destination, carrying the prefs
        // credentials so later steps can open it.
        if (prefs.getProperty("addAfterCopy", "false").equals("true")) {
          Properties newItem = (Properties) item.clone();
          newItem.put("ssh_private_key", prefs.getProperty("ssh_private_key", ""));
          String pass = prefs.getProperty("ssh_private_key_pass", "");
          // When Common.V() is 6 or more, the stored password is decoded before it is copied.
          if (Common.V() >= 6)
            pass = ServerStatus.thisObj.common_code.decode_pass(pass);
          newItem.put("ssh_private_key_pass", pass);
          newItem.put("ssh_two_factor", prefs.getProperty("ssh_two_factor", "false"));
          newItem.put("url", url2);
          newItems.addElement(newItem);
        }
      }
    }
    catch (Exception e) {
      error = e;
      msg(e);
      log(false, e.toString(), null);
    }
    finally {
      // The source connection and its log entry are released whether the copy worked or not.
      syncObj.close();
      System.getProperties().remove("cyvatec.memorylog" + syncObj.toString());
    }
    drainLog();

    return ok;
  }

  /**
   * Entries are removed from the front, so messages keep their order, tagged IN for source and OUT
   * for destination.
   */
  public void drainLog() {
    while (ftpLogIn.size() > 0) {
      msg("IN:" + ftpLogIn.remove(0).toString());
    }
    while (ftpLogOut.size() > 0) {
      msg("OUT:" + ftpLogOut.remove(0).toString());
    }
  }
}
