/*
 * Drives TaramaPanel through its Swing components as a user would: buttons are found by tool tip,
 * check boxes by text and combo boxes by position. Pages come either from real scans on the
 * backend named in init or directly through imageAcquired. showMessage is overridden to collect
 * messages, and Page is a JSObject that records each call made to the hosting page. Scan results
 * arrive asynchronously, so tests poll with await. tearDown clears the JSInvoker window so that
 * one test's Page sees no calls from another.
 */
package tr.com.zalbevo.edys.tarama.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import documentserver.UploadServer;

import netscape.javascript.JSObject;
import tr.com.zalbevo.edys.tarama.business.HttpUploadManager;

public class TaramaPanelTest {

    /**
     * Thread-safe lists, since callbacks may add to them from scanning threads while await reads
     * them on the test thread.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> pageCalls = new CopyOnWriteArrayList<>();
    private final List<String> pageImages = new CopyOnWriteArrayList<>();
    private TaramaPanel panel;
    private JList list;

    // the web page that hosts the panel
    private class Page extends JSObject {
        public Object call(String method, Object... args) {
            pageCalls.add(method + (args.length > 0 ? " " + args[0] : ""));
            if (args.length > 1)
                pageImages.add((String) args[1]);
            return null;
        }

        public Object eval(String script) {
            pageCalls.add(script);
            return this;
        }

        public Object getMember(String name) {
            return null;
        }

        public void setMember(String name, Object value) {
        }

        public void removeMember(String name) {
        }

        public Object getSlot(int index) {
            return null;
        }

        public void setSlot(int index, Object value) {
        }
    }

    @Before
    public void setUp() {
        open("morena");
    }

    @After
    public void tearDown() {
        JSInvoker.setWindow(null);
    }

    /**
     * Builds a fresh panel whose showMessage collects texts instead of showing a dialog; init(api)
     * selects the scanning backend, and local upload is the default for every test.
     */
    private void open(String api) {
        panel = new TaramaPanel() {
            @Override
            public void showMessage(String message, String title, int type) {
                messages.add(message);
            }
        };
        panel.init(api);
        panel.setUploadType("local");
        list = find(panel, JList.class).get(0);
    }

    /**
     * Goes depth first in getComponents order, descending into every container, nested ones too;
     * this order is what makes combo index 0 the mode and index 1 the resolution.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component))
                found.add(type.cast(component));
            if (component instanceof Container)
                found.addAll(find((Container) component, type));
        }
        return found;
    }

    /**
     * get fails the test with NoSuchElementException when no button has that tool tip.
     */
    private void click(String toolTip) {
        find(panel, JButton.class).stream().filter(b -> toolTip.equals(b.getToolTipText())).findFirst().get().doClick();
    }

    private JCheckBox checkBox(String text) {
        return find(panel, JCheckBox.class).stream().filter(c -> text.equals(c.getText())).findFirst().get();
    }

    private String total() {
        return find(panel, JLabel.class).stream().filter(l -> l.getText().startsWith("Toplam")).findFirst().get().getText();
    }

    /**
     * The list model holds LeftPanelBean objects; this returns the full original, not the
     * thumbnail.
     */
    private BufferedImage page(int i) {
        return ((tr.com.zalbevo.edys.tarama.bean.LeftPanelBean) list.getModel().getElementAt(i)).getOriginalImage();
    }

    private ImagePanel preview() {
        return find(panel, ImagePanel.class).get(0);
    }

    /**
     * Polls up to 200 times, every 50 ms, for about 10 seconds, then asserts, so a timeout fails
     * the test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    // three pages of different sizes, a red pixel in the top left corner of each
    private List<BufferedImage> addPages() {
        List<BufferedImage> pages = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // Sizes 10x20, 20x40 and 30x60 make each page recognizable by its width or by its PDF
            // page size.
            BufferedImage image = new BufferedImage(10 * i, 20 * i, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, Color.RED.getRGB());
            // Fed straight to imageAcquired, with no scanner involved.
            panel.imageAcquired(image);
            pages.add(image);
        }
        return pages;
    }

    private void clickPage(int index) {
        list.setSelectedIndex(index);
        Point p = list.indexToLocation(index);
        // Besides selecting, a single left-button MOUSE_CLICKED is dispatched one pixel inside the
        // cell's top left corner, as a real click would be.
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, p.x + 1, p.y + 1, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Reads each page's media box back as width x height in whole points, e.g. 10x20.
     */
    public static List<String> pageSizes(byte[] pdf) throws Exception {
        List<String> sizes = new ArrayList<>();
        try (PDDocument document = Loader.loadPDF(pdf)) {
            for (PDPage page : document.getPages())
                sizes.add((int) page.getMediaBox().getWidth() + "x" + (int) page.getMediaBox().getHeight());
        }
        return sizes;
    }

