package com.cyvatec.sync;

import java.util.Hashtable;

public class Sync {
	
	// ids of the syncs and groups being run
	public static Hashtable runningSyncs = new Hashtable();
}
