/*
 * Writes one templated file for the items whose url matches the sourceFilter, passing every other
 * item straight through to newItems. All matched items expand the filePath, fileContents,
 * beforeContent and afterContent templates once. A sync connection to the target then does three
 * things in order: it writes the template body if the file is empty or overwrite is set, reads the
 * file back, and rewrites it with beforeContent and afterContent placed around the find markers.
 * Matched items are added to newItems after the unmatched ones. Any exception is stored in error
 * and logged, and the connection is closed in finally.
 */
package tasks;

import CrushTask.Start;

import com.crushftp.client.VRL;
import com.cyvatec.sync.SyncObj;

import crushftp.handlers.Common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

public class WriteFileTask extends Task {

	public WriteFileTask(Properties prefs, Vector items, Properties info, Vector threads){
		super(prefs, items, info, threads);
	}
	public Task go(){
		run();
		return null;
	}
	public void run(){
		SyncObj syncObjDest = null;
		try{
			Vector itemsFound = new Vector();
			for(int x=0; x<items.size(); x++){
				Start.checkStatus(tracker);
				Properties item = (Properties)items.elementAt(x);
				lastItem = item;
				String url = item.getProperty("url");
				// Unmatched items go out at once in their original order, while matched ones wait,
				// so they end up after all unmatched items in newItems.
				if(Common.do_search(prefs.getProperty("sourceFilter"), url, false, 0)==false){
					newItems.addElement(item);
					continue;
				}
				itemsFound.addElement(item);
			}

			if(itemsFound.size()>0){
				Start.checkStatus(tracker);
				
				// Each template is expanded against the whole matched list, so a run produces a
				// single file however many items match.
				String filePath = replace_vars(prefs.getProperty("filePath", ""), itemsFound, info);
				String fileContents = replace_vars(prefs.getProperty("fileContents", ""), itemsFound, info);
				String beforeContent = replace_vars(prefs.getProperty("beforeContent", ""), itemsFound, info);
				String afterContent = replace_vars(prefs.getProperty("afterContent", ""), itemsFound, info);
				
				msg("filePath:" + filePath);
				msg("fileContents:" + fileContents);
				
				VRL u = new VRL(filePath);
				// connection settings for the destination come from the last item processed
				Properties tempPrefs = new Properties();
				tempPrefs.put("ssh_private_key", lastItem.getProperty("ssh_private_key", ""));
				tempPrefs.put("ssh_private_key_pass", lastItem.getProperty("ssh_private_key_pass", ""));
				tempPrefs.put("ssh_two_factor", lastItem.getProperty("ssh_two_factor", "false"));
				syncObjDest = com.cyvatec.Common.getSyncObj(u.toString(), tempPrefs);
				Start.checkStatus(tracker);
			
				msg("Writing contents to:" + u.toString());
				long len = syncObjDest.getLength(u.toString());
				Start.checkStatus(tracker);

				// The template body is written only when the reported length is 0 or overwrite is
				// "true". Otherwise the existing body is kept and only gets the before/after
				// inserts.
				if(len==0 || prefs.getProperty("overwrite", "false").equals("true")){
					OutputStream out = syncObjDest.getOutputStream(u.toString(), 0, 0, false);
					out.write(fileContents.getBytes("UTF8"));
					syncObjDest.closeTransfer(out, u.toString());
				}
				
				Start.checkStatus(tracker);
				
				// The edits below work on what is actually stored, read back in full into memory,
				// whether that is the fresh template or the prior contents.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				InputStream in = syncObjDest.getInputStream(u.toString(), 0);
				Start.checkStatus(tracker);
				Common.copyStreams(in, baos, false, true);
				syncObjDest.closeTransfer(in);
				fileContents = new String(baos.toByteArray(), "UTF8");
				
				String findBefore = prefs.getProperty("findBefore", "");
				String findAfter = prefs.getProperty("findAfter", "");
				
				// An empty marker defaults to the first or last character. With contents "{a}",
				// beforeContent "X" and afterContent "Y", the result is "X{a}Y". With an empty
				// file both markers stay "" and the result is beforeContent followed by
				// afterContent.
				if(findBefore.equals("") && fileContents.length() > 0){
					findBefore = fileContents.substring(0, 1);
				}
				if(findAfter.equals("") && fileContents.length() > 0){
					findAfter = fileContents.substring(fileContents.length()-1);
				}
				if(fileContents.indexOf(findBefore) >= 0){
					// The slice after the cut starts at the marker itself, so beforeContent lands
					// just before its first occurrence.
					fileContents = fileContents.substring(0, fileContents.indexOf(findBefore)) + beforeContent + fileContents.substring(fileContents.indexOf(findBefore));
				}
				if(fileContents.lastIndexOf(findAfter) >= 0){
					// The cut point is the end of the last occurrence, so afterContent follows the
					// marker rather than replacing it.
					fileContents = fileContents.substring(0, fileContents.lastIndexOf(findAfter) + findAfter.length()) + afterContent + fileContents.substring(fileContents.lastIndexOf(findAfter) + findAfter.length());
				}
				
				Start.checkStatus(tracker);
				OutputStream out = syncObjDest.getOutputStream(u.toString(), 0, 0, false);
				out.write(fileContents.getBytes("UTF8"));
				syncObjDest.closeTransfer(out, u.toString());
				log(true, "true", itemsFound);
			}
			newItems.addAll(itemsFound);
		}catch(Exception e){
			// On this path the matched items are never added to newItems, because the addAll above
			// is skipped.
			error = e;
			msg(e);
			log(false, e.toString(), null);
		}finally{
			// The connection is non-null only once getSyncObj has returned.
			if(syncObjDest != null){
				syncObjDest.close();
			}
		}
	}
}
