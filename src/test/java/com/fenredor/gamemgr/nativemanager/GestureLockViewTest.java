/*
 * Drives the RNTGesture view manager's gesture lock the way a finger would. Each view is built
 * through the bridge, sized to 600 px square and fed synthetic touches across a 3 by 3 dot grid.
 * Its verdict is read back as the newest "result" event sent to JS, and its drawing is checked by
 * rendering it to a bitmap. A correct pattern gives code 1, a wrong one 0 and a missing password
 * prop -1. A three-dot pattern switches the dots to an error colour that clears after a second.
 */
package com.fenredor.gamemgr.nativemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.CatalystInstance;
import com.fenredor.gamemgr.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureLockViewTest {

    private View newGestureView(String password) throws Exception {
        CatalystInstance catalyst = Host.catalyst();
        View view = catalyst.createView("RNTGesture", catalyst.createThemedContext());
        // A null password leaves the prop unset, for the code -1 case.
        if (password != null) {
            catalyst.setProperty(view, "password", password);
        }
        // Exact 600 px specs put the dot centres where centre() computes them.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 600);
        return view;
    }

    /** Draws through the dots, numbered 1 to 9 row by row, on a 600 px square. */
    private void draw(View view, int... dots) {
        int[] first = centre(dots[0]);
        // Down at the first dot, then a move through every dot including the first, then up on the
        // last.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, first[0], first[1], 0));
        for (int dot : dots) {
            int[] xy = centre(dot);
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, xy[0], xy[1], 0));
        }
        int[] last = centre(dots[dots.length - 1]);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    private static int[] centre(int dot) {
        // Dot 5 gives (100 + 200·1, 100 + 200·1) = (300, 300); dot 7 gives (100 + 200·0, 100 +
        // 200·2) = (100, 500).
        return new int[] {100 + 200 * ((dot - 1) % 3), 100 + 200 * ((dot - 1) / 3)};
    }

    private JSONObject lastResult(View view) throws Exception {
        List<List<Object>> events = Host.jsCalls("receiveEvent");
        List<Object> last = events.get(events.size() - 1);
        // The newest event must target this view's id, so a reply from another view fails here.
        assertEquals(view.getId(), last.get(0));
        assertEquals("result", last.get(1));
        // The result field holds JSON text that carries the drawn pattern and the code.
        return new JSONObject(((ReadableMap) last.get(2)).getString("result"));
    }

    private static int pixelAt(View view, int dot) {
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] xy = centre(dot);
        return bitmap.getPixel(xy[0], xy[1]);
    }

    @Test
    public void patternIsCheckedAgainstThePasswordProp() throws Exception {
        View view = newGestureView("1235");
        draw(view, 1, 2, 3, 5);
        JSONObject right = lastResult(view);
        assertEquals("1235", right.getString("result"));
        assertEquals(1, right.getInt("code"));

        // A second of looper time lets the view reset before the next pattern.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        draw(view, 1, 4, 7, 8);
        JSONObject wrong = lastResult(view);
        assertEquals("1478", wrong.getString("result"));
        assertEquals(0, wrong.getInt("code"));
    }

    @Test
    public void eachViewAnswersWithItsOwnPasswordAndNoPatternIsLogged() throws Exception {
        View first = newGestureView("1235");
        newGestureView("7896");
        draw(first, 1, 2, 3, 5);
        assertEquals(1, lastResult(first).getInt("code"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log line may contain either view's password or pattern.
            assertFalse(item.msg, item.msg.contains("1235") || item.msg.contains("7896"));
        }
    }

    @Test
    public void withoutPasswordTheCodeIsMinusOne() throws Exception {
        View view = newGestureView(null);
        draw(view, 1, 5, 9, 6);
        assertEquals(-1, lastResult(view).getInt("code"));
    }

    @Test
    public void fewerThanFourDotsShowTheErrorState() throws Exception {
        View view = newGestureView("1235");
        draw(view, 1, 2, 3, 5);
        int pressed = pixelAt(view, 5);
        // After a valid pattern the last dot is drawn in a blue-dominant pressed colour.
        assertTrue(Color.blue(pressed) > Color.red(pressed));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        draw(view, 1, 2, 3);
        int error = pixelAt(view, 3);
        assertTrue(Color.red(error) > Color.blue(error));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // After the reset delay the dot's centre is transparent.
        assertEquals(0, Color.alpha(pixelAt(view, 3)));
    }
}