    @Test
    public void opensWithToolbarAndEmptyList() {
        List<String> buttons = new ArrayList<>();
        // Buttons without a tool tip are skipped, leaving the six toolbar actions in order.
        find(panel, JButton.class).stream().filter(b -> b.getToolTipText() != null).forEach(b -> buttons.add(b.getToolTipText()));
        assertEquals(List.of("Tara", "Sil", "Belgenete Aktar", "Temizle", "Saat Yönünde Döndür", "Saat Yönü Tersine Döndür"), buttons);
        List<String> checkBoxes = new ArrayList<>();
        find(panel, JCheckBox.class).forEach(c -> checkBoxes.add(c.getText() + "=" + c.isSelected()));
        assertEquals(List.of("Boş Sayfaları Atla=true", "Arkalı Önlü=false", "Belge Besleyici=true",
                "Tarayıcı Konfigurasyon Penceresi=false"), checkBoxes);
        List<JComboBox> combos = find(panel, JComboBox.class);
        assertEquals("Siyah Beyaz", combos.get(0).getSelectedItem());
        // The resolution combo starts at 200 with Siyah Beyaz selected.
        assertEquals(200, combos.get(1).getSelectedItem());
        assertEquals(0, list.getModel().getSize());
        assertNull(preview().image);
        assertEquals("Toplam: 0 evrak", total());
    }

