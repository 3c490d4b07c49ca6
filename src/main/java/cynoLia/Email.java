/*
 * Panel that edits the settings of an email: recipients, sender, subject, body and whether files
 * are attached. load keeps the given Properties and fills every widget from it, using empty text
 * and an unchecked box when a key is missing. The Apply button calls save, which writes the
 * widgets back into that same Properties object, so load must have run before save has an object
 * to write into.
 */
package cynoLia;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Email extends TaskGUI {
    private JTextField emailTo;
    private JTextField emailCc;
    private JTextField emailFrom;
    private JTextField emailBcc;
    private JTextField emailSubject;
    /**
     * Created at field initialisation and shown inside the scroll pane set up in the constructor,
     * so a long body scrolls instead of growing the panel.
     */
    JTextArea emailBody = new JTextArea();
    JCheckBox attachFiles = new JCheckBox("Attach Files");

    /**
     * Create the panel.
     */
    public Email() {
        // Absolute positioning: every widget below is placed only by its own bounds, so moving one
        // means editing its coordinates by hand.
        setLayout(null);

        JLabel lblTo = new JLabel();
        lblTo.setText("To:");
        lblTo.setBounds(new Rectangle(7, 240, 45, 16));
        lblTo.setBounds(6, 9, 45, 16);
        add(lblTo);

        emailTo = new JTextField();
        emailTo.setBounds(new Rectangle(38, 237, 153, 22));
        emailTo.setBounds(37, 6, 153, 22);
        add(emailTo);

        JLabel lblFrom = new JLabel();
        lblFrom.setText("From:");
        lblFrom.setBounds(new Rectangle(209, 240, 45, 16));
        lblFrom.setBounds(208, 9, 45, 16);
        add(lblFrom);

        emailFrom = new JTextField();
        emailFrom.setBounds(new Rectangle(257, 237, 173, 22));
        emailFrom.setBounds(256, 6, 173, 22);
        add(emailFrom);

        JLabel lblCc = new JLabel();
        lblCc.setText("CC:");
        lblCc.setBounds(new Rectangle(7, 269, 45, 16));
        lblCc.setBounds(6, 38, 45, 16);
        add(lblCc);

        emailCc = new JTextField();
        emailCc.setBounds(new Rectangle(38, 266, 153, 22));
        emailCc.setBounds(37, 35, 153, 22);
        add(emailCc);

        JLabel lblBcc = new JLabel();
        lblBcc.setText("BCC:");
        lblBcc.setBounds(new Rectangle(209, 267, 45, 16));
        lblBcc.setBounds(208, 36, 45, 16);
        add(lblBcc);

        emailBcc = new JTextField();
        emailBcc.setBounds(new Rectangle(257, 264, 173, 22));
        emailBcc.setBounds(256, 33, 173, 22);
        add(emailBcc);

        JLabel lblSubject = new JLabel();
        lblSubject.setText("Subject:");
        lblSubject.setBounds(new Rectangle(7, 298, 64, 16));
        lblSubject.setBounds(6, 67, 64, 16);
        add(lblSubject);

        emailSubject = new JTextField();
        emailSubject.setBounds(new Rectangle(70, 300, 355, 22));
        emailSubject.setBounds(69, 69, 355, 22);
        add(emailSubject);

        JLabel lblBody = new JLabel();
        lblBody.setText("Body:");
        lblBody.setBounds(new Rectangle(7, 298, 64, 16));
        lblBody.setBounds(6, 95, 64, 16);
        add(lblBody);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(69, 95, 355, 86);
        add(scrollPane);
        // The text area becomes the scroll pane's viewport view rather than being added to the
        // panel directly, so the scroll pane owns it.
        scrollPane.setViewportView(emailBody);

        JButton btnApply = new JButton("Apply");
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });

        attachFiles.setBounds(6, 192, 128, 23);
        add(attachFiles);
        btnApply.setBounds(448, 191, 117, 29);
        add(btnApply);
    }

    @Override
    public void save() {
        // Each key written here matches one read in load, so renaming a key means changing both
        // methods.
        prefs.put("emailTo", emailTo.getText());
        prefs.put("emailFrom", emailFrom.getText());
        prefs.put("emailCc", emailCc.getText());
        prefs.put("emailBcc", emailBcc.getText());
        prefs.put("emailSubject", emailSubject.getText());
        prefs.put("emailBody", emailBody.getText());
        // Concatenating with an empty string stores the boolean as the text "true" or "false".
        prefs.put("attachFiles", attachFiles.isSelected() + "");
    }

    @Override
    public void load(Properties p) {
        // Keeps the reference, not a copy, so later save calls write into the object passed here.
        this.prefs = p;
        emailTo.setText(prefs.getProperty("emailTo", ""));
        emailFrom.setText(prefs.getProperty("emailFrom", ""));
        emailCc.setText(prefs.getProperty("emailCc", ""));
        emailBcc.setText(prefs.getProperty("emailBcc", ""));
        emailSubject.setText(prefs.getProperty("emailSubject", ""));
        emailBody.setText(prefs.getProperty("emailBody", ""));
        // Only the exact text "true" checks the box; a missing key falls back to "false", and any
        // other value, such as "TRUE" or "yes", leaves it unchecked.
        attachFiles.setSelected(prefs.getProperty("attachFiles", "false").equals("true"));
    }
}
