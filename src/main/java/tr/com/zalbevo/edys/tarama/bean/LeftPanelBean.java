/*
 * Holds one scanned page as a thumbnail label, the small image and the full original, and serves
 * as its own drag payload so the list can move the whole page in one drop.
 */
package tr.com.zalbevo.edys.tarama.bean;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

// one page of the thumbnail list; it is dragged to its new place as itself
public class LeftPanelBean implements Transferable {

	/**
	 * A JVM-local object flavor: the drop side gets this very object back, not a serialized copy.
	 */
	public static DataFlavor dataFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
			+ LeftPanelBean.class.getName(), "LeftPanelBean");

	private int id;

	private JLabel lblIcon;

	private BufferedImage imgThumbnail;

	private BufferedImage originalImage;

	public void setId(int id) {
		this.id = id;
	}

	public JLabel getLblIcon() {
		return lblIcon;
	}

	public void setLblIcon(JLabel lblIcon) {
		this.lblIcon = lblIcon;
	}

	public BufferedImage getImgThumbnail() {
		return imgThumbnail;
	}

	public void setImgThumbnail(BufferedImage imgThumbnail) {
		this.imgThumbnail = imgThumbnail;
	}

	public BufferedImage getOriginalImage() {
		return originalImage;
	}

	public void setOriginalImage(BufferedImage originalImage) {
		this.originalImage = originalImage;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { dataFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return dataFlavor.equals(flavor);
	}

	/**
	 * Ignores the flavor argument and returns the bean itself, so its images and label travel with
	 * the page to its new position.
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) {
		return this;
	}

	// the list shows the thumbnail alone
	@Override
	public String toString() {
		return "";
	}
}
