/*
 * Holds one public switch per log level, and debug sets them either all at once or one level at a
 * time.
 */
package com.talveza.hdm.utils;

public class AppLog {
	public enum EDebuglevel{
		DEBUG_V, DEBUG_D, DEBUG_I, DEBUG_W, DEBUG_E
	}
	
	public static boolean DEBUG_V; 
	public static boolean DEBUG_D; 
	public static boolean DEBUG_I; 
	public static boolean DEBUG_W; 
	public static boolean DEBUG_E; 
	
	/**
	 * Gives all five flags the same value.
	 */
	public static void debug(boolean enable){
		DEBUG_V = enable;
		DEBUG_D = enable;
		DEBUG_I = enable;
		DEBUG_W = enable;
		DEBUG_E = enable;	
	}
	
	/**
	 * Only the flag matching level changes; a null level matches no branch and leaves every flag
	 * as it was.
	 */
	public static void debug(EDebuglevel level, boolean enable){
		if(level == EDebuglevel.DEBUG_V){
			DEBUG_V = enable;
		}else if(level == EDebuglevel.DEBUG_D){
			DEBUG_D = enable;
		}else if(level == EDebuglevel.DEBUG_I){
			DEBUG_I = enable;
		}else if(level == EDebuglevel.DEBUG_W){
			DEBUG_W = enable;
		}else if(level == EDebuglevel.DEBUG_E){
			DEBUG_E = enable;
		}
	}

	public static void d(String tag, String msg) {
	}
	public static void i(String tag, String msg) {
	}
	public static void v(String tag, String msg) {
	}
	public static void w(String tag, String msg) {
	}

	public static void e(String tag, String msg) {
	}
}
