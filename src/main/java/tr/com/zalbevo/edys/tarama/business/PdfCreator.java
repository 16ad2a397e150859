/*
 * Builds a PDF in memory from page images with PDFBox and returns its bytes.
 */
package tr.com.zalbevo.edys.tarama.business;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class PdfCreator {

	// one page per image, in list order, each page as large as its image
	public static byte[] createPdf(List<BufferedImage> images) throws IOException {
		try (PDDocument document = new PDDocument()) {
			for (BufferedImage image : images) {
				PDImageXObject pdImage = LosslessFactory.createFromImage(document, image);
				// PDF points equal pixels here, so a 10x20 image gives a 10x20 page.
				PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
				document.addPage(page);
				// The content stream must be closed before the document is saved;
				// try-with-resources closes it after each page.
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					// Drawn at the origin at its own size, the image covers the page exactly.
					content.drawImage(pdImage, 0, 0);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		}
	}
}
