// Stand-in for play-services-vision (not served): finds QR codes in a frame; the decoding is ZXing's.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;

public class BarcodeDetector extends Detector<Barcode> {
    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    protected SparseArray<Barcode> detect(BufferedImage frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        // Without setBarcodeFormats, formats stays 0 and nothing is ever found, whereas Mobile
        // Vision treats 0 as all formats; here at most one QR code per frame is reported.
        if (frame == null || (formats & Barcode.QR_CODE) == 0) {
            return found;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = frame.getRGB(0, 0, width, height, null, 0, width);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            Barcode barcode = new Barcode();
            barcode.rawValue = result.getText();
            found.put(0, barcode);
        } catch (NotFoundException | ChecksumException | FormatException e) {
            // no QR code in this frame
        }
        return found;
    }
}
