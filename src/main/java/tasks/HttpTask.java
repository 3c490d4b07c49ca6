/*
 * Calls an HTTP endpoint once per item whose URL passes sourceFilter, after substituting item and
 * info variables into destUrl and the post body. The request can carry Basic authentication, and
 * each line of the response is passed to msg. A failed call is retried, with a pause of ten
 * seconds after each failure. If the final attempt still fails, the last error ends the task and
 * the remaining items are not called. With no incoming items, one item built from destUrl is used
 * so the call still happens once.
 */
package tasks;

import CrushTask.Start;

import crushftp.handlers.Common;
import crushftp.server.ServerStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

public class HttpTask extends Task {

	public HttpTask(Properties prefs, Vector items, Properties info, Vector threads) {
		super(prefs, items, info, threads);
	}

	@Override
	public void run() {
		try {
			if (items.size() == 0) {
				Properties item = new Properties();
				item.put("url", prefs.getProperty("destUrl"));
				items.addElement(item);
			}

			int processed = 0;
			newItems.addAll(items);
			for (int x = 0; x < items.size(); x++) {
				boolean success = false;
				Exception lastError = null;
				Start.checkStatus(tracker);
				// With "recent", the index jumps to the last item, and the return at the end of
				// the loop body stops after it, so only that item is called.
				if (prefs.getProperty("recent", "").equals("true")) {
					x = items.size() - 1;
				}

				Properties item = (Properties) items.elementAt(x);
				lastItem = item;

				String url = item.getProperty("url");
				if (Common.do_search(prefs.getProperty("sourceFilter"), url, false, 0)) {
					Start.checkStatus(tracker);

					HttpURLConnection urlc = null;
					try {
						String destUrl = replace_vars_line(prefs.getProperty("destUrl"), item, info);
						String post = replace_vars_line(prefs.getProperty("post", ""), item, info);
						msg("url before:" + prefs.getProperty("destUrl"));
						msg("post before:" + prefs.getProperty("post"));

						msg("url after:" + destUrl);
						msg("post after:" + post);

						// Makes retries + 1 attempts; retries=2 means three attempts, with a
						// ten-second sleep after each failure.
						for (int xx = 0; xx < Integer.parseInt(prefs.getProperty("retries")) + 1; xx++) {
							Start.checkStatus(tracker);
							try {
								log(true, "Connecting to destUrl:" + destUrl, null);

								urlc = (HttpURLConnection) new URL(destUrl).openConnection();
								// Redirects are not followed, for this connection only.
								urlc.setInstanceFollowRedirects(false);

								urlc.setReadTimeout(30000);
								urlc.setDoOutput(true);
								urlc.setDoInput(true);

								String pass = prefs.getProperty("password");
								if (Common.V() >= 6) {
									pass = ServerStatus.thisObj.common_code.decode_pass(pass);
								}

								// basic auth
								if (!prefs.getProperty("username", "").equals("")) {
									// The header value is Base64 of "username:password", with the
									// password decoded first on the newer code path above.
									urlc.setRequestProperty("Authorization", "Basic " + Common.encode64(prefs.getProperty("username", "") + ":" + pass).trim());

								}
								urlc.setRequestMethod(prefs.getProperty("httpMethod").toUpperCase().trim());

								// Send the request body.
								OutputStream os = urlc.getOutputStream();
								os.write(post.getBytes("UTF8"));
								os.close();

								BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream(), "UTF8"));
								String data = "";
								while ((data = in.readLine()) != null) {
									Start.checkStatus(tracker);
									msg(data);
								}
								in.close();
								success = true;
								break;
							}
							catch (Exception e) {
								lastError = e;
								if (urlc != null) {
									urlc.disconnect();
								}
								log(false, "Error:" + e.toString(), item);
								msg(e);
								Thread.sleep(10000);
							}
						}
						msg("This url was just called:\r\n" + destUrl + "\r\n\r\n" + post);
						// The value is compared before it is incremented. With maxFiles=2, the
						// first three calls see 0, 1 and 2 and do not pause. From the fourth call
						// on it sleeps "delay" milliseconds.
						if (processed++ > Integer.parseInt(prefs.getProperty("maxFiles"))) {
							Thread.sleep(Integer.parseInt(prefs.getProperty("delay")));
						}
					}
					catch (Exception e) {
						log(false, e.toString(), null);
						msg(e);
					}
					finally {
						if (urlc != null) {
							urlc.disconnect();
						}
					}

					log(success, "" + success, item);

					// An error from variable substitution is only logged, because it leaves
					// lastError null. An error from a failed request is rethrown to the outer
					// catch, which sets error.
					if (!success && lastError != null) {
						throw lastError;
					}
				}

				if (prefs.getProperty("recent", "").equals("true")) {
					return;
				}
			}
		}
		catch (Exception e) {
			error = e;
			msg(e);
			log(false, e.toString(), null);
		}
	}

}
