package com.bea.wstudio.spring;

import com.m7.wide.ResourceUtil;

import java.util.ResourceBundle;

/**
 * A utility class for getting message from propertie resouce file.
 * 
 */
public class SpringResourceUtil extends ResourceUtil {
	private static SpringResourceUtil instance = null;

	/**
	 * Synchronized so concurrent first calls share a single instance.
	 */
	public static synchronized SpringResourceUtil getInstance() {
		if (instance == null) {
			instance = new SpringResourceUtil();
		}

		return instance;
	}
    public String getMessage(String baseName, String key)
	{
		// ResourceBundle.getBundle will find the correct base bundle file
		ResourceBundle rb = ResourceBundle.getBundle(baseName);

		// ResourceBundle throws MissingResourceException when the bundle or key is not found.
		return rb.getString(key);
	}	

}
