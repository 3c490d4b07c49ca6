/*
 * Edits three rename settings: a name template, a retry time in seconds and a skip flag. load
 * keeps the given Properties as prefs and fills the fields. save copies them back as text under
 * newName, retry and skipSubitems. load must come first, because prefs starts null.
 */
package cynoLia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class Rename extends TaskGUI {
	private JTextField newName;
	private JTextField retry;
	/**
	 * Starts unchecked, but load checks it when the key is absent.
	 */
	JCheckBox skipSubitems = new JCheckBox("Skip sub items if parent is renamed.");

	public Rename() {
		setLayout(null);
		
		JLabel lblNewName = new JLabel("New name:");
		lblNewName.setBounds(6, 12, 189, 16);
		add(lblNewName);
		
		newName = new JTextField();
		// This is the initial text before load. When the key is missing, load shows {stem}{ext}
		// instead, so an empty Properties shows a different name than a fresh panel.
		newName.setText("{parent_url}{stem}{ext}");
		newName.setColumns(10);
		newName.setBounds(205, 6, 360, 28);
		add(newName);
		
		JLabel lblKeepTryingFor = new JLabel("Keep trying for x seconds:");
		lblKeepTryingFor.setBounds(6, 46, 189, 16);
		add(lblKeepTryingFor);
		
		retry = new JTextField();
		retry.setText("10");
		retry.setToolTipText("Will keep trying to rename the file for x seconds.");
		retry.setColumns(10);
		retry.setBounds(205, 40, 45, 28);
		add(retry);
		
		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});

		skipSubitems.setBounds(6, 74, 324, 23);
		add(skipSubitems);
		btnApply.setBounds(448, 73, 117, 29);
		add(btnApply);

	}

	public void save() {
		prefs.put("newName", newName.getText());
		// Stored as typed, with no check that it is a whole number.
		prefs.put("retry", retry.getText());
		prefs.put("skipSubitems", "" + skipSubitems.isSelected());
	}

	public void load(Properties p) {
		prefs = p;
		newName.setText(prefs.getProperty("newName", "{stem}{ext}"));
		retry.setText(prefs.getProperty("retry", "10"));
		// Any stored value other than exactly "true" leaves the box unchecked.
		skipSubitems.setSelected(prefs.getProperty("skipSubitems", "true").equals("true"));
	}

}
