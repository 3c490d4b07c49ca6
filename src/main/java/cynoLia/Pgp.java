/*
 * Builds a settings panel for a PGP task: a key file path, its password, an encrypt or decrypt
 * choice and an ASCII armor flag. load keeps the given Properties as prefs and fills the fields.
 * Apply calls save, which writes them back into that object under fixed keys.
 */
package cynoLia;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class Pgp extends TaskGUI {
	private JTextField key_path;
	/**
	 * A plain JTextField, so the password is shown as typed and saved with getText.
	 */
	private JTextField key_password;
	JComboBox encryption_method = new JComboBox();
	JCheckBox ascii_armor = new JCheckBox("ASCII Armor?");

	/**
	 * Create the panel.
	 */
	public Pgp() {
		setLayout(null);
		
		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		JLabel lblKeyFile = new JLabel();
		lblKeyFile.setText("Key File:");
		// Overridden by the next setBounds call, as in the label and field pairs below; only the
		// second bounds take effect.
		lblKeyFile.setBounds(new Rectangle(7, 298, 64, 16));
		lblKeyFile.setBounds(6, 6, 64, 16);
		add(lblKeyFile);
		
		key_path = new JTextField();
		key_path.setBounds(new Rectangle(70, 300, 355, 22));
		key_path.setBounds(69, 3, 496, 22);
		add(key_path);
		
		JLabel lblKeyPasswordif = new JLabel();
		lblKeyPasswordif.setText("Key Password (if any):");
		lblKeyPasswordif.setBounds(new Rectangle(7, 298, 64, 16));
		lblKeyPasswordif.setBounds(6, 42, 169, 16);
		add(lblKeyPasswordif);
		
		key_password = new JTextField();
		key_password.setBounds(new Rectangle(70, 300, 355, 22));
		key_password.setBounds(169, 39, 141, 22);
		add(key_password);
		
		JLabel lblMethod = new JLabel();
		lblMethod.setText("Method:");
		lblMethod.setBounds(new Rectangle(7, 298, 64, 16));
		lblMethod.setBounds(6, 74, 74, 16);
		add(lblMethod);
		encryption_method.setModel(new DefaultComboBoxModel(new String[] {"encrypt", "decrypt"}));
		encryption_method.setBounds(69, 70, 131, 27);
		add(encryption_method);
		
		ascii_armor.setBounds(6, 109, 144, 23);
		add(ascii_armor);
		btnApply.setBounds(448, 147, 117, 29);
		add(btnApply);

	}
	
	public void save() {
		prefs.put("key_path", key_path.getText());
		prefs.put("key_password", key_password.getText());
		// Saves "encrypt" or "decrypt"; a selection always exists because the model starts on its
		// first item.
		prefs.put("encryption_method", encryption_method.getSelectedItem().toString());
		prefs.put("ascii_armor", ascii_armor.isSelected()+"");
	}
	
	public void load(Properties prefs) {
		this.prefs = prefs;
		key_path.setText(prefs.getProperty("key_path", ""));
		key_password.setText(prefs.getProperty("key_password", ""));
		// With the empty default, or any value besides the two choices, the non-editable box keeps
		// its current selection, so a new panel stays on "encrypt".
		encryption_method.setSelectedItem(prefs.getProperty("encryption_method", ""));
		ascii_armor.setSelected(prefs.getProperty("ascii_armor", "false").equals("true"));
	}
}
