/*
 * Panel that configures an external command run with an argument string, a separator, a working
 * directory and environment variables. jbInit builds the widgets with absolute bounds and fills
 * the examples combo, and picking an example copies its command and argument into the text fields.
 * load keeps the given Properties and fills the fields, supplying ";" as separator and
 * "{real_path}" as working directory when those keys are missing. Apply calls save to write the
 * raw text back into that same object.
 */
package cynoLia;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Execute extends TaskGUI {
    private JLabel lblCommand = new JLabel();
    private JTextField command_field = new JTextField();
    private JLabel lblVariables = new JLabel();
    private JTextField argument_field = new JTextField();
    private JLabel lblArgument = new JLabel();
    private JLabel lblExample = new JLabel();
    private JLabel lblExampleResult = new JLabel();
    private JLabel lblSeparatorNote = new JLabel();
    /**
     * Raw JComboBox holding menuItem entries; example_combo_actionPerformed casts the selection
     * back to menuItem, so only menuItem objects may be added.
     */
    private JComboBox example_combo = new JComboBox();
    private JLabel lblExamples = new JLabel();
    private JTextField separator_field = new JTextField();
    private JLabel lblSeparator = new JLabel();
    private final JButton btnApply = new JButton("Apply");
    private JTextField workingDirectory;
    private JTextField environment_vars;

    public Execute() {
        // Any exception from building the widgets is only printed, so a failure leaves a partly
        // built panel rather than stopping construction.
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        this.setLayout(null);
        lblVariables.setBounds(new Rectangle(3, 6, 573, 16));
        this.add(lblVariables);
        lblVariables.setFont(new Font("Arial", Font.PLAIN, 9));
        lblVariables.setHorizontalAlignment(SwingConstants.CENTER);
        lblVariables.setHorizontalTextPosition(SwingConstants.CENTER);
        // Lists the placeholder names a user can type into the command or argument; this label
        // only informs, and nothing in this panel substitutes them.
        lblVariables.setText("%user_name%, {real_path}, {path}, {name}, {size}, {speed}, {error}");
        lblCommand.setBounds(new Rectangle(7, 21, 72, 29));
        this.add(lblCommand);
        lblCommand.setFont(new Font("Arial", Font.PLAIN, 12));
        lblCommand.setText("Command:");
        lblArgument.setBounds(new Rectangle(7, 47, 72, 29));
        this.add(lblArgument);
        lblArgument.setText("Argument:");
        lblArgument.setFont(new Font("Arial", Font.PLAIN, 12));
        example_combo.setBounds(new Rectangle(400, 21, 138, 27));
        this.add(example_combo);
        // Registered before setupExamples fills the combo, so adding the first entry, which
        // becomes the selection, already runs the handler and empties the command and argument
        // fields.
        example_combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                example_combo_actionPerformed(e);
            }
        });
        command_field.setBounds(new Rectangle(82, 23, 194, 22));
        this.add(command_field);
        lblExamples.setBounds(new Rectangle(334, 25, 73, 16));
        this.add(lblExamples);
        lblExamples.setText("Examples:");
        argument_field.setBounds(new Rectangle(82, 50, 457, 22));
        this.add(argument_field);
        lblSeparator.setBounds(new Rectangle(7, 72, 72, 29));
        this.add(lblSeparator);
        lblSeparator.setText("Separator:");
        lblSeparator.setFont(new Font("Arial", Font.PLAIN, 12));
        separator_field.setBounds(new Rectangle(82, 74, 38, 22));
        this.add(separator_field);

        environment_vars = new JTextField();
        // Entered as one line of NAME=value pairs separated by ";", going by the tooltip; save
        // stores the text unsplit.
        environment_vars.setToolTipText("Example: PATH=/usr/bin;DYLD_LIBRARY=/opt/bin/");
        environment_vars.setBounds(150, 100, 389, 22);
        add(environment_vars);

        lblExample.setToolTipText(".");
        lblExample.setBounds(new Rectangle(78, 134, 494, 16));
        this.add(lblExample);
        lblExample.setFont(new Font("Arial", Font.PLAIN, 10));
        // Static help text; with the two labels below it describes the worked example, where ";"
        // splits "{real_path};/archive/{name}" into two arguments for cp.
        lblExample.setText("Example: If the command was \"cp\" and the argument was \"{real_path};/archive/{name}\"");

        lblExampleResult.setToolTipText(".");
        lblExampleResult.setBounds(new Rectangle(78, 153, 494, 16));
        this.add(lblExampleResult);
        lblExampleResult.setFont(new Font("Arial", Font.PLAIN, 10));
        lblExampleResult.setText("Then, if a file was uploaded to \"/uploads/stuff.zip\", it would be copied to \"/archive/stuff.zip\"");

        workingDirectory = new JTextField();
        workingDirectory.setBounds(249, 74, 290, 22);
        add(workingDirectory);

        JLabel lblEnvironmentVariables = new JLabel();
        lblEnvironmentVariables.setText("Environment Variables:");
        lblEnvironmentVariables.setFont(new Font("Arial", Font.PLAIN, 12));
        lblEnvironmentVariables.setBounds(7, 97, 148, 29);
        add(lblEnvironmentVariables);

        JLabel lblWorkingDirectory = new JLabel();
        lblWorkingDirectory.setText("Working Directory:");
        lblWorkingDirectory.setFont(new Font("Arial", Font.PLAIN, 12));
        lblWorkingDirectory.setBounds(132, 72, 127, 29);
        add(lblWorkingDirectory);

        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        lblSeparatorNote.setToolTipText(".");
        lblSeparatorNote.setBounds(new Rectangle(78, 170, 494, 16));
        this.add(lblSeparatorNote);
        lblSeparatorNote.setFont(new Font("Arial", Font.PLAIN, 10));
        lblSeparatorNote.setText("Note the purpose of the \";\" in that it separates arguments to the command.");
        btnApply.setBounds(455, 198, 117, 29);
        this.add(btnApply);
        setupExamples();
    }

    /**
     * Clears the combo first, so calling this again rebuilds the list instead of appending
     * duplicates. The first entry carries an empty command and argument, so choosing it clears
     * both fields.
     */
    public void setupExamples() {
        example_combo.removeAllItems();
        example_combo.addItem(new menuItem("Examples", "", ""));
        example_combo.addItem(new menuItem("Copy to archive folder.", "cp", "{real_path};/archive/{name}"));
        example_combo.addItem(new menuItem("Move to hidden directory for processing.", "mv", "{real_path};/processing/new files/{name}"));
        example_combo.addItem(new menuItem("Run your own app giving it the file.", "/Applications/MyApp.app/Contents/MacOS/MyApp", "{real_path}"));
        example_combo.addItem(new menuItem("Open the file. (dangerous!)", "open", "{real_path}"));
    }

    @Override
    public void save() {
        // Text is stored exactly as typed; the ";" default in load applies only when the key is
        // absent, so an empty separator field saves as empty text and loads back empty.
        prefs.put("command", command_field.getText());
        prefs.put("separator", separator_field.getText());
        prefs.put("argument", argument_field.getText());
        prefs.put("workingDirectory", workingDirectory.getText());
        prefs.put("environment_vars", environment_vars.getText());
    }

    @Override
    public void load(Properties p) {
        // Keeps the reference, so later save calls write into the object passed here.
        this.prefs = p;
        command_field.setText(prefs.getProperty("command", ""));
        separator_field.setText(prefs.getProperty("separator", ";"));
        argument_field.setText(prefs.getProperty("argument", ""));
        // With no stored value the working directory defaults to the {real_path} placeholder
        // rather than empty text.
        workingDirectory.setText(prefs.getProperty("workingDirectory", "{real_path}"));
        environment_vars.setText(prefs.getProperty("environment_vars", ""));
    }

    /**
     * Reads the selected menuItem and copies its command and argument into the fields, replacing
     * whatever the user typed; the separator, working directory and environment fields are left
     * untouched.
     */
    void example_combo_actionPerformed(ActionEvent e) {
        String command = ((menuItem) example_combo.getSelectedItem()).getCommand();
        String argument = ((menuItem) example_combo.getSelectedItem()).getArgument();
        command_field.setText(command);
        argument_field.setText(argument);
    }

    /**
     * Combo entry whose toString supplies the visible text. command fills the command field and
     * argument the argument field.
     */
    class menuItem {
        /**
         * All three are set once in the constructor and never changed afterwards.
         */
        String display = null;
        String command = null;
        String argument = null;

        public menuItem(String display, String command, String argument) {
            this.display = display;
            this.command = command;
            this.argument = argument;
        }

        public String getCommand() {
            return command;
        }

        public String getArgument() {
            return argument;
        }

        public String toString() {
            return display;
        }
    }
}
