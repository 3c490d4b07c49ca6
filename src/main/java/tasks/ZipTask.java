/*
 * Zips the items whose url matches the sourceFilter and passes the rest through to newItems. While
 * filtering, it narrows a common root folder shared by the matched items. With internal_zip the
 * archive is built in-process and entry names are relative to that root. With external_zip a zip
 * command runs over the item paths instead, and a non-zero exit becomes an exception. If neither
 * flag is "true", no archive is made, but the matched items are still passed on and logged as
 * success.
 */
package tasks;

import CrushTask.Start;

import com.crushftp.client.VRL;

import crushftp.handlers.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipTask extends Task {

	public ZipTask(Properties prefs, Vector items, Properties info, Vector threads){
		super(prefs, items, info, threads);
	}
	public Task go(){
		run();
		return null;
	}
	public void run(){
		try{
			Vector foundFiles = new Vector();
			String foundFilesStr = "";
			String root_dir = null;
			for(int x=0; x<items.size(); x++){
				Start.checkStatus(tracker);
				Properties item = (Properties)items.elementAt(x);
				lastItem = item;
				String url = item.getProperty("url");
				if(Common.do_search(prefs.getProperty("sourceFilter"), url, false, 0)==false){
					newItems.addElement(item);
					continue;
				}
				Start.checkStatus(tracker);
				VRL u = new VRL(url);
				// The item's parent folder, not the item itself, is what the root is compared
				// against.
				String path = Common.all_but_last(u.getPath());
				if(root_dir!=null){
					// shorten the common root until it contains this item's folder
					while(path.startsWith(root_dir)==false){
						root_dir = Common.all_but_last(root_dir);	
					}
				}else{
					root_dir = path;
				}
				foundFiles.addElement(item);
				// This comma-separated name list, with a trailing comma, is used only in the
				// progress message.
				foundFilesStr += item.getProperty("name", "") + ",";
			}
			if(foundFiles.size()>0){
				Start.checkStatus(tracker);
				msg("Zipping " + foundFilesStr);
				// The output path's variables are filled from the first matched item alone.
				String filePath = replace_vars_line(prefs.getProperty("filePath"), (Properties)foundFiles.elementAt(0), info);
				if(prefs.getProperty("internal_zip", "").equals("true")){
					Start.checkStatus(tracker);
					zip(root_dir, foundFiles, filePath);
				}else if(prefs.getProperty("external_zip", "").equals("true")){
					Start.checkStatus(tracker);
					// The command is laid out as "zip <output> -r <path>…". For example, two items
					// give an array of five: three fixed slots, then one path each.
					int offset = 3;
					String[] itemsStr = new String[foundFiles.size() + offset];
					itemsStr[0] = "zip";
					itemsStr[1] = filePath;
					itemsStr[2] = "-r";
					for(int x=0; x<foundFiles.size(); x++){
						VRL u = new VRL(((Properties)foundFiles.elementAt(x)).getProperty("url"));
						itemsStr[x+offset] = u.getPath();
					}
					Start.checkStatus(tracker);
					// The array form of exec starts zip without a shell, so a path containing
					// spaces stays one argument.
					Process proc = Runtime.getRuntime().exec(itemsStr);
					final StringBuffer errors = new StringBuffer();
					// Each Discarder drains one process stream line by line. Reading both stdout
					// and stderr keeps zip from stalling on a full pipe.
					class Discarder implements Runnable{
						InputStream in = null;
						StringBuffer results;
						public Discarder(InputStream in, StringBuffer results){
							this.in = in;
							this.results = results;
						}
						public void run(){
							BufferedReader proc_in = new BufferedReader(new InputStreamReader(in));
							String data = "";
							try{
								while((data = proc_in.readLine())!=null){
									results.append(data + "\r\n");
									msg(data);
								}
								proc_in.close();
							}catch(Exception e){
							}
						}
					}
					
					// Standard output is collected into a buffer nobody reads; only the stderr
					// text is kept for the failure message.
					new Thread(new Discarder(proc.getInputStream(), new StringBuffer())).start();
					Thread errorReader = new Thread(new Discarder(proc.getErrorStream(), errors));
					errorReader.start();
					Start.checkStatus(tracker);
					int exitCode = proc.waitFor();
					// Joining the stderr reader ensures all error text is in errors before the
					// message is built. The stdout reader is not joined.
					errorReader.join();
					if(exitCode!=0){
						throw new Exception(("zip failed with exit code " + exitCode + " " + errors).trim());
					}
				}
				newItems.addAll(foundFiles);
				log(true, "true", foundFiles);
			}
		}catch(Exception e){
			error = e;
			msg(e);
			log(false, e.toString(), null);
		}
	}
	public boolean zip(String root_dir, Vector zipFiles, String outputPath)throws Exception{
		// The root becomes canonical, with forward slashes and a trailing slash. Cutting at
		// length()-1 then keeps a leading slash: root "/data/in/" and file "/data/in/x.txt" give
		// entry "/x.txt".
		root_dir = new File(root_dir).getCanonicalPath().replace('\\', '/') + "/";
		Start.checkStatus(tracker);
		// Only the file is closed on a failure, so an unfinished archive is not made to look whole.
		try(FileOutputStream fileOut = new FileOutputStream(outputPath)){
			ZipOutputStream zout = new ZipOutputStream(fileOut);
			zout.setLevel(Deflater.BEST_COMPRESSION);
			for(int xx=0; xx<zipFiles.size(); xx++){
				Start.checkStatus(tracker);
				Properties item = (Properties)zipFiles.elementAt(xx);
				lastItem = item;
				VRL u = new VRL(item.getProperty("url"));
				File file = new File(u.getPath());
				if(file.isDirectory()){
					String itemName = file.getCanonicalPath().substring(root_dir.length()-1) + "/";
					itemName = itemName.replace('\\', '/');
					msg("Creating folder:" + itemName);
					zout.putNextEntry(new ZipEntry(itemName));
				}else if(file.isFile()){
					Start.checkStatus(tracker);
					String itemName = file.getCanonicalPath().substring(root_dir.length()-1);
					itemName = itemName.replace('\\', '/');
					// Everything through the first colon is dropped and the rest trimmed, so
					// "/x:y.txt" becomes "y.txt".
					if(itemName.indexOf(":")>=0){
						itemName = itemName.substring(itemName.indexOf(":") + 1).trim();
					}
					msg("Adding zip entry:" + itemName);
					zout.putNextEntry(new ZipEntry(itemName));
					try(RandomAccessFile in = new RandomAccessFile(file.getCanonicalPath(), "r")){
						// The loop ends only when read returns -1, and a zero-byte read writes
						// nothing.
						byte[] b = new byte[65535];
						int bytesRead = 0;
						while(bytesRead>=0){
							Start.checkStatus(tracker);
							bytesRead = in.read(b);
							if(bytesRead>0){
								zout.write(b, 0, bytesRead);
							}
						}
					}
				}	
				zout.closeEntry();
				Start.checkStatus(tracker);
			}
			// finish writes the zip's central directory, without which the archive cannot be
			// listed.
			zout.finish();
			zout.flush();
			zout.close();
		}
		// The result is always true; failures surface only as exceptions to run.
		return true;
	}	
}
