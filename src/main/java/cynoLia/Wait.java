/*
 * Edits the wait delay in seconds and whether to wait for previous threads, both stored as text
 * under delay and waitThreads. load must run before save, because prefs starts null.
 */
package cynoLia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class Wait extends TaskGUI {
	private JTextField delay;
	JCheckBox waitThreads = new JCheckBox("Wait for previous threads to finish.");

	public Wait() {
		setLayout(null);
		
		JLabel lblWaitXSeconds = new JLabel("Wait x seconds:");
		lblWaitXSeconds.setBounds(6, 12, 144, 16);
		add(lblWaitXSeconds);
		
		delay = new JTextField();
		// The delay is saved as typed, with no number check. load's default of 1 matches this
		// text.
		delay.setText("1");
		delay.setToolTipText("Seconds to wait.");
		delay.setColumns(10);
		delay.setBounds(162, 6, 45, 28);
		add(delay);
		
		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		waitThreads.setBounds(2, 35, 278, 23);
		add(waitThreads);
		
		btnApply.setBounds(450, 82, 117, 29);
		add(btnApply);

	}

	public void save() {
		prefs.put("delay", delay.getText());
		prefs.put("waitThreads", "" + waitThreads.isSelected());
	}

	public void load(Properties p) {
		prefs = p;
		delay.setText(prefs.getProperty("delay", "1"));
		// A missing key leaves the box unchecked, which matches its state in a fresh panel.
		waitThreads.setSelected(prefs.getProperty("waitThreads", "false").equals("true"));
	}

}
