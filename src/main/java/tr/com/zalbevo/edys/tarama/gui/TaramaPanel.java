/*
 * A Swing panel that runs a document scanner, keeps each scanned page as a thumbnail in a
 * reorderable list, shows the selected page full size, and sends all pages out either as one PDF
 * or as separate encoded PNG images. init must run before the panel is used: it gets a scan
 * manager from the factory, registers this panel as that manager's GUI listener, and builds the
 * toolbar, preview and thumbnail list. Pages come back one at a time through imageAcquired and are
 * stored as LeftPanelBean entries in listModel. The toolbar buttons go through actionPerformed to
 * scan, delete, clear, rotate and upload, and the counter field follows the page count shown in
 * the bottom label. upload also needs setUploadType first, because it calls equals on that value.
 */
package tr.com.zalbevo.edys.tarama.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.border.Border;

import net.coobird.thumbnailator.Thumbnailator;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

import tr.com.zalbevo.edys.scanner.UploadProgressBar;
import tr.com.zalbevo.edys.tarama.bean.LeftPanelBean;
import tr.com.zalbevo.edys.tarama.business.Configuration;
import tr.com.zalbevo.edys.tarama.business.GuiListener;
import tr.com.zalbevo.edys.tarama.business.HttpUploadManager;
import tr.com.zalbevo.edys.tarama.business.PdfCreator;
import tr.com.zalbevo.edys.tarama.business.RotateMgr;
import tr.com.zalbevo.edys.tarama.manager.TaramaManagerFactory;
import tr.com.zalbevo.edys.tarama.manager.TaramaMgr;

/**
 * The panel is its own listener for toolbar actions, for mouse events on the thumbnail list and
 * for scan-manager callbacks, so all those events end up in the methods below.
 */
public class TaramaPanel extends JPanel implements ActionListener, GuiListener, MouseListener, MouseMotionListener {


    /**
     * Set only by init. tara calls it directly, so scanning before init fails.
     */
    private TaramaMgr taramaMgr;

    /**
     * Injected from outside through setUploadManager and read only by uploadNet, which needs it
     * set before a servlet upload.
     */
    private HttpUploadManager uploadManager;

    // Sağda çizim alanı
    private ImagePanel imgPnlPreview = new ImagePanel();

    // Ayarlar
    private JCheckBox chkBxBosSayfaTara = null;
    private JCheckBox chkBxDuplex = null;
    private JCheckBox chkBxFeeder = null;
    private JComboBox cmbBoxMode = null;
    private JComboBox cmbBoxResolution = null;
    private JComboBox cmbBoxPageSize = null;
    private JCheckBox chkBxTarayiciConfigWindow = null;

    // Sayfalar
    private JList pnlThumbNail = null;
    /**
     * The only store of scanned pages. Its order is the page order used for the PDF and for the
     * JavaScript upload, and dragging thumbnails changes that order.
     */
    private DefaultListModel listModel = new DefaultListModel();
    private JLabel lblToplam = null;
    final Border fixedLabelBorder = new JLabel().getBorder();
    /**
     * Page count kept in step with listModel by addImagesToThumbnailPanel, sil and temizle. It
     * feeds the bottom label and the thumbnail tooltips.
     */
    private int counter = 0;
    /**
     * "servlet" selects uploadNet and "local" selects uploadLocal. Any other non-null value
     * selects uploadJScript.
     */
    private String uploadType;
    /**
     * Progress bar shared across calls by the JavaScript upload path. uploadJScript opens it and
     * uploadJScriptCompleted or the error handler closes it. uploadNet uses its own local bar
     * instead.
     */
    private UploadProgressBar bar = null;

    /**
     * Standalone launcher that builds the panel with the "morena" scanner API and local upload,
     * then shows it in a maximized frame.
     */
    public static void main(String[] args) {
        TaramaPanel taramaPanel = new TaramaPanel();
        taramaPanel.init("morena");
        taramaPanel.setUploadType("local");
        JFrame jf = new JFrame("Tarama Test");
        jf.getContentPane().add(taramaPanel);
        jf.setExtendedState(JFrame.MAXIMIZED_BOTH);
        jf.setVisible(true);
    }

