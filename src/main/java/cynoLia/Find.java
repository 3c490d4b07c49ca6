package cynoLia;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class Find extends TaskGUI {
    JTextField findUrl;
    private JTextField findFilter;
    JLabel lblFindUrl = new JLabel("Find URL:");
    JButton btnApply = new JButton("Apply");
    private JTextField depth;
    private JTextField days;
    private JTextField hours;
    private JTextField minutes;
    /**
     * This box and absolute_paths start unchecked, but load checks each when its key is missing,
     * so a fresh Properties object yields both checked.
     */
    JCheckBox changing = new JCheckBox("Verify Files Are Not Changing");
    JCheckBox absolute_paths = new JCheckBox("Use absolute paths.");
    private JTextField ssh_private_key;
    private JPasswordField ssh_private_key_pass;
    /**
     * Groups the SFTP key widgets so they can be hidden or shown together with one setVisible
     * call.
     */
    JPanel sshOptionsPanel = new JPanel();
    JCheckBox ssh_two_factor = new JCheckBox("Two Factor Auth");
    private JTextField retry_minutes;
    private JLabel lblSecondsDelayBetween;
    private JTextField retry_delay;
    JCheckBox fail_no_files = new JCheckBox("Fail if no files are found.");

    /**
     * Create the panel.
     */
    public Find() {
        setLayout(null);

        lblFindUrl.setBounds(6, 12, 109, 16);
        add(lblFindUrl);

        findUrl = new JTextField();
        // Defaults to the {path} placeholder, the same value load uses when the key is missing.
        findUrl.setText("{path}");
        findUrl.setToolTipText("{path} is the current file path.");
        findUrl.setColumns(10);
        findUrl.setBounds(100, 6, 465, 28);
        findUrl.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                sshOptionsPanel.setVisible(findUrl.getText().toUpperCase().startsWith("SFTP://"));
            }
        });
        add(findUrl);

        JLabel lblFindFilter = new JLabel("Find Filter:");
        lblFindFilter.setBounds(6, 41, 109, 16);
        add(lblFindFilter);

        findFilter = new JTextField();
        findFilter.setText("*");
        findFilter.setColumns(10);
        findFilter.setBounds(100, 35, 210, 28);
        add(findFilter);
        changing.setBounds(318, 37, 250, 23);
        add(changing);

        // Depth, like the time fields below, is free text; nothing in this panel checks that it is
        // a number.
        depth = new JTextField();
        depth.setText("1");
        depth.setColumns(10);
        depth.setBounds(100, 60, 50, 28);
        add(depth);

        JLabel lblDepth = new JLabel("Depth:");
        lblDepth.setBounds(6, 66, 109, 16);
        add(lblDepth);

        JLabel lblMinutes = new JLabel("Minutes:");
        lblMinutes.setBounds(99, 156, 85, 16);
        add(lblMinutes);

        minutes = new JTextField();
        minutes.setToolTipText("Modified within x minutes ago.");
        minutes.setText("0");
        minutes.setColumns(10);
        minutes.setBounds(190, 150, 50, 28);
        add(minutes);

        days = new JTextField();
        days.setToolTipText("Modified within x days ago.");
        days.setText("0");
        days.setColumns(10);
        days.setBounds(192, 95, 50, 28);
        add(days);
        sshOptionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        sshOptionsPanel.setBounds(253, 93, 319, 75);
        add(sshOptionsPanel);
        // The SFTP panel also uses absolute positioning, so the coordinates of its children are
        // relative to that panel, not to this one.
        sshOptionsPanel.setLayout(null);

        JLabel lblSshPrivateKey = new JLabel("SSH Private Key:");
        lblSshPrivateKey.setBounds(10, 12, 100, 16);
        sshOptionsPanel.add(lblSshPrivateKey);

        ssh_private_key = new JTextField();
        ssh_private_key.setToolTipText("File path to a private key file to use for the sftp connection.");
        ssh_private_key.setPreferredSize(new Dimension(240, 28));
        ssh_private_key.setBounds(new Rectangle(97, 62, 122, 22));
        ssh_private_key.setBounds(115, 6, 195, 28);
        sshOptionsPanel.add(ssh_private_key);

        JLabel lblKeyPassword = new JLabel();
        lblKeyPassword.setText("Key Password:");
        lblKeyPassword.setHorizontalAlignment(SwingConstants.TRAILING);
        lblKeyPassword.setBounds(new Rectangle(4, 95, 91, 16));
        lblKeyPassword.setBounds(6, 45, 89, 16);
        sshOptionsPanel.add(lblKeyPassword);

        // A password field, so the key passphrase is masked while typed.
        ssh_private_key_pass = new JPasswordField();
        ssh_private_key_pass.setPreferredSize(new Dimension(120, 28));
        ssh_private_key_pass.setBounds(new Rectangle(97, 92, 122, 22));
        ssh_private_key_pass.setBounds(100, 39, 85, 28);
        sshOptionsPanel.add(ssh_private_key_pass);

        ssh_two_factor.setToolTipText("Some SFTP servers might require both a username and password as well as a private/public key pair to authenticate.");
        ssh_two_factor.setBounds(183, 39, 135, 23);
        sshOptionsPanel.add(ssh_two_factor);
        absolute_paths.setBounds(318, 63, 250, 23);
        add(absolute_paths);

        JLabel lblLastModified = new JLabel("Last Modified");
        lblLastModified.setToolTipText(".");
        lblLastModified.setBounds(7, 101, 109, 16);
        add(lblLastModified);

        JLabel lblHours = new JLabel("Hours:");
        lblHours.setBounds(100, 128, 85, 16);
        add(lblHours);

        JLabel lblDays = new JLabel("Days:");
        lblDays.setBounds(101, 101, 85, 16);
        add(lblDays);

        hours = new JTextField();
        hours.setToolTipText("Modified within x hours ago.");
        hours.setText("0");
        hours.setColumns(10);
        hours.setBounds(191, 122, 50, 28);
        add(hours);

        // Starts at 0 minutes of retrying, with a default delay of 30 seconds between scans; load
        // falls back to the same two values.
        retry_minutes = new JTextField();
        retry_minutes.setText("0");
        retry_minutes.setColumns(10);
        retry_minutes.setBounds(252, 176, 67, 28);
        add(retry_minutes);

        JLabel lblKeepCheckingFor = new JLabel("Keep checking for up to x minutes:");
        lblKeepCheckingFor.setBounds(5, 182, 254, 16);
        add(lblKeepCheckingFor);

        retry_delay = new JTextField();
        retry_delay.setText("30");
        retry_delay.setColumns(10);
        retry_delay.setBounds(252, 201, 67, 28);
        add(retry_delay);

        lblSecondsDelayBetween = new JLabel("Seconds delay between scans:");
        lblSecondsDelayBetween.setBounds(5, 207, 254, 16);
        add(lblSecondsDelayBetween);

        // Until Apply is pressed, edits stay in the widgets and the Properties object keeps its
        // old values.
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        btnApply.setBounds(455, 224, 117, 29);
        add(btnApply);
        fail_no_files.setBounds(5, 230, 250, 23);
        add(fail_no_files);
    }

    @Override
    public void save() {
        prefs.put("findUrl", findUrl.getText());
        prefs.put("findFilter", findFilter.getText());
        prefs.put("depth", depth.getText());
        prefs.put("days", days.getText());
        prefs.put("hours", hours.getText());
        prefs.put("minutes", minutes.getText());
        // Booleans become "true" or "false" by concatenation; load treats only the exact text
        // "true" as checked.
        prefs.put("changing", changing.isSelected() + "");
        prefs.put("absolute_paths", absolute_paths.isSelected() + "");
        prefs.put("ssh_private_key", ssh_private_key.getText());
        // getPassword returns a char array, which is turned into a String because Properties
        // values are strings.
        prefs.put("ssh_private_key_pass", new String(ssh_private_key_pass.getPassword()));
        prefs.put("ssh_two_factor", ssh_two_factor.isSelected() + "");
        prefs.put("fail_no_files", fail_no_files.isSelected() + "");
        prefs.put("retry_minutes", retry_minutes.getText());
        prefs.put("retry_delay", retry_delay.getText());
    }

    @Override
    public void load(Properties p) {
        // Keeps the reference, so later save calls write into the object passed here.
        this.prefs = p;
        findUrl.setText(prefs.getProperty("findUrl", "{path}"));
        findFilter.setText(prefs.getProperty("findFilter", "*"));
        depth.setText(prefs.getProperty("depth", "1"));
        days.setText(prefs.getProperty("days", "0"));
        hours.setText(prefs.getProperty("hours", "0"));
        minutes.setText(prefs.getProperty("minutes", "0"));
        // Missing keys leave changing and absolute_paths checked; any stored text other than
        // "true" unchecks them.
        changing.setSelected(prefs.getProperty("changing", "true").equals("true"));
        absolute_paths.setSelected(prefs.getProperty("absolute_paths", "true").equals("true"));
        ssh_private_key.setText(prefs.getProperty("ssh_private_key", ""));
        // Fills the password field from the stored text; an absent key leaves it empty.
        ssh_private_key_pass.setText(prefs.getProperty("ssh_private_key_pass", ""));
        ssh_two_factor.setSelected(prefs.getProperty("ssh_two_factor", "false").equals("true"));
        // Must follow the findUrl assignment above, because setText fires no key event, so without
        // this line the panel would keep the visibility it had before the load.
        sshOptionsPanel.setVisible(findUrl.getText().toUpperCase().startsWith("SFTP://"));
        fail_no_files.setSelected(prefs.getProperty("fail_no_files", "false").equals("true"));
        retry_minutes.setText(prefs.getProperty("retry_minutes", "0"));
        retry_delay.setText(prefs.getProperty("retry_delay", "30"));
    }
}
