/*
 * A RelativeLayout that holds a header loading view, a footer loading view and one content view (a
 * ListView or ScrollView), and lets the user drag past the content's top or bottom to reveal a
 * header or footer. Touches go first to onInterceptTouchEvent, which decides whether a vertical
 * drag starts a pull, then to onTouchEvent, which calls pullEvent on each move and on release
 * either starts a refresh or load-more or springs back. The header and footer each keep a state
 * (pull, release, refreshing or manual refreshing), and these states drive both the labels shown
 * and which touch paths apply. Moving the header and footer into view is done by scrolling this
 * layout itself, negative scrollY for the header and positive for the footer, either directly or
 * animated through the Scroller and computeScroll. Callers must end a refresh with
 * onRefreshComplete and a load-more with onLoadMoreComplete, or the loading view stays shown.
 */
package com.brilelia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.brilelia.client.R;

public class PullLayoutScrollView extends RelativeLayout {
	
	public static final int MODE_BOTH = 0x3;
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	/**
	 * Used as currentMode when a drag starts while the header (scrollY below 0) or footer (scrollY
	 * above 0) is already shown during a refresh or load-more.
	 */
	private static final int MODE_PULL_TO_SCROLL_HEADER_OR_FOOTER = 0x0; // Dragging an already visible header or footer

	/**
	 * Divides the finger's travel for a refresh pull, so a 200 px drag moves the view 100 px.
	 */
	static final float FRICTION = 2.0f;
	/**
	 * Header and footer states; REFRESHING and MANUAL_REFRESHING both count as busy in
	 * isRefreshing and isLoadingMore.
	 */
	static final int MANUAL_REFRESHING = 0x3;
	static final int PULL_TO_REFRESH = 0x0;
	static final int REFRESHING = 0x2;
	static final int RELEASE_TO_REFRESH = 0x1;
	
	private Scroller scroller;

	private int touchSlop;

	private boolean isBeingDragged = false;
	private int headerHeight, headerState = PULL_TO_REFRESH;
	private int footerState = PULL_TO_REFRESH;
	private int currentMode;
	private int mode = MODE_BOTH;
	/**
	 * Child position of the content view: the header, when built, is inserted at 0 and the footer
	 * appended after it, and children inflated from XML are added after the constructor runs.
	 */
	private int index = 1;
	/**
	 * Stays 0 during the first drag after a refresh starts, which makes pullEvent measure from the
	 * already shown header; set to 1 on that drag's release.
	 */
	private int pullWithRefreshingCount = 0;
	private int pullWithLoadingMoreCount = 0;
	private boolean disableScrollingWhileRefreshing = false;
	private boolean isPullToRefreshEnabled = true;

	private float initialMotionY;
	private float lastMotionX;
	private float lastMotionY;

	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;

	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;
	
	private Context context;
	
	public PullLayoutScrollView(Context context) {
		super(context);
		init(context, null);
	}
	
