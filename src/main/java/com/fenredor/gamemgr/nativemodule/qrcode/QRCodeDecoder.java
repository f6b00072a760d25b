/*
 * Decodes a barcode from an image given by a content Uri. loadSampledBitmap first reads the
 * image's dimensions, then decodes it downscaled by height. decodeBitmap turns the pixels into a
 * ZXing luminance source and tries a HybridBinarizer, falling back to a GlobalHistogramBinarizer.
 * decodeFromUri chains the two steps, and every attempt shares the static decodeHints map built
 * once at class load. Exceptions while loading or decoding are caught and turned into a null
 * result.
 */
package com.fenredor.gamemgr.nativemodule.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QRCodeDecoder {
    /**
     * Shared by every decode call, so any change to this public map affects all later decodes.
     */
    public static final Map<DecodeHintType, Object> decodeHints;

    static {
        decodeHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Passed as POSSIBLE_FORMATS, so MultiFormatReader tries only these 17 formats.
        ArrayList<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.MAXICODE);
        formats.add(BarcodeFormat.PDF_417);
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.RSS_EXPANDED);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        decodeHints.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // Tells ZXing which charset turns the code's bytes into text.
        decodeHints.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    public static String decodeFromUri(Context context, Uri uri) {
        // If the image can't be loaded the bitmap is null; decodeBitmap then fails on getWidth
        // before building a source and returns null.
        return QRCodeDecoder.decodeBitmap(QRCodeDecoder.loadSampledBitmap(context, uri));
    }

    public static String decodeBitmap(Bitmap bitmap) {
        RGBLuminanceSource luminanceSource = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Needs one ARGB int per pixel, e.g. 240000 for a 600x400 bitmap, and the downsampling
            // in loadSampledBitmap keeps this array small.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            luminanceSource = new RGBLuminanceSource(width, height, pixels);
            // MultiFormatReader throws when no code is found, and that sends control into the
            // fallback below.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(luminanceSource)), decodeHints).getText();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // The fallback needs the source, so a failure before it was built (e.g. a null bitmap)
            // goes straight to null.
            if (luminanceSource != null) {
                // Retry the same pixels with the other binarizer
                try {
                    return new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(luminanceSource)), decodeHints).getText();
                }
                catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return null;
                }
            }
            return null;
        }
    }

    private static Bitmap loadSampledBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream boundsStream = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }
            Log.d("QRCodeParseUtils", "getBitmap: outWidth = " + options.outWidth + ", outHeight =  " + options.outHeight);
            // Integer division by 400: a height of 1200 gives 3, and 399 gives 0, which becomes 1
            // so small images load at full size. BitmapFactory rounds values that are not powers
            // of two down, so 3 acts as 2.
            int sampleSize = options.outHeight / 400;
            int inSampleSize = sampleSize;
            if (sampleSize <= 0) {
                inSampleSize = 1;
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            // A second stream is opened because the bounds pass has consumed the first.
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(inputStream, null, options);
            }
        }
        catch (Exception exception) {
            // Any exception while opening or decoding the Uri gives null.
            return null;
        }
    }
}
