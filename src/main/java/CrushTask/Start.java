package CrushTask;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import tasks.Task;

/**
 * The plug-in's start: runs a job's tasks in order, each on the items the one before handed on.
 */
public class Start {

	/** Throws once the tracker says the job was cancelled ("status" is "cancelled"). */
	public static void checkStatus(Properties tracker) throws Exception {
		if (tracker != null && tracker.getProperty("status", "").equals("cancelled")) {
			throw new Exception("Job cancelled.");
		}
	}

	/**
	 * Runs the tasks from index start, each created from its "type" (tasks.<type>Task), and returns
	 * the items that leave the last task run. It stops after a task that failed, recording the
	 * error in the tracker, and after a Jump task whose continueJump is "false". Each call adds one
	 * to info's jumpCount.
	 */
	public Vector doTasks(int start, Vector tasks, Properties tracker, Vector items, Properties info, Vector threads, Date d, Exception error) throws Exception {
		info.put("jumpCount", (Integer.parseInt(info.getProperty("jumpCount", "0")) + 1) + "");
		for (int x = start; x < tasks.size(); x++) {
			checkStatus(tracker);
			Properties prefs = (Properties) tasks.elementAt(x);
			Task task = (Task) Class.forName("tasks." + prefs.getProperty("type") + "Task").getConstructor(Properties.class, Vector.class, Properties.class, Vector.class).newInstance(prefs, items, info, threads);
			task.tracker = tracker;
			task.tasks = tasks;
			task.parentObj = this;
			task.d = d;
			task.go();
			items = task.newItems;
			if (task.error != null) {
				tracker.put("error", task.error.toString());
				break;
			}
			if (prefs.getProperty("type").equals("Jump") && prefs.getProperty("continueJump", "true").equals("false")) {
				break;
			}
		}
		return items;
	}
}
