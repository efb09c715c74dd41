/*
 * Shows a user's favourite articles in a pull-to-refresh list backed by a local table. A cursor
 * loader reads the table into a cursor adapter. The first cursor it delivers, and each pull-down
 * refresh, starts a background fetch from the server that rewrites the table's rows. After each
 * fetch, the server's total decides whether the empty layout or the list is shown. Tapping a row
 * opens the detail screen for that article, and a tap less than a second after the last accepted
 * one is ignored.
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
import com.brilelia.client.dao.UserFavoriteHelpter;
import com.brilelia.client.model.UserFavoriteEntry;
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

public class UserCollectionFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	@InjectView(R.id.user_collection_list)
	PullLayoutListView mPullRefreshListView;
	@InjectView(R.id.df_user_collection_layout)
	LinearLayout dfLayout;

	private UserCollectionAdapter adapter;
	private UserFavoriteHelpter userCollectionHelpter;
	/**
	 * The server's favourite count from the latest fetch. It is written on the background thread
	 * and read in onPostExecute to choose between the empty layout and the list.
	 */
	private int total;
	/**
	 * Stays false until the first cursor arrives while online, so only that delivery starts an
	 * automatic fetch; later fetches come from pulling down.
	 */
	private boolean isFirst;
	private String userID;
	private long mDownTime;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Puts the user ID in the arguments under the key parseArgument reads, so it is still there
	 * when the system recreates the fragment.
	 */
	public static UserCollectionFragment newInstance(String userID) {
		UserCollectionFragment fragment = new UserCollectionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("UserCollection_ID", userID);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_collection,
				container, false);
		// The order matters: views are injected first, userID is read before initView builds the
		// helper with it, and the adapter exists before setListener attaches it. The loader starts
		// last because onCreateLoader asks the helper for its loader.
		ButterKnife.inject(this, rootView);
		parseArgument();
		initView();
		setListener();
		getLoaderManager().initLoader(502, null, this);
		return rootView;
	}

	private void setListener() {
		mPullRefreshListView
				.setOnRefreshListener(new PullLayoutListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Without a network, the refresh indicator is closed at once and a long
						// toast is shown instead of fetching.
						if (NetWorkState.isNetworkAvailable()) {
							loadData(userID);
						} else {
							mPullRefreshListView.onRefreshComplete();
							Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		mPullRefreshListView
				.setOnLoadListener(new PullLayoutListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Load more fetches nothing; it only ends both the refresh and the
						// load-more indicators.
						mPullRefreshListView.onRefreshComplete();
						mPullRefreshListView.onLoadMoreComplete();
					}
				});
		mPullRefreshListView.setCanLoadMore(true);
		mPullRefreshListView.setCanRefresh(true);
		mPullRefreshListView.setAutoLoadMore(true);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						int numHeaders = mPullRefreshListView.getHeaderViewsCount();
						int count = position - numHeaders;
						// Ignore clicks on header views, which have no adapter item
						if (count >= 0 && count < adapter.getCount()) {
							// getItem moves the adapter's cursor to the given row, so it needs the
							// header-adjusted index; for example, with one header, position 3
							// reads cursor row 2.
							UserFavoriteEntry data = adapter.getItem(position
									- numHeaders);
							Intent mIntent = new Intent(getActivity(),
									ArticleDetailActivity.class);
							Bundle mBundle = new Bundle();
							try {
								// Taps within a second of the last accepted one are dropped. For
								// example, a tap at 10 000 ms after one accepted at 9 500 ms opens
								// nothing and leaves mDownTime unchanged.
								if (System.currentTimeMillis() - mDownTime > 1000) {
									mDownTime = System.currentTimeMillis();
									if (data != null) {
										mBundle.putString("PostEntityID", data
												.getArticle_id());
										mBundle.putString("PostCategory",
												"userComment");
										mBundle.putInt("FlagKey", 2);
										mIntent.putExtras(mBundle);
										startActivity(mIntent);
										getActivity()
												.overridePendingTransition(
														R.anim.in_from_right,
														R.anim.out_to_left);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void initView() {
		adapter = new UserCollectionAdapter(getActivity());
		// The helper is built with userID and serves both the loader's cursor and the delete and
		// insert done after each fetch.
		userCollectionHelpter = new UserFavoriteHelpter(getActivity(), userID);
	}

	private void parseArgument() {
		// Needs the arguments set by newInstance; without them getArguments returns null and this
		// line throws.
		userID = getArguments().getString("UserCollection_ID");
	}

	/**
	 * uid is the user ID, placed in the request path.
	 */
	private void loadData(final String uid) {
		if (NetWorkState.isNetworkAvailable()) {
			CommonUtils.executeAsyncTask(new AsyncTask<String, Void, List<UserFavoriteEntry>>() {
				List<UserFavoriteEntry> list = new ArrayList<UserFavoriteEntry>();
				@Override
				protected List<UserFavoriteEntry> doInBackground(String... params) {
					try {
						String result = JsonUtils
								.getJsonString("http://client.example/ipa/user/"
										+ uid
										+ "?key=YOUR_API_KEY&client=android&type=article_favorite");
						JSONObject dataObject = new JSONObject(result);
						total = dataObject.getInt("total");
						// No favourites left: the stored rows are cleared without reading "data",
						// and onPostExecute shows the empty layout.
						if (total == 0) {
							userCollectionHelpter.deleteAll();
							return list;
						}
						JSONArray dataArray = dataObject.getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {
							UserFavoriteEntry collectionEntry = new UserFavoriteEntry();
							// Each item must carry views, created, id and title, or the whole
							// fetch fails. icon_url and category are optional, and a null value
							// leaves that field unset.
							JSONObject obj = dataArray.getJSONObject(i);
							collectionEntry.setArticle_view(obj.getString("views"));
							collectionEntry.setCreated(obj.getString("created"));
							// Stores the fragment's userID rather than uid; every call in this
							// class passes userID, so the two match.
							collectionEntry.setUser_id(userID);
							collectionEntry.setArticle_id(obj.getString("id"));
							String title = obj.getString("title");
							collectionEntry.setArticle_title(title);
							if (obj.has("icon_url") && !obj.isNull("icon_url")) {
								collectionEntry.setArticle_icon(obj
										.getString("icon_url"));
							}
							if (obj.has("category") && !obj.isNull("category")) {
								JSONObject categoryObject = obj.getJSONObject("category");
								if (categoryObject.has("tag")) {
									collectionEntry.setArticle_tag(categoryObject
											.getString("tag"));
								}
							}
							list.add(collectionEntry);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A failed fetch keeps the stored rows.
						return null;
					}
					// Delete then insert makes the table hold exactly this response. The list
					// reaches the screen only through the table and the cursor loader; the return
					// value only tells a fetched list (not null) from a failed one.
					userCollectionHelpter.deleteAll();
					userCollectionHelpter.bulkInsert(list);
					return list;
				}

				@Override
				protected void onPostExecute(List<UserFavoriteEntry> entity) {
					super.onPostExecute(entity);
					// Runs on the main thread and ends both pull indicators, then re-enables
					// refresh, whether the fetch succeeded, failed or came back empty.
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.onLoadMoreComplete();
					mPullRefreshListView.setCanRefresh(true);
					// Chooses the empty layout or the list by the server total, not by the local
					// row count; after a failed fetch the stored list is shown.
					if (entity != null && total == 0) {
						dfLayout.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					} else {
						dfLayout.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
				}
			}, new String[0]);
		} else {
			Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Called through initLoader in onCreateView when loader 502 does not yet exist; the helper
		// built in initView supplies the loader.
		return userCollectionHelpter.getCursorLoader();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// changeCursor closes the cursor held before, so the adapter owns each cursor it is given.
		adapter.changeCursor(data);
		adapter.notifyDataSetChanged();
		// Both conditions must hold. A first load while offline shows only the stored rows and
		// leaves isFirst false, so a later delivery while online still starts the fetch.
		if (NetWorkState.isNetworkAvailable() && !isFirst) {
			isFirst = true;
			loadData(userID);
		}
		// An empty cursor does not switch to the empty layout here; only a fetch reporting a total
		// of zero does that.
		if (data.getCount() > 0) {
			dfLayout.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.changeCursor(null);
	}

	static class ViewHolder {
		@InjectView(R.id.user_common_listitem_icon)
		ImageView itemIcon;
		@InjectView(R.id.user_common_listitem_title)
		TextView itemTitle;
		@InjectView(R.id.user_common_listitem_category)
		TextView itemCategory;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	private ViewHolder getHolder(View view) {
		// A recycled row view already carries its holder in its tag, so the lookups by id run only
		// the first time a row view is bound.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	class UserCollectionAdapter extends CursorAdapter {
		DisplayImageOptions options;
		private LayoutInflater mInflater;
		private UserFavoriteEntry userFavoriteEntry;

		public UserCollectionAdapter(Context context) {
			// The false argument turns off auto-requery; each new cursor comes from the loader
			// through changeCursor.
			super(context, null, false);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public UserFavoriteEntry getItem(int position) {
			mCursor.moveToPosition(position);
			return UserFavoriteEntry.fromCursor(mCursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.user_common_list_item, parent,
					false);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = getHolder(view);
			userFavoriteEntry = UserFavoriteEntry.fromCursor(cursor);
			String iconString = userFavoriteEntry.getArticle_icon();
			String titleString = userFavoriteEntry.getArticle_title();
			String tagsString = userFavoriteEntry.getArticle_tag();
			// The options are rebuilt on every bind. All three placeholder cases use the default
			// icon, and the image is drawn with its corners rounded by 8 pixels.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_default_icon)
					.showImageForEmptyUri(R.drawable.ic_default_icon)
					.showImageOnFail(R.drawable.ic_default_icon)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(8)).build();
			imageLoader.displayImage(iconString, holder.itemIcon, options);
			// A missing or empty tag hides the category view.
			if (tagsString == null || tagsString.equals("")) {
				holder.itemCategory.setVisibility(View.GONE);
			} else {
				holder.itemCategory.setVisibility(View.VISIBLE);
				holder.itemCategory.setText(tagsString);
			}
			holder.itemTitle.setText(titleString);
		}
	}
}
