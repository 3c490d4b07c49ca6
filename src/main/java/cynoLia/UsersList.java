/*
 * Edits four user-list settings: a connection group, a username filter to find, a username filter
 * to exclude, and a task to call with user info. load keeps the given Properties and fills the
 * fields, using defaults equal to the constructor's initial text, so an empty Properties looks
 * like a fresh panel. save copies all four back exactly as typed. prefs starts null, so load must
 * come first.
 */
package cynoLia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class UsersList extends TaskGUI {
	private JTextField userConnectionGroup;
	private JTextField findUserFilters;
	private JTextField excludeUserFilters;
	private JTextField taskToCall;

	public UsersList() {
		setLayout(null);
		
		JLabel lblUserConnectionGroup = new JLabel("User Connection Group:");
		lblUserConnectionGroup.setBounds(6, 12, 189, 16);
		add(lblUserConnectionGroup);
		
		userConnectionGroup = new JTextField();
		userConnectionGroup.setText("MainUsers");
		userConnectionGroup.setColumns(10);
		userConnectionGroup.setBounds(185, 6, 215, 28);
		add(userConnectionGroup);
		
		JLabel lblFindUsernameFilter = new JLabel("Find Username Filter:");
		lblFindUsernameFilter.setBounds(6, 46, 189, 16);
		add(lblFindUsernameFilter);
		
		findUserFilters = new JTextField();
		// Stored verbatim; the panel itself gives the * no meaning.
		findUserFilters.setText("*");
		findUserFilters.setToolTipText("");
		findUserFilters.setColumns(10);
		findUserFilters.setBounds(185, 40, 390, 28);
		add(findUserFilters);
		
		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Apply writes into prefs only and does not check any field.
				save();
			}
		});
		
		JLabel lblExcludeUsernameFilter = new JLabel("Exclude Username Filter:");
		lblExcludeUsernameFilter.setBounds(6, 80, 189, 16);
		add(lblExcludeUsernameFilter);
		
		excludeUserFilters = new JTextField();
		excludeUserFilters.setToolTipText("");
		// The exclusions are one comma-separated string, which this panel stores whole without
		// splitting.
		excludeUserFilters.setText("default,TempAccount,anonymous");
		excludeUserFilters.setColumns(10);
		excludeUserFilters.setBounds(185, 74, 390, 28);
		add(excludeUserFilters);
		
		JLabel lblTaskToCall = new JLabel("Task to call with user info:");
		lblTaskToCall.setBounds(6, 120, 189, 16);
		add(lblTaskToCall);
		
		taskToCall = new JTextField();
		// Has no initial text, and load also defaults it to empty, so no task is named until one
		// is typed.
		taskToCall.setColumns(10);
		taskToCall.setBounds(185, 114, 215, 28);
		add(taskToCall);

		btnApply.setBounds(458, 140, 117, 29);
		add(btnApply);

	}

	public void save() {
		prefs.put("userConnectionGroup", userConnectionGroup.getText());
		prefs.put("findUserFilters", findUserFilters.getText());
		prefs.put("excludeUserFilters", excludeUserFilters.getText());
		prefs.put("taskToCall", taskToCall.getText());
	}

	public void load(Properties p) {
		prefs = p;
		userConnectionGroup.setText(prefs.getProperty("userConnectionGroup", "MainUsers"));
		findUserFilters.setText(prefs.getProperty("findUserFilters", "*"));
		excludeUserFilters.setText(prefs.getProperty("excludeUserFilters", "default,TempAccount,anonymous"));
		taskToCall.setText(prefs.getProperty("taskToCall", ""));
	}

}
