package eu.gnome.morena;

import java.io.File;

/** Stand-in for Morena's transfer callback. */
public interface TransferDoneListener {

	void transferDone(File file);

	void transferFailed(int code, String message);
}
