package cynoLia;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class Move extends TaskGUI {
	JTextField destPath;
		
	JLabel lblDestination = new JLabel("Destination:");
	JButton btnApply = new JButton("Apply");
	JCheckBox chckbxPreserveModifiedDate = new JCheckBox("Preserve Modified Date");

	private JTextField ssh_private_key;
	private JPasswordField ssh_private_key_pass;
	/**
	 * Has its own null layout, so its children are positioned relative to this panel, not to the
	 * outer one.
	 */
	JPanel sshOptionsPanel = new JPanel();
	JCheckBox ssh_two_factor = new JCheckBox("Two Factor Auth");

	/**
	 * Create the panel.
	 */
	public Move() {
		setLayout(null);
		
		lblDestination.setBounds(6, 12, 104, 16);
		add(lblDestination);
		
		destPath = new JTextField();
		destPath.addKeyListener(new DestPathKeyAdapter(this));
		// This default differs from the "{path}{stem}{ext}" fallback used by load.
		destPath.setText("{path}");
		destPath.setColumns(10);
		destPath.setBounds(90, 6, 475, 28);
		add(destPath);
		
		sshOptionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		sshOptionsPanel.setBounds(6, 32, 319, 75);
		// Visible from construction until load or a key release sets it from the destination
		// prefix.
		add(sshOptionsPanel);
		sshOptionsPanel.setLayout(null);
		
		JLabel lblSshPrivateKey = new JLabel("SSH Private Key:");
		lblSshPrivateKey.setBounds(10, 12, 100, 16);
		sshOptionsPanel.add(lblSshPrivateKey);
		
		ssh_private_key = new JTextField();
		ssh_private_key.setToolTipText("File path to a private key file to use for the sftp connection.");
		ssh_private_key.setPreferredSize(new Dimension(240, 28));
		ssh_private_key.setBounds(new Rectangle(97, 62, 122, 22));
		// Replaces the Rectangle and preferred size set above; with no layout manager, only these
		// bounds place the field.
		ssh_private_key.setBounds(115, 6, 195, 28);
		sshOptionsPanel.add(ssh_private_key);
		
		JLabel lblKeyPassword = new JLabel();
		lblKeyPassword.setText("Key Password:");
		lblKeyPassword.setHorizontalAlignment(SwingConstants.TRAILING);
		lblKeyPassword.setBounds(new Rectangle(4, 95, 91, 16));
		lblKeyPassword.setBounds(6, 45, 89, 16);
		sshOptionsPanel.add(lblKeyPassword);
		
		ssh_private_key_pass = new JPasswordField();
		ssh_private_key_pass.setPreferredSize(new Dimension(120, 28));
		ssh_private_key_pass.setBounds(new Rectangle(97, 92, 122, 22));
		ssh_private_key_pass.setBounds(100, 39, 85, 28);
		sshOptionsPanel.add(ssh_private_key_pass);
		
		ssh_two_factor.setToolTipText("Some SFTP servers might require both a username and password as well as a private/public key pair to authenticate.");
		ssh_two_factor.setBounds(183, 39, 135, 23);
		sshOptionsPanel.add(ssh_two_factor);
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		chckbxPreserveModifiedDate.setHorizontalAlignment(SwingConstants.TRAILING);
		chckbxPreserveModifiedDate.setBounds(355, 32, 210, 23);
		add(chckbxPreserveModifiedDate);
		btnApply.setBounds(448, 78, 117, 29);
		add(btnApply);

	}
	
	public void save() {
		prefs.put("destPath", destPath.getText());
		prefs.put("preserveModifiedDate", chckbxPreserveModifiedDate.isSelected()+"");
		prefs.put("ssh_private_key", ssh_private_key.getText());
		// Stored as plain text so that getProperty can return it to load.
		prefs.put("ssh_private_key_pass", new String(ssh_private_key_pass.getPassword()));
		prefs.put("ssh_two_factor", ssh_two_factor.isSelected()+"");
	}
	
	public void load(Properties prefs) {
		this.prefs = prefs;
		destPath.setText(prefs.getProperty("destPath", "{path}{stem}{ext}"));
		// A missing key checks the box; otherwise only the exact text "true" does.
		chckbxPreserveModifiedDate.setSelected(prefs.getProperty("preserveModifiedDate", "true").equals("true"));
		ssh_private_key.setText(prefs.getProperty("ssh_private_key", ""));
		ssh_private_key_pass.setText(prefs.getProperty("ssh_private_key_pass", ""));
		ssh_two_factor.setSelected(prefs.getProperty("ssh_two_factor", "false").equals("true"));
		sshOptionsPanel.setVisible(destPath.getText().toUpperCase().startsWith("SFTP://"));
	}
}
