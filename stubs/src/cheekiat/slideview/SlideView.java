// Stand-in for SlideView (cheekiat.slideview.SlideView): a slide-to-confirm bar. The thumb is
// dragged from the left end; let go at the right end it stays there and the finish listener is
// called, let go before that it goes back. reset() brings it back to the start.
package cheekiat.slideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideView extends View {

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Share of the track that the thumb has to cover to finish.
     */
    private static final float FINISH_FRACTION = 0.9f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mDefaultHeight;

    private String mSlideText = "";
    private OnFinishListener mOnFinishListener;
    private float mOffset;
    private float mDownX;
    private float mDownOffset;
    private boolean mDragging;
    private boolean mFinished;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mDefaultHeight = (int) (48 * density);
        mTrackPaint.setColor(0xFFDDDDDD);
        mThumbPaint.setColor(0xFF3366CC);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(15 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    public void setSlideText(String text) {
        mSlideText = text == null ? "" : text;
        invalidate();
    }

    public void reset() {
        mOffset = 0;
        mDragging = false;
        mFinished = false;
        invalidate();
    }

    private float maxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mDefaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        float textY = radius - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mSlideText, getWidth() / 2f, textY, mTextPaint);
        mRect.set(mOffset, 0, mOffset + getHeight(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFinished || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                if (event.getX() < mOffset || event.getX() > mOffset + getHeight()) {
                    return false;
                }
                mDragging = true;
                mDownX = event.getX();
                mDownOffset = mOffset;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mOffset = Math.max(0, Math.min(maxOffset(), mDownOffset + event.getX() - mDownX));
                    invalidate();
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                if (event.getAction() == MotionEvent.ACTION_UP && maxOffset() > 0
                        && mOffset >= maxOffset() * FINISH_FRACTION) {
                    mOffset = maxOffset();
                    mFinished = true;
                    invalidate();
                    if (mOnFinishListener != null) {
                        mOnFinishListener.onFinish();
                    }
                } else {
                    mOffset = 0;
                    invalidate();
                }
                return true;
            default:
                return false;
        }
    }
}