    @Test
    public void taraBringsTheScannersPagesWithTheToolbarsSettings() throws Exception {
        // Renkli also switches the resolution to 75, as modeSetsResolution checks.
        find(panel, JComboBox.class).get(0).setSelectedItem("Renkli");
        click("Tara");
        await(() -> list.getModel().getSize() == 2);
        // A4 at 75 dpi, in the feeder's order: the first sample page has a red circle, the second a blue one
        assertEquals(620, page(0).getWidth());
        assertEquals(877, page(0).getHeight());
        assertEquals(Color.RED.getRGB(), page(0).getRGB(310, 546));
        assertEquals(Color.BLUE.getRGB(), page(1).getRGB(310, 546));

        checkBox("Belge Besleyici").setSelected(false);
        click("Tara");
        await(() -> list.getModel().getSize() == 3);
        // With the feeder off exactly one page should arrive; after the count reaches 3, the
        // half-second wait and recheck catch any extra page.
        Thread.sleep(500);
        assertEquals(3, list.getModel().getSize());
        assertEquals("Toplam: 3 evrak", total());
        // The renderer's tool tip gives position over total, here the second page of three as 2/3.
        JLabel cell = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(1), 1, false, false);
        assertEquals("2/3", cell.getToolTipText());
    }

    @Test
    public void taraWithoutScannerAddsNothing() throws Exception {
        String devices = System.getProperty("morena.devices");
        // Points morena.devices at a new empty directory; with it, Tara adds no page.
        System.setProperty("morena.devices", Files.createTempDirectory("bos").toString());
        try {
            click("Tara");
            assertEquals(0, list.getModel().getSize());
            assertEquals("Toplam: 0 evrak", total());
        } finally {
            // Restored in finally, so later tests see the original value even when an assertion
            // fails.
            System.setProperty("morena.devices", devices);
        }
    }

    @Test
    public void modeSetsResolution() {
        List<JComboBox> combos = find(panel, JComboBox.class);
        combos.get(0).setSelectedItem("Gri");
        assertEquals(100, combos.get(1).getSelectedItem());
        combos.get(0).setSelectedItem("Renkli");
        assertEquals(75, combos.get(1).getSelectedItem());
        combos.get(0).setSelectedItem("Siyah Beyaz");
        assertEquals(200, combos.get(1).getSelectedItem());
    }

    @Test
    public void clickShowsPageInPreview() {
        List<BufferedImage> pages = addPages();
        clickPage(1);
        // assertSame: the preview holds the very image object that was added, not a copy.
        assertSame(pages.get(1), preview().image);
    }

    @Test
    public void silRemovesSelectedPage() {
        List<BufferedImage> pages = addPages();
        clickPage(1);
        click("Sil");
        // After index 1 is removed, the former third page moves up to index 1 and the preview
        // empties.
        assertEquals(2, list.getModel().getSize());
        assertSame(pages.get(2), page(1));
        assertNull(preview().image);
        assertEquals("Toplam: 2 evrak", total());
    }

    @Test
    public void temizleRemovesEveryPage() {
        addPages();
        click("Temizle");
        assertEquals(0, list.getModel().getSize());
        assertEquals("Toplam: 0 evrak", total());
    }

    @Test
    public void rotateTurnsSelectedPage() {
        addPages();
        clickPage(0);
        click("Saat Yönünde Döndür");
        // 10x20 turned clockwise: the top left corner goes to the top right
        assertEquals(20, page(0).getWidth());
        // RotateMgr sends (x, y) to (height-1-y, x); with height 20, (0,0) goes to (19,0).
        assertEquals(Color.RED.getRGB(), page(0).getRGB(19, 0));
        // The preview and getAllImages both hold the rotated object itself after the turn.
        assertSame(page(0), preview().image);
        assertSame(page(0), panel.getAllImages().get(0));

        click("Saat Yönü Tersine Döndür");
        click("Saat Yönü Tersine Döndür");
        // and twice counter-clockwise, once more than back: to the bottom left
        assertEquals(20, page(0).getWidth());
        // Net one turn counter-clockwise from 10x20: (0,0) goes to (y, width-1-x) = (0,9).
        assertEquals(Color.RED.getRGB(), page(0).getRGB(0, 9));
    }

    private void drag(int from, int to) {
        // Builds the transferable with the panel's own FromTransferHandler, then feeds dragEnter
        // and drop to the list's DropTarget at the target cell, with no real drag session.
        list.setSelectedIndex(from);
        Transferable bean = ((TaramaPanel.FromTransferHandler) list.getTransferHandler()).createTransferable(list);
        DropTargetContext context = list.getDropTarget().getDropTargetContext();
        Point point = list.indexToLocation(to);
        list.getDropTarget().dragEnter(new DropTargetDragEvent(context, point, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
        // Overridden because the event has no live drag source to supply the transferable or its
        // flavors.
        list.getDropTarget().drop(new DropTargetDropEvent(context, point, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
            @Override
            public Transferable getTransferable() {
                return bean;
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return bean.isDataFlavorSupported(flavor);
            }
        });
    }

    @Test
    public void dragChangesPageOrder() {
        List<BufferedImage> pages = addPages();
        // the first page dropped between the second and the third
        drag(0, 2);
        assertEquals(List.of(pages.get(1), pages.get(0), pages.get(2)), panel.getAllImages());
        // the third page dropped above the first
        drag(2, 0);
        assertEquals(List.of(pages.get(2), pages.get(1), pages.get(0)), panel.getAllImages());
    }

    @Test
    public void localUploadWritesPdfInListOrder() throws Exception {
        // The upload goes to d:/out.pdf; deleting the file and then the directory, which works
        // only once it is empty, makes the first write fail.
        File pdf = new File("d:/out.pdf");
        pdf.delete();
        new File("d:").delete();
        click("Belgenete Aktar");
        // With no pages, the panel only reports Taranmış Evrak Yoktur.
        assertEquals(List.of("Taranmış Evrak Yoktur"), messages);

        addPages();
        click("Belgenete Aktar");
        // With pages but no d: directory, writing fails, and the second message is the PDF error.
        assertEquals("PDF yazma sırasında hata oluştu", messages.get(1));

        new File("d:").mkdir();
        drag(2, 0);
        click("Belgenete Aktar");
        // After drag(2, 0) the 30x60 page leads, so the PDF follows list order, not scan order.
        assertEquals(List.of("30x60", "10x20", "20x40"), pageSizes(Files.readAllBytes(pdf.toPath())));
        // Still two messages: a successful local write adds none.
        assertEquals(2, messages.size());
    }

    @Test
    public void servletUploadSendsPdfAndClosesWindow() throws Exception {
        File folder = Files.createTempDirectory("belgenet").toFile();
        // Port 0 lets the system choose a free port, which is read back from the server's address.
        HttpServer server = UploadServer.start(0, folder);
        HttpUploadManager uploadManager = new HttpUploadManager();
        uploadManager.setServerURL("http://localhost:" + server.getAddress().getPort() + "/upload");
        uploadManager.setSessionID("oturum1");
        panel.setUploadManager(uploadManager);
        panel.setUploadType("servlet");
        JSInvoker.setWindow(new Page());
        addPages();

        click("Belgenete Aktar");
        // The server is expected to store the upload as oturum1-1.pdf in folder, with page sizes
        // in scan order.
        assertEquals(List.of("10x20", "20x40", "30x60"), pageSizes(Files.readAllBytes(folder.toPath().resolve("oturum1-1.pdf"))));
        assertEquals(List.of("Evrak Başarı ile Yüklendi"), messages);
        assertTrue(pageCalls.contains("closeTaramaAppletWindow"));

        server.stop(0);
        // With the server stopped, the POST fails and the panel reports the upload error.
        click("Belgenete Aktar");
        assertEquals("Evrak yükleme sırasında hata oluştu", messages.get(1));
    }

    @Test
    public void javaScriptUploadHandsPagesToThePage() throws Exception {
        panel.setUploadType("js");
        JSInvoker.setWindow(new Page());
        List<BufferedImage> pages = addPages();

        click("Belgenete Aktar");
        assertEquals(3, pageImages.size());
        for (int i = 0; i < 3; i++) {
            // Each recorded page image is Base64 of an encoded image; decoding it and comparing
            // widths checks order as well as content.
            BufferedImage sent = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(pageImages.get(i))));
            assertEquals(pages.get(i).getWidth(), sent.getWidth());
        }
        // Each page triggers one call with the total 3 as its first argument.
        assertEquals(3, pageCalls.stream().filter(c -> c.equals("addScannedImage 3")).count());

        // Simulates the page reporting that it has taken the images; only then do the success
        // message and the dialog hide script appear.
        panel.uploadJScriptCompleted();
        assertEquals(List.of("Evrak Başarı ile Yüklendi"), messages);
        assertTrue(pageCalls.contains("taramaArayuzAppletDialogW.hide()"));
    }

    @Test
    public void everyActionResetsPageTimer() {
        addPages();
        // The window is set after the first pages, and the later addPages records nothing, so the
        // three resets come from Temizle, the page click and the mode change.
        JSInvoker.setWindow(new Page());
        click("Temizle");
        addPages();
        clickPage(0);
        find(panel, JComboBox.class).get(0).setSelectedItem("Gri");
        assertEquals(List.of("resetPageTimer", "resetPageTimer", "resetPageTimer"), pageCalls);
    }

    @Test
    public void failedTransferIsShown() throws Exception {
        String devices = System.getProperty("morena.devices");
        // A device directory named bozuk holding a sayfa.png that is plain text, so the page
        // cannot be decoded.
        File device = Files.createTempDirectory("cihazlar").resolve("bozuk").toFile();
        device.mkdir();
        Files.writeString(new File(device, "sayfa.png").toPath(), "resim değil");
        // The parent is the devices folder, which makes bozuk its only device.
        System.setProperty("morena.devices", device.getParent());
        try {
            click("Tara");
            await(() -> !messages.isEmpty());
            // A failed transfer is reported once, and no page is added.
            assertEquals(List.of("Aktarılamayan evrak hatası oluştu"), messages);
            assertEquals(0, list.getModel().getSize());
        } finally {
            System.setProperty("morena.devices", devices);
        }
    }

    @Test
    public void otherApiScansThroughSane() throws Exception {
        // Rebuilds the panel with the mssc backend, which scans through scanimage.
        open("mssc");
        click("Tara");
        // SANE's test device: its feeder is empty after ten pages of 80x100 mm
        await(() -> list.getModel().getSize() == 10);
        // At the default 200 dpi, 80 mm is 629.9 pixels and 100 mm is 787.4 pixels, against the
        // expected 629 and 787.
        assertEquals(629, page(9).getWidth());
        assertEquals(787, page(9).getHeight());
        assertEquals("Toplam: 10 evrak", total());
    }
}
