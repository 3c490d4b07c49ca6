/*
 * Base panel: subclasses override load and save around prefs.
 */
package cynoLia;

import java.util.Properties;

import javax.swing.JPanel;

public class TaskGUI extends JPanel{
	public Properties prefs = null;
	
	public void save(){
	}
	
	public void load(Properties p){
		prefs = p;
	}
}
