/*
 * Stand-in for the resources library's properties file (not available here): java.util.Properties
 * with integer values and reading and writing whole files.
 */
package fr.m2m.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ImpactProperties extends Properties {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the value of the key, or defaultValue when the key is absent
	 */
	public int getIntegerProperty(String key, int defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public void setIntegerProperty(String key, int value) {
		setProperty(key, Integer.toString(value));
	}

	public void load(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			load(in);
		}
	}

	public void save(File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			store(out, null);
		}
	}
}
