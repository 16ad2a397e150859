package tr.com.zalbevo.edys.tarama.gui;

import netscape.javascript.JSObject;

/**
 * Calls into the web page that hosts the panel. The embedding program hands in the page's window;
 * without one (the stand-alone window) every call does nothing.
 */
public class JSInvoker {

    private static JSObject window;

    public static void setWindow(JSObject window) {
        JSInvoker.window = window;
    }

    public static void resetPageTimer() {
        if (window != null)
            window.call("resetPageTimer");
    }

    public static void closeTaramaAppletWindow() {
        if (window != null)
            window.call("closeTaramaAppletWindow");
    }

    // calls object.method(total, image) on the page
    public static void addScannedImage(int total, String image, String object, String method) {
        if (window != null)
            ((JSObject) window.eval(object)).call(method, total, image);
    }

    public static void executeJS(String script) {
        if (window != null)
            window.eval(script);
    }
}
