/*
 * An index strip that draws "#" and A–Z in equal-height rows and turns a touch position into one
 * of those labels. onDraw computes the row height that onTouchEvent divides the touch y by, so
 * touches only map correctly after a draw. While the finger is down, the touched row gets a square
 * outline, the label shows in an external TextView and is reported to the OnchangeString listener.
 * On release, or when refresh() is called, the outline and TextView are hidden again. setTextView
 * and setOnChangeLis must be called before any touch or refresh().
 */
package com.jalribex.limicampus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideChooseBar extends View {
    private Paint mPaint;
    private Context mContext;
    /**
     * There are 27 labels, drawn top to bottom, and their count sets both the row height and the
     * valid index range.
     */
    private String[] letterStrings = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    TextView mTextView;
    private Paint paint;
    /**
     * Row under the finger, written by onTouchEvent and read by onDraw to place the highlight.
     */
    private int postion;
    /**
     * Row height in pixels, recomputed on every draw with integer division.
     */
    private int heght;
    OnchangeString mOnchangeString;

    /**
     * True while a touch is in progress; only then does onDraw draw the highlight box.
     */
    private boolean isShow = false;

    /**
     * Reused for every label's text bounds so drawing allocates no Rect per frame.
     */
    private Rect rect = new Rect();

    public SideChooseBar(Context context) {
        super(context);
        init(context);
    }

    public SideChooseBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideChooseBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * mPaint draws the labels at 30 px text size, and paint draws the 5 px outline of the
     * highlight; setWillNotDraw(false) makes the framework call onDraw.
     */
    private void init(Context context) {

        mContext = context;
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(30);
        mPaint.setAntiAlias(true);

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);

        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setBackgroundColor(Color.TRANSPARENT);
        // Example: a 550 px tall view gives 550 / 27 = 20, and the 10 px left over stays empty at
        // the bottom.
        heght = getHeight() / letterStrings.length;
        for (int i = 0; i < letterStrings.length; i++) {
            String s = letterStrings[i];
            mPaint.getTextBounds(s, 0, s.length(), rect);
            int h = rect.height();
            int w = rect.width();


            // The baseline is the row top plus half the row plus half the glyph height, which
            // roughly centres the glyph; for heght 20, h 14 and i 2 that gives 10 + 7 + 40 = 57.
            int y = (heght / 2 + (h / 2)) + (heght * i);
            int x = getWidth() / 2 - w / 2;

            canvas.drawText(letterStrings[i], x, y, mPaint);

            if (isShow) {
                if (i == postion) {
                    // A square with side heght, centred horizontally over row i.
                    canvas.drawRect((getWidth() - heght) / 2, (heght * i), (getWidth() + heght) / 2, heght + (heght * i), paint);
                }
            }


        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();

        // Every action other than ACTION_UP, including down, move and cancel, counts as still
        // touching.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                isShow = false;
                mTextView.setVisibility(GONE);
                mOnchangeString.setTextShow(false);
                invalidate();
                break;
            default:
                isShow = true;


                // Example: y 57 with heght 20 gives row 2, "B". Slightly negative y truncates to
                // 0, while y past the last row gives 27 or more and fails the check below.
                postion = (int) (y / heght);

                // An out-of-range row still leaves isShow true but changes neither the text nor
                // the listener, and does not redraw.
                if (postion < letterStrings.length && postion >= 0) {
                    mTextView.setVisibility(VISIBLE);
                    mTextView.setText(letterStrings[postion]);
                    mOnchangeString.getChangeString(letterStrings[postion]);
                    mOnchangeString.setTextShow(true);
                    invalidate();
                }
                break;
        }
        // Returning true claims the gesture, so move and up events keep arriving here.
        return true;
    }

    /**
     * Does the same as the ACTION_UP branch, so an owner can clear the selection without a touch.
     */
    public void refresh() {
        isShow = false;
        mTextView.setVisibility(GONE);
        mOnchangeString.setTextShow(false);
        invalidate();
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnChangeLis(OnchangeString onChangeLis) {
        this.mOnchangeString = onChangeLis;
    }

    /**
     * getChangeString gets the label on every in-range touch event, so it repeats while the finger
     * moves within one row; setTextShow reports whether a selection is showing.
     */
    public interface OnchangeString {
        public void getChangeString(String string);

        public void setTextShow(boolean isShow);
    }
}