    /**
     * Order matters here: the manager and its listener are wired first, then the toolbar controls
     * that tara reads are created, then the list that shares listModel.
     */
    public void init(String scannerAPI) {

        taramaMgr = TaramaManagerFactory.getTaramaMgr(scannerAPI); //parametre olarak geliyor
        taramaMgr.setGuiListener(this);
        taramaMgr.setFromApplet(true);

        setLayout(new BorderLayout());
        this.add(getToolbar(), BorderLayout.NORTH);
        initImagePanel();
        this.add(imgPnlPreview, BorderLayout.CENTER);

        // The JList wraps listModel directly, so every add, remove or move on the model is shown
        // without copying.
        pnlThumbNail = new JList(listModel);
        pnlThumbNail.setCellRenderer(new CustomListRenderer());
        pnlThumbNail.addMouseListener(this);

        // Drag is enabled with INSERT drop mode so a dropped page lands between two others. With
        // single selection, deleting, rotating and dragging each act on exactly one page.
        pnlThumbNail.setTransferHandler(new FromTransferHandler());
        pnlThumbNail.setDragEnabled(true);
        pnlThumbNail.setDropMode(DropMode.INSERT);
        pnlThumbNail.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane scrllPnThumbnail = new JScrollPane(pnlThumbNail);
        scrllPnThumbnail.setAutoscrolls(true);
        scrllPnThumbnail.setPreferredSize(new Dimension(150, 600));
        scrllPnThumbnail.setVisible(true);
        this.add(scrllPnThumbnail, BorderLayout.WEST);
        lblToplam = new JLabel("Toplam: 0 evrak");
        this.add(lblToplam, BorderLayout.SOUTH);
    }

    /**
     * Each button's action command is one of the strings actionPerformed compares against. The
     * check boxes and combo boxes created here are the fields tara reads, so this method must run
     * before any scan. Icons are loaded from images/ on the classpath.
     */
    public JToolBar getToolbar() {
        JToolBar jToolbar = new JToolBar();

        JButton btnTara = new JButton(new ImageIcon(getClass().getClassLoader().getResource("images/scan.png")));
        btnTara.setToolTipText("Tara");
        btnTara.setActionCommand("TARA");
        btnTara.addActionListener(this);
        jToolbar.add(btnTara);

        JButton btnSil = new JButton(new ImageIcon(getClass().getClassLoader().getResource("images/Delete.png")));
        btnSil.setActionCommand("SIL");
        btnSil.setToolTipText("Sil");
        btnSil.addActionListener(this);
        jToolbar.add(btnSil);

        JButton btnUpload = new JButton(new ImageIcon(getClass().getClassLoader().getResource("images/Upload.png")));
        btnUpload.setToolTipText("Belgenete Aktar");
        btnUpload.setActionCommand("UPLOAD");
        btnUpload.addActionListener(this);
        jToolbar.add(btnUpload);

        JButton btnClean = new JButton(new ImageIcon(getClass().getClassLoader().getResource("images/Clean.png")));
        btnClean.setToolTipText("Temizle");
        btnClean.setActionCommand("TEMIZLE");
        btnClean.addActionListener(this);
        jToolbar.add(btnClean);

        JButton btnRotateCW = new JButton(new ImageIcon(getClass().getClassLoader().getResource("images/CW.png")));
        btnRotateCW.setToolTipText("Saat Yönünde Döndür");
        btnRotateCW.setActionCommand("ROTATECW");
        btnRotateCW.addActionListener(this);
        jToolbar.add(btnRotateCW);

        JButton btnRotateCCW = new JButton(new ImageIcon(getClass().getClassLoader().getResource("images/CCW.png")));
        btnRotateCCW.setToolTipText("Saat Yönü Tersine Döndür");
        btnRotateCCW.setActionCommand("ROTATECCW");
        btnRotateCCW.addActionListener(this);
        jToolbar.add(btnRotateCCW);


        chkBxBosSayfaTara = new JCheckBox("Boş Sayfaları Atla");
        chkBxBosSayfaTara.setSelected(true);
        jToolbar.add(chkBxBosSayfaTara);

        chkBxDuplex = new JCheckBox("Arkalı Önlü");
        jToolbar.add(chkBxDuplex);

        chkBxFeeder = new JCheckBox("Belge Besleyici");
        chkBxFeeder.setSelected(true);
        jToolbar.add(chkBxFeeder);


        JPanel pnlTaramaParam = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // The item order matters: the selected index 0, 1 or 2 is passed to Configuration as the
        // mode and drives the resolution defaults in actionPerformed.
        cmbBoxMode = new JComboBox();
        cmbBoxMode.addItem("Siyah Beyaz");
        cmbBoxMode.addItem("Gri");
        cmbBoxMode.addItem("Renkli");
        cmbBoxMode.addActionListener(this);
        cmbBoxMode.setActionCommand("MODE_CHANGED");
        pnlTaramaParam.add(cmbBoxMode);

        // Items are added as autoboxed Integers, which is why tara can cast the selected item to
        // Integer. The default of 200 matches the black-and-white default mode.
        cmbBoxResolution = new JComboBox();
        cmbBoxResolution.addItem(75);
        cmbBoxResolution.addItem(100);
        cmbBoxResolution.addItem(150);
        cmbBoxResolution.addItem(200);
        cmbBoxResolution.addItem(250);
        cmbBoxResolution.addItem(300);
        cmbBoxResolution.setSelectedItem(200);
        pnlTaramaParam.add(cmbBoxResolution);

        jToolbar.add(pnlTaramaParam);

        chkBxTarayiciConfigWindow = new JCheckBox("Tarayıcı Konfigurasyon Penceresi");
        jToolbar.add(chkBxTarayiciConfigWindow);


        return jToolbar;
    }

