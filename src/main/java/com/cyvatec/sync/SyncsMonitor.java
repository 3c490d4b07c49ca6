package com.cyvatec.sync;

import com.cyvatec.Common;

import java.util.Properties;
import java.util.Vector;

public class SyncsMonitor implements Runnable {
	
	static Vector activeSyncs = new Vector();
	
	public void run(){
		Thread.currentThread().setName("SyncsMonitor");
		while(true){
			try {
				Properties p = new Properties();
				Common.doCommandNow("getActiveSyncs","respond",p);
				Common.waitCommand(p,5);
				Vector newActiveSyncs = (Vector)p.get("activeSyncs");
				// The Vector is updated in place rather than replaced, so callers holding it from
				// getActiveSyncs see new contents. Surplus entries are dropped from the front,
				// then the rest are overwritten by index, all under the Vector's own lock, which
				// addSync, removeSync and the Vector's methods take too.
				synchronized (activeSyncs){
					while (activeSyncs.size()>newActiveSyncs.size()){
						activeSyncs.removeElementAt(0);
					}
					for (int x=0;x<newActiveSyncs.size();x++){
						if (x==activeSyncs.size()){
							activeSyncs.addElement(newActiveSyncs.elementAt(x));
						}else{
							activeSyncs.setElementAt(newActiveSyncs.elementAt(x),x);
						}
					}
				}
								
			} catch (Exception e){
				Common.debug(1,e);
			}
			try {Thread.sleep(100);} catch (Exception e){}
		}	
	}

	public static Vector getActiveSyncs() {
		return activeSyncs;
	}
	
	public static void addSync(Properties p){
		activeSyncs.addElement(p);
	}
	
	public static void removeSync(Properties p){
		if (activeSyncs.indexOf(p)>=0){
			activeSyncs.removeElement(p);
		}
	}
}
