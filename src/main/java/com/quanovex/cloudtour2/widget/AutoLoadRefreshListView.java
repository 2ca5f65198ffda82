/*
 * Adds automatic load-more to a pull-to-refresh list. When the user stops scrolling with the last
 * item in view, it starts a refresh from the bottom end unless auto-loading has been switched off.
 * Every constructor calls init, which installs the scroll listener on the inner list view.
 */
package com.quanovex.cloudtour2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class AutoLoadRefreshListView extends PullToRefreshListView {

    private View footView;
    private boolean isAutoLoadMore = true;

    public AutoLoadRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public AutoLoadRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoLoadRefreshListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        init(context);
    }

    public AutoLoadRefreshListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
        init(context);
    }

    public boolean isAutoLoadMore() {
        return isAutoLoadMore;
    }

    public void setIsAutoLoadMore(boolean autoLoadMore) {
        isAutoLoadMore = autoLoadMore;
    }

    /**
     * This listener replaces any scroll listener already set on the inner list view, because
     * AbsListView keeps only one.
     */
    private void init(Context context) {

        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // With 20 items, stopping with position 19 visible passes this check. With no
                    // items, the check compares -1 with -1 and also passes.
                    if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                        if (isAutoLoadMore) {
                            // The flag is read each time scrolling stops, so setIsAutoLoadMore
                            // takes effect at the next idle without re-registering the listener.
                            refreshFromEnd(true);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
