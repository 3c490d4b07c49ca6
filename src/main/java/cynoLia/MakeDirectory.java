/*
 * Builds a one-field panel holding a directory name, by default "{path}new_folder". load keeps the
 * given Properties as prefs and shows the stored "destPath" or that default. The Apply button
 * calls save, which writes the field back under the same key.
 */
package cynoLia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class MakeDirectory extends TaskGUI {
	private JTextField destPath;

	/**
	 * Create the panel.
	 */
	public MakeDirectory() {
		setLayout(null);
		
		JLabel lblDirectoryName = new JLabel("Directory Name:");
		lblDirectoryName.setBounds(6, 12, 139, 16);
		add(lblDirectoryName);
		
		destPath = new JTextField();
		destPath.setText("{path}new_folder");
		destPath.setColumns(10);
		destPath.setBounds(157, 6, 408, 28);
		add(destPath);

		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnApply.setBounds(448, 69, 117, 29);
		add(btnApply);

	}
	
	public void save() {
		prefs.put("destPath", destPath.getText());
	}
	
	public void load(Properties prefs) {
		this.prefs = prefs;
		destPath.setText(prefs.getProperty("destPath", "{path}new_folder"));
	}
}
