/*
 * Edits a user variable's name and value, stored under varName and varValue. load's defaults match
 * the constructor's initial text, so an empty Properties shows the same form as a fresh panel.
 * save needs load to have run first, because prefs starts null.
 */
package cynoLia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class UserVariable extends TaskGUI {
	private JTextField varName;
	private JTextField varValue;

	public UserVariable() {
		setLayout(null);
		
		JLabel lblVariableName = new JLabel("Variable Name:");
		lblVariableName.setBounds(6, 12, 124, 16);
		add(lblVariableName);
		
		varName = new JTextField();
		varName.setToolTipText("You can reference this variable in all future tasks as {myVariable}");
		varName.setText("myVariable");
		varName.setColumns(10);
		varName.setBounds(115, 6, 275, 28);
		add(varName);
		
		JLabel lblVariableValue = new JLabel("Variable Value:");
		lblVariableValue.setBounds(6, 46, 124, 16);
		add(lblVariableValue);
		
		varValue = new JTextField();
		// The value is kept as text; neither save nor load checks or converts it.
		varValue.setText("10");
		varValue.setToolTipText("");
		varValue.setColumns(10);
		varValue.setBounds(115, 40, 275, 28);
		add(varValue);
		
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
		prefs.put("varName", varName.getText());
		prefs.put("varValue", varValue.getText());
	}

	public void load(Properties p) {
		prefs = p;
		// Only the bare name is stored here; the braces shown in the tooltip are not part of the
		// saved value.
		varName.setText(prefs.getProperty("varName", "myVariable"));
		varValue.setText(prefs.getProperty("varValue", "10"));
	}

}
