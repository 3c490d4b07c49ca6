package com.cyvatec.gui;

public class SyncsWindow {
	
	public static String version = "1.0";
	public static String version2 = "";
}
