/*
 * Provides a Swing panel for a zip task where the user enters an archive path and chooses internal
 * or external zipping with two radio buttons in one ButtonGroup. load keeps the caller's
 * Properties as prefs and sets the widgets. save, run by Apply, writes the path and each button's
 * state back as "true" or "false" strings.
 */
package cynoLia;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class Zip extends TaskGUI {
	private JRadioButton internal_zip_radio = new JRadioButton();
	private JRadioButton external_zip_radio = new JRadioButton();
	private ButtonGroup zipMethodGroup = new ButtonGroup();
	private JTextField filePath;


	public Zip() {
		super();
		setLayout(null);

		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});

		JLabel lblFilePath = new JLabel();
		lblFilePath.setText( "File Path:" );
		lblFilePath.setBounds(new Rectangle(7, 298, 64, 16));
		lblFilePath.setBounds(6, 6, 64, 16);
		add(lblFilePath);

		filePath = new JTextField();
		filePath.setBounds(new Rectangle(70, 300, 355, 22));
		filePath.setBounds(69, 8, 496, 22);
		add(filePath);

		internal_zip_radio.setFont(new Font("Arial", Font.PLAIN, 12));
		internal_zip_radio.setOpaque(false);
		// Internal zipping is preselected so one option is chosen before load applies stored
		// settings.
		internal_zip_radio.setSelected(true);
		internal_zip_radio.setText("Internal Zipping");
		internal_zip_radio.setBounds(new Rectangle(7, 45, 146, 22));
		zipMethodGroup.add(internal_zip_radio);
		add(internal_zip_radio, null);
		external_zip_radio.setBounds(new Rectangle(6, 76, 174, 22));
		external_zip_radio.setText("External 'zip' Zipping");
		external_zip_radio.setFont(new Font("Arial", Font.PLAIN, 12));
		zipMethodGroup.add(external_zip_radio);
		add(external_zip_radio, null);

		btnApply.setBounds(448, 69, 117, 29);
		add(btnApply);


	}

	public void save() {
		prefs.put("filePath", filePath.getText());
		// Concatenating with an empty string turns the boolean into the text true or false; both
		// flags are stored, although the group keeps at most one of them true.
		prefs.put("internal_zip", "" + internal_zip_radio.isSelected());
		prefs.put("external_zip", "" + external_zip_radio.isSelected());
	}

	public void load(Properties p) {
		prefs = p;
		filePath.setText(p.getProperty("filePath","/archives/newArchive.zip"));
		// Only the text true, in any letter case, selects a button: "TRUE" selects it but "yes"
		// does not. Selecting external on the next line deselects internal through the group, so
		// if both keys are true, external wins.
		internal_zip_radio.setSelected(p.getProperty("internal_zip","true").equalsIgnoreCase("true"));
		external_zip_radio.setSelected(p.getProperty("external_zip","false").equalsIgnoreCase("true"));
	}

}
