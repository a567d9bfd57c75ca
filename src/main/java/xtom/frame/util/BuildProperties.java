package xtom.frame.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system's build.prop, read as a properties file.
 */
public class BuildProperties {
	private final Properties properties = new Properties();

	private BuildProperties() throws IOException {
		InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	public static BuildProperties newInstance() throws IOException {
		return new BuildProperties();
	}

	/**
	 * Null when the property is not set.
	 */
	public String getProperty(String name) {
		return properties.getProperty(name);
	}
}
