/*
 * Edits the unzip options: delete the original archive, unzip into its own folder, and use
 * internal or external unzipping. The two radio buttons share a ButtonGroup, so only one is
 * selected at a time. save writes both radios as separate true/false keys. load reads every key
 * case-insensitively, unlike the other panels here, and must run before save because prefs starts
 * null.
 */
package cynoLia;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

public class Unzip extends TaskGUI {
	private JRadioButton internal_zip_radio = new JRadioButton();
	private JRadioButton external_zip_radio = new JRadioButton();
	private JCheckBox delete_zip_cb = new JCheckBox();
	private ButtonGroup zipMethodGroup = new ButtonGroup();
	private JCheckBox unzip_in_folder_cb = new JCheckBox();

	public Unzip() {
		setLayout(null);
		
		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		unzip_in_folder_cb.setFont(new Font("Arial", Font.PLAIN, 12));
		unzip_in_folder_cb.setText("Unzip into its own folder.");
		unzip_in_folder_cb.setBounds(new Rectangle(36, 62, 204, 22));
		add(unzip_in_folder_cb, null);
		delete_zip_cb.setBounds(new Rectangle(6, 6, 146, 22));
		delete_zip_cb.setText("Delete Original .zip");
		delete_zip_cb.setFont(new Font("Arial", Font.PLAIN, 12));
		add(delete_zip_cb, null);
		internal_zip_radio.setFont(new Font("Arial", Font.PLAIN, 12));
		internal_zip_radio.setOpaque(false);
		// Internal is preselected, so a fresh panel has one method chosen before load runs.
		internal_zip_radio.setSelected(true);
		internal_zip_radio.setText("Internal Unzipping");
		internal_zip_radio.setBounds(new Rectangle(7, 41, 146, 22));
		zipMethodGroup.add(internal_zip_radio);
		add(internal_zip_radio, null);
		external_zip_radio.setBounds(new Rectangle(6, 86, 174, 22));
		external_zip_radio.setText("External 'unzip' Unzipping");
		external_zip_radio.setFont(new Font("Arial", Font.PLAIN, 12));
		zipMethodGroup.add(external_zip_radio);
		add(external_zip_radio, null);
		
		btnApply.setBounds(448, 69, 117, 29);
		add(btnApply);

	}

	public void save() {
		prefs.put("delete_zip", "" + delete_zip_cb.isSelected());
		prefs.put("unzip_in_folder", "" + unzip_in_folder_cb.isSelected());
		prefs.put("internal_zip", "" + internal_zip_radio.isSelected());
		// Both radios are saved even though they exclude each other, so a panel with one radio
		// selected writes one true and one false.
		prefs.put("external_zip", "" + external_zip_radio.isSelected());
	}

	public void load(Properties p) {
		prefs = p;
		delete_zip_cb.setSelected(p.getProperty("delete_zip", "false").equalsIgnoreCase("true"));
		unzip_in_folder_cb.setSelected(p.getProperty("unzip_in_folder", "false").equalsIgnoreCase("true"));
		// These two calls run in order, and the group lets only one button stay selected. If both
		// keys say true, internal is set first and then cleared when external is selected, so
		// external wins.
		internal_zip_radio.setSelected(p.getProperty("internal_zip", "true").equalsIgnoreCase("true"));
		external_zip_radio.setSelected(p.getProperty("external_zip", "false").equalsIgnoreCase("true"));
	}

}
