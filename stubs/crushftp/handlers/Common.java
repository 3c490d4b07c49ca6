/*
 * Stand-in for the host file server's helper class of this name, written from this project's
 * callers: only the members the tasks call. The same-named search and path helpers hand on to
 * com.cyvatec.Common.
 */
package crushftp.handlers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Common {

	public static boolean do_search(String pattern, String text, boolean unused, int unused2) {
		return com.cyvatec.Common.do_search(pattern, text, unused, unused2);
	}

	public static String replace_str(String s, String find, String with) {
		return com.cyvatec.Common.replace_str(s, find, with);
	}

	public static String all_but_last(String path) {
		return com.cyvatec.Common.all_but_last(path);
	}

	/** The last part of a path, after its last "/" (a trailing "/" not counted). */
	public static String last(String path) {
		return path.substring(path.lastIndexOf("/", path.length() - 2) + 1);
	}

	/** Resolves "/./" and "/../" in a path or url. */
	public static String dots(String s) {
		s = com.cyvatec.Common.replace_str(s, "/./", "/");
		int x;
		while ((x = s.indexOf("/../")) > 0) {
			int parent = s.lastIndexOf("/", x - 1);
			if (parent < 0) {
				break;
			}
			s = s.substring(0, parent) + s.substring(x + 3);
		}
		return s;
	}

	/** The host's major version; from 6 on its settings hold passwords that decode_pass reads. */
	public static int V() {
		return 6;
	}

	/** The stand-in keeps passwords as the panels save them. */
	public String decode_pass(String pass) {
		return pass;
	}

	public static String encode64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Decodes %xx escapes only; a "+" stays as it is, since file names may hold one. */
	public static String url_decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int x = 0; x < b.length; x++) {
			if (b[x] == '%' && x + 2 < b.length) {
				try {
					out.write(Integer.parseInt(new String(b, x + 1, 2, StandardCharsets.US_ASCII), 16));
					x += 2;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			out.write(b[x]);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static void copyStreams(InputStream in, OutputStream out, boolean closeIn, boolean closeOut) throws Exception {
		try {
			in.transferTo(out);
			out.flush();
		} finally {
			if (closeIn) {
				in.close();
			}
			if (closeOut) {
				out.close();
			}
		}
	}

	/** Refreshes macOS folder information after an unzip; there is nothing to do elsewhere. */
	public static void updateOSXInfo(String path, String param) {
	}
}
