/*
 * Shows one user's article comments from a local store that a network fetch keeps current. On view
 * creation it reads the user id, builds the adapter and store helper, wires the list and starts a
 * cursor loader whose cursor feeds the adapter. The first load result with a network starts a
 * background fetch that parses the JSON reply and replaces every stored row. Pull-to-refresh
 * repeats that fetch, and clicking a row opens the article detail screen. The isFirst flag, shared
 * by the loader callback and the fetch, keeps the automatic fetch to one per fragment instance.
 */
package com.brilelia.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilelia.client.R;
import com.brilelia.client.dao.UserCommentHelpter;
import com.brilelia.client.model.UserCommentEntry;
import com.brilelia.client.ui.AppInfo;
import com.brilelia.client.ui.activity.ArticleDetailActivity;
import com.brilelia.client.util.CommonUtils;
import com.brilelia.client.util.JsonUtils;
import com.brilelia.client.util.NetWorkState;
import com.brilelia.client.view.PullLayoutListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作者评论
 */
public class UserCommentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Both views are package-private so the injector can assign them during ButterKnife.inject in
	 * onCreateView.
	 */
	@InjectView(R.id.user_comment_list)
	PullLayoutListView mPullRefreshListView;
	@InjectView(R.id.df_user_comment_layout)
	LinearLayout dfLayout;
	private UserCommentAdapter adapter;
	/**
	 * Time of the last accepted row click, in milliseconds; zero lets the first click through.
	 */
	private long mDownTime = 0;
	private String userID;
	private UserCommentHelpter userCommentHelpter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set before any fetch starts, so once a fetch or refresh has begun, later load results never
	 * start another automatic fetch.
	 */
	private boolean isFirst;

	/**
	 * Stores the user id under the key that parseArgument reads back.
	 */
	public static UserCommentFragment newInstance(String userID) {
		UserCommentFragment fragment = new UserCommentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("UserComment_ID", userID);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_comment, container, false);
		ButterKnife.inject(this, rootView);
		// The id must be read before initView, because the store helper is built with it.
		parseArgument();
		initView();
		setListener();
		// The loader must start after initView, since onCreateLoader uses the helper created
		// there.
		getLoaderManager().initLoader(501, null, this);
		return rootView;
	}

	private void initView() {
		adapter = new UserCommentAdapter(getActivity());
		userCommentHelpter = new UserCommentHelpter(getActivity(), userID);
	}

	private void setListener() {
		mPullRefreshListView.setOnRefreshListener(new PullLayoutListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Offline, the refresh indicator is ended at once and a toast is shown instead of
				// fetching.
				if (NetWorkState.isNetworkAvailable()) {
					Log.e("更新首页", "");
					loadData(userID);
				} else {
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！", Toast.LENGTH_LONG).show();
				}
			}
		});
		mPullRefreshListView.setOnLoadListener(new PullLayoutListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Nothing is paged in; load-more only ends both progress states right away.
				mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.onLoadMoreComplete();
			}
		});
		mPullRefreshListView.setCanLoadMore(true);
		mPullRefreshListView.setCanRefresh(true);
		mPullRefreshListView.setAutoLoadMore(true);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Click positions count header rows, so they are shifted into adapter indexes; the
				// checks drop clicks on a header row and past the last item, such as on a footer.
				int numHeaders = mPullRefreshListView.getHeaderViewsCount();
				position = position - numHeaders;
				if (position >= 0 && position < adapter.getCount()) {
					UserCommentEntry article = adapter.getItem(position);
					Intent mIntent = new Intent(getActivity(), ArticleDetailActivity.class);
					Bundle mBundle = new Bundle();
					try {
						// Debounce of one second: a click at 5000 ms is accepted, one at 5600 ms
						// is ignored, one at 6100 ms is accepted again.
						if ((System.currentTimeMillis() - mDownTime) > 1000) {
							mDownTime = System.currentTimeMillis();
							if (article != null) {
								mBundle.putString("PostEntityID", article.getArticle_id());
								mBundle.putString("PostCategory", "userComment");
								mBundle.putInt("FlagKey", 2);
								mIntent.putExtras(mBundle);
								startActivity(mIntent);
								getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 解析传进来的参数
	 */
	private void parseArgument() {
		userID = getArguments().getString("UserComment_ID");
	}

	/**
	 * Marks the automatic fetch as done and blocks refresh until the fetch ends; refresh is
	 * re-enabled in onPostExecute or in the offline branch.
	 */
	private void loadData(final String uid) {
		isFirst = true;
		mPullRefreshListView.setCanRefresh(false);
		if (NetWorkState.isNetworkAvailable()) {
			// doInBackground runs off the UI thread and writes to the store; onPostExecute runs on
			// the UI thread.
			CommonUtils.executeAsyncTask(new AsyncTask<String, Void, List<UserCommentEntry>>() {
				List<UserCommentEntry> list = new ArrayList<UserCommentEntry>();
				@Override
				protected List<UserCommentEntry> doInBackground(String... args) {
					try {
						String jsonString = JsonUtils.getJsonString("http://client.example/ipa/user/" + uid
								+ "?key=YOUR_API_KEY&client=android&type=article_comments");
						// The reply must hold a data array, and each entry needs content and
						// created, or the whole fetch returns null; the article object and its
						// icon_url are optional.
						JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {

							UserCommentEntry commentEntity = new UserCommentEntry();
							JSONObject dataObject = jsonArray.getJSONObject(i);
							commentEntity.setComment(dataObject.getString("content"));
							commentEntity.setCreated(dataObject.getString("created"));
								if (dataObject.has("article") && !dataObject.isNull("article")) {

									JSONObject articleObject = dataObject.getJSONObject("article");
									commentEntity.setArticle_id(articleObject.getString("id"));
									commentEntity.setArticle_title(articleObject.getString("title"));
									if (articleObject.has("icon_url") && !articleObject.isNull("icon_url")) {
										commentEntity.setArticle_icon(articleObject.getString("icon_url"));
									}
								}
							list.add(commentEntity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A failed fetch keeps the stored rows.
						return null;
					}
					// Stored rows are replaced only after the whole array has parsed, so a parse
					// error leaves the previous rows intact.
					userCommentHelpter.deleteAll();
					userCommentHelpter.bulkInsert(list);
					return list;
				}
				@Override
				protected void onPostExecute(List<UserCommentEntry> entity) {
					// Ends both indicators and re-enables the refresh that loadData disabled.
					super.onPostExecute(entity);
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.onLoadMoreComplete();
					mPullRefreshListView.setCanRefresh(true);
					// A failed fetch returns null and shows the list as stored; zero fetched
					// comments shows the placeholder layout instead of the list.
					if (entity != null && entity.size() == 0) {
						dfLayout.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					} else {
						dfLayout.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.onLoadMoreComplete();
			mPullRefreshListView.setCanRefresh(true);
			Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The id is ignored; the helper supplies the one loader for this user's comments.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return userCommentHelpter.getCursorLoader();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.changeCursor(data);
		adapter.notifyDataSetChanged();
		if (NetWorkState.isNetworkAvailable() && isFirst != true) {
			isFirst = true;
			loadData(userID);
		}
		if (data.getCount() > 0) {
			dfLayout.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor so the adapter no longer reads rows the loader is releasing.
		adapter.changeCursor(null);
	}

	/**
	 * Starts with no cursor and without auto-requery; rows arrive only through changeCursor from
	 * the loader callbacks.
	 */
	class UserCommentAdapter extends CursorAdapter {
		private DisplayImageOptions options;
		private UserCommentEntry userCommentEntry;
		private LayoutInflater mInflater;

		public UserCommentAdapter(Context context) {
			super(context, null, false);
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Moves the adapter's cursor to the row and builds a new entry from it; the click handler
		 * calls it only below getCount, which is zero while no cursor is set.
		 */
		@Override
		public UserCommentEntry getItem(int position) {
			mCursor.moveToPosition(position);
			return UserCommentEntry.fromCursor(mCursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.user_comment_list_item, parent, false);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = getHolder(view);
			userCommentEntry = UserCommentEntry.fromCursor(cursor);
			String contentString = userCommentEntry.getComment();
			String iconString = userCommentEntry.getArticle_icon();
			String titleString = userCommentEntry.getArticle_title();

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_default_icon).showImageForEmptyUri(R.drawable.ic_default_icon)
					.showImageOnFail(R.drawable.ic_default_icon).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).displayer(new RoundedBitmapDisplayer(8)).build();
			imageLoader.displayImage(iconString, holder.articleIcon, options);
			holder.commentDetails.setText(contentString);
			holder.commentTitle.setText(titleString == null ? "" : "评论至 " + titleString);

		}
	}

	/**
	 * The holder is kept in the view's tag, so the three view lookups run once per row view, not
	 * on every bind.
	 */
	private ViewHolder getHolder(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	/**
	 * Its three fields are filled by ButterKnife.inject in the constructor from the given row
	 * view.
	 */
	static class ViewHolder {
		@InjectView(R.id.user_comment_title)
		TextView commentTitle;
		@InjectView(R.id.user_comment_details)
		TextView commentDetails;
		@InjectView(R.id.user_article_icon)
		ImageView articleIcon;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
