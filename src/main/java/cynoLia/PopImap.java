/*
 * Builds a mail-fetch settings form on a null layout, with every control placed by absolute pixel
 * bounds, and moves its values in and out of the Properties object inherited from TaskGUI. load
 * keeps the given Properties as prefs and fills each control, using a default when a key is
 * absent. save, run by the Apply button, writes every control back under the same key names. load
 * has to run before save, because prefs starts out null and save calls put on it. Checkbox states
 * travel as the strings "true" and "false", and the port, size and filters stay as unparsed text.
 */
package cynoLia;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PopImap extends TaskGUI {
	JLabel lblMailProtocol = new JLabel("Mail Protocol:");
	JButton btnApply = new JButton("Apply");
	/**
	 * All checkboxes start unchecked. When their keys are absent, load checks unread, read and
	 * attachments, so an empty Properties gives a different form than a freshly built panel.
	 */
	JCheckBox mail_unread = new JCheckBox("Only process unread messages?");

	private JTextField mail_host;
	private JTextField mail_port;
	private JTextField mail_user;
	private JPasswordField mail_pass;
	private JTextField mail_subject_filter;
	private JTextField mail_from_filter;
	private JTextField mail_path;
	private JTextField mail_name;
	private JTextField mail_size;
	private JTextField mail_file_filter;

	JCheckBox mail_read = new JCheckBox("Mark messages read after processing?");

	JCheckBox mail_delete = new JCheckBox("Delete messages after processing?");

	JCheckBox mail_body = new JCheckBox("Save body of email as file?");
	JCheckBox mail_attachments = new JCheckBox("Save attachments?");

	JComboBox mail_protocol = new JComboBox();

	public PopImap() {
		setLayout(null);

		lblMailProtocol.setBounds(6, 12, 109, 16);
		add(lblMailProtocol);

		JLabel lblPort = new JLabel("Port:");
		lblPort.setBounds(480, 12, 67, 16);
		add(lblPort);

		mail_pass = new JPasswordField();
		mail_pass.setPreferredSize(new Dimension(120, 28));
		mail_pass.setBounds(new Rectangle(97, 92, 122, 22));
		mail_pass.setBounds(414, 33, 138, 28);
		add(mail_pass);

		mail_port = new JTextField();
		mail_port.setToolTipText("");
		// This text only shows before load runs. load replaces it with the stored value, or with
		// its own default of 993, the port of the default protocol, imaps.
		mail_port.setText("993");
		mail_port.setColumns(10);
		mail_port.setBounds(522, 6, 50, 28);
		add(mail_port);

		JLabel lblUsername = new JLabel("Username:");
		lblUsername.setBounds(3, 39, 109, 16);
		add(lblUsername);

		mail_user = new JTextField();
		mail_user.setToolTipText("");
		mail_user.setPreferredSize(new Dimension(240, 28));
		mail_user.setBounds(new Rectangle(97, 62, 122, 22));
		mail_user.setBounds(109, 33, 195, 28);
		add(mail_user);

		mail_host = new JTextField();
		// This is the same text load falls back to, so the host shown does not change when the key
		// is missing.
		mail_host.setText("imap.gmail.com");
		mail_host.setToolTipText("");
		mail_host.setPreferredSize(new Dimension(240, 28));
		mail_host.setBounds(new Rectangle(97, 62, 122, 22));
		mail_host.setBounds(279, 6, 195, 28);
		add(mail_host);

		// DefaultComboBoxModel selects its first entry, imaps, when built from a non-empty array,
		// so save always finds a selected item.
		mail_protocol.setModel(new DefaultComboBoxModel(new String[] { "imaps", "imap", "pop3s", "pop3" }));
		mail_protocol.setBounds(97, 7, 113, 27);
		add(mail_protocol);

		JLabel lblHost = new JLabel("Host:");
		lblHost.setBounds(215, 12, 67, 16);
		add(lblHost);

		JLabel lblPassword = new JLabel();
		lblPassword.setText("Password:");
		lblPassword.setHorizontalAlignment(SwingConstants.TRAILING);
		lblPassword.setBounds(new Rectangle(4, 95, 91, 16));
		lblPassword.setBounds(320, 39, 89, 16);
		add(lblPassword);

		mail_unread.setBounds(3, 67, 250, 23);
		add(mail_unread);

		mail_subject_filter = new JTextField();
		mail_subject_filter.setText("*");
		mail_subject_filter.setToolTipText("");
		mail_subject_filter.setPreferredSize(new Dimension(240, 28));
		mail_subject_filter.setBounds(new Rectangle(97, 62, 122, 22));
		mail_subject_filter.setBounds(108, 112, 184, 28);
		add(mail_subject_filter);

		mail_delete.setBounds(292, 92, 277, 23);
		add(mail_delete);

		mail_from_filter = new JTextField();
		mail_from_filter.setText("*");
		mail_from_filter.setToolTipText("");
		mail_from_filter.setPreferredSize(new Dimension(240, 28));
		mail_from_filter.setBounds(new Rectangle(97, 62, 122, 22));
		mail_from_filter.setBounds(400, 112, 183, 28);
		add(mail_from_filter);

		JLabel lblSubjectFilter = new JLabel("Subject Filter:");
		lblSubjectFilter.setBounds(3, 118, 109, 16);
		add(lblSubjectFilter);

		mail_read.setBounds(3, 92, 295, 23);
		add(mail_read);

		JLabel lblFromFilter = new JLabel("From Filter:");
		lblFromFilter.setBounds(295, 118, 109, 16);
		add(lblFromFilter);

		JButton btnBrowse = new JButton("Browse...");
		btnBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				// Only folders can be picked, and the result goes into the download-location
				// field.
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(PopImap.this) == JFileChooser.APPROVE_OPTION) {
					// The listener reads mail_path when it is clicked, which is after the
					// constructor assigns the field further down. A trailing slash is appended, so
					// picking /home/a/mail stores /home/a/mail/. Text typed by hand gets no slash
					// added.
					mail_path.setText(chooser.getSelectedFile().getAbsolutePath() + "/");
				}
			}
		});

		btnBrowse.setBounds(473, 144, 85, 29);
		add(btnBrowse);

		JLabel lblFileName = new JLabel("File name:");
		lblFileName.setBounds(7, 178, 109, 16);
		add(lblFileName);

		mail_path = new JTextField();
		mail_path.setToolTipText("");
		mail_path.setPreferredSize(new Dimension(240, 28));
		mail_path.setBounds(new Rectangle(97, 62, 122, 22));
		mail_path.setBounds(161, 144, 315, 28);
		add(mail_path);

		JLabel lblDownloadFilesTo = new JLabel("Download files to here:");
		lblDownloadFilesTo.setBounds(7, 150, 155, 16);
		add(lblDownloadFilesTo);

		mail_attachments.setBounds(382, 176, 225, 23);
		add(mail_attachments);

		mail_name = new JTextField();
		mail_name.setToolTipText("");
		// The braces are stored as plain text, and this panel does no substitution. load falls
		// back to this same pattern.
		mail_name.setText("msg_{mail_index}.{mail_type}");
		mail_name.setPreferredSize(new Dimension(240, 28));
		mail_name.setBounds(new Rectangle(97, 62, 122, 22));
		mail_name.setBounds(84, 173, 297, 28);
		add(mail_name);

		mail_file_filter = new JTextField();
		mail_file_filter.setToolTipText("");
		mail_file_filter.setText("*");
		mail_file_filter.setPreferredSize(new Dimension(240, 28));
		mail_file_filter.setBounds(new Rectangle(97, 62, 122, 22));
		mail_file_filter.setBounds(389, 201, 183, 28);
		add(mail_file_filter);

		mail_size = new JTextField();
		mail_size.setToolTipText("");
		// This is kept as text: neither save nor load checks that it is a number, so whatever is
		// typed is stored as-is.
		mail_size.setText("0");
		mail_size.setColumns(10);
		mail_size.setBounds(189, 201, 89, 28);
		add(mail_size);

		JLabel lblFilenameFilter = new JLabel("Filename Filter:");
		lblFilenameFilter.setBounds(283, 207, 109, 16);
		add(lblFilenameFilter);

		JLabel lblMinimumFileSize = new JLabel("Minimum file size in bytes:");
		lblMinimumFileSize.setBounds(15, 207, 185, 16);
		add(lblMinimumFileSize);

		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Apply copies the controls into prefs and does nothing more in this panel.
				save();
			}
		});

		mail_body.setBounds(7, 230, 225, 23);
		add(mail_body);

		btnApply.setBounds(454, 227, 117, 29);
		add(btnApply);

	}

	public void save() {
		// Because the model always holds a selection once it is built, getSelectedItem is not null
		// here.
		prefs.put("mail_protocol", mail_protocol.getSelectedItem().toString());
		prefs.put("mail_host", mail_host.getText());
		prefs.put("mail_port", mail_port.getText());
		prefs.put("mail_user", mail_user.getText());
		// getPassword returns a char array, which is turned into a String because every Properties
		// value here is a string.
		prefs.put("mail_pass", new String(mail_pass.getPassword()));
		// "" + isSelected() yields "true" or "false", the exact strings load compares against.
		// That compare is case-sensitive, so a stored "TRUE" loads as unchecked.
		prefs.put("mail_unread", "" + mail_unread.isSelected());
		prefs.put("mail_read", "" + mail_read.isSelected());
		prefs.put("mail_delete", "" + mail_delete.isSelected());
		prefs.put("mail_subject_filter", mail_subject_filter.getText());
		prefs.put("mail_from_filter", mail_from_filter.getText());
		prefs.put("mail_path", mail_path.getText());
		prefs.put("mail_name", mail_name.getText());
		prefs.put("mail_body", "" + mail_body.isSelected());
		prefs.put("mail_attachments", "" + mail_attachments.isSelected());
		prefs.put("mail_file_filter", mail_file_filter.getText());
		prefs.put("mail_size", mail_size.getText());
	}

	public void load(Properties p) {
		// The panel keeps the caller's Properties object itself, so later save calls write
		// straight into it and the caller sees the changes.
		prefs = p;

		// The stored text is matched against the four list entries with equals, so its case must
		// agree with theirs.
		mail_protocol.setSelectedItem(prefs.getProperty("mail_protocol", "imaps"));
		mail_host.setText(prefs.getProperty("mail_host", "imap.gmail.com"));
		mail_port.setText(prefs.getProperty("mail_port", "993"));
		mail_user.setText(prefs.getProperty("mail_user", ""));
		mail_pass.setText(prefs.getProperty("mail_pass", ""));
		// With no stored values, the two read-related boxes come up checked while delete and body
		// stay unchecked.
		mail_unread.setSelected(prefs.getProperty("mail_unread", "true").equals("true"));
		mail_read.setSelected(prefs.getProperty("mail_read", "true").equals("true"));
		mail_delete.setSelected(prefs.getProperty("mail_delete", "false").equals("true"));
		mail_subject_filter.setText(prefs.getProperty("mail_subject_filter", "*"));
		mail_from_filter.setText(prefs.getProperty("mail_from_filter", "*"));
		// There is no default directory: the path is empty unless one was saved or chosen with
		// Browse.
		mail_path.setText(prefs.getProperty("mail_path", ""));
		mail_name.setText(prefs.getProperty("mail_name", "msg_{mail_index}.{mail_type}"));
		mail_body.setSelected(prefs.getProperty("mail_body", "false").equals("true"));
		mail_attachments.setSelected(prefs.getProperty("mail_attachments", "true").equals("true"));
		mail_file_filter.setText(prefs.getProperty("mail_file_filter", "*"));
		mail_size.setText(prefs.getProperty("mail_size", "0"));
	}

}
