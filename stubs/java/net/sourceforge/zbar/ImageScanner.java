// Stand-in for the ZBar scanner (net.sourceforge.zbar is not served): hands the greyscale
// (Y800 / NV21 luminance) camera frame to zxing to decode QR codes.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of codes found in the frame. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                    0, 0, image.width, image.height, false);
            results.add(new Symbol(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        } catch (ReaderException e) {
            // no code in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
