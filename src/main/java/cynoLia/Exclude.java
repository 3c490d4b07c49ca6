/*
 * Panel that shows only an explanatory label and an Apply button; it holds no editable settings,
 * so save writes nothing and load just keeps the given Properties.
 */
package cynoLia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class Exclude extends TaskGUI {
    /**
     * Create the panel.
     */
    public Exclude() {
        setLayout(null);

        JButton btnApply = new JButton("Apply");
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });

        JLabel lblIfAnItem = new JLabel("If an item matches the filter, it will be excluded from future task processing.");
        lblIfAnItem.setToolTipText(".");
        lblIfAnItem.setVerticalAlignment(SwingConstants.TOP);
        lblIfAnItem.setVerticalTextPosition(SwingConstants.TOP);
        // The label spans almost the whole panel width so the long sentence has room on one line.
        lblIfAnItem.setBounds(6, 6, 559, 26);
        add(lblIfAnItem);
        btnApply.setBounds(448, 39, 117, 29);
        add(btnApply);
    }

    /**
     * Left empty: Apply triggers it, but no key is added to or changed in the stored Properties.
     */
    @Override
    public void save() {
    }

    @Override
    public void load(Properties p) {
        this.prefs = p;
    }
}
