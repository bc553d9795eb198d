/*
 * ImageView that follows the finger once a touch has moved beyond the system touch slop, and
 * treats a touch that never got that far as a click. onTouchEvent keeps the down point, the last
 * point and a dragging flag across the events of one touch; on release without a drag it calls
 * performClick, which reports to the optional OnDragViewClickListener.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可拖动的悬浮按钮，点击时回调OnDragViewClickListener
 */
public class DragView extends ImageView {

    private OnDragViewClickListener onDragViewClickListener;
    private float downX, downY;     // 按下时的位置
    private float lastX, lastY;     // 上一次移动的位置
    private boolean dragging = false;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragViewClickListener(OnDragViewClickListener listener) {
        this.onDragViewClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves during the drag;
                // coordinates relative to the view would shift under the finger.
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                // The flag is reset only here, so every touch starts out as a possible click.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                float y = event.getRawY();
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once either axis leaves the slop the flag stays set until the next DOWN: with a
                // slop of 8, moving 10 px right starts the drag even if the finger comes back.
                if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    // 跟随手指移动
                    setX(getX() + x - lastX);
                    setY(getY() + y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // 没有拖动就算点击
                if (!dragging) {
                    performClick();
                }
                break;
        }
        // Returning true for every event keeps the later MOVE and UP events of the touch coming to
        // this view.
        return true;
    }

    @Override
    public boolean performClick() {
        // super.performClick still runs any ordinary OnClickListener; when a drag listener is set
        // the result is true whatever super returned.
        boolean handled = super.performClick();
        if (onDragViewClickListener != null) {
            onDragViewClickListener.onDragViewClick();
            return true;
        }
        return handled;
    }

    /**
     * 点击回调
     */
    public interface OnDragViewClickListener {
        void onDragViewClick();
    }
}
