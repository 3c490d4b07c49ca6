/*
 * Splits the incoming items by the sourceFilter check on their url, passes the items that do not
 * match straight to newItems, and then either PGP-encrypts or PGP-decrypts the local files that do
 * match. Each file is converted in place: the output is written beside the input, the input is
 * deleted, and the item's url and name are changed to the output before the item is passed on.
 * Directories, and files that fail, are passed on with their original url, and a failure is stored
 * in error without stopping the remaining files. Start.checkStatus is called between steps so the
 * tracker can stop the run. baseName limits the name that decryption restores to a plain file name
 * in the encrypted file's folder.
 */
package tasks;

import CrushTask.Start;

import com.crushftp.client.VRL;
import com.didisoft.pgp.PGPLib;

import crushftp.server.ServerStatus;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

public class PgpTask extends Task {

    public PgpTask(Properties prefs, Vector items, Properties info, Vector threads) {
        super(prefs, items, info, threads);
    }

    /**
     * Runs the whole task on the calling thread and returns null instead of a Task.
     */
    public Task go() {
        run();
        return null;
    }

    public void run() {
        try {
            // Holds the matching items until the loop ends, so every item that does not match is
            // in newItems before any converted item.
            Vector foundFiles = new Vector();
            for (int x = 0; x < items.size(); x++) {
                Start.checkStatus(this.tracker);
                Properties item = (Properties) items.elementAt(x);
                lastItem = item;
                String url = item.getProperty("url");
                if (crushftp.handlers.Common.do_search(prefs.getProperty("sourceFilter"), url, false, 0) == true) {
                    Start.checkStatus(this.tracker);
                    foundFiles.addElement(item);
                } else {
                    newItems.addElement(item);
                }
            }
            if (foundFiles.size() >= 0) {
                Start.checkStatus(this.tracker);
                // Only "encrypt", in any letter case, selects encryption; any other value,
                // including a missing one, decrypts.
                if (prefs.getProperty("encryption_method", "").equalsIgnoreCase("encrypt")) {
                    encrypt(foundFiles);
                } else {
                    decrypt(foundFiles);
                }
            }
        } catch (Exception e) {
            // Items already added to newItems stay there when a later step throws.
            this.error = e;
            msg(e);
            log(false, e.toString(), null);
        }
    }

    public boolean encrypt(Vector files) throws Exception {
        Start.checkStatus(this.tracker);
        // One PGPLib instance serves every file in the list.
        PGPLib pgp = new PGPLib();
        // 1st parameter - the path to the file to encrypt
        // 2nd parameter - the path to the public key file
        // 3rd parameter - the path and name of the output file
        // 4th parameter - specify if you want to generate ASCII armored file
        // 5th parameter - specify if you want integrity checks
        for (int xx = 0; xx < files.size(); xx++) {
            Start.checkStatus(this.tracker);
            Properties item = (Properties)files.elementAt(xx);
            lastItem = item;
            VRL vrl = new VRL(item.getProperty("url"));
            // The url's path is opened as a local file, and an item whose path is neither a
            // directory nor a file is not added to newItems.
            File file = new File(vrl.getPath());
            if (file.isDirectory()) {
                newItems.addElement(item);
            } else if (file.isFile()) {
                msg("Encrypting " + file);
                Start.checkStatus(this.tracker);
                try {
                    // The output name is the input path plus ".pgp", so /in/a.txt becomes
                    // /in/a.txt.pgp; armor is on only when ascii_armor is exactly "true".
                    pgp.encryptFile(file.getAbsolutePath(), prefs.getProperty("key_path", ""), file.getAbsolutePath() + ".pgp", prefs.getProperty("ascii_armor", "false").equals("true"), true);
                    // This runs only after encryptFile returns without throwing, so a failed
                    // encryption leaves the source file in place.
                    file.delete();
                    // The item now points at the encrypted file as a file: URL, so later tasks
                    // read the .pgp file.
                    item.put("url", new File(file.getAbsolutePath() + ".pgp").toURI().toURL().toExternalForm());
                    item.put("name", file.getName() + ".pgp");
                    newItems.addElement(item);
                } catch (Exception e) {
                    // The item is still passed on, and the loop goes on with the next file.
                    msg(e);
                    this.error = e;
                    newItems.addElement(item);
                }
            }
            Start.checkStatus(this.tracker);
        }
        return true;
    }

    public boolean decrypt(Vector files) throws Exception {
        Start.checkStatus(this.tracker);
        PGPLib pgp = new PGPLib();
        // 1st parameter - the path of the file to decrypt
        // 2nd parameter - a keyring file where the decryption key will be searched
        // 3rd parameter - the passphrase of the decryption key
        // 4th parameter - the file saved after decryption
        // returned value - the name of the decrypted file, which is then moved next to the encrypted one
        for (int xx = 0; xx < files.size(); xx++) {
            Start.checkStatus(this.tracker);
            Properties item = (Properties)files.elementAt(xx);
            lastItem = item;
            VRL vrl = new VRL(item.getProperty("url"));
            File file = new File(vrl.getPath());
            if (file.isDirectory()) {
                newItems.addElement(item);
            } else if (file.isFile()) {
                msg("Decrypting " + file);
                Start.checkStatus(this.tracker);
                try {
                    // key_password is stored encoded when Common.V() is 6 or more and is decoded
                    // here before use.
                    String pass = prefs.getProperty("key_password", "");
                    if (crushftp.handlers.Common.V() >= 6) {
                        pass = ServerStatus.thisObj.common_code.decode_pass(pass);
                    }
                    // The plaintext goes to a temporary path ending in ".decrypting", and the name
                    // found in the PGP data is reduced by baseName; for example,
                    // "dir\sub/report.csv" becomes "report.csv".
                    String realName = baseName(pgp.decryptFile(file.getAbsolutePath(), prefs.getProperty("key_path", ""), pass, file.getAbsolutePath() + ".decrypting"));
                    file.delete();
                    // The restored name is joined to the folder part of the encrypted path, so
                    // /in/a.pgp that holds report.csv gives /in/report.csv.
                    File realFile = new File(crushftp.handlers.Common.all_but_last(file.getAbsolutePath()) + realName);
                    (new File(file.getAbsolutePath() + ".decrypting")).renameTo(realFile);
                    item.put("url", realFile.toURI().toURL().toExternalForm());
                    item.put("name", realFile.getName());
                    newItems.addElement(item);
                } catch (Exception e) {
                    msg(e);
                    this.error = e;
                    newItems.addElement(item);
                }
            }
            Start.checkStatus(this.tracker);
        }
        return true;
    }

    /**
     * Turns backslashes into slashes and keeps only the text after the last slash, so
     * "C:\tmp\x.txt" gives "x.txt". A result of ".", "..", or one with a colon throws, and
     * decrypt's catch turns that into an error for that file only. A null name is returned as
     * null.
     */
    private static String baseName(String name) throws Exception {
        if (name == null) {
            return null;
        }
        String base = name.replace('\\', '/');
        base = base.substring(base.lastIndexOf('/') + 1);
        if (base.equals(".") || base.equals("..") || base.indexOf(':') >= 0) {
            throw new Exception("Invalid file name in PGP data: " + name);
        }
        return base;
    }
}
