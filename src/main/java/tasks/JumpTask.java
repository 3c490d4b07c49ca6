/*
 * Tests a condition between two variable-substituted values for each item. If any item matches, it
 * runs the named task chain, from this job or from another schedule, with just the matching items
 * through parentObj.doTasks. Afterwards newItems holds the matching items followed by every other
 * original item. Below the enterprise level every item counts as matching and no condition is
 * evaluated.
 */
package tasks;

import CrushTask.Start;

import crushftp.handlers.Common;
import crushftp.server.ServerStatus;

import java.util.Properties;
import java.util.Vector;

public class JumpTask extends Task {

	public JumpTask(Properties prefs, Vector items, Properties info, Vector threads) {
		super(prefs, items, info, threads);
	}

	/**
	 * Runs the jump in the caller's thread; the null return is all that go supplies.
	 */
	public Task go() {
		run();
		return null;
	}

	@Override
	public void run() {
		try {
			String cond = prefs.getProperty("variableCondition", "equals");
			Vector tempItems = new Vector();
			for (int x = 0; x < items.size(); x++) {
				Start.checkStatus(tracker);
				Properties item = (Properties) items.elementAt(x);
				lastItem = item;
				String url = item.getProperty("url");
				// Below the enterprise level, sourceFilter and the condition are both ignored and
				// every item is kept.
				if (ServerStatus.siIG("enterprise_level") <= 0) {
					if (prefs.getProperty("variable1").equals("") == false || prefs.getProperty("variable2").equals("") == false) {
						msg("Conditionals only apply for Enterprise licenses.");
					}
					tempItems.addElement(item);
				}
				else if (Common.do_search(prefs.getProperty("sourceFilter"), url, false, 0)) {
					String var1 = replace_vars_line(prefs.getProperty("variable1"), item, info);
					String var2 = replace_vars_line(prefs.getProperty("variable2"), item, info);
					if (cond.equals("equals")) {
						if (var1.equals(var2)) {
							tempItems.addElement(item);
						}
					}
					else if (cond.equals("contains")) {
						// An empty variable2 is found in any string, so every item passes
						// "contains".
						if (var1.indexOf(var2) >= 0) {
							tempItems.addElement(item);
						}
					}
					else if (cond.equals("matches pattern")) {
						// Here variable2 is the pattern and variable1 the text it is matched
						// against. An unknown condition name adds no items.
						if (Common.do_search(var2, var1, false, 0)) {
							tempItems.addElement(item);
						}
					}
				}
			}
			msg("Found " + tempItems.size() + " matching the condition " + prefs.getProperty("variable1") + " " + cond + " " + prefs.getProperty("variable2"));

			if (tempItems.size() > 0) {
				String jump_job = prefs.getProperty("jump_job", "");
				if (jump_job.equals("")) {
					jump_job = "(This Job)";
				}
				msg("Jumping to task " + prefs.getProperty("jump_task", "") + " in the job " + jump_job + ".");
				Vector tasks2 = tasks;

				boolean jumpJob = false;
				boolean foundJob = false;

				if (!prefs.getProperty("jump_job", "").trim().equals("")) {
					jumpJob = true;
					// Schedule names are compared case-insensitively. If several match, the last
					// one's tasks are used.
					Vector schedules = (Vector) ServerStatus.server_settings.get("schedules");
					for (int x = 0; x < schedules.size(); x++) {
						Properties settings2 = (Properties) schedules.elementAt(x);
						if (settings2.getProperty("scheduleName").equalsIgnoreCase(prefs.getProperty("jump_job", "").trim())) {
							tasks2 = (Vector) settings2.get("tasks");
							foundJob = true;
						}
					}
				}
				if (jumpJob && !foundJob) {
					throw new Exception("Error:Could not find job " + prefs.getProperty("jump_job", "") + " to jump to.");
				}

				for (int x = 0; x < tasks2.size(); x++) {
					Properties pp = (Properties) tasks2.elementAt(x);
					// Only the first task whose name matches is run, and it gets a fresh thread
					// vector.
					if (pp.getProperty("name", "").equalsIgnoreCase(prefs.getProperty("jump_task", ""))) {
						Vector threads2 = new Vector();
						parentObj.doTasks(x, tasks2, tracker, tempItems, info, threads2, d, error);
						// Remove the extra jump count.
						info.put("jumpCount", (Integer.parseInt(info.getProperty("jumpCount", "0")) - 1) + "");
						break;
					}
				}
			}
			newItems = tempItems;

			// append the remaining original items after the matching ones
			for (int x = 0; x < items.size(); x++) {
				// indexOf compares Properties by content, so an original item equal to a matching
				// one is not appended twice.
				if (newItems.indexOf(items.elementAt(x)) < 0) {
					newItems.addElement(items.elementAt(x));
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
