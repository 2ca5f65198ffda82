/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which is not served here.
 * A vertical layout: a header label, the refreshable view, a footer label. Pulling down at the start (or up at
 * the end) past a threshold and letting go enters the refreshing state and calls the OnRefreshListener2, as
 * the Mode allows; refreshFromStart/refreshFromEnd do the same from code, whatever the Mode.
 * onRefreshComplete() hides the labels and goes back to RESET. Views are built in code (no resources).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * Has no MANUAL_REFRESH_ONLY, unlike the library's Mode, so code that names it does not
         * compile against this stub.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        /**
         * Has no OVERSCROLLING or MANUAL_REFRESHING, unlike the library's State.
         */
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** The texts of the header (and footer) while pulling. */
    public interface LoadingLayoutProxy {
        void setReleaseLabel(CharSequence label);

        void setLastUpdatedLabel(CharSequence label);
    }

    private final T refreshableView;
    private final TextView header, footer;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private Mode direction = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private OnPullEventListener<T> pullEventListener;
    private CharSequence releaseLabel = "释放刷新", lastUpdatedLabel;
    private final int touchSlop;
    private float downY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = label(context);
        footer = label(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context);
        this.mode = mode;
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        // The animation style is ignored here; the library uses it to choose between a rotating
        // and a flipping loading indicator.
        this(context, mode);
    }

    private static TextView label(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Brings the first (or last) rows into sight before a refresh from code. */
    protected abstract void scrollToEdge(boolean start);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        pullEventListener = listener;
    }

    public void setShowIndicator(boolean showIndicator) {
        // This stand-in draws no indicator arrows.
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy() {
            @Override
            public void setReleaseLabel(CharSequence label) {
                releaseLabel = label;
                showLabels();
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                lastUpdatedLabel = label;
                showLabels();
            }
        };
    }

    public final void refreshFromStart(boolean doScroll) {
        refresh(Mode.PULL_FROM_START, doScroll);
    }

    public final void refreshFromEnd(boolean doScroll) {
        refresh(Mode.PULL_FROM_END, doScroll);
    }

    public final void onRefreshComplete() {
        beingDragged = false;
        setState(State.RESET);
    }

    private void refresh(Mode from, boolean doScroll) {
        if (state == State.REFRESHING) {
            return;
        }
        direction = from;
        if (doScroll) {
            scrollToEdge(from == Mode.PULL_FROM_START);
        }
        setState(State.REFRESHING);
        if (refreshListener != null) {
            if (from == Mode.PULL_FROM_START) {
                refreshListener.onPullDownToRefresh(this);
            } else {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void setState(State newState) {
        boolean changed = state != newState;
        state = newState;
        showLabels();
        // The library passes every state change, RESET included, to the pull-event listener. This
        // stub passes only changes to a state other than RESET made during a drag, so a refresh
        // started by refreshFromStart or refreshFromEnd fires no pull event.
        if (changed && newState != State.RESET && pullEventListener != null && beingDragged) {
            pullEventListener.onPullEvent(this, newState, direction);
        }
    }

    private void showLabels() {
        boolean start = direction == Mode.PULL_FROM_START;
        TextView shown = start ? header : footer;
        (start ? footer : header).setVisibility(GONE);
        if (state == State.RESET) {
            shown.setVisibility(GONE);
            return;
        }
        CharSequence text;
        if (state == State.REFRESHING) {
            text = "正在加载...";
        } else if (state == State.RELEASE_TO_REFRESH) {
            text = releaseLabel;
        } else {
            text = start ? "下拉刷新" : "上拉加载更多";
        }
        if (start && lastUpdatedLabel != null && lastUpdatedLabel.length() > 0) {
            text = text + "\n" + lastUpdatedLabel;
        }
        shown.setText(text);
        shown.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (state == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    direction = Mode.PULL_FROM_START;
                    beingDragged = true;
                } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    direction = Mode.PULL_FROM_END;
                    beingDragged = true;
                }
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == State.REFRESHING || mode == Mode.DISABLED) {
            return false;
        }
        if (!beingDragged) {
            // No child took the touch (e.g. the list is empty): look for a pull here.
            onInterceptTouchEvent(event);
            return true;
        }
        float pulled = Math.abs(event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setState(pulled > 3 * touchSlop + header.getHeight() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
                if (state == State.RELEASE_TO_REFRESH) {
                    refresh(direction, false);
                } else {
                    setState(State.RESET);
                }
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                setState(State.RESET);
                return true;
        }
        return true;
    }
}
