package tr.com.zalbevo.edys.scanner;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

// modal dialog that runs while an upload is in progress
public class UploadProgressBar {

	private JDialog dialog;

	private volatile boolean closed;

	// shows the dialog and returns when it is closed; after close it shows nothing
	public void open(String text) {
		synchronized (this) {
			if (closed)
				return;
			dialog = new JDialog((JDialog) null, text, true);
		}
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		JLabel label = new JLabel(text);
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		dialog.add(label, BorderLayout.NORTH);
		dialog.add(progressBar, BorderLayout.CENTER);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// a close that came while the dialog was being shown
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				if (closed)
					dialog.dispose();
			}
		});
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

	public synchronized void close() {
		closed = true;
		if (dialog != null)
			EventQueue.invokeLater(dialog::dispose);
	}
}
