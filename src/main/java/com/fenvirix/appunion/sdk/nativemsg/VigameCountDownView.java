/*
 * Draws a filled, outlined circle with centered text and runs a countdown through a Runnable that
 * re-posts itself on the main looper. start copies the time length into mRemaining and posts the
 * first tick. Each tick shows the remaining whole seconds, rounded up, and subtracts at most one
 * second, so the last step can be shorter. At zero the listener hears onFinishCount and the end
 * text replaces the number. Ticks stop when the view leaves its window.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.draraLia.API.R;

/**
 * A round countdown: counts the time length (ms) down in whole seconds from start(), calls onStartCount and at the
 * end onFinishCount, then shows the end text (attribute "text" unless setEndText). Styled by the ApiCountDownView
 * attributes.
 */
public class VigameCountDownView extends View {
    /**
     * Ticks run on the main thread, so mRemaining and mShownText stay consistent only while the
     * setters are also called on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mTimeLength;
    private long mRemaining;
    private String mEndText;
    private String mShownText = "";
    private CountDownTimerListener mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // onStartCount fires only on the first tick, before anything is subtracted, and
            // because the tick is posted, a listener set just after start() still hears it. With a
            // length of 0 the first tick sends onStartCount and then onFinishCount.
            if (mRemaining == mTimeLength && mListener != null) {
                mListener.onStartCount();
            }
            if (mRemaining <= 0) {
                if (mListener != null) {
                    mListener.onFinishCount();
                }
                mShownText = mEndText == null ? "" : mEndText;
                invalidate();
                return;
            }
            // Rounds up: 2500 ms shows 3, 1000 shows 1 and 1 shows 1, so 0 is never drawn during
            // the count.
            mShownText = String.valueOf((mRemaining + 999) / 1000);
            invalidate();
            // For 2500 ms: show 3 and wait 1000, show 2 (1500 left) and wait 1000, show 1 (500
            // left) and wait 500; then 0 remains and the finish branch runs.
            long step = Math.min(1000, mRemaining);
            mRemaining -= step;
            mHandler.postDelayed(this, step);
        }
    };

    public VigameCountDownView(Context context) {
        this(context, null);
    }

    public VigameCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute defaults are a half-transparent black fill, a white border 2dp wide and white 14sp
     * text. Without a text attribute the end text stays null until setEndText.
     */
    public VigameCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ApiCountDownView, defStyleAttr, 0);
        float density = getResources().getDisplayMetrics().density;
        mBackgroundPaint.setColor(a.getColor(R.styleable.ApiCountDownView_background_color, 0x80000000));
        mBorderPaint.setColor(a.getColor(R.styleable.ApiCountDownView_border_color, Color.WHITE));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(a.getDimension(R.styleable.ApiCountDownView_border_width, 2 * density));
        mEndText = a.getString(R.styleable.ApiCountDownView_text);
        mTextPaint.setColor(a.getColor(R.styleable.ApiCountDownView_text_color, Color.WHITE));
        mTextPaint.setTextSize(a.getDimension(R.styleable.ApiCountDownView_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        a.recycle();
    }

    public void setTimeLength(long timeLength) {
        mTimeLength = timeLength;
    }

    public void setEndText(String text) {
        mEndText = text;
        // Before the first tick, or after the finish, mRemaining is 0 or less, so the new text
        // shows at once; during a count it waits for the finish.
        if (mRemaining <= 0) {
            mShownText = text;
            invalidate();
        }
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        mListener = listener;
    }

    /**
     * Starts counting; the listener set right after this call still hears onStartCount.
     */
    public void start() {
        // Removing any pending tick first makes a restart begin a fresh count instead of running
        // two ticks side by side.
        mHandler.removeCallbacks(mTick);
        mRemaining = mTimeLength;
        mHandler.post(mTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticking when the view is detached. onFinishCount isn't sent, and a reattached view
        // stays frozen until start is called again.
        mHandler.removeCallbacks(mTick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke width is taken off the radius because the border is drawn centered on the
        // circle's edge, and this keeps it inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mBorderPaint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mBackgroundPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mBorderPaint);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centered vertically.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mShownText, getWidth() / 2f, y, mTextPaint);
    }

    public interface CountDownTimerListener {
        void onStartCount();

        void onFinishCount();
    }
}