    public void initImagePanel() {

    }

    /**
     * The thumbnail is made to fit a 100 by 200 pixel box, while the full-size image is kept for
     * the preview, rotation and upload. The bean id is the counter value before the increment, so
     * the third page of a fresh list gets id 2 while the label reads 3.
     */
    public void addImagesToThumbnailPanel(BufferedImage originalImage) {

        BufferedImage imgThumbnail = Thumbnailator.createThumbnail(originalImage, 100, 200);

        ImageIcon imgIcn = new ImageIcon(imgThumbnail);
        JLabel lblIcon = new JLabel(imgIcn);

        LeftPanelBean bean = new LeftPanelBean();
        bean.setLblIcon(lblIcon);
        bean.setId(counter);
        bean.setImgThumbnail(imgThumbnail);
        bean.setOriginalImage(originalImage);
        listModel.addElement(bean);


        counter++;
        updateToplamLabelText(counter);
    }

    /**
     * Every action, including combo changes, first resets the JavaScript page timer. Events
     * without a command are ignored.
     */
    public void actionPerformed(ActionEvent e) {

        JSInvoker.resetPageTimer();
        String command = e.getActionCommand();
        if (command == null) {
            return;
        }

        if (command.equals("TARA"))

            this.tara();

        else if (command.equals("SIL"))

            this.sil();

        else if (command.equals("TEMIZLE"))

            this.temizle();

        else if (command.equals("UPLOAD"))

            this.upload();

        else if (command.equals("ROTATECW"))

            this.rotateCW();

        else if (command.equals("ROTATECCW"))

            this.rotateCCW();

        else if (command.equals("MODE_CHANGED")) {

            // Choosing a mode picks a default resolution: black-and-white gives 200, gray gives
            // 100 and color gives 75. The user can still choose another resolution afterwards.
            int val = cmbBoxMode.getSelectedIndex();
            if (val == 0) { //siyah beyaz
                cmbBoxResolution.setSelectedItem(200);
            } else if (val == 1) { //gri
                cmbBoxResolution.setSelectedItem(100);
            } else if (val == 2) { //renkli
                cmbBoxResolution.setSelectedItem(75);
            }
        }
    }

    /**
     * Called by the scan manager once per page. Validate and repaint make the new list row appear.
     */
    @Override
    public void imageAcquired(BufferedImage im) {
        addImagesToThumbnailPanel(im);
        this.validate();
        this.repaint();
    }

    // Left JList Custom Renderer
    public class CustomListRenderer extends DefaultListCellRenderer {

        /**
         * The tooltip shows position over total, so the third of five pages reads "3/5". The
         * stored thumbnail replaces the default icon, with the text placed to its left. A red
         * border marks the selected row and a black border the others. Any failure is printed and
         * null is returned.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            try {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                label.setToolTipText((index + 1) + "/" + counter);

                LeftPanelBean b = (LeftPanelBean) value;

                ImageIcon imgIcn = new ImageIcon(b.getImgThumbnail());
                label.setIcon(imgIcn);
                label.setHorizontalTextPosition(JLabel.LEFT);

                if (isSelected) {
                    label.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.RED));
                } else
                    label.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));

                return label;
            } catch (Exception exc) {
                exc.printStackTrace();
                System.out.println("***********");
                return null;
            }
        }
    }

    /**
     * Moves a single page within the same list. The index field carries the source position from
     * createTransferable, at drag start, to importData, at drop.
     */
    public class FromTransferHandler extends TransferHandler {

