/*
 * Draws one dot per ViewPager page, centred horizontally, with the current page in solid white and
 * the rest translucent. setViewPager registers the indicator as the pager's page-change listener.
 * onPageSelected then updates currentPage and redraws, and every callback is forwarded to an
 * optional outside listener. The page count is read from the adapter at each measure and draw, so
 * notifyDataSetChanged only has to request layout and a redraw.
 */
package com.quanovex.androidframework.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager的圆点指示器，当前页为实心白点
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * The radius is 3dp converted to pixels once in the constructor. The spacing between dot
     * centres is three radii.
     */
    private float radius;
    private Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        // The other dots use white with partial alpha, and the current dot uses fully opaque
        // white.
        pagePaint.setColor(0x88FFFFFF);
        currentPaint.setColor(0xFFFFFFFF);
    }

    private int getCount() {
        // The count is 0 when there is no pager or no adapter. onDraw then draws nothing, and
        // onMeasure asks only for the padding.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = radius * 3;
        // Centres the row. For example, radius 3 gives a step of 9. Five pages on a view 100 wide
        // span 36 between the first and last centres, so left is 32 and the dots sit at 32, 41,
        // 50, 59 and 68.
        float left = (getWidth() - step * (count - 1)) / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + step * i, cy, radius, i == currentPage ? currentPaint : pagePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width reserves three radii per dot, and the height is one dot diameter plus 1.
        // resolveSize lets an exact or at-most spec from the parent take precedence.
        int width = (int) (radius * 3 * getCount()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Unregisters from the previous pager so its page changes no longer reach this view. view
        // must not be null.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // This moves the pager as well as the dot.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires a pager that is already set, or it throws NullPointerException.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Both swipes and setCurrentItem reach this callback, so currentPage follows the pager
        // either way.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
