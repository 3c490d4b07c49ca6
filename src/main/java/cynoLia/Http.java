/*
 * Builds an absolute-layout settings panel for a task that calls a URL, and copies its fields to
 * and from a shared Properties object. load stores the given Properties as prefs and fills each
 * field, falling back to the same defaults the constructor sets. The Apply button calls save,
 * which writes every field back into that same object under fixed keys. Values stay as raw text,
 * so numbers such as retries or delay are not checked here. save relies on load having supplied
 * prefs first.
 */
package cynoLia;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Http extends TaskGUI {
	private JTextField destUrl;
	private JTextField retries;
	private JTextField maxFiles;
	private JTextField delay;
	private JTextField post;
	private JTextField httpMethod;
	/**
	 * Package-visible, unlike the other fields; its selection is saved as the text "true" or
	 * "false".
	 */
	JCheckBox recent = new JCheckBox();
	private JTextField username;
	private JPasswordField password;

	/**
	 * Create the panel.
	 */
	public Http() {
		// With no layout manager, each component is placed only by its setBounds values.
		setLayout(null);
		
		JLabel lblUrl = new JLabel("URL:");
		lblUrl.setBounds(6, 12, 64, 16);
		add(lblUrl);
		
		destUrl = new JTextField();
		destUrl.setToolTipText("URL that will be called, embed a user/pass in it to use BASIC Auth.");
		destUrl.setText("http://domain.com/?file={path}");
		destUrl.setColumns(10);
		destUrl.setBounds(50, 6, 515, 28);
		add(destUrl);

		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		JLabel lblHttpUsername = new JLabel("HTTP Username:");
		lblHttpUsername.setBounds(7, 40, 124, 16);
		add(lblHttpUsername);
		
		username = new JTextField();
		username.setToolTipText("Optional, used for BASIC Auth.  Leave blank if not needed.");
		username.setColumns(10);
		username.setBounds(131, 34, 110, 28);
		add(username);
		
		JLabel lblHttpPassword = new JLabel("HTTP Password:");
		lblHttpPassword.setBounds(253, 40, 124, 16);
		add(lblHttpPassword);
		
		password = new JPasswordField();
		password.setBounds(355, 34, 110, 28);
		add(password);
		
		JLabel lblHttpMethod = new JLabel("HTTP method:");
		lblHttpMethod.setBounds(7, 76, 124, 16);
		add(lblHttpMethod);
		
		httpMethod = new JTextField();
		httpMethod.setToolTipText("Either POST or GET");
		httpMethod.setText("POST");
		httpMethod.setColumns(10);
		httpMethod.setBounds(106, 70, 110, 28);
		add(httpMethod);
		
		JLabel lblRetryXTimes = new JLabel("Retry x times on failure:");
		lblRetryXTimes.setBounds(355, 76, 184, 16);
		add(lblRetryXTimes);
		
		retries = new JTextField();
		retries.setText("0");
		retries.setColumns(10);
		retries.setBounds(519, 70, 45, 28);
		add(retries);
		
		JLabel lblMaximumFiles = new JLabel();
		lblMaximumFiles.setText("Maximum files per event that post without delay:");
		lblMaximumFiles.setFont(new Font("Arial", Font.PLAIN, 12));
		lblMaximumFiles.setBounds(new Rectangle(12, 140, 278, 29));
		// This second setBounds call replaces the Rectangle given on the line before, so the label
		// sits at x 7, y 104; the same pairing recurs for the fields below.
		lblMaximumFiles.setBounds(7, 104, 278, 29);
		add(lblMaximumFiles);
		
		maxFiles = new JTextField();
		maxFiles.setText("100");
		maxFiles.setToolTipText("Number of items before a delay is imposed.");
		maxFiles.setBounds(new Rectangle(283, 143, 47, 22));
		maxFiles.setBounds(278, 107, 47, 22);
		add(maxFiles);
		
		JLabel lblDelayBetweenPosts = new JLabel();
		lblDelayBetweenPosts.setText("Delay between event posts:");
		lblDelayBetweenPosts.setFont(new Font("Arial", Font.PLAIN, 12));
		lblDelayBetweenPosts.setBounds(new Rectangle(335, 140, 174, 29));
		lblDelayBetweenPosts.setBounds(330, 104, 174, 29);
		add(lblDelayBetweenPosts);
		
		delay = new JTextField();
		delay.setToolTipText("Time in milliseconds.  1000 = 1 second");
		delay.setText("1000");
		delay.setBounds(new Rectangle(491, 143, 47, 22));
		delay.setBounds(486, 107, 47, 22);
		add(delay);
		
		JLabel lblPostData = new JLabel();
		lblPostData.setText("Post Data:");
		lblPostData.setFont(new Font("Arial", Font.PLAIN, 12));
		lblPostData.setBounds(new Rectangle(9, 180, 72, 29));
		lblPostData.setBounds(6, 137, 72, 29);
		add(lblPostData);
		
		post = new JTextField();
		post.setBounds(new Rectangle(84, 183, 457, 22));
		post.setBounds(81, 140, 457, 22);
		add(post);
		
		recent.setToolTipText("If the event is called with many items, this will only use the last item in the list.");
		recent.setText("Only use most recent item.");
		recent.setFont(new Font("Arial", Font.PLAIN, 12));
		recent.setBounds(new Rectangle(86, 234, 213, 22));
		recent.setBounds(81, 165, 213, 22);
		add(recent);
		btnApply.setBounds(446, 189, 117, 29);
		add(btnApply);

	}
	
	/**
	 * Writes each field as a String so that getProperty in load can read it back, since
	 * getProperty returns only String values. The password's char array is turned into a String,
	 * and the checkbox becomes "true" or "false" through string concatenation.
	 */
	public void save() {
		prefs.put("destUrl", destUrl.getText());
		prefs.put("httpMethod", httpMethod.getText());
		prefs.put("retries", retries.getText());
		prefs.put("maxFiles", maxFiles.getText());
		prefs.put("delay", delay.getText());
		prefs.put("post", post.getText());
		prefs.put("username", username.getText());
		prefs.put("password", new String(password.getPassword()));
		prefs.put("recent", ""+recent.isSelected());
	}
	
	/**
	 * Keeps the passed object so later save calls write into it, then fills the fields. A missing
	 * key gives the default shown; for example, an absent "delay" gives "1000".
	 */
	public void load(Properties prefs) {
		this.prefs = prefs;
		destUrl.setText(prefs.getProperty("destUrl", "http://domain.com/?file={path}"));
		httpMethod.setText(prefs.getProperty("httpMethod", "POST"));
		retries.setText(prefs.getProperty("retries", "0"));
		maxFiles.setText(prefs.getProperty("maxFiles", "100"));
		delay.setText(prefs.getProperty("delay", "1000"));
		post.setText(prefs.getProperty("post", ""));
		username.setText(prefs.getProperty("username", ""));
		password.setText(prefs.getProperty("password", ""));
		// Only the exact text "true" checks the box; "TRUE", "yes" or a missing key all leave it
		// unchecked.
		recent.setSelected(prefs.getProperty("recent", "false").equals("true"));
	}
}
