package eu.gnome.morena;

import java.io.File;

/** Stand-in for a Morena device: one sub-folder of the devices folder, named after it. */
public class Device {

	final File folder;

	Device(File folder) {
		this.folder = folder;
	}

	@Override
	public String toString() {
		return folder.getName();
	}
}
