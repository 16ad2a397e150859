package eu.gnome.morena;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Stand-in for Morena's device manager. Each sub-folder of the folder named by the system property
 * morena.devices (default stubs/devices) is one device.
 */
public class Manager {

	private static final Manager instance = new Manager();

	public static Manager getInstance() {
		return instance;
	}

	public List<Device> listDevices() {
		List<Device> devices = new ArrayList<>();
		File[] folders = new File(System.getProperty("morena.devices", "stubs/devices")).listFiles(File::isDirectory);
		if (folders != null) {
			Arrays.sort(folders);
			for (File folder : folders)
				devices.add(Configuration.isScanner(folder.getName()) ? new Scanner(folder) : new Device(folder));
		}
		return devices;
	}

	// lets the user choose one of the devices; null when the choice is cancelled
	public Device selectDevice(Component parent) {
		List<Device> devices = listDevices();
		return (Device) JOptionPane.showInputDialog(parent, "Select a device", "Morena", JOptionPane.QUESTION_MESSAGE,
				null, devices.toArray(), devices.get(0));
	}
}
