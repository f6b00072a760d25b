/*
 * Drives the XSJPickerView and XSJDoublePickerView wheels with drags and checks the
 * "onChangeAndroid" events sent to JS. Both managers take the same data, selectedValue and cyclic
 * props; the single picker is itself the wheel, while the double one is a container holding it.
 */
package com.fenredor.gamemgr.nativemanager;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.view.WheelView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.fenredor.gamemgr.Host;
import com.fenredor.gamemgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    private View newPicker(String manager) throws Exception {
        CatalystInstance catalyst = Host.catalyst();
        View view = catalyst.createView(manager, catalyst.createThemedContext());
        // Five items with 2023 selected start at index 2; cyclic false makes the wheel stop at its
        // ends.
        catalyst.setProperty(view, "data", Arrays.asList("2021", "2022", "2023", "2024", "2025"));
        catalyst.setProperty(view, "selectedValue", "2023");
        catalyst.setProperty(view, "cyclic", false);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        return view;
    }

    /** Drags the wheel up by the given number of items. */
    private static void dragUp(WheelView wheel, float items) {
        // One item is taken as twice 18 sp; at a scale of one that is 36 px, so dragUp(wheel, 1)
        // lifts at y 264.
        float itemHeight = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, wheel.getResources().getDisplayMetrics());
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0));
        // The move goes half way before the lift; a negative count drags down.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 300 - items * itemHeight / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 300 - items * itemHeight, 0));
    }

    private static int lastIndexFor(View view) {
        List<List<Object>> events = Host.jsCalls("receiveEvent");
        List<Object> last = events.get(events.size() - 1);
        assertEquals(view.getId(), last.get(0));
        // The newest event must be a change for this view's id, and its itemIndex is the
        // selection.
        assertEquals("onChangeAndroid", last.get(1));
        return ((ReadableMap) last.get(2)).getInt("itemIndex");
    }

    @Test
    public void singleWheelShowsTheSelectedValueAndReportsADrag() throws Exception {
        WheelView wheel = (WheelView) newPicker("XSJPickerView");
        assertEquals(2, wheel.getCurrentItem());
        dragUp(wheel, 1);
        assertEquals(3, lastIndexFor(wheel));
        dragUp(wheel, 10);
        // Ten items up from index 3 stops at 4, the last item, since the wheel is not cyclic.
        assertEquals(4, lastIndexFor(wheel));
        int events = Host.jsCalls("receiveEvent").size();
        // A fifth of an item is too short to change the item, so no event may be sent.
        dragUp(wheel, 0.2f);
        assertEquals(events, Host.jsCalls("receiveEvent").size());
    }

    private static WheelView wheelOf(View view) {
        // The double picker's wheel sits inside it under R.id.wheel_view.
        return view instanceof WheelView ? (WheelView) view : view.findViewById(R.id.wheel_view);
    }

    @Test
    public void eachPickerTakesItsOwnPropsAndReportsUnderItsOwnId() throws Exception {
        for (String manager : new String[] {"XSJPickerView", "XSJDoublePickerView"}) {
            View first = newPicker(manager);
            View second = newPicker(manager);
            // Changing one picker's prop moves only that picker.
            Host.catalyst().setProperty(first, "selectedValue", "2025");
            assertEquals(4, wheelOf(first).getCurrentItem());
            assertEquals(2, wheelOf(second).getCurrentItem());
            // Dragging down one item from index 4 lands on 3.
            dragUp(wheelOf(first), -1);
            assertEquals(3, lastIndexFor(first));
        }
    }

    @Test
    public void doublePickerReportsUnderItsContainer() throws Exception {
        View container = newPicker("XSJDoublePickerView");
        WheelView wheel = container.findViewById(R.id.wheel_view);
        assertEquals(2, wheel.getCurrentItem());
        dragUp(wheel, -2);
        // Down two items from 2 reaches 0, and the event carries the container's id, not the
        // wheel's.
        assertEquals(0, lastIndexFor(container));
    }
}
