import CrushTask.Start;

import java.io.FileInputStream;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs a job as the host does: each .properties file given is one task's settings (type, name,
 * sourceFilter and the keys its panel saves), run in order through the plug-in's start. The job's
 * log goes to standard output; the url of each item that leaves the job is printed at the end.
 */
public class RunJob {
	public static void main(String[] args) throws Exception {
		Vector tasks = new Vector();
		for (int x = 0; x < args.length; x++) {
			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream(args[x])) {
				p.load(in);
			}
			tasks.addElement(p);
		}
		Properties tracker = new Properties();
		Vector items = new Start().doTasks(0, tasks, tracker, new Vector(), new Properties(), new Vector(), new Date(), null);
		for (int x = 0; x < items.size(); x++) {
			System.out.println(((Properties) items.elementAt(x)).getProperty("url"));
		}
		if (tracker.getProperty("error") != null) {
			System.out.println("Job stopped: " + tracker.getProperty("error"));
			System.exit(1);
		}
	}
}
