package com.lf.javainfo.gui;

import java.util.ResourceBundle;

/**
 * Start of the application: shows the system properties in the main frame.
 */
public class JavaInfo {

	/**
	 * Name of the application, shown as frame title and stored as comment of the data.
	 */
	public static final String JAVAINFO_APP_NAME = "JavaInfo"; // NOI18N

	/**
	 * Address of the collection service, set by the system property javainfo.servleturl.
	 */
	public static final String SERVLETURL = System.getProperty("javainfo.servleturl", // NOI18N
			"http://localhost:8080/javainfo"); // NOI18N

	/**
	 * Start the application.
	 * 
	 * @param args
	 *            not used
	 */
	public static void main(String[] args) {
		new JavaInfoView(System.getProperties()).showWindow(JAVAINFO_APP_NAME);
	}

	/**
	 * Get localized text.
	 * 
	 * @param key
	 *            key of the text in the resource bundle
	 * @return text for the default locale
	 */
	public static String getLocalizedText(String key) {
		return ResourceBundle.getBundle("com.lf.javainfo.resource.JavaInfo").getString(key); // NOI18N
	}
}