	public PullLayoutScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}	

	/**
	 * Runs in both constructors, so the loading views exist before any XML children are added and
	 * take the lowest child positions.
	 */
	private void init(Context context, AttributeSet attrs) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.context = context;
		addLoadingView();
	}

	public void addLoadingView() {
		String pullDown = context.getString(R.string.pull_to_refresh_pull_down_label);
		String refreshingDown = context.getString(R.string.pull_to_refresh_refreshing_down_label);
		String releaseDown = context.getString(R.string.pull_to_refresh_release_down_label);
		String pullUp = context.getString(R.string.pull_to_refresh_pull_up_label);
		String refreshingUp = context.getString(R.string.pull_to_refresh_refreshing_up_label);
		String releaseUp = context.getString(R.string.pull_to_refresh_release_up_label);

		// Built for MODE_BOTH and MODE_PULL_DOWN_TO_REFRESH; the header goes to position 0 so the
		// content index stays predictable.
		if (MODE_PULL_DOWN_TO_REFRESH == mode || MODE_BOTH == mode) {
			headerLayout = new LoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, releaseDown, pullDown, refreshingDown);
			// Loading View Layout
			addView(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// Measured here, before any layout pass, so headerHeight is known for the negative
			// padding set below.
			measureView(headerLayout);
			headerHeight = headerLayout.getMeasuredHeight();
		}
		if (MODE_PULL_UP_TO_REFRESH == mode || MODE_BOTH == mode) {
			footerLayout = new LoadingLayout(context, MODE_PULL_UP_TO_REFRESH, releaseUp, pullUp, refreshingUp);
			// Loading View Layout
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addView(footerLayout, layoutParams);
			// Measure View Layout
			measureView(footerLayout);
			// When a footer is built, headerHeight takes the footer's measured height, and every
			// later offset in this class uses that value.
			headerHeight = footerLayout.getMeasuredHeight();
		}
		// Negative top or bottom padding equal to headerHeight keeps the loading view outside the
		// visible area until the layout is scrolled.
		switch (mode) {
			case MODE_PULL_UP_TO_REFRESH: {
				index = 1;
				setPadding(0, 0, 0, -headerHeight);
				break;
			}
			case MODE_BOTH: {
				index = 2;
				setPadding(0, -headerHeight, 0, -headerHeight + 70);
				break;
			}
			case MODE_PULL_DOWN_TO_REFRESH:
			default: {
				index = 1;
				setPadding(0, -headerHeight, 0, 0);
				break;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// After the normal layout, margins of headerHeight are set on the content view so it sits
		// clear of the header and footer slots.
		super.onLayout(changed, left, top, right, bottom);

		switch (mode) {
			case MODE_PULL_UP_TO_REFRESH: {
				LayoutParams lp = (LayoutParams) getChildAt(index).getLayoutParams();
				lp.setMargins(0, 0, 0, headerHeight);
				break;
			}
			case MODE_BOTH: {
				LayoutParams lp = (LayoutParams) getChildAt(index).getLayoutParams();
				lp.setMargins(0, headerHeight, 0, headerHeight);
				break;
			}
			case MODE_PULL_DOWN_TO_REFRESH:
			default: {
				LayoutParams lp = (LayoutParams) getChildAt(index).getLayoutParams();
				lp.setMargins(0, headerHeight, 0, 0);
				break;
			}
		}
	}

	/**
	 * Measures a view that has no parent size yet; the height is left unspecified unless the view
	 * asks for a fixed positive height, so a wrap_content loading view reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec ;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (isPullToRefreshEnabled) {
			// While refreshing or loading more with scrolling disabled, consume the event
			if (((isLoadingMore() || isRefreshing())) && disableScrollingWhileRefreshing) {
				return true;
			}
			final int action = event.getAction();
			// Up or cancel ends any drag and lets the gesture pass on to the children.
			if ((MotionEvent.ACTION_CANCEL == action) || (MotionEvent.ACTION_UP == action)) {
				isBeingDragged = false;
				return false;
			}
			// Once a drag has begun, later moves are taken by this layout and go to onTouchEvent.
			if ((MotionEvent.ACTION_DOWN != action) && isBeingDragged) {
				return true;
			}
			switch (action) {
				case MotionEvent.ACTION_MOVE: {
					if (isReadyForPull()) {
						float y = event.getY();
						float dy = y - lastMotionY;
						final float absDiff = Math.abs(dy);
						final float xDiff = Math.abs(event.getX() - lastMotionX);
						// A pull starts only when the vertical travel exceeds the touch slop and
						// beats the horizontal travel, so sideways swipes reach the content.
						if (absDiff > touchSlop && absDiff > xDiff) {
							// Moving down by at least 1 px at the content top starts a header
							// pull; the next branch handles moves up at the content bottom.
							if ((MODE_PULL_DOWN_TO_REFRESH == mode || MODE_BOTH == mode) && dy >= 1f && isReadyForPullDown()) {
								lastMotionY = y;
								isBeingDragged = true;
								currentMode = MODE_PULL_DOWN_TO_REFRESH;
							} else if ((MODE_PULL_UP_TO_REFRESH == mode || MODE_BOTH == mode) && dy <= 1f && isReadyForPullUp()) {
								lastMotionY = y;
								isBeingDragged = true;
								currentMode = MODE_PULL_UP_TO_REFRESH;
							} else if ((isRefreshing() && getScrollY() < 0) || (isLoadingMore() && getScrollY() > 0)) {
								lastMotionY = y;
								isBeingDragged = true;
								currentMode = MODE_PULL_TO_SCROLL_HEADER_OR_FOOTER;
							}
						}
					}
					break;
				}
				case MotionEvent.ACTION_DOWN: {
					if (isReadyForPull()) {
						// Records the gesture start; pullEvent measures from initialMotionY, which
						// is not changed when the drag later starts.
						lastMotionY = initialMotionY = event.getY();
						lastMotionX = event.getX();
						isBeingDragged = false;
					}
					break;
				}
			}
			return isBeingDragged;
		}
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (isPullToRefreshEnabled) {
			// Unlike onInterceptTouchEvent, this check covers only the refreshing header, not
			// loading more.
			if (isRefreshing() && disableScrollingWhileRefreshing) {
				return true;
			}
			// A down event on a screen edge is not handled.
			if (MotionEvent.ACTION_DOWN == event.getAction() && event.getEdgeFlags() != 0) {
				return false;
			}

			// Returns true when you want to consume the event
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE: {
					if (isBeingDragged) {
						lastMotionY = event.getY();
						pullEvent();
						return true;
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
					if (isBeingDragged) {
						isBeingDragged = false;
						// Marks the first drag during a refresh as done, so later drags in
						// pullEvent measure from scrollY 0 instead of the shown header.
						if (isRefreshing() && (0 == pullWithRefreshingCount)) {
							pullWithRefreshingCount = 1;
						}
						if (isLoadingMore() && (0 == pullWithLoadingMoreCount)) {
							pullWithLoadingMoreCount = 1;
						}
						switch (currentMode) {
							case MODE_PULL_DOWN_TO_REFRESH: {
								// A pull released past the threshold starts the refresh and
								// notifies the listener; with no listener, or before the
								// threshold, the view slides back.
								if (headerState == RELEASE_TO_REFRESH && null != onRefreshListener) {
									setRefreshingInternal(true);
									onRefreshListener.onRefresh();
								} else {
									smoothScrollTo(0);
								}
								break;
							}
							case MODE_PULL_UP_TO_REFRESH: {
								if (footerState == RELEASE_TO_REFRESH && null != onLoadMoreListener) {
									setLoadingMoreInternal(true);
									onLoadMoreListener.onLoadMore();
								} else {
									smoothScrollTo(0);
								}
								break;
							}
							// Releasing a drag of a shown header or footer slides the layout back
							// to scrollY 0.
							case MODE_PULL_TO_SCROLL_HEADER_OR_FOOTER: {
								smoothScrollTo(0);
							}
						}
						return true;
					}
					break;
				}
				case MotionEvent.ACTION_DOWN: {
					if (isReadyForPull()) {
						lastMotionY = initialMotionY = event.getY();
						return true;
					}
					break;
				}
			}
		}
		return false;
	}
	
	/**
	 * Turns the distance from the gesture start into a scroll offset, applies it, and flips the
	 * header or footer between pull and release states; returns true on a state flip or when the
	 * offset changed.
	 */
	private boolean pullEvent() {
		final int oldHeight = getScrollY();
		final float initialMotionValue, lastMotionValue;

		initialMotionValue = initialMotionY;
		lastMotionValue = lastMotionY;

		final int newHeight;
		switch (currentMode) {
			case MODE_PULL_TO_SCROLL_HEADER_OR_FOOTER: {
				// No friction here: dragging a shown header or footer follows the finger one to
				// one.
				newHeight = Math.round(initialMotionValue - lastMotionValue);
				break;
			}
			case MODE_PULL_UP_TO_REFRESH: {
				// Upward travel only, halved by FRICTION: a 200 px drag up gives +100, which
				// scrolls the footer into view.
				newHeight = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
				break;
			}
			case MODE_PULL_DOWN_TO_REFRESH:
			default: {
				// Downward travel only: start 100, current 300 gives min(-200, 0) / 2 = -100, so
				// scrollTo(-100) shows 100 px of header.
				newHeight = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
				break;
			}
		}

		// These branches are taken only on the first drag after a refresh or a load more starts.
		// Its count is set to 1 on release, and set back to 0 by set...Internal or on...Complete.
		if ((isRefreshing() && (0 == pullWithRefreshingCount))) {
			// The header already sits at -headerHeight, so the drag is added to that; with
			// headerHeight 60 and a 100 px drag up, -60 + 100 = 40 is not below 0, so the layout
			// stops at 0 and the inner ScrollView scrolls by 40.
			if (-headerHeight + newHeight < 0) {
				scrollTo(-headerHeight + newHeight);
			} else {
				scrollTo(0);
				// The inner ScrollView is scrolled only when its content is taller than itself.
				if (getChildAt(index) instanceof ScrollView && ((ScrollView) getChildAt(index)).getChildAt(0).getHeight() > getChildAt(index).getHeight()) {
					getChildAt(index).scrollTo(0, newHeight - headerHeight);
				}
			}
		} else if (isLoadingMore() && (0 == pullWithLoadingMoreCount)) {
			// Same for the footer, which already sits at +headerHeight; once it is pushed back
			// past 0, the inner ScrollView scrolls near its bottom, offset by headerHeight +
			// newHeight.
			if (headerHeight + newHeight > 0) {
				scrollTo(headerHeight + newHeight);
			} else {
				scrollTo(0);
				if (getChildAt(index) instanceof ScrollView && ((ScrollView) getChildAt(index)).getChildAt(0).getHeight() > getChildAt(index).getHeight()) {
					getChildAt(index).scrollTo(0, headerHeight + newHeight + ((ScrollView) getChildAt(index)).getChildAt(0).getHeight() - getChildAt(index).getHeight());
				}
			}
		} else {
			scrollTo(newHeight);
		}
		if (0 != newHeight) {
			switch (currentMode) {
				case MODE_PULL_DOWN_TO_REFRESH: {
					// With headerHeight 60, the header switches to release once the offset exceeds
					// 90, that is after 180 px of finger travel; moving back below it switches the
					// label back.
					if (PULL_TO_REFRESH == headerState && (headerHeight + 30 < Math.abs(newHeight))) {
						headerState = RELEASE_TO_REFRESH;
						headerLayout.releaseToRefresh();
						return true;
					} else if (RELEASE_TO_REFRESH == headerState && (headerHeight + 30 >= Math.abs(newHeight))) {
						headerState = PULL_TO_REFRESH;
						headerLayout.pullToRefresh();
						return true;
					}
					break;
				}
				case MODE_PULL_UP_TO_REFRESH: {
					// The footer uses a 50 px margin above headerHeight instead of 30 before
					// switching to release.
					if (PULL_TO_REFRESH == footerState && (headerHeight + 50 < Math.abs(newHeight))) {
						footerState = RELEASE_TO_REFRESH;
						footerLayout.releaseToRefresh();
						return true;
					} else if (RELEASE_TO_REFRESH == footerState && (headerHeight + 50 >= Math.abs(newHeight))) {
						footerState = PULL_TO_REFRESH;
						footerLayout.pullToRefresh();
						return true;
					}
					break;
				}
			}
		}

		return oldHeight != newHeight;
	}
	
	/**
	 * In MODE_BOTH, being at either end of the content is enough to start watching a drag; the
	 * direction check comes later in onInterceptTouchEvent.
	 */
	private boolean isReadyForPull() {
		switch (mode) {
			case MODE_PULL_DOWN_TO_REFRESH:
				return isReadyForPullDown();
			case MODE_PULL_UP_TO_REFRESH:
				return isReadyForPullUp();
			case MODE_BOTH:
				return isReadyForPullUp() || isReadyForPullDown();
		}
		return false;
	}

	/**
	 * @return true if the content view is scrolled to its top
	 */
	private boolean isReadyForPullDown() {
		// Needs the content child besides a loading view; any content other than a ListView or
		// ScrollView never allows a pull.
		if (getChildCount() > 1) {
			View childView = getChildAt(index);
			if (childView instanceof ListView) {
				int top = ((ListView) childView).getChildAt(0).getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				// The first row's top must be within 3 px of the list's top padding and that row
				// must be the first item.
				return (Math.abs(top - pad)) < 3 && ((ListView) childView).getFirstVisiblePosition() == 0;

			} else if (childView instanceof ScrollView) {
				return childView.getScrollY() == 0;
			}
		}
		return false;
	}

	/**
	 * @return true if the content view is scrolled to its bottom
	 */
	private boolean isReadyForPullUp() {
		if (getChildCount() > 1) {
			View childView = getChildAt(index);
			if (childView instanceof ListView) {
				// The last visible row's bottom must be within 3 px of the list's padded bottom
				// and must be the adapter's last item.
				int top = ((ListView) childView).getChildAt(((ListView) childView).getChildCount() - 1).getBottom();
				int pad = childView.getHeight() - ((ListView) childView).getListPaddingBottom();
				return (Math.abs(top - pad)) < 3 && ((ListView) childView).getLastVisiblePosition() == ((ListView) childView).getCount() - 1;

			} else if (childView instanceof ScrollView) {
				int scrollY = childView.getScrollY();
				// Zero or more means the visible bottom edge has reached the end of the
				// ScrollView's single child.
				int off = scrollY + childView.getHeight() - ((ScrollView) childView).getChildAt(0).getHeight();
				return off >= 0;
			}
		}
		return false;
	}

	public final boolean isPullToRefreshEnabled() {
		return isPullToRefreshEnabled;
	}
	
	public final boolean isDisableScrollingWhileRefreshing() {
		return disableScrollingWhileRefreshing;
	}


	/**
	 * @return Whether the Widget is currently in the Refreshing state
	 */
	public final boolean isRefreshing() {
		return headerState == REFRESHING || headerState == MANUAL_REFRESHING;
	}

	public final boolean isLoadingMore() {
		return footerState == REFRESHING || footerState == MANUAL_REFRESHING;
	}

	/**
	 * @param disableScrollingWhileRefreshing
	 *            true to disable all scrolling while the Widget is in the Refreshing state
	 */
	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	/**
	 * Slides the header away when it is not in its idle state, and in every case rearms the
	 * first-drag tracking for the next refresh.
	 */
	public final void onRefreshComplete() {
		if (PULL_TO_REFRESH != headerState) {
			resetHeader();
		}
		pullWithRefreshingCount = 0;
	}

	/**
	 * Slides the footer away when it is not idle and rearms first-drag tracking for the next
	 * load-more.
	 */
	public final void onLoadMoreComplete() {
		if (PULL_TO_REFRESH != footerState) {
			resetFooter();
		}
		pullWithLoadingMoreCount = 0;
	}
	
	public final void setPullToRefreshEnabled(boolean enable) {
		isPullToRefreshEnabled = enable;
	}
	
	public final void setRefreshing() {
		setRefreshing(true);
	}

	public final void setLoadingMore() {
		setLoadingMore(true);
	}

	/**
	 * Does nothing while a refresh is already running; otherwise shows the refreshing header
	 * without calling the listener and marks the state as manual.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			setRefreshingInternal(doScroll);
			headerState = MANUAL_REFRESHING;
		}
	}

	/**
	 * Does nothing while loading more already; otherwise shows the loading footer without calling
	 * the listener and marks the state as manual.
	 */
	public final void setLoadingMore(boolean doScroll) {
		if (!isLoadingMore()) {
			setLoadingMoreInternal(doScroll);
			footerState = MANUAL_REFRESHING;
		}
	}
	
	/**
	 * @return The current Mode of the Pull-to-Refresh Widget
	 */
	protected final int getCurrentMode() {
		return currentMode;
	}

	/**
	 * @return Footer Loading View.
	 */
	protected final LoadingLayout getFooterLayout() {
		return footerLayout;
	}

	/**
	 * @return Header Loading View.
	 */
	protected final LoadingLayout getHeaderLayout() {
		return headerLayout;
	}

	protected final int getHeaderHeight() {
		return headerHeight;
	}

	protected final int getMode() {
		return mode;
	}
	
	/**
	 * Re-set the Header to it's Pull-To-Refresh state
	 */
	protected void resetHeader() {
		// Clearing isBeingDragged stops a drag in progress from moving the layout while it slides
		// back.
		headerState = PULL_TO_REFRESH;
		isBeingDragged = false;

		if (null != headerLayout) {
			headerLayout.reset();
		}
		smoothScrollTo(0);
	}
	
	/**
	 * Re-set the Footer to it's Pull-To-Refresh state
	 */
	protected void resetFooter() {
		footerState = PULL_TO_REFRESH;
		isBeingDragged = false;
		if (null != footerLayout) {
			footerLayout.reset();
		}
		smoothScrollTo(0);
	}

	/**
	 * Called when the UI has been to be updated to be in the Refreshing state
	 * 
	 * @param doScroll
	 *            - Whether the UI should scroll for this event.
	 */
	protected void setRefreshingInternal(boolean doScroll) {
		// Resetting the count makes the next drag measure from the header shown at -headerHeight.
		headerState = REFRESHING;
		pullWithRefreshingCount = 0;
		if (null != headerLayout) {
			headerLayout.refreshing();
		}
		if (doScroll) {
			// Scrolls up by headerHeight so the whole header is in view.
			smoothScrollTo(-headerHeight);
		}
	}

	/**
	 * Called when the UI has been to be updated to be in the Loading More state
	 * 
	 * @param doScroll
	 *            - Whether the UI should scroll for this event.
	 */
	protected void setLoadingMoreInternal(boolean doScroll) {
		footerState = REFRESHING;
		pullWithLoadingMoreCount = 0;
		if (null != footerLayout) {
			footerLayout.refreshing();
		}
		if (doScroll) {
			// Scrolls down by headerHeight so the whole footer is in view.
			smoothScrollTo(headerHeight);
		}
	}
	
	protected final void scrollTo(int y) {
		scrollTo(0, y);
	}
	
	/**
	 * Animates over 500 ms from the current scrollY to y; from -60 to 0 the delta is +60, and
	 * computeScroll moves the view while the animation runs.
	 */
	protected final void smoothScrollTo(int y) {
		int duration = 500;
		int scrollYOff = -(getScrollY() - y);
		scroller.startScroll(0, getScrollY(), 0, scrollYOff, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called during drawing; each step scrolls to the Scroller's current value and posts
		// another redraw until the animation has finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}
	

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}
	
	public final void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}


	/**
	 * Interface definition for a callback to be invoked when list/grid has been pulled down.
	 */
	public interface OnRefreshListener {

		/**
		 * Called when a refresh has been requested.
		 */
		public void onRefresh();
	}
	
	/**
	 * Interface definition for a callback to be invoked when list/grid has been pulled up.
	 */
	public interface OnLoadMoreListener {

		/**
		 * Called when more content has been requested.
		 */
		public void onLoadMore();
	}

}
