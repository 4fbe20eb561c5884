/*
 * Stand-in for the capture library's typed properties reader (not available here): a properties
 * file whose keys are the names of an enum's constants.
 */
package fr.m2m.capture.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertiesHelper<E extends Enum<E>> {

	private final Properties properties = new Properties();

	/**
	 * Reads the whole stream, then closes it.
	 */
	public void load(InputStream in) throws IOException {
		try (in) {
			properties.load(in);
		}
	}

	/**
	 * @throws IllegalArgumentException when the key is absent or not an integer
	 */
	public int getInt(E key) {
		return Integer.parseInt(get(key));
	}

	/**
	 * @throws IllegalArgumentException when the key is absent or not a number
	 */
	public double getDouble(E key) {
		return Double.parseDouble(get(key));
	}

	/**
	 * @return the comma separated integers of the key
	 * @throws IllegalArgumentException when the key is absent or a value is not an integer
	 */
	public List<Integer> getIntList(E key) {
		List<Integer> values = new ArrayList<>();
		for (String value : get(key).split(",")) {
			values.add(Integer.parseInt(value.trim()));
		}
		return values;
	}

	private String get(E key) {
		String value = properties.getProperty(key.name());
		if (value == null) {
			throw new IllegalArgumentException("Missing property " + key.name());
		}
		return value.trim();
	}
}
