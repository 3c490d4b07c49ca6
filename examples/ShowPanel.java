import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JFrame;

import cynoLia.TaskGUI;

/**
 * Shows one task panel in a window: java ShowPanel Find [settings.properties]
 * Loads the panel from the file (or from empty settings); when the window closes, prints what
 * Apply saved as sorted key=value lines.
 */
public class ShowPanel {
	public static void main(String[] args) throws Exception {
		final TaskGUI panel = (TaskGUI) Class.forName("cynoLia." + args[0]).getDeclaredConstructor().newInstance();
		Properties p = new Properties();
		if (args.length > 1) {
			FileInputStream in = new FileInputStream(args[1]);
			p.load(in);
			in.close();
		}
		panel.load(p);
		JFrame frame = new JFrame(args[0]);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(panel);
		frame.setSize(620, 300);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				for (String key : new TreeSet<String>(panel.prefs.stringPropertyNames())) {
					System.out.println(key + "=" + panel.prefs.getProperty(key));
				}
			}
		});
		frame.setVisible(true);
	}
}
