/*
 * Swing panel that paints one image and repaints on each setImage.
 */
package tr.com.zalbevo.edys.tarama.gui;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

// preview area: shows the page scaled to fit, keeping its proportions
public class ImagePanel extends JPanel {

    BufferedImage image;

    public void setImage(BufferedImage image) {
        this.image = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            // The smaller ratio makes both sides fit: a 200x100 image in a 100x100 panel gets 0.5
            // and is drawn 100x50 at the top left corner.
            double scale = Math.min((double) getWidth() / image.getWidth(), (double) getHeight() / image.getHeight());
            g.drawImage(image, 0, 0, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), null);
        }
    }
}
