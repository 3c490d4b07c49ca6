package com.cyvatec.sync;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * File access for the tasks and the sync service, one object per server: file:// urls (also
 * file:/x, file://x meaning /x, and plain paths) on the local disk, and
 * sftp://user:pass@host:port/path urls through JSch. Each operation adds a line to the Vector
 * the caller put in the system properties under "cyvatec.memorylog" + toString().
 */
public class SyncObj {

	/** "file://" for the local disk, else "sftp://user:pass@host:port". */
	String prefix;
	boolean local;
	String user = "";
	String pass = "";
	String host;
	int port = 22;
	Properties prefs;
	Session session;
	ChannelSftp sftp;

	public SyncObj(String url, Properties prefs) throws Exception {
		this.prefs = prefs;
		prefix = prefix(url);
		local = prefix.equals("file://");
		if (!local) {
			String auth = prefix.substring("sftp://".length());
			int at = auth.lastIndexOf("@");
			if (at >= 0) {
				String userInfo = auth.substring(0, at);
				int colon = userInfo.indexOf(":");
				user = decode(colon < 0 ? userInfo : userInfo.substring(0, colon));
				pass = colon < 0 ? "" : decode(userInfo.substring(colon + 1));
			}
			host = auth.substring(at + 1);
			if (host.lastIndexOf(":") > 0) {
				port = Integer.parseInt(host.substring(host.lastIndexOf(":") + 1));
				host = host.substring(0, host.lastIndexOf(":"));
			}
		}
	}

	/** Decodes %XX escapes only, so a "+" in a password stays a "+". */
	static String decode(String s) throws Exception {
		return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
	}

	static String prefix(String url) {
		if (!url.toLowerCase().startsWith("sftp://")) {
			return "file://";
		}
		int slash = url.indexOf("/", "sftp://".length());
		return slash < 0 ? url : url.substring(0, slash);
	}

	static String path(String url) {
		if (url.toLowerCase().startsWith("sftp://")) {
			int slash = url.indexOf("/", "sftp://".length());
			return slash < 0 ? "/" : url.substring(slash);
		}
		if (url.toLowerCase().startsWith("file:")) {
			url = url.substring("file:".length());
		}
		return "/" + url.replaceFirst("^/+", "");
	}

	ChannelSftp sftp() throws Exception {
		if (sftp == null || !sftp.isConnected()) {
			close();
			JSch jsch = new JSch();
			String key = prefs.getProperty("ssh_private_key", "");
			if (!key.equals("")) {
				jsch.addIdentity(key, prefs.getProperty("ssh_private_key_pass", "").getBytes("UTF-8"));
			}
			session = jsch.getSession(user, host, port);
			if (key.equals("") || prefs.getProperty("ssh_two_factor", "false").equals("true")) {
				session.setPassword(pass.getBytes("UTF-8"));
			}
			// The server's host key is not checked: any key is accepted, none is remembered.
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(30000);
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect(30000);
		}
		return sftp;
	}

	/** The remote entry's attributes, or null when nothing is there. */
	SftpATTRS stat(String path) throws Exception {
		try {
			return sftp().stat(path);
		} catch (SftpException e) {
			return null;
		}
	}

	void log(String line) {
		Vector v = (Vector) System.getProperties().get("cyvatec.memorylog" + toString());
		if (v != null) {
			v.addElement(line);
		}
	}

	public boolean mkdir(String url, long modified) throws Exception {
		String path = path(url);
		log("MKD " + path);
		if (local) {
			File f = new File(path);
			f.mkdirs();
			if (modified > 0) {
				f.setLastModified(modified);
			}
			return f.isDirectory();
		}
		String dir = "";
		for (String part : path.split("/")) {
			if (!part.equals("")) {
				dir += "/" + part;
				if (stat(dir) == null) {
					sftp().mkdir(dir);
				}
			}
		}
		if (modified > 0) {
			sftp().setMtime(path, (int) (modified / 1000));
		}
		return true;
	}

	/** Deletes a file, or a folder with its contents. */
	public boolean delete(String url) {
		String path = path(url);
		log("DELE " + path);
		try {
			return local ? deleteLocal(new File(path)) : deleteSftp(path);
		} catch (Exception e) {
			return false;
		}
	}

	boolean deleteLocal(File f) {
		File[] files = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
		for (int x = 0; files != null && x < files.length; x++) {
			deleteLocal(files[x]);
		}
		return f.delete();
	}

