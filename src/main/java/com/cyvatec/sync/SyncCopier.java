package com.cyvatec.sync;

import com.cyvatec.Common;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

public class SyncCopier {
	
	// the status records of the syncs run, one per sync id
	public static Vector statusList = new Vector();
	
	/**
	 * Copies the files of localPath that are missing or differ on serverPath (upload), then the
	 * other way (download), giving each copy its source's modified time. When simulate, the files
	 * are only listed. Returns "" or the error.
	 */
	static String runSync(Properties sync, boolean upload, boolean download, boolean simulate){
		String id = sync.getProperty("id","");
		if (Sync.runningSyncs.putIfAbsent(id, new Date())!=null){
			return "Sync "+sync.getProperty("name",id)+" skipped, it is already running.";
		}
		SyncObj local = null;
		SyncObj server = null;
		Properties status = new Properties();
		try {
			status.put("status_id",id);
			status.put("status_error","");
			status.put("status_detailLog","");
			// replace the record of this sync's last run
			synchronized (statusList){
				for (int x=statusList.size()-1;x>=0;x--){
					if (((Properties)statusList.elementAt(x)).getProperty("status_id","").equals(id)){SyncsMonitor.removeSync((Properties)statusList.remove(x));}
				}
				statusList.addElement(status);
				SyncsMonitor.addSync(status);
			}
			String localPath = sync.getProperty("localPath","");
			String serverPath = sync.getProperty("serverPath","");
			if (!localPath.endsWith("/")){localPath+="/";}
			if (!serverPath.endsWith("/")){serverPath+="/";}
			local = Common.getSyncObj(localPath, sync);
			server = Common.getSyncObj(serverPath, sync);
			// files done by the upload, so a simulated download does not list them again
			HashSet done = new HashSet();
			if (upload){copyFolder(local, localPath, server, serverPath, "", simulate ? "Would upload: " : "Uploaded: ", simulate, status, done);}
			if (download){copyFolder(server, serverPath, local, localPath, "", simulate ? "Would download: " : "Downloaded: ", simulate, status, done);}
			return "";
		} catch (Exception e){
			Common.debug(1,e);
			status.put("status_error",e.toString());
			return e.toString();
		} finally {
			if (local!=null){local.close();}
			if (server!=null){server.close();}
			Sync.runningSyncs.remove(id);
		}
	}
	
	/** fromRoot and toRoot end with "/"; rel is the folder below them, "" or ending with "/". */
	static void copyFolder(SyncObj from, String fromRoot, SyncObj to, String toRoot, String rel, String verb, boolean simulate, Properties status, HashSet done) throws Exception {
		ArrayList list = new ArrayList();
		from.getList(fromRoot+rel, "/", list, null, 1, false, true);
		for (int x=0;x<list.size();x++){
			HashMap item = (HashMap)list.get(x);
			String name = rel+item.get("name");
			if (item.get("type").equals("DIR")){
				copyFolder(from, fromRoot, to, toRoot, name+"/", verb, simulate, status, done);
				continue;
			}
			long size = Long.parseLong((String)item.get("size"));
			long modified = Long.parseLong((String)item.get("modified"));
			String toUrl = toRoot+name;
			// sftp keeps whole seconds, so times are compared in seconds
			if (done.contains(name) || (to.getLength(toUrl)==size && to.getLastModified(toUrl)/1000==modified/1000)){continue;}
			done.add(name);
			if (!simulate){
				InputStream in = from.getInputStream((String)item.get("url"), 0);
				try {
					OutputStream out = to.getOutputStream(toUrl, 0, 0, false);
					try {
						in.transferTo(out);
					} finally {
						to.closeTransfer(out, toUrl);
					}
				} finally {
					from.closeTransfer(in);
				}
				to.setLastModified(toUrl, modified);
			}
			String log = status.getProperty("status_detailLog","");
			status.put("status_detailLog", log+(log.equals("") ? "" : "\r\n")+verb+name);
		}
	}
}
