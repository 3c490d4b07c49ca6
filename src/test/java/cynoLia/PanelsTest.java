package cynoLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JComboBox;

import org.junit.Test;

public class PanelsTest {
	static final String[] PANELS = { "Delete", "Email", "Exclude", "Execute", "Find", "Http", "Jump", "MakeDirectory", "Move", "Pgp", "PopImap", "Preview", "Rename", "Unzip", "UserVariable", "UsersList", "Wait", "WriteFile", "Zip" };

	static TaskGUI panel(String name, Properties p) throws Exception {
		TaskGUI panel = (TaskGUI) Class.forName("cynoLia." + name).getDeclaredConstructor().newInstance();
		panel.load(p);
		return panel;
	}

	/**
	 * Every saved value is changed away from its default (check boxes flipped, text extended;
	 * combo box choices kept), so a key that load reads under another name than save writes
	 * comes back as its default and breaks the equality.
	 */
	@Test
	public void savedSettingsLoadBackUnchanged() throws Exception {
		for (String name : PANELS) {
			Properties first = new Properties();
			panel(name, first).save();
			for (String key : first.stringPropertyNames()) {
				String v = first.getProperty(key);
				if (v.equals("true") || v.equals("false")) first.put(key, "" + v.equals("false"));
				else if (!v.matches("imaps|encrypt|equals")) first.put(key, v + "1");
			}
			TaskGUI again = panel(name, first);
			Properties second = new Properties();
			again.prefs = second;
			again.save();
			assertEquals(name, first, second);
		}
	}

	@Test
	public void sshOptionsShowOnlyForSftp() throws Exception {
		Properties p = new Properties();
		p.put("findUrl", "SFTP://user:pass@127.0.0.1:22/in/");
		p.put("destPath", "sftp://user:pass@127.0.0.1:22/out/");
		assertTrue(((Find) panel("Find", p)).sshOptionsPanel.isVisible());
		assertTrue(((Move) panel("Move", p)).sshOptionsPanel.isVisible());
		p.put("findUrl", "file:///in/");
		p.put("destPath", "{path}{stem}{ext}");
		assertFalse(((Find) panel("Find", p)).sshOptionsPanel.isVisible());
		assertFalse(((Move) panel("Move", p)).sshOptionsPanel.isVisible());
	}

	/** A new mail task connects with imaps on its port; the copy example splits at the default separator. */
	@Test
	public void defaultsWorkTogether() throws Exception {
		TaskGUI pop = panel("PopImap", new Properties());
		pop.save();
		assertEquals("imaps:993", pop.prefs.getProperty("mail_protocol") + ":" + pop.prefs.getProperty("mail_port"));
		TaskGUI execute = panel("Execute", new Properties());
		for (Component c : execute.getComponents()) {
			if (c instanceof JComboBox) ((JComboBox) c).setSelectedIndex(1);
		}
		execute.save();
		assertEquals(2, execute.prefs.getProperty("argument").split(execute.prefs.getProperty("separator")).length);
	}
}
