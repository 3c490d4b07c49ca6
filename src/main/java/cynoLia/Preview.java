/*
 * Shows only a notice and an Apply button and keeps no settings of its own.
 */
package cynoLia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;

public class Preview extends TaskGUI {

	public Preview() {
		setLayout(null);
		
		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		JLabel lblRequestThisFile = new JLabel("Request this file be processed by the Preview function in the CrushFTP prefs.");
		lblRequestThisFile.setToolTipText(".");
		lblRequestThisFile.setBounds(6, 6, 559, 16);
		add(lblRequestThisFile);
		btnApply.setBounds(448, 33, 117, 29);
		add(btnApply);

	}

	/**
	 * This does nothing, so Apply leaves prefs unchanged; load only keeps the given Properties.
	 */
	public void save() {
	}

	public void load(Properties p) {
		prefs = p;
	}

}
