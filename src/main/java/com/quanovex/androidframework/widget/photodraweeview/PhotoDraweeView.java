/*
 * A Fresco drawee that reports single taps to an OnPhotoTapListener as fractions of its own size.
 * Each touch event first goes through the parent view's handling and then to a GestureDetector.
 * The detector's result decides whether the view consumes the event.
 */
package com.quanovex.androidframework.widget.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 图片浏览用的DraweeView：每次单击都回调OnPhotoTapListener（x、y为点击位置在view中的比例0~1），不支持缩放
 */
public class PhotoDraweeView extends SimpleDraweeView {
    private OnPhotoTapListener photoTapListener;
    private GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector see the rest of the gesture, which it
                // needs in order to recognise a tap.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (photoTapListener != null) {
                    // Dividing by at least 1 avoids a division by zero before layout. For example,
                    // a tap at x 540 on a view 1080 wide gives 0.5.
                    photoTapListener.onPhotoTap(PhotoDraweeView.this, e.getX() / Math.max(getWidth(), 1), e.getY() / Math.max(getHeight(), 1));
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent's result is ignored. The detector's answer is returned, and it is true on
        // every down, so this view claims each gesture.
        super.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /**
     * 图片加载完成后的实际尺寸；不缩放时无需处理
     */
    public void update(int imageInfoWidth, int imageInfoHeight) {
    }
}
