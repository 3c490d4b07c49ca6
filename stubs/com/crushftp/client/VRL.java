/*
 * Stand-in for the host file server's url class, written from this project's callers. It parses
 * file:///x, file:/x, file://x (all meaning /x), a plain path /x, and
 * sftp://user:pass@host:port/x urls.
 */
package com.crushftp.client;

public class VRL {
	String url;
	String path;

	public VRL(String s) {
		s = s.replace('\\', '/');
		int x = s.indexOf(":/");
		if (x < 2 || s.toLowerCase().startsWith("file:")) {
			// a plain path, or a file url with any number of slashes before the path
			path = x < 2 ? s : "/" + s.substring("file:".length()).replaceFirst("^/+", "");
			url = "file://" + path;
		} else {
			url = s;
			int slash = s.indexOf("/", x + 3);
			path = slash < 0 ? "/" : s.substring(slash);
		}
	}

	public String getPath() {
		return path;
	}

	public String toString() {
		return url;
	}
}
