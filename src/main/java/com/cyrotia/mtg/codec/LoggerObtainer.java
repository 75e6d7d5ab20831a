/*
 * Supplies the shared HTML cleaner and logger, creating each by reflection from a class name
 * chosen at run time. The static block fills both fields when the class loads, and each getter
 * tries creation again whenever its field is still null, so a failed load is retried on the next
 * call. Both fields are static and shared by every caller.
 */
package com.cyrotia.mtg.codec;

public class LoggerObtainer {
	
	private static IDaHtmlCleaner cleaner;
	private static IDaLogger logger;
	private static final String SERVER_LOGGER_CANONICALCLASSNAME = "";
	/**
	 * initLogger and initCleaner try these names in the order mobile, server, stub; each name must
	 * be a class with an accessible no-argument constructor that implements the matching
	 * interface.
	 */
	private static final String MOBILE_LOGGER_CANONICALCLASSNAME = "app.media.LogAdapter";
	private static final String STUB_LOGGER_CANONICALCLASSNAME = "com.cyrotia.mtg.codec.LoggerStub";
	private static final String MOBILE_CLEANER_CANONICALCLASSNAME = "app.media.HtmlCleanerImpl";
	private static final String SERVER_CLEANER_CANONICALCLASSNAME = "";
	private static final String STUB_CLEANER_CANONICALCLASSNAME = "com.cyrotia.mtg.codec.CleanerStub";
	
	/**looks for the implementations on the mobile side first, then on the server side, then falls back to the stubs
	 */
	static {
		// The logger is created first; cleaner has no initializer and initLogger does not set it,
		// so it is null at this check and initCleaner runs.
		initLogger();
		if (cleaner==null) {
			initCleaner();
		}
	}
	
	public static IDaHtmlCleaner getCleaner() {
		if (cleaner==null) {
			initCleaner();
		}
		return cleaner;
	}
	
	public static IDaLogger getLogger() {
		if (logger==null) {
			initLogger();
		}
		return logger;
	}
	
	/**
	 * Only ClassNotFoundException moves on to the next name; InstantiationException or
	 * IllegalAccessException prints a stack trace and stops, leaving cleaner null for getCleaner
	 * to retry.
	 */
	private static void initCleaner() {
		try {
			cleaner = (IDaHtmlCleaner) Class.forName(MOBILE_CLEANER_CANONICALCLASSNAME).newInstance();
		} catch (ClassNotFoundException e) {
			try {
				cleaner = (IDaHtmlCleaner) Class.forName(SERVER_CLEANER_CANONICALCLASSNAME).newInstance();
			} catch (ClassNotFoundException e1) {
				try {
					cleaner = (IDaHtmlCleaner) Class.forName(STUB_CLEANER_CANONICALCLASSNAME).newInstance();
				} catch (ClassNotFoundException e2) {
					e2.printStackTrace();
				} catch (InstantiationException e2) {
					e2.printStackTrace();
				} catch (IllegalAccessException e2) {
					e2.printStackTrace();
				}
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same fallback chain as initCleaner, applied to the logger class names.
	 */
	private static void initLogger() {
		try {
			logger = (IDaLogger) Class.forName(MOBILE_LOGGER_CANONICALCLASSNAME).newInstance();
		} catch (ClassNotFoundException e) {
			try {
				logger = (IDaLogger) Class.forName(SERVER_LOGGER_CANONICALCLASSNAME).newInstance();
			} catch (ClassNotFoundException e1) {
				try {
					logger = (IDaLogger) Class.forName(STUB_LOGGER_CANONICALCLASSNAME).newInstance();
				} catch (ClassNotFoundException e2) {
					e2.printStackTrace();
				} catch (InstantiationException e2) {
					e2.printStackTrace();
				} catch (IllegalAccessException e2) {
					e2.printStackTrace();
				}
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
