/*
 * Checks that handleQRCode resolves the text of a QR code in an image picked from a gallery. setUp
 * registers a fake gallery for the ACTION_PICK image intent. pick() calls the module, takes the
 * chooser it started for a result, serves the PNG under a content URI and hands the result back to
 * the activity. The PNGs are drawn from a ZXing BitMatrix, and native graphics mode gives real
 * Bitmap pixels and PNG encoding.
 */
package com.fenredor.gamemgr.nativemodule.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.PromiseImpl;
import com.fenredor.gamemgr.Host;
import com.fenredor.gamemgr.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeModuleTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.gallery";
        picker.activityInfo.name = "Gallery";
        // Gives the package manager one handler for the image pick intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), picker);
    }

    /** Picks an image as the gallery would: a content URI whose stream is the PNG. */
    private PromiseImpl pick(byte[] png, int resultCode) throws Exception {
        PromiseImpl promise = Host.call("QRCodeModule", "handleQRCode");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/" + png.length);
        // Each open of the URI gets a new stream over the same PNG bytes.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
        // Robolectric matches the chooser intent to its request code and delivers the result to
        // the activity's onActivityResult.
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().setData(uri));
        return promise;
    }

    private static byte[] png(BitMatrix matrix, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Draws one pixel per matrix cell, black where the cell is set; a null matrix
                // gives an all-white image with no code.
                bitmap.setPixel(x, y, matrix != null && matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void pickedImageResolvesItsQrTextOrNull() throws Exception {
        byte[] code = png(new QRCodeWriter().encode("https://fenredor.example/bind?sn=LL123456", BarcodeFormat.QR_CODE, 300, 300), 300);
        assertEquals("https://fenredor.example/bind?sn=LL123456", Host.value(pick(code, Activity.RESULT_OK)));

        PromiseImpl blank = pick(png(null, 200), Activity.RESULT_OK);
        // Waits until the blank image's promise is settled rather than asserting at once.
        Host.until(blank::isSettled);
        assertNull(blank.getValue());

        PromiseImpl cancelled = pick(code, Activity.RESULT_CANCELED);
        // A cancelled pick is settled as soon as the result is delivered, with no wait.
        assertTrue(cancelled.isSettled());
        assertNull(cancelled.getValue());
    }
}
