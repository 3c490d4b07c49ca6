/*
 * Panel that edits one setting, the number of seconds to keep retrying, and copies it between a
 * text field and a shared Properties object: load stores the Properties and fills the field, and
 * Apply calls save to write the text back into that same object.
 */
package cynoLia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class Delete extends TaskGUI {
    private JTextField retry;

    /**
     * Create the panel.
     */
    public Delete() {
        setLayout(null);

        JLabel lblKeepTryingFor = new JLabel("Keep trying for x seconds:");
        lblKeepTryingFor.setBounds(6, 12, 189, 16);
        add(lblKeepTryingFor);

        retry = new JTextField();
        retry.setText("10");
        retry.setToolTipText("Will keep trying to rename the file for x seconds.");
        retry.setColumns(10);
        retry.setBounds(205, 6, 45, 28);
        add(retry);

        JButton btnApply = new JButton("Apply");
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        btnApply.setBounds(448, 33, 117, 29);
        add(btnApply);
    }

    @Override
    public void save() {
        // Stores the raw text unparsed, so a non-numeric entry is saved exactly as typed.
        prefs.put("retry", retry.getText());
    }

    @Override
    public void load(Properties p) {
        this.prefs = p;
        retry.setText(prefs.getProperty("retry", "10"));
    }
    
}
