/*
 * Stand-in for ZBar's net.sourceforge.zbar.ImageScanner (ZBar Android bindings, native
 * libzbarjni; not served by any registry here). Decodes the QR codes in a "Y800" (8-bit grey)
 * image by handing it on to ZXing core: the grey bytes go into a PlanarYUVLuminanceSource and a
 * QRCodeMultiReader finds every QR code in it.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {

    private final QRCodeMultiReader reader = new QRCodeMultiReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private SymbolSet results = new SymbolSet();

    public ImageScanner() {
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * ZBar tunes its scan density with this; ZXing needs no such setting, so the values are only
     * accepted.
     */
    public void setConfig(int symbology, int config, int value) {
    }

    /**
     * @return the number of codes found
     */
    public int scanImage(Image image) {
        results = new SymbolSet();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return 0;
        }
        int[] crop = image.getCrop();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, crop[0],
                crop[1], crop[2], crop[3], false);
        try {
            Result[] found = reader.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            for (Result result : found) {
                results.add(new Symbol(result.getText()));
            }
        } catch (NotFoundException e) {
            // no code in this image
        } finally {
            reader.reset();
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
