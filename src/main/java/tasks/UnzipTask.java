/*
 * For each item whose url passes sourceFilter and ends with ".zip", extracts the archive next to
 * itself. The built-in ZipInputStream reader is used when internal_zip is "true", and the ditto
 * command when external_zip is "true". The built-in reader adds an item for each extracted file,
 * while ditto adds none. The zip item itself is passed on unless extraction succeeded and
 * delete_zip is "true", in which case the zip file is deleted. With neither option set, ok stays
 * false, so the item is passed on and logged as false.
 */
package tasks;

import CrushTask.Start;

import com.crushftp.client.VRL;

import crushftp.handlers.Common;
import crushftp.server.ServerStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTask extends Task {
    public UnzipTask(Properties prefs, Vector items, Properties info, Vector threads) {
        super(prefs, items, info, threads);
    }

    /**
     * Runs the task on the calling thread and returns null instead of a Task.
     */
    public Task go() {
        run();
        return null;
    }

    public void run() {
        try {
            for (int x = 0; x < items.size(); x++) {
                Start.checkStatus(this.tracker);
                Properties item = (Properties) items.elementAt(x);
                lastItem = item;
                String url = item.getProperty("url");
                if (Common.do_search(prefs.getProperty("sourceFilter"), url, false, 0) == true) {
                    Start.checkStatus(this.tracker);
                    // The ".zip" check is case-sensitive.
                    if (item.getProperty("url", "").endsWith(".zip")) {
                        boolean ok = false;
                        msg("Unzipping " + item.getProperty("url"));
                        VRL vrl = new VRL(item.getProperty("url", ""));
                        String file_path = vrl.getPath();
                        // The path is url-decoded, so %20 becomes a space, before it is used as a
                        // local file.
                        file_path = Common.url_decode(file_path);
                        if (prefs.getProperty("internal_zip", "").equals("true")) {
                            Start.checkStatus(this.tracker);
                            ok = unzip(file_path, item);
                        } else if (prefs.getProperty("external_zip", "").equals("true")) {
                            // external command, ie: ditto -xk /path/to/file.zip ./
                            Start.checkStatus(this.tracker);
                            Runtime rt = Runtime.getRuntime();

                            // Reads a process stream line by line into a buffer and into msg, so
                            // the child process cannot stall on a full output pipe.
                            class Discarder implements Runnable {
                                InputStream in = null;
                                StringBuffer results;

                                public Discarder(InputStream in, StringBuffer results) {
                                    this.in = in;
                                    this.results = results;
                                }

                                public void run() {
                                    String data = "";
                                    BufferedReader proc_in = new BufferedReader(new InputStreamReader(in));
                                    try {
                                        while ((data = proc_in.readLine()) != null) {
                                            results.append(data + "\r\n");
                                            UnzipTask.this.msg(data);
                                        }
                                        proc_in.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // The argument array is passed without a shell, and the working
                            // directory is the zip's folder, so "./" puts the files beside the
                            // zip.
                            Process proc = rt.exec(new String[]{"ditto", "-xk", file_path, "./"}, null, new File(file_path).getParentFile());
                            StringBuffer errors = new StringBuffer();
                            // Standard output is drained into a buffer that is thrown away, while
                            // standard error is kept for the success check.
                            Thread reader_t_in = new Thread(new Discarder(proc.getInputStream(), new StringBuffer()));
                            reader_t_in.start();
                            Thread errorReader = new Thread(new Discarder(proc.getErrorStream(), errors));
                            errorReader.start();
                            Start.checkStatus(this.tracker);
                            int exit_code = proc.waitFor();
                            // the error reader may still be reading what the command wrote before it ended
                            errorReader.join();
                            // Success needs exit code 0 and no output at all on standard error.
                            if (exit_code == 0 && errors.length() == 0) {
                                ok = true;
                            }
                        }
                        // A failed extraction or an unset delete_zip keeps the zip and passes its
                        // item on.
                        if (ok == true && prefs.getProperty("delete_zip", "").equals("true")) {
                            msg("Deleting:" + file_path);
                            (new File(file_path)).delete();
                        } else {
                            newItems.addElement(item);
                        }
                        log(ok, ok + "", item);
                    } else {
                        newItems.addElement(item);
                    }
                } else {
                    newItems.addElement(item);
                }
            }
        } catch (Exception e) {
            this.error = e;
            msg(e);
            log(false, e.toString(), null);
        }
    }

    public boolean unzip(String file_path, Properties item) throws Exception {
        // Files go to the zip's folder, or with unzip_in_folder to a subfolder named after the zip
        // without its extension; /in/data.zip gives /in/data/.
        String parent_path = Common.all_but_last(file_path);
        String what = Common.last(file_path);
        if (prefs.getProperty("unzip_in_folder").equals("true")) {
            parent_path += what.substring(0, what.lastIndexOf(".")) + "/";
        }
        Start.checkStatus(this.tracker);
        ZipInputStream zin = new ZipInputStream(new FileInputStream(file_path));
        try {
            ZipEntry ze = null;
            Vector folders = new Vector();
            while ((ze = zin.getNextEntry()) != null) {
                Start.checkStatus(this.tracker);
                // The entry name is normalized: backslashes become slashes, every ".." is removed,
                // and one leading slash is dropped. For example, "../a/b.txt" becomes "a/b.txt".
                String path2 = ze.getName();
                path2 = path2.replace('\\', '/');
                path2 = Common.replace_str(path2, "..", "");
                if (path2.startsWith("/")) {
                    path2 = path2.substring(1);
                }
                if (ze.isDirectory()) {
                    (new File(parent_path + path2)).mkdirs();
                    folders.addElement("" + ze.getTime() + ":" + parent_path + path2);
                } else {
                    // create the parent folders for the file
                    (new File(Common.all_but_last(parent_path + path2))).mkdirs();
                    byte[] b = new byte[32768];
                    int bytes_read = 0;
                    Start.checkStatus(this.tracker);
                    // RandomAccessFile in "rw" mode opens an existing file without truncating it.
                    try (RandomAccessFile out = new RandomAccessFile(parent_path + path2, "rw")) {
                        // a file already there may be longer than the entry
                        out.setLength(0);
                        // add the extracted file as an item for the next tasks
                        Properties newItem = (Properties) item.clone();
                        // The new item is a clone, so it keeps the zip item's other properties; it
                        // is added before the bytes are written.
                        VRL vrl = new VRL(parent_path + path2);
                        newItem.put("url", vrl.toString());
                        newItem.put("name", Common.last(vrl.getPath()));
                        newItems.addElement( newItem);
                        // read and write operations, till the file ends
                        while (bytes_read >= 0) {
                            // Reads only the current entry, until it returns -1 at the entry's
                            // end.
                            bytes_read = zin.read(b);
                            if (bytes_read > 0) {
                                out.write(b, 0, bytes_read);
                            }
                        }
                    }
                    // The entry's time is copied to the file unless disable_mdtm_modifications is
                    // set.
                    if (ServerStatus.BG("disable_mdtm_modifications") == false) {
                        (new File(parent_path + path2)).setLastModified(ze.getTime());
                    }
                    Start.checkStatus(this.tracker);
                }
            }
            for (int x = folders.size() - 1; x >= 0; x--) {
                Start.checkStatus(this.tracker);
                String folder_info = folders.elementAt(x).toString();
                if (ServerStatus.BG("disable_mdtm_modifications") == false) {
                    (new File(folder_info.substring(folder_info.indexOf(":") + 1))).setLastModified(Long.parseLong(folder_info.substring(0, folder_info.indexOf(":"))));
                }
            }
        } catch (Exception e) {
            // On failure the stream is closed and the exception is rethrown to run, which stops
            // the whole task.
            msg(e);
            zin.close();
            throw e;
        }
        zin.close();
        Start.checkStatus(this.tracker);
        Common.updateOSXInfo(parent_path, "-R");
        return true;
    }
}
