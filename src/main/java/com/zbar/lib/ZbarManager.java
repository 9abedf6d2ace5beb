/*
 * Decodes a barcode from a grayscale frame with ZBar's ImageScanner, optionally limited to a crop
 * rectangle. The scanner is built on the first call and reused. The method is synchronized, so
 * callers take turns with it.
 */
package com.zbar.lib;

import com.priberio.sdk.util.log.Mylog;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZbarManager {

    private static final String logTag = ZbarManager.class.getSimpleName();
    /**
     * Null until the first decode, then kept; only touched inside the synchronized method.
     */
    ImageScanner scanner;

    static {
        // iconv is a native part of the ZBar library; the ZXing-based stand-in needs none
        try {
            System.loadLibrary("iconv");
        } catch (UnsatisfiedLinkError e) {
            // The error is only logged, so the class still loads and decoding is still attempted.
            Mylog.e(logTag, "iconv not loaded: " + e.getMessage());
        }
    }

    public synchronized String decodeBarcode(byte[] data, int width, int height, boolean isCrop, int x,
                                             int y, int cwidth, int cheight) {
        String result = null;
        if (scanner == null) {
            scanner = new ImageScanner();
            // Symbology 0 applies the density to all symbologies; a stride of 3 scans every third
            // line.
            scanner.setConfig(0, Config.X_DENSITY, 3);
            scanner.setConfig(0, Config.Y_DENSITY, 3);
        }

        // Y800 means one luminance byte per pixel, so data should hold width times height bytes.
        Image barcode = new Image(width, height, "Y800");
        barcode.setData(data);
        if (isCrop) {
            barcode.setCrop(x, y, cwidth, cheight);
        }

        // Returns how many symbols were found; zero leaves the result null.
        int i = scanner.scanImage(barcode);
        if (i != 0) {
            SymbolSet symbols = scanner.getResults();
            for (Symbol symbol : symbols) {
                String result2 = symbol.getData();
                // a symbol without data keeps the previous result
                if (result2 == null) {
                    result2 = result;
                }
                // With several symbols, the last one that carried data is returned.
                result = result2;
            }
        }
        Mylog.e(logTag, "qrcode code:" + i + "---Reslut:" + result);

        return result;
    }

}
