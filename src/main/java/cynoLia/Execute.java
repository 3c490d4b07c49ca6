package cynoLia;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Settings panel for running an external command, with placeholders such as {real_path} and {name}
 * listed in the top label.
 */
public class Execute extends TaskGUI {
    private JLabel jLabel1 = new JLabel();
    private JTextField command_field = new JTextField();
    private JLabel jLabel5 = new JLabel();
    private JTextField argument_field = new JTextField();
    private JLabel jLabel7 = new JLabel();
    private JLabel jLabel8 = new JLabel();
    private JLabel jLabel9 = new JLabel();
    private JLabel jLabel10 = new JLabel();
    private JComboBox example_combo = new JComboBox();
    private JLabel jLabel13 = new JLabel();
    private JTextField separator_field = new JTextField();
    private JLabel jLabel6 = new JLabel();
    private final JButton btnApply = new JButton("Apply");
    private JTextField workingDirectory;
    private JTextField environment_vars;

    /**
     * Any exception from jbInit is printed and swallowed, so construction never throws even if the
     * layout is only partly built.
     */
    public Execute() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The combo listener is attached before setupExamples runs. Adding the first item to the empty
     * combo selects it and fires that listener, which writes empty strings into the command and
     * argument fields.
     */
    void jbInit() throws Exception {
        this.setLayout(null);
        jLabel5.setBounds(new Rectangle(3, 6, 573, 16));
        this.add(jLabel5);
        jLabel5.setFont(new java.awt.Font("Arial", 0, 9));
        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel5.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel5.setText("%user_name%, {real_path}, {path}, {name}, {size}, {speed}, {error}");
        jLabel1.setBounds(new Rectangle(7, 21, 72, 29));
        this.add(jLabel1);
        jLabel1.setFont(new java.awt.Font("Arial", 0, 12));
        jLabel1.setText("Command:");
        jLabel7.setBounds(new Rectangle(7, 47, 72, 29));
        this.add(jLabel7);
        jLabel7.setText("Argument:");
        jLabel7.setFont(new java.awt.Font("Arial", 0, 12));
        example_combo.setBounds(new Rectangle(400, 21, 138, 27));
        this.add(example_combo);
        example_combo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                example_combo_actionPerformed(e);
            }
        });
        command_field.setBounds(new Rectangle(82, 23, 194, 22));
        this.add(command_field);
        jLabel13.setBounds(new Rectangle(334, 25, 73, 16));
        this.add(jLabel13);
        jLabel13.setText("Examples:");
        argument_field.setBounds(new Rectangle(82, 50, 457, 22));
        this.add(argument_field);
        jLabel6.setBounds(new Rectangle(7, 72, 72, 29));
        this.add(jLabel6);
        jLabel6.setText("Separator:");
        jLabel6.setFont(new java.awt.Font("Arial", 0, 12));
        separator_field.setBounds(new Rectangle(82, 74, 38, 22));
        this.add(separator_field);

        environment_vars = new JTextField();
        environment_vars.setToolTipText("Example: PATH=/usr/bin;DYLD_LIBRARY=/opt/bin/");
        environment_vars.setBounds(150, 100, 389, 22);
        add(environment_vars);

        jLabel8.setToolTipText(".");
        jLabel8.setBounds(new Rectangle(78, 134, 494, 16));
        this.add(jLabel8);
        jLabel8.setFont(new java.awt.Font("Arial", 0, 10));
        jLabel8.setText("Example: If the command was \"cp\" and the argument was \"{real_path};/archive/{name}\"");

        jLabel9.setToolTipText(".");
        jLabel9.setBounds(new Rectangle(78, 153, 494, 16));
        this.add(jLabel9);
        jLabel9.setFont(new java.awt.Font("Arial", 0, 10));
        jLabel9.setText("Then, if a file was uploaded to \"/uploads/stuff.zip\", it would be copied to \"/archive/stuff.zip\"");

        workingDirectory = new JTextField();
        workingDirectory.setBounds(249, 74, 290, 22);
        add(workingDirectory);

        JLabel lblEnvironmentVariables = new JLabel();
        lblEnvironmentVariables.setText("Environment Variables:");
        lblEnvironmentVariables.setFont(new java.awt.Font("Arial", 0, 12));
        lblEnvironmentVariables.setBounds(7, 97, 148, 29);
        add(lblEnvironmentVariables);

        JLabel lblWorkingDirectory = new JLabel();
        lblWorkingDirectory.setText("Working Directory:");
        lblWorkingDirectory.setFont(new java.awt.Font("Arial", 0, 12));
        lblWorkingDirectory.setBounds(132, 72, 127, 29);
        add(lblWorkingDirectory);

        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        jLabel10.setToolTipText(".");
        jLabel10.setBounds(new Rectangle(78, 170, 494, 16));
        this.add(jLabel10);
        jLabel10.setFont(new java.awt.Font("Arial", 0, 10));
        jLabel10.setText("Note the purpose of the \";\" in that it separates arguments to the command.");
        btnApply.setBounds(455, 198, 117, 29);
        this.add(btnApply);
        // Runs during construction, before load. Repopulating the combo after load could overwrite
        // the loaded command and argument through the listener.
        setupExamples();
    }

    /**
     * Removes all items first, so calling this again does not duplicate the entries.
     */
    public void setupExamples() {
        example_combo.removeAllItems();
        // The heading entry carries empty command and argument values, so choosing it clears both
        // fields.
        example_combo.addItem(new menuItem("Examples", "", ""));
        example_combo.addItem(new menuItem("Copy to archive folder.", "cp", "{real_path};/archive/{name}"));
        example_combo.addItem(new menuItem("Move to hidden directory for processing.", "mv", "{real_path};/processing/new files/{name}"));
        example_combo.addItem(new menuItem("Run your own app giving it the file.", "/Applications/MyApp.app/Contents/MacOS/MyApp", "{real_path}"));
        example_combo.addItem(new menuItem("Open the file. (dangerous!)", "open", "{real_path}"));
    }

    @Override
    public void save() {
        // Values are saved as typed. Placeholders such as {name} are stored literally.
        prefs.put("command", command_field.getText());
        prefs.put("separator", separator_field.getText());
        prefs.put("argument", argument_field.getText());
        prefs.put("workingDirectory", workingDirectory.getText());
        // Kept as one raw string. The tooltip shows NAME=value pairs joined by ";".
        prefs.put("environment_vars", environment_vars.getText());
    }

    @Override
    public void load(Properties p) {
        this.prefs = p;
        command_field.setText(prefs.getProperty("command", ""));
        // The separator defaults to ";" when absent. That is the character dividing the two paths
        // in the copy example shown beneath the fields.
        separator_field.setText(prefs.getProperty("separator", ";"));
        argument_field.setText(prefs.getProperty("argument", ""));
        // The working directory defaults to the {real_path} placeholder, not to an empty string.
        workingDirectory.setText(prefs.getProperty("workingDirectory", "{real_path}"));
        environment_vars.setText(prefs.getProperty("environment_vars", ""));
    }

    /**
     * Overwrites whatever was typed in both fields. Nothing reaches the properties until Apply
     * calls save.
     */
    void example_combo_actionPerformed(ActionEvent e) {
        // The cast holds because setupExamples is the only place that adds items to this private
        // combo.
        String command = ((menuItem) example_combo.getSelectedItem()).getVal1();
        String argument = ((menuItem) example_combo.getSelectedItem()).getVal2();
        command_field.setText(command);
        argument_field.setText(argument);
    }

    /**
     * Combo entry whose toString supplies the visible text. val1 fills the command field and val2
     * the argument field.
     */
    class menuItem {
        String display = null;
        String val1 = null;
        String val2 = null;

        public menuItem(String display, String val1, String val2) {
            this.display = display;
            this.val1 = val1;
            this.val2 = val2;
        }

        public String getVal1() {
            return val1;
        }

        public String getVal2() {
            return val2;
        }

        public String toString() {
            return display;
        }
    }
}