        @Override
        public int getSourceActions(JComponent comp) {
            return TransferHandler.MOVE;
        }

        private int index = 0;

        @Override
        public Transferable createTransferable(JComponent comp) {
            // An empty or out-of-range selection returns null, which cancels the drag. Otherwise
            // the bean itself is returned, so LeftPanelBean must be a Transferable.
            index = pnlThumbNail.getSelectedIndex();
            if (index < 0 || index >= listModel.getSize()) {
                return null;
            }

            return (LeftPanelBean) pnlThumbNail.getSelectedValue();
        }

        @Override
        public void exportDone(JComponent comp, Transferable trans, int action) {

        }

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {

            if (!canImport(support)) {
                return false;
            }
            JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
            int newIndex = dl.getIndex();


            LeftPanelBean data;
            try {
                // The bean is read back through LeftPanelBean.dataFlavor. If that read fails, the
                // drop is refused and the list stays unchanged.
                data = (LeftPanelBean) support.getTransferable().getTransferData(LeftPanelBean.dataFlavor);
            } catch (Exception e) {

                e.printStackTrace();

                return false;
            }

            JList list = (JList) support.getComponent();
            DefaultListModel model = (DefaultListModel) list.getModel();
            // A drop inside the list removes the item first and then inserts it at the drop index,
            // one place higher when the item came from above it, since its removal moved the rest up.
            if (newIndex < model.size()) {
                model.removeElementAt(index);
                // Example: in A B C D E, dragging A (index 0) to drop index 3, before D, removes A
                // to give B C D E, then inserts at 2 to give B C A D E.
                model.insertElementAt(data, index < newIndex ? newIndex - 1 : newIndex);

            } else {
                // A drop past the last row inserts at the end first, then removes the source,
                // which sits below the end and so has not moved. Example: A B C, with A dropped at
                // 3, becomes A B C A and then B C A.
                model.insertElementAt(data, newIndex);
                model.removeElementAt(index);
            }

            return true;
        }

        @Override
        public boolean canImport(TransferHandler.TransferSupport support) {
            // Non-drop transfers such as paste are refused, as they have no drop index. Drops are
            // accepted only for LeftPanelBean data and are forced to MOVE.
            if (!support.isDrop()) {
                return false;
            }
            if (!support.isDataFlavorSupported(LeftPanelBean.dataFlavor)) {
                return false;
            }
            support.setDropAction(TransferHandler.MOVE);
            return true;
        }
    }


    public void mouseDragged(MouseEvent e) {

    }

    public void mouseMoved(MouseEvent e) {

    }

