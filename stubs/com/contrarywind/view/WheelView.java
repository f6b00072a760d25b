// Stand-in for the wheel picker library's WheelView (the library is not served): draws the
// items around the current one, the current one in the centre colour between two dividers, and
// moves with a vertical drag; when a drag settles on another item it tells onItemSelected.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int VISIBLE_EACH_SIDE = 3;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final float itemHeight;
    private ArrayWheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int currentItem;
    private int textColorCenter = 0xFF313131;
    private int textColorOut = 0xFFA8A8A8;
    private float lastY;
    private float offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        itemHeight = textSize * 2;
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public ArrayWheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setTextColorCenter(int color) {
        this.textColorCenter = color;
    }

    public void setTextColorOut(int color) {
        this.textColorOut = color;
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The item index shown steps away from the current one; -1 where there is none. */
    private int indexAt(int steps) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int index = currentItem + steps;
        if (count == 0) {
            return -1;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
        int shift = Math.round(-offset / itemHeight);
        for (int step = shift - VISIBLE_EACH_SIDE; step <= shift + VISIBLE_EACH_SIDE; step++) {
            int index = indexAt(step);
            if (index < 0) {
                continue;
            }
            float y = centerY + step * itemHeight + offset;
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? textColorCenter : textColorOut);
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f,
                    y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                offset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                break;
            // The stub settles on the item under the finger when it lifts, with no fling, and
            // calls onItemSelected at once inside the touch event. The library's WheelView keeps
            // scrolling with inertia after a fling and posts the selection callback after a short
            // delay.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset += event.getY() - lastY;
                int target = indexAt(Math.round(-offset / itemHeight));
                if (target < 0) {
                    int count = adapter == null ? 0 : adapter.getItemsCount();
                    target = offset > 0 ? 0 : count - 1;
                }
                offset = 0;
                if (target >= 0 && target != currentItem) {
                    currentItem = target;
                    if (listener != null) {
                        listener.onItemSelected(target);
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
