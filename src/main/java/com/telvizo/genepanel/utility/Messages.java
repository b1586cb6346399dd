/*
 * Loads messages.properties from this class's package once, when the class initializes, and
 * rethrows a read failure as ExceptionInInitializerError. getMessage looks a text up by the
 * number's decimal string and gives null when that key is absent.
 */
package com.telvizo.genepanel.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Message texts by number, from messages.properties beside this class.
 */
public class Messages {
	private static final Properties MESSAGES = new Properties();

	static {
		try (InputStream in = Messages.class.getResourceAsStream("messages.properties")) {
			MESSAGES.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String getMessage(int number) {
		return MESSAGES.getProperty(String.valueOf(number));
	}
}
