/*
 * Draws a three-by-three pattern lock and turns a finger stroke into a digit string. onMeasure
 * records the size, onLayout builds the paints and places the nine dots, and onTouchEvent selects
 * dots as the finger passes over them, joining them in a path. On release, the 1-based indices of
 * the selected dots form the result, such as "159" for a diagonal, and this goes to the listener.
 * Too few dots, or a mismatch with a non-empty target password, turns the drawing red. Touch is
 * then ignored until a delayed message resets everything a second later.
 */
package com.fenredor.gamemgr.nativemanager.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class GestureLockView extends View {

  private Context context;
  private Paint linePaint, ringPaint, fillPaint, outlinePaint;
  private Path touchPath, linePath;
  private int defaultLineWidth = 10;
  private int normalLineWidth = 1;
  private int smallCircleRadius = 15;
  private int normalCircleRadius = 30;
  private int defaultLineColor = 0x80a7c4ff;
  private int errorLineColor = 0x80ff9090;
  private int defaultSmallCircleNoFillColor = 0x66272841;
  private int defaultSmallCircleHasFillColor = Color.rgb(167, 196, 255);
  private int lastX, lastY;
  private int fillColor = 0x33a7c4ff;
  private int errorFillColor = 0x33ff9090;
  private int errorColor = Color.parseColor("#FF9090");
  private boolean isDrawing = false; // 是否允许绘制
  private boolean enabled = true; // 是否接受触摸输入
  private ArrayList<Dot> dots, selectedDots;
  private ArrayList<Integer> selectedIndexes = new ArrayList<>();

  private int width, height;

  private OnResultListener onResultListener;

  public GestureLockView(Context context) {
    super(context);
    this.context = context;
    // Field initialisers hold dp values; they are converted to pixels here once, so these fields
    // are in pixels for the rest of the view's life.
    defaultLineWidth = dpToPx(context, defaultLineWidth);
    normalLineWidth = dpToPx(context, normalLineWidth);
    smallCircleRadius = dpToPx(context, smallCircleRadius);
    normalCircleRadius = dpToPx(context, normalCircleRadius);
    dots = new ArrayList<>();
    selectedDots = new ArrayList<>();
  }

  /**
   * Empty means no target is set, so only the minimum length is checked on release.
   */
  private String password = "";
  public void setTargetPassword(String password) {
    this.password = password;
  }

  public String getTargetPassword() {
    return password;
  }

  /**
   * Stored indices are 1-based and each appears once, so the result string never repeats a digit.
   */
  private void addIndex(Integer i) {
    if (!containsIndex(i)) {
      selectedIndexes.add(i);
    }
  }

  private boolean containsIndex(int i) {
    for (Integer d : selectedIndexes) {
      if (i == d) {
        return true;
      }
    }
    return false;
  }

  public static int dpToPx(Context context, float dpValue) {
    final float density = context.getResources().getDisplayMetrics().density;
    // Adds 0.5 before truncating to round to the nearest pixel; 15 dp at density 2.75 gives 41.25
    // + 0.5 = 41.75, so 41.
    return (int) (dpValue * density + 0.5f);
  }

  private void drawDot(Canvas canvas, Dot dot) {
    switch (dot.getState()) {
      case Dot.STATE_NORMAL: {
        outlinePaint.setColor(defaultSmallCircleNoFillColor);
      }
      break;
      case Dot.STATE_PRESS: {
        fillPaint.setColor(defaultSmallCircleHasFillColor);
        ringPaint.setColor(fillColor);
        outlinePaint.setColor(defaultSmallCircleHasFillColor);
        // The ring stroke is as wide as the outer radius and centred on the small radius, so with
        // the default 15 and 30 dp it covers from the centre out to the outer circle in the
        // translucent colour.
        canvas.drawCircle(dot.getX(), dot.getY(), smallCircleRadius, fillPaint);
        canvas.drawCircle(dot.getX(), dot.getY(), smallCircleRadius, ringPaint);
      }
      break;
      case Dot.STATE_ERROR: {
        fillPaint.setColor(errorFillColor);
        outlinePaint.setColor(errorColor);
        canvas.drawCircle(dot.getX(), dot.getY(), normalCircleRadius, fillPaint);
      }
      break;
      case Dot.STATE_SELECTED_ERROR: {
        fillPaint.setColor(errorColor);
        ringPaint.setColor(errorFillColor);
        outlinePaint.setColor(errorColor);
        canvas.drawCircle(dot.getX(), dot.getY(), smallCircleRadius, fillPaint);
        canvas.drawCircle(dot.getX(), dot.getY(), smallCircleRadius, ringPaint);
      }
      break;
      default:
        return;
    }
    canvas.drawCircle(dot.getX(), dot.getY(), normalCircleRadius, outlinePaint);
  }

  private Dot findDotAt(int x, int y) {
    for (int i = 0; i < dots.size(); i++) {
      Dot d = dots.get(i);
      // Squared distances avoid a square root; with a 30 px radius, a touch at (110, 120) is 100 +
      // 400 = 500 from a dot at (100, 100), within 900, so it hits.
      if ((x - d.getX()) * (x - d.getX()) + (y - d.getY()) * (y - d.getY()) <= normalCircleRadius * normalCircleRadius) {
        // 已经在此 dot 上了·，防止在原地多次操作
        if (d.getState() != Dot.STATE_PRESS) {
          return d;
        }
      }
    }
    return null;
  }

  private synchronized void selectDot(Dot dot) {
    // 判断是不是没有找到dot或者dot已经被选中过了
    if ((dot != null && dot.getState() != Dot.STATE_PRESS)) {
      dot.setState(Dot.STATE_PRESS);
      selectedDots.add(dot);
      lastX = dot.getX();
      lastY = dot.getY();
      linePath.lineTo(lastX, lastY);
      addIndex(dot.getIndex() + 1);
    }
  }

  private void reset() {
    enabled = true;
    isDrawing = false;
    touchPath.reset();
    linePath.reset();
    selectedIndexes.clear();
    selectedDots.clear();
    for (Dot dot : dots) {
      dot.setState(Dot.STATE_NORMAL);
    }
    linePaint.setColor(defaultLineColor);
  }

  /**
   * All dots turn to the error state first, then the selected ones are overwritten, so the order
   * of these loops matters.
   */
  private void showError() {
    for (Dot dot : dots) {
      dot.setState(Dot.STATE_ERROR);
    }
    for (Dot dot : selectedDots) {
      dot.setState(Dot.STATE_SELECTED_ERROR);
    }
    linePaint.setColor(errorLineColor);
  }

  /**
   * Built with the looper of the thread constructing the view, so the reset and redraw run on that
   * thread when the delayed message arrives.
   */
  private Handler resetHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      reset();
      invalidate();
      return true;
    }
  });

  @Override
  protected void onDraw(Canvas canvas) {
    for (int i = 0; i < dots.size(); i++) {
      drawDot(canvas, dots.get(i));
    }
    canvas.drawPath(touchPath, linePaint);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Paths and paints are rebuilt on every layout pass; none exist before the first layout, so
    // drawing and touch handling rely on it having run.
    touchPath = new Path();
    linePath = new Path();
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setDither(true);

    ringPaint = new Paint();
    ringPaint.setAntiAlias(true);
    ringPaint.setDither(true);
    ringPaint.setStyle(Paint.Style.STROKE);
    ringPaint.setStrokeWidth(normalCircleRadius);

    outlinePaint = new Paint();
    outlinePaint.setAntiAlias(true);
    outlinePaint.setDither(true);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setStrokeWidth(normalLineWidth);

    linePaint = new Paint();
    linePaint.setColor(defaultLineColor);
    linePaint.setDither(true);
    linePaint.setAntiAlias(true);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeCap(Paint.Cap.ROUND);
    linePaint.setStrokeJoin(Paint.Join.ROUND);
    linePaint.setStrokeWidth(defaultLineWidth);

    int squareWidth = width / 6;
    int squareHeight = height / 6;
    dots.clear();
    for (int i = 0; i < 9; i++) {
      int rowIndex = i / 3 + 1;
      int colIndex = i % 3 + 1;
      // Columns sit at 1/6, 3/6 and 5/6 of the width: with width 600, squareWidth is 100 and x is
      // 100, 300 or 500; index 5 gives row 2, column 3.
      int x = 2 * colIndex * squareWidth - squareWidth;
      int y = 2 * rowIndex * squareHeight - squareHeight;
      Dot dot = new Dot(x, y, Dot.STATE_NORMAL, i);
      dots.add(dot);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    width = this.getMeasuredWidth();
    height = this.getMeasuredHeight();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // While the result is shown, touches are consumed but ignored until the delayed reset enables
    // input again.
    if (!enabled) {
      return true;
    }
    int x = (int) event.getX();
    int y = (int) event.getY();
    Dot dot = findDotAt(x, y);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Every new stroke clears the previous one; drawing starts only if the press lands on a
        // dot.
        reset();
        if (dot != null) {
          lastX = dot.getX();
          lastY = dot.getY();
          dot.setState(Dot.STATE_PRESS);
          selectedDots.add(dot);
          linePath.moveTo(lastX, lastY);
          addIndex(dot.getIndex() + 1);
          isDrawing = true;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (isDrawing) {
          // Rebuilt on each move as the committed dot path plus a live segment from the last dot
          // to the finger.
          touchPath.reset();
          touchPath.addPath(linePath);
          touchPath.moveTo(lastX, lastY);
          touchPath.lineTo(x, y);
          selectDot(dot);
        }
        break;
      case MotionEvent.ACTION_UP:
        isDrawing = false;
        // Releasing without having touched any dot leaves the view as it is and schedules no
        // reset.
        if (selectedDots.size() > 0) {
          // Drops the live segment, leaving only the lines between selected dots.
          touchPath.reset();
          touchPath.addPath(linePath);
          StringBuilder sb = new StringBuilder();
          for (Integer i : selectedIndexes) {
            sb.append(i);
          }
          // The listener gets the result before this view judges it, so it is told even about
          // strokes shown as errors.
          if (onResultListener != null) {
            onResultListener.onResult(this, sb.toString());
          }
          int size = selectedDots.size();
          // A stroke of fewer than four dots is always an error; a longer one is an error only
          // when a target password is set and differs.
          if (size < 4 || (!TextUtils.isEmpty(password) && !sb.toString().equals(password))) {
            showError();
          }
          enabled = false;
          // 1 秒后重置状态
          resetHandler.sendEmptyMessageDelayed(0, 1000);
        }
        break;
      default:
        break;
    }
    invalidate();
    return true;
  }

  public void setOnResultListener(OnResultListener l) {
    this.onResultListener = l;
  }

  interface OnResultListener {
    void onResult(GestureLockView view, String result);
  }

  /**
   * Holds one grid position, its 0-based index (0 to 8, row-major) and its drawing state.
   */
  class Dot {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_ERROR = 3;
    public static final int STATE_SELECTED_ERROR = 4;
    public static final int STATE_PRESS = 2;

    private int x;
    private int y;
    private int state;
    private int index; // 从 index = 0 开始计数

    public Dot(int x, int y, int state, int index) {
      this.x = x;
      this.y = y;
      this.state = state;
      this.index = index;
    }

    public int getIndex() {
      return index;
    }

    public int getState() {
      return state;
    }

    public int getX() {
      return x;
    }

    public int getY() {
      return y;
    }

    public void setState(int state) {
      this.state = state;
    }
  }
}
