package com.brilelia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brilelia.client.R;

/**
 * A ListView that refreshes when pulled down from its top and loads more when its last row is
 * reached. Its own header (pull labels) and footer (load-more labels) are added as unselectable
 * list headers/footers, so getHeaderViewsCount() counts the header too.
 */
public class PullLayoutListView extends ListView implements AbsListView.OnScrollListener {

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /**
     * The header opens half the distance the finger moves.
     */
    private static final int RATIO = 2;

    private LoadingLayout headerView;
    private LoadingLayout footerView;
    private int headerHeight;
    private int touchSlop;

    private int state = DONE;
    private boolean isRecording;
    private float startY;
    private float lastY;
    private int scrollState = SCROLL_STATE_IDLE;

    private boolean canRefresh;
    private boolean canLoadMore;
    private boolean autoLoadMore;
    private boolean isLoadingMore;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    public PullLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new LoadingLayout(context, PullLayoutScrollView.MODE_PULL_DOWN_TO_REFRESH,
                context.getString(R.string.pull_to_refresh_release_down_label),
                context.getString(R.string.pull_to_refresh_pull_down_label),
                context.getString(R.string.pull_to_refresh_refreshing_down_label));
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // A negative top padding as tall as the label hides the header at rest.
        headerView.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(headerView, null, false);
        footerView = new LoadingLayout(context, PullLayoutScrollView.MODE_PULL_UP_TO_REFRESH,
                context.getString(R.string.pull_to_refresh_release_up_label),
                context.getString(R.string.pull_to_refresh_pull_up_label),
                context.getString(R.string.pull_to_refresh_refreshing_up_label));
        footerView.setPadding(0, -headerHeight, 0, 0);
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isRecording = isAtTop();
                startY = lastY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The gesture may have begun on a child that took the DOWN, or below the top.
                if (!isRecording && isAtTop()) {
                    isRecording = true;
                    startY = y;
                }
                boolean movingUp = y < lastY;
                lastY = y;
                if (isRecording && state != REFRESHING && canRefresh && refreshListener != null
                        && (state != DONE || y - startY > touchSlop)) {
                    if (state == DONE) {
                        // From here on the header takes the moves: the list forgets the touch,
                        // so the pull neither scrolls nor taps a row.
                        cancelListTouch(ev);
                    }
                    pull((int) (y - startY) / RATIO);
                    return true;
                }
                boolean handled = super.onTouchEvent(ev);
                if (movingUp) {
                    loadMoreIfAtEnd();
                }
                return handled;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                isRecording = false;
                if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
                    state = REFRESHING;
                    headerView.refreshing();
                    setHeaderTop(0);
                    refreshListener.onRefresh();
                    return true;
                } else if (state != DONE && state != REFRESHING) {
                    resetHeader();
                    return true;
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void pull(int offset) {
        if (offset >= headerHeight) {
            if (state != RELEASE_TO_REFRESH) {
                headerView.releaseToRefresh();
            }
            state = RELEASE_TO_REFRESH;
        } else {
            if (state != PULL_TO_REFRESH) {
                headerView.pullToRefresh();
            }
            state = PULL_TO_REFRESH;
        }
        setHeaderTop(Math.max(offset, 0) - headerHeight);
    }

    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void setHeaderTop(int top) {
        headerView.setPadding(0, top, 0, 0);
    }

    private void resetHeader() {
        state = DONE;
        headerView.reset();
        setHeaderTop(-headerHeight);
    }

    /**
     * Loads more once when the last data row is on screen. Called while the user scrolls towards
     * the end (finger moving up, or a fling), never by a mere layout pass, so a short list does not
     * page on its own.
     */
    private void loadMoreIfAtEnd() {
        int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (canLoadMore && autoLoadMore && !isLoadingMore && loadMoreListener != null && rows > 0
                && getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
            isLoadingMore = true;
            footerView.refreshing();
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState == SCROLL_STATE_FLING) {
            loadMoreIfAtEnd();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Allows new pulls; a refresh already running goes on until onRefreshComplete.
     */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        footerView.setPadding(0, canLoadMore ? 0 : -headerHeight, 0, 0);
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void onRefreshComplete() {
        isRecording = false;
        resetHeader();
    }

    public void onLoadMoreComplete() {
        isLoadingMore = false;
        footerView.reset();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
