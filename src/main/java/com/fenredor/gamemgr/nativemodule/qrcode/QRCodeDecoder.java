package com.fenredor.gamemgr.nativemodule.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import e.i.b.c_2;
import e.i.b.e_2;
import e.i.b.i_2;
import e.i.b.l;
import e.i.b.t.h_2;
import e.i.b.t.j;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QRCodeDecoder {
    /**
     * Shared decode hints: every listed barcode format is allowed and text is read as UTF-8.
     */
    public static final Map<e_2, Object> decodeHints;

    static {
        decodeHints = new EnumMap<e_2, Object>(e_2.class);
        ArrayList<e.i.b.a_2> arrayList = new ArrayList<e.i.b.a_2>();
        arrayList.add(e.i.b.a_2.AZTEC);
        arrayList.add(e.i.b.a_2.CODABAR);
        arrayList.add(e.i.b.a_2.CODE_39);
        arrayList.add(e.i.b.a_2.CODE_93);
        arrayList.add(e.i.b.a_2.CODE_128);
        arrayList.add(e.i.b.a_2.DATA_MATRIX);
        arrayList.add(e.i.b.a_2.EAN_8);
        arrayList.add(e.i.b.a_2.EAN_13);
        arrayList.add(e.i.b.a_2.ITF);
        arrayList.add(e.i.b.a_2.MAXICODE);
        arrayList.add(e.i.b.a_2.PDF_417);
        arrayList.add(e.i.b.a_2.QR_CODE);
        arrayList.add(e.i.b.a_2.RSS_14);
        arrayList.add(e.i.b.a_2.RSS_EXPANDED);
        arrayList.add(e.i.b.a_2.UPC_A);
        arrayList.add(e.i.b.a_2.UPC_E);
        arrayList.add(e.i.b.a_2.UPC_EAN_EXTENSION);
        decodeHints.put(e_2.TRY_HARDER, e.i.b.a_2.QR_CODE);
        decodeHints.put(e_2.POSSIBLE_FORMATS, arrayList);
        decodeHints.put(e_2.CHARACTER_SET, "utf-8");
    }

    /**
     * Returns null when the image cannot be loaded or holds no readable code.
     */
    public static String decodeFromUri(Context context, Uri uri) {
        return QRCodeDecoder.decodeBitmap(QRCodeDecoder.loadSampledBitmap(context, uri));
    }

    public static String decodeBitmap(Bitmap bitmap) {
        l luminanceSource = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Reads the pixels as packed ARGB ints, one per pixel.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            luminanceSource = new l(width, height, pixels);
            return new i_2().b(new c_2(new j(luminanceSource)), decodeHints).f();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // luminanceSource is null only when building it failed, and then there is nothing to
            // retry.
            if (luminanceSource != null) {
                // Retry the same pixels with the other binarizer
                try {
                    return new i_2().b(new c_2(new h_2(luminanceSource)), decodeHints).f();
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
            // The first pass reads only the dimensions so a sample size can be chosen before
            // decoding the full image.
            options.inJustDecodeBounds = true;
            try (InputStream boundsStream = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }
            Log.d("QRCodeParseUtils", "getBitmap: outWidth = " + options.outWidth + ", outHeight =  " + options.outHeight);
            // Downsamples so the height lands around 400 px, e.g. 3000 / 400 = 7. Images under 400
            // px high give 0, which is raised to 1 for full size.
            int sampleSize = options.outHeight / 400;
            int inSampleSize = sampleSize;
            if (sampleSize <= 0) {
                inSampleSize = 1;
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            // The stream was consumed by the bounds pass, so it is opened again.
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(inputStream, null, options);
            }
        }
        catch (Exception exception) {
            return null;
        }
    }
}
