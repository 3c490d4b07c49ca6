package com.cyvatec.sync;

import com.cyvatec.Common;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

public class PrefsMonitor {
	
	static Properties prefs = null;
	
	/**
	 * The settings, read once with XMLDecoder from the file named by the system property
	 * cyvatec.settings. No property or no file means empty settings.
	 */
	public static synchronized Properties getPrefs(){
		if (prefs==null){
			prefs = new Properties();
			String file = System.getProperty("cyvatec.settings");
			if (file!=null && new File(file).exists()){
				try (XMLDecoder dec = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)))){
					prefs = (Properties)dec.readObject();
				} catch (Exception e){
					Common.debug(0,e);
				}
			}
		}
		return prefs;
	}
	
	public static synchronized Vector getSyncs(){
		if (getPrefs().get("syncs")==null){
			getPrefs().put("syncs",new Vector());
		}
		return (Vector)getPrefs().get("syncs");
	}
	
	/**
	 * The licence check. This build has no registration, so no key, setting or date passes it.
	 */
	public static boolean isRegistered(){
		return false;
	}
}