	boolean deleteSftp(String path) throws Exception {
		if (!sftp().lstat(path).isDir()) {
			sftp().rm(path);
			return true;
		}
		for (Object o : sftp().ls(path)) {
			String name = ((ChannelSftp.LsEntry) o).getFilename();
			if (!name.equals(".") && !name.equals("..")) {
				deleteSftp(path.replaceFirst("/*$", "/") + name);
			}
		}
		sftp().rmdir(path);
		return true;
	}

	/** False when it fails or url2 is on another server, so a move falls back to copy and delete. */
	public boolean rename(String url, String url2) {
		if (!prefix(url2).equals(prefix)) {
			return false;
		}
		log("RNFR " + path(url) + " RNTO " + path(url2));
		try {
			if (local) {
				return new File(path(url)).renameTo(new File(path(url2)));
			}
			sftp().rename(path(url), path(url2));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 0 where nothing exists. */
	public long getLength(String url) throws Exception {
		String path = path(url);
		log("SIZE " + path);
		if (local) {
			return new File(path).length();
		}
		SftpATTRS attrs = stat(path);
		return attrs == null ? 0 : attrs.getSize();
	}

	public long getLastModified(String url) throws Exception {
		String path = path(url);
		log("MDTM " + path);
		if (local) {
			return new File(path).lastModified();
		}
		SftpATTRS attrs = stat(path);
		return attrs == null ? 0 : attrs.getMTime() * 1000L;
	}

	public boolean setLastModified(String url, long modified) throws Exception {
		String path = path(url);
		log("MFMT " + modified + " " + path);
		if (local) {
			return new File(path).setLastModified(modified);
		}
		sftp().setMtime(path, (int) (modified / 1000));
		return true;
	}

	public InputStream getInputStream(String url, long start) throws Exception {
		String path = path(url);
		log("RETR " + path + (start > 0 ? " from " + start : ""));
		if (local) {
			InputStream in = new FileInputStream(path);
			in.skip(start);
			return in;
		}
		return sftp().get(path, null, start);
	}

	/** Start 0 replaces the file, start > 0 appends to it. Missing parent folders are made. */
	public OutputStream getOutputStream(String url, long start, long unused, boolean unused2) throws Exception {
		String path = path(url);
		String parent = path.substring(0, path.lastIndexOf("/") + 1);
		if (local ? !new File(parent).isDirectory() : stat(parent) == null) {
			mkdir(prefix + parent, 0);
		}
		log("STOR " + path + (start > 0 ? " from " + start : ""));
		if (local) {
			return new FileOutputStream(path, start > 0);
		}
		return sftp().put(path, null, start > 0 ? ChannelSftp.APPEND : ChannelSftp.OVERWRITE, 0);
	}

	public void closeTransfer(InputStream in) throws Exception {
		in.close();
	}

	public void closeTransfer(OutputStream out, String url) throws Exception {
		out.close();
	}

	/**
	 * Adds a HashMap per file and folder below the url, depth levels deep (1 = the folder's own
	 * entries), with url, name, path (its folder), size, modified (ms) and type (FILE or DIR).
	 */
	public void getList(String url, String unusedSeparator, ArrayList list, Object unused, int depth, boolean unused2, boolean unused3) throws Exception {
		String path = path(url).replaceFirst("/*$", "/");
		log("LIST " + path);
		if (local) {
			File[] files = new File(path).listFiles();
			for (int x = 0; files != null && x < files.length; x++) {
				add(list, path, files[x].getName(), files[x].isDirectory(), files[x].length(), files[x].lastModified(), depth);
			}
			return;
		}
		SftpATTRS attrs = stat(path);
		if (attrs == null || !attrs.isDir()) {
			return;
		}
		for (Object o : sftp().ls(path)) {
			ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) o;
			SftpATTRS a = entry.getAttrs();
			if (!entry.getFilename().equals(".") && !entry.getFilename().equals("..")) {
				add(list, path, entry.getFilename(), a.isDir(), a.getSize(), a.getMTime() * 1000L, depth);
			}
		}
	}

	void add(ArrayList list, String path, String name, boolean dir, long size, long modified, int depth) throws Exception {
		HashMap item = new HashMap();
		item.put("url", prefix + path + name + (dir ? "/" : ""));
		item.put("name", name);
		item.put("path", path);
		item.put("size", "" + size);
		item.put("modified", "" + modified);
		item.put("type", dir ? "DIR" : "FILE");
		list.add(item);
		if (dir && depth > 1) {
			getList(prefix + path + name + "/", "/", list, null, depth - 1, false, true);
		}
	}

	public void close() {
		if (sftp != null) {
			sftp.disconnect();
		}
		if (session != null) {
			session.disconnect();
		}
		sftp = null;
		session = null;
	}
}
