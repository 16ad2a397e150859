package eu.gnome.morena;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the Morena library's device configuration: which device names are scanners. */
public class Configuration {

	private static final Map<String, Boolean> deviceTypes = new LinkedHashMap<>();

	public static void addDeviceType(String pattern, boolean isScanner) {
		deviceTypes.put(pattern, isScanner);
	}

	// the first pattern that matches the name decides; a name that none matches is a plain device
	static boolean isScanner(String name) {
		for (Map.Entry<String, Boolean> type : deviceTypes.entrySet()) {
			if (name.matches(type.getKey()))
				return type.getValue();
		}
		return false;
	}
}
