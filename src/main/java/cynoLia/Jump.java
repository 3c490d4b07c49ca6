/*
 * Builds a settings panel for a jump task: two compare values with a condition between them, a
 * target task and job, and a continue flag. load keeps the given Properties as prefs and fills the
 * fields. Apply calls save, which writes them back into that same object under fixed keys.
 */
package cynoLia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Jump extends TaskGUI {
	private JTextField jump_task;
	private JTextField jump_job;
	private JTextField variable1;
	private JTextField variable2;
	/**
	 * Its three choices are saved by their display text, so the stored value is "equals",
	 * "contains" or "matches pattern".
	 */
	JComboBox variableCondition = new JComboBox();
	JCheckBox continueJump = new JCheckBox("Continue After Jump");

	/**
	 * Create the panel.
	 */
	public Jump() {
		setLayout(null);
		
		JLabel lblLeaveBothFields = new JLabel("Leave both fields blank to always be a true condition.");
		lblLeaveBothFields.setHorizontalAlignment(SwingConstants.CENTER);
		lblLeaveBothFields.setBounds(4, 6, 580, 16);
		add(lblLeaveBothFields);
		
		variable1 = new JTextField();
		variable1.setToolTipText("Any variable, or string to compare with.");
		variable1.setColumns(10);
		variable1.setBounds(4, 27, 155, 28);
		add(variable1);
		variableCondition.setModel(new DefaultComboBoxModel(new String[] {"equals", "contains", "matches pattern"}));
		variableCondition.setBounds(160, 28, 208, 27);
		add(variableCondition);
		
		variable2 = new JTextField();
		variable2.setToolTipText("Any variable, or string to compare with.");
		variable2.setColumns(10);
		variable2.setBounds(372, 27, 155, 28);
		add(variable2);
		
		JLabel lblJumpToTask = new JLabel("Jump to task:");
		lblJumpToTask.setBounds(4, 63, 144, 16);
		add(lblJumpToTask);
		
		jump_task = new JTextField();
		jump_task.setToolTipText("Name of the task to jump to.");
		jump_task.setColumns(10);
		jump_task.setBounds(160, 57, 208, 28);
		add(jump_task);
		
		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		continueJump.setBounds(382, 67, 183, 23);
		add(continueJump);
		
		JLabel lblJumpToJob = new JLabel("Jump to job:");
		lblJumpToJob.setBounds(4, 97, 144, 16);
		add(lblJumpToJob);
		
		jump_job = new JTextField();
		jump_job.setToolTipText("Name of the job to jump to.  Leave blank to stay on this job.  The job must be a 'User Defined' type.");
		jump_job.setColumns(10);
		jump_job.setBounds(160, 91, 208, 28);
		add(jump_job);
		
		JLabel lblThisFeatureIs = new JLabel("This feature is only avaiable in enterprise licenses.");
		lblThisFeatureIs.setBounds(4, 138, 364, 16);
		add(lblThisFeatureIs);
		btnApply.setBounds(448, 133, 117, 29);
		add(btnApply);

	}
	
	public void save() {
		prefs.put("jump_task", jump_task.getText());
		prefs.put("jump_job", jump_job.getText());
		// getSelectedItem is not null here, because a DefaultComboBoxModel built from a non-empty
		// array starts with its first item selected and no item is ever removed.
		prefs.put("variableCondition", variableCondition.getSelectedItem().toString());
		prefs.put("variable1", variable1.getText());
		prefs.put("variable2", variable2.getText());
		prefs.put("continueJump", ""+continueJump.isSelected());
	}
	
	public void load(Properties prefs) {
		this.prefs = prefs;
		jump_task.setText(prefs.getProperty("jump_task", ""));
		jump_job.setText(prefs.getProperty("jump_job", ""));
		// The box is not editable, so a stored value outside the three choices, including the
		// empty default, leaves the current selection unchanged, which is "equals" for a new
		// panel.
		variableCondition.setSelectedItem(prefs.getProperty("variableCondition", ""));
		variable1.setText(prefs.getProperty("variable1", ""));
		variable2.setText(prefs.getProperty("variable2", ""));
		// A missing key checks the box, although the constructor leaves it unchecked; any stored
		// text other than "true" unchecks it.
		continueJump.setSelected(prefs.getProperty("continueJump", "true").equals("true"));
	}
}
