/*
 * Builds a fixed-position Swing form for a file-writing task: a path field plus three tabs for
 * whole-file contents and for find/content pairs that insert text before or after a match. Values
 * move only through a shared Properties object. load keeps the caller's Properties as prefs and
 * fills every widget from it, with defaults for absent keys. save, run by the Apply button, copies
 * each widget's text back under the same six keys. Because save writes into whatever prefs load
 * last stored, load must run first for Apply to reach the caller's Properties.
 */
package cynoLia;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class WriteFile extends TaskGUI {
	private JTextField filePath;
	/**
	 * The three text areas are created with the fields, unlike the text fields, so the scroll
	 * panes built in the constructor can wrap them directly.
	 */
	JTextArea fileContents = new JTextArea();
	private JTextField findBefore;
	private JTextField findAfter;
	JTextArea beforeContent = new JTextArea();
	JTextArea afterContent = new JTextArea();

	/**
	 * Create the panel.
	 */
	public WriteFile() {
		// With a null layout every child is placed only by its setBounds call, so resizing the
		// panel leaves the children where they are.
		setLayout(null);

		JLabel lblFilePath = new JLabel();
		lblFilePath.setText( "File Path:" );
		lblFilePath.setBounds(new Rectangle(7, 298, 64, 16));
		// This second setBounds replaces the Rectangle set on the line before, so it gives the
		// label's final position; the path field below works the same way.
		lblFilePath.setBounds(6, 6, 64, 16);
		add(lblFilePath);

		filePath = new JTextField();
		filePath.setBounds(new Rectangle(70, 300, 355, 22));
		filePath.setBounds(69, 8, 496, 22);
		add(filePath);

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(0, 34, 579, 186);
		add(tabbedPane);

		JPanel newFilePanel = new JPanel();
		tabbedPane.addTab("New File", null, newFilePanel, null);
		newFilePanel.setLayout(null);

		JLabel lblContents = new JLabel();
		lblContents.setBounds(6, 6, 64, 16);
		newFilePanel.add(lblContents);
		lblContents.setText("Contents:");

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(69, 6, 481, 129);
		newFilePanel.add(scrollPane);
		scrollPane.setViewportView(fileContents);

		JPanel addBeforePanel = new JPanel();
		tabbedPane.addTab("Add Before", null, addBeforePanel, null);
		addBeforePanel.setLayout(null);

		JLabel lblFind = new JLabel();
		lblFind.setText("Find:");
		lblFind.setBounds(0, 7, 64, 16);
		addBeforePanel.add(lblFind);

		findBefore = new JTextField();
		findBefore.setToolTipText("If this is empty, the content will be added at the beginning of the file.");
		findBefore.setBounds(62, 0, 493, 28);
		addBeforePanel.add(findBefore);
		findBefore.setColumns(10);

		JLabel lblBeforeContents = new JLabel();
		lblBeforeContents.setText("Contents:");
		lblBeforeContents.setBounds(0, 42, 64, 16);
		addBeforePanel.add(lblBeforeContents);

		JScrollPane scrollPaneBefore = new JScrollPane();
		scrollPaneBefore.setBounds(62, 40, 496, 90);
		addBeforePanel.add(scrollPaneBefore);
		scrollPaneBefore.setViewportView(beforeContent);

		JPanel addAfterPanel = new JPanel();
		tabbedPane.addTab("Add After", null, addAfterPanel, null);
		addAfterPanel.setLayout(null);

		JLabel lblFindAfter = new JLabel();
		lblFindAfter.setText("Find:");
		lblFindAfter.setBounds(0, 7, 64, 16);
		addAfterPanel.add(lblFindAfter);

		findAfter = new JTextField();
		findAfter.setToolTipText("If this is empty, the content will be added at the end of the file.");
		findAfter.setColumns(10);
		findAfter.setBounds(62, 0, 493, 28);
		addAfterPanel.add(findAfter);

		JLabel lblAfterContents = new JLabel();
		lblAfterContents.setText("Contents:");
		lblAfterContents.setBounds(0, 42, 64, 16);
		addAfterPanel.add(lblAfterContents);

		JScrollPane scrollPaneAfter = new JScrollPane();
		scrollPaneAfter.setBounds(62, 40, 496, 90);
		addAfterPanel.add(scrollPaneAfter);
		scrollPaneAfter.setViewportView(afterContent);

		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Apply only copies the widget text into prefs; nothing in this class writes the
				// target file.
				save();
			}
		});
		btnApply.setBounds(448, 212, 117, 29);
		add(btnApply);

	}

	public void save() {
		// These keys must match the ones read in load, or the saved values will not come back on
		// the next load.
		prefs.put("filePath", filePath.getText());
		prefs.put("fileContents", fileContents.getText());
		prefs.put("findBefore", findBefore.getText());
		prefs.put("beforeContent", beforeContent.getText());
		prefs.put("findAfter", findAfter.getText());
		prefs.put("afterContent", afterContent.getText());
	}

	public void load(Properties p) {
		prefs = p;
		filePath.setText(prefs.getProperty("filePath", ""));
		// When the key is absent, the area starts with a small RSS 2.0 document that has an empty
		// channel for items to go into.
		fileContents.setText(prefs.getProperty("fileContents", "<?xml version=\"1.0\" ?>\r\n"
				+ "<rss version=\"2.0\">\r\n" + "<channel>\r\n" + "<title>New Files</title>\r\n"
				+ "<description>Incoming files...</description>\r\n" + "<link>http://www.filehost.example</link>\r\n"
				+ "</channel>\r\n" + "</rss>"));
		// The default search text is the closing channel tag, which pairs with the default
		// before-content so a new item lands inside the channel, just before it closes.
		findBefore.setText(prefs.getProperty("findBefore", "</channel>"));
		findAfter.setText(prefs.getProperty("findAfter", ""));
		// The default item template is wrapped in LINE tags and uses brace placeholders; this
		// class stores it as plain text and never expands them.
		beforeContent.setText(prefs.getProperty("beforeContent",
				"<LINE><item>\r\n" + "<title>{name}</title>\r\n" + "<description>{path}</description>\r\n"
						+ "<link>{url}</link>\r\n" + "</item>{r}{n}</LINE>"));
		// Both after-tab defaults are empty, so by the tooltip's rule any content would go at the
		// end of the file, though by default there is none.
		afterContent.setText(prefs.getProperty("afterContent", ""));
	}
}