    /**
     * Shows the selected page's full image in the preview. If nothing is selected, the click is
     * ignored.
     */
    public void mouseClicked(MouseEvent e) {

        LeftPanelBean leftBean = (LeftPanelBean) pnlThumbNail.getSelectedValue();

        if (leftBean == null) {
            return;
        }

        BufferedImage originalImage = leftBean.getOriginalImage();
        leftBean.getLblIcon().setBorder(BorderFactory.createLineBorder(Color.RED));
        imgPnlPreview.setImage(originalImage);

        this.validate();
        this.repaint();

        JSInvoker.resetPageTimer();
    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    /**
     * Collects the full-size images in list order, so the drag order becomes the page order. With
     * no pages it returns an empty list, which each upload path checks for.
     */
    public List<BufferedImage> getAllImages() {

        List<BufferedImage> bufImgList = new ArrayList<BufferedImage>();
        int size = listModel.size();

        for (int i = 0; i < size; i++) {
            LeftPanelBean leftPanelBean = (LeftPanelBean) listModel.getElementAt(i);
            bufImgList.add(leftPanelBean.getOriginalImage());
        }

        return bufImgList;
    }

    /**
     * Delegates to PdfCreator. Any exception goes to the caller, and each caller shows its own
     * error dialog.
     */
    public byte[] getPdf(List<BufferedImage> imgList) throws Exception {
        return PdfCreator.createPdf(imgList);
    }

    public void showMessage(String message, String title, int type) {
        JOptionPane.showMessageDialog(this, message, title, type);
    }

    public HttpUploadManager getUploadManager() {
        return uploadManager;
    }

    public void setUploadManager(HttpUploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }


    /**
     * A null uploadType makes the equals call throw. Any value other than "servlet" or "local"
     * goes to the JavaScript path.
     */
    public void upload() {

        if (uploadType.equals("servlet"))
            uploadNet();
        else if (uploadType.equals("local"))
            uploadLocal();
        else
            uploadJScript();
    }

    /**
     * The PDF is built and sent on a pool thread while this thread opens the progress bar. The
     * worker closes the bar on every outcome. shutdown right after submitting lets the pool's
     * thread end once the single task finishes.
     */
    public void uploadNet() {
        try {
            final UploadProgressBar bar = new UploadProgressBar();
            ExecutorService exService = Executors.newCachedThreadPool();
            exService.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        List<BufferedImage> allImages = getAllImages();
                        if (allImages.size() == 0) {
                            bar.close();
                            showMessage("Taranmış Evrak Yoktur", "Uyarı", JOptionPane.WARNING_MESSAGE);
                        } else {
                            // The PDF bytes are Base64-encoded to a string because sendRequest
                            // takes the document as text.
                            byte[] pdf = getPdf(allImages);

                            String encodedPdf = Base64.encodeBase64String(pdf);

                            uploadManager.sendRequest(encodedPdf);
                            bar.close();
                            showMessage("Evrak Başarı ile Yüklendi", "Başarılı", JOptionPane.INFORMATION_MESSAGE);
                            //invoke javascript method to close TaramaAppletWindow
                            JSInvoker.closeTaramaAppletWindow();
                        }
                    } catch (Exception exc) {
                        // Any failure in building, encoding or sending ends here. The bar is
                        // closed and only a generic message is shown, without the exception text.
                        bar.close();
                        showMessage("Evrak yükleme sırasında hata oluştu", "Hata", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            exService.shutdown();
            bar.open("İşlem Yapılıyor");

        } catch (Exception exc) {
            exc.printStackTrace();
            showMessage("Evrak yükleme sırasında hata oluştu", "Hata", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The bar is kept in the field because the upload counts as finished only when
     * uploadJScriptCompleted is called. That method closes it, as does the error handler here.
     */
    public void uploadJScript() {
        bar = new UploadProgressBar();

        try {

            List<BufferedImage> allImages = getAllImages();
            // With no pages the method returns before the bar is opened. The bar object is still
            // created and stays in the field.
            if (allImages.size() == 0) {
                showMessage("Taranmış Evrak Yoktur", "Uyarı", JOptionPane.WARNING_MESSAGE);
                return;
            } else {

                ExecutorService exService = Executors.newCachedThreadPool();
                // The bar is opened on a separate thread while this thread encodes and hands over
                // the pages.
                exService.execute(new Runnable() {
                    public void run() {
                        System.out.println("bar will open!!!");
                        bar.open("İşlem Yapılıyor");
                    }
                });
                System.out.println("uploading scanned images...");

                // Used only for the log lines.
                int i = 1;

                for (BufferedImage bufImg : allImages) {
                    ByteArrayOutputStream scannedImgOutByte = new ByteArrayOutputStream();
                    // Each page is written as PNG, Base64-encoded and passed to JavaScript
                    // together with the total page count. With three pages, addScannedImage is
                    // called three times with a count of 3.
                    ImageIO.write(bufImg, "png", scannedImgOutByte);
                    String encodedImage = Base64.encodeBase64String(scannedImgOutByte.toByteArray());

                    System.out.println("image #" + i + " will be uploaded...");
                    JSInvoker.addScannedImage(allImages.size(), encodedImage, "tarama.arayuz", "addScannedImage");
                    System.out.println("image #" + i + " uploaded!");
                    i++;
                }

                // Shutting down lets the bar-opening thread end. The bar itself stays open after
                // this method returns.
                exService.shutdown();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            bar.close();
            showMessage("Evrak yükleme sırasında hata oluştu", "Hata", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Closes the progress bar, shows the success message and hides the
     * applet dialog via javascript.
     */
    public void uploadJScriptCompleted() {
        // bar must be non-null here, meaning uploadJScript has run since the last completion,
        // because this method sets the field to null after closing the bar.
        System.out.println("uploadJScriptCompleted() called...");
        bar.close();
        bar = null;
        showMessage("Evrak Başarı ile Yüklendi", "Başarılı", JOptionPane.INFORMATION_MESSAGE);
        JSInvoker.executeJS("taramaArayuzAppletDialogW.hide()");
    }

    /**
     * Builds the PDF and writes it to a fixed local file path. The try-with-resources closes the
     * stream even if the write fails.
     */
    public void uploadLocal() {
        List<BufferedImage> allImages = getAllImages();
        if (allImages.size() == 0) {
            // bar is non-null only when it was left over from the JavaScript path, so it is closed
            // only in that case.
            if (bar != null) {
                bar.close();
            }
            showMessage("Taranmış Evrak Yoktur", "Uyarı", JOptionPane.WARNING_MESSAGE);
            return;
        } else {
            try {

                byte[] pdf = getPdf(allImages);

                try (FileOutputStream out = new FileOutputStream("d:/out.pdf")) {
                    IOUtils.write(pdf, out);
                }

            } catch (Exception e) {
                // A failure in either building the PDF or writing the file ends up in this one
                // message.
                showMessage("PDF yazma sırasında hata oluştu", "Hata", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * A new Configuration is built from the current toolbar state on each scan, so settings
     * changed between scans apply to the next one.
     */
    public void tara() {

        Configuration cfg = new Configuration();
        cfg.setDuplex(chkBxDuplex.isSelected());
        cfg.setSkipEmptyPages(chkBxBosSayfaTara.isSelected());
        cfg.setFeeder(chkBxFeeder.isSelected());
        // The cast works because the resolution items were added as Integers.
        cfg.setResolution((Integer) cmbBoxResolution.getSelectedItem());
        cfg.setMode(cmbBoxMode.getSelectedIndex());
        cfg.setTarayiciConfig(chkBxTarayiciConfigWindow.isSelected());

        taramaMgr.setConfig(cfg);

        try {
            // Scanned pages do not come back from this call. They arrive one at a time through
            // imageAcquired, and any exception here is shown to the user.
            taramaMgr.doScan("");
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message can be null, in which case the error dialog shows no text.
            setError(e.getMessage());
        }
    }

    /**
     * Removes the selected bean and clears the preview, even when the preview was showing a
     * different page, then lowers the count by one. With nothing selected, nothing happens.
     */
    public void sil() {

        Object selectedItem = pnlThumbNail.getSelectedValue();

        if (selectedItem != null) {
            listModel.removeElement(selectedItem);
            clearPnlPreview();
            counter--;
            updateToplamLabelText(counter);
        }

    }

    /**
     * Resetting counter to 0 also makes the ids of newly scanned pages start again from 0.
     */
    public void temizle() {
        listModel.removeAllElements();
        counter = 0;
        clearPnlPreview();
        updateToplamLabelText(counter);
    }

    /**
     * Setting a null image empties the preview. validate and repaint redraw the panel right away.
     */
    private void clearPnlPreview() {

        imgPnlPreview.setImage(null);
        imgPnlPreview.validate();
        imgPnlPreview.repaint();
    }

    /**
     * The bean's full image is replaced by the rotated copy, so later uploads and previews use the
     * new orientation. 90 is passed for this clockwise button and -90 in rotateCCW.
     */
    public void rotateCW() {
        LeftPanelBean leftBean = (LeftPanelBean) pnlThumbNail.getSelectedValue();
        if (leftBean == null) {
            return;
        }
        BufferedImage originalImage = leftBean.getOriginalImage();
        BufferedImage newImage = RotateMgr.rotate(originalImage, 90);
        leftBean.setOriginalImage(newImage);
        imgPnlPreview.setImage(newImage);
        imgPnlPreview.repaint();
    }

    public void rotateCCW() {
        LeftPanelBean leftBean = (LeftPanelBean) pnlThumbNail.getSelectedValue();
        if (leftBean == null) {
            return;
        }
        BufferedImage originalImage = leftBean.getOriginalImage();
        BufferedImage newImage = RotateMgr.rotate(originalImage, -90);
        leftBean.setOriginalImage(newImage);
        imgPnlPreview.setImage(newImage);
        imgPnlPreview.repaint();
    }

    /**
     * Messages from the scan manager are shown in a dialog with the title and type it supplies.
     */
    @Override
    public void onResponseEvent(String message, String title, int messageType) {
        showMessage(message, title, messageType);
    }

    /**
     * The parameter shadows the field, so callers pass the count they want shown.
     */
    public void updateToplamLabelText(int counter) {
        lblToplam.setText("Toplam: " + counter + " evrak");
    }

    /**
     * Nothing to do here, because each page has already been added through imageAcquired.
     */
    @Override
    public void scanComplete() {
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * Scan errors, from the manager or caught in tara, appear as an error dialog titled "Hata".
     */
    @Override
    public void setError(String message) {
        showMessage(message, "Hata", JOptionPane.ERROR_MESSAGE);
    }
}
