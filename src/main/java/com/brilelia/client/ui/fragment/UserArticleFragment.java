/*
 * Shows one user's articles in a pull-to-refresh list backed by a local cache. A cursor loader
 * from UserArticleHelpter feeds UserArticleAdapter, and the first time the loader delivers while
 * the network is up, loadData fetches the article list as JSON on a background thread, replaces
 * the cached rows and then notifies the host activity through OnNotifyDatasetChanged. Pulling to
 * refresh runs the same fetch, and tapping a row opens ArticleDetailActivity for that article.
 * Setup in onCreateView must keep its order, because each step uses the userID, adapter or helper
 * made by the one before.
 */
package com.brilelia.client.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import com.brilelia.client.R;
import com.brilelia.client.dao.UserArticleHelpter;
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

public class UserArticleFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bound in onCreateView by ButterKnife.inject, so it is null before that call.
     */
    @InjectView(R.id.user_article_list)
    PullLayoutListView mPullRefreshListView;
    @InjectView(R.id.df_user_article_layout)
    LinearLayout dfLayout;
    private UserArticleAdapter adapter;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private UserArticleHelpter userArticleHelpter;
    private String userID;
    /**
     * Set when the first loader delivery starts a network fetch, so later deliveries do not fetch
     * again; it is not saved, so a new fragment instance fetches once more.
     */
    private boolean isFirst;
    /**
     * Written by doInBackground from the response and read in onPostExecute to decide whether the
     * empty layout is shown.
     */
    private int total;
    /**
     * Time in milliseconds of the last accepted item tap; it starts at 0, so the first tap always
     * passes the 1000 ms check.
     */
    private long mDownTime;
    /**
     * Host activity, set in onAttach and called from onPostExecute after a fetch.
     */
    private OnNotifyDatasetChanged mCallback;

    /**
     * The host activity must implement this; onAttach rejects any activity that does not.
     */
    public interface OnNotifyDatasetChanged {
        void onNotifyDatasetChanged();
    }

    /**
     * parseArgument reads the id back from these arguments, so the fragment has to be created here
     * or be given the same "UserArticle_ID" argument.
     */
    public static UserArticleFragment newInstance(String userID) {
        UserArticleFragment f = new UserArticleFragment();
        Bundle args = new Bundle();
        args.putString("UserArticle_ID", userID);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_article, container, false);
        // Views must be bound before setListener configures mPullRefreshListView.
        ButterKnife.inject(this, view);
        // userID must be read before initView builds the helper with it.
        parseArgument();
        // The adapter has to exist before setListener attaches it to the list.
        initView();
        setListener();
        // Started last because onCreateLoader asks userArticleHelpter for its cursor loader; 503
        // is the id of this loader in the fragment's LoaderManager.
        getLoaderManager().initLoader(503, null, this);
        return view;
    }

    private void initView() {
        // Starts with no cursor; rows appear once onLoadFinished hands it the loader's cursor.
        adapter = new UserArticleAdapter(getActivity());
        userArticleHelpter = new UserArticleHelpter(getActivity(), userID);

    }

    private void setListener() {

        mPullRefreshListView
                .setOnRefreshListener(new PullLayoutListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        // Without network the refresh header is closed right away instead of in
                        // onPostExecute, since no fetch will run to close it.
                        if (NetWorkState.isNetworkAvailable()) {

                            Log.e("更新首页", "");
                            loadData(userID);
                        } else {
                            mPullRefreshListView.onRefreshComplete();
                            Toast.makeText(AppInfo.getContext(),
                                    "哎呀，网络出错了！", Toast.LENGTH_LONG).show();
                        }

                    }
                });
        mPullRefreshListView.setOnLoadListener(new PullLayoutListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // No further pages are fetched: both indicators are closed at once, so a load-more
                // at the list end finishes without loading anything.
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
                                            int position, long id) {
                        int numHeaders = mPullRefreshListView.getHeaderViewsCount();
                        // ListView positions count header rows, so they are subtracted to index
                        // the adapter. Header rows (negative) and positions at or past getCount()
                        // (footers) are ignored.
                        int count = position - numHeaders;
                        if (count >= 0 && count < adapter.getCount()) {
                            UserFavoriteEntry article = adapter.getItem(position - numHeaders);
                            Intent mIntent = new Intent(getActivity(), ArticleDetailActivity.class);
                            Bundle mBundle = new Bundle();

                            try {
                                // Debounce: with a last accepted tap at 5000 ms, a tap at 5600
                                // (600 ms later) is ignored and one at 6100 (1100 ms later) opens
                                // the article; exactly 1000 ms later is still ignored.
                                if ((System.currentTimeMillis() - mDownTime) > 1000) {
                                    mDownTime = System.currentTimeMillis();

                                    if (article != null) {
                                        // ArticleDetailActivity receives the article id together
                                        // with the fixed PostCategory "userComment" and FlagKey 2
                                        // used for rows from this list.
                                        mBundle.putString("PostEntityID", article.getArticle_id());
                                        mBundle.putString("PostCategory", "userComment");
                                        mBundle.putInt("FlagKey", 2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                        // Must follow startActivity so the slide transition
                                        // applies to the screen just started.
                                        getActivity().overridePendingTransition(R.anim.in_from_right,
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

    private void parseArgument() {
        Bundle bundle = getArguments();
        userID = bundle.getString("UserArticle_ID");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the interface fail at attach time rather than
            // later, when a fetch finishes.
            mCallback = (OnNotifyDatasetChanged) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }

    }

    /**
     * uid is the user id placed in the request path.
     */
    private void loadData(final String uid) {
        if (NetWorkState.isNetworkAvailable()) {
            // The fetch and parse run on a background thread; the list field collects the parsed
            // entries for this single run.
            CommonUtils.executeAsyncTask(new AsyncTask<String, Void, List<UserFavoriteEntry>>() {
                List<UserFavoriteEntry> list = new ArrayList<UserFavoriteEntry>();

                @Override
                protected List<UserFavoriteEntry> doInBackground(
                        String... params) {
                    try {
                        String mUrl = "http://app.example/ipa/user/" + uid
                                + "?key=YOUR_API_KEY&client=android&type=article_list";

                        // The response must be a JSON object holding an integer total and a data
                        // array, or a JSONException ends the fetch with null.
                        String jsonString = JsonUtils.getJsonString(mUrl);
                        JSONObject json = new JSONObject(jsonString);
                        total = json.getInt("total");
                        JSONArray jArray = json.getJSONArray("data");
                        // Each array element becomes one entry; views, published, id and title are
                        // read with getString, so one element missing any of them throws and
                        // discards the whole fetch.
                        for (int i = 0; i < jArray.length(); i++) {
                            UserFavoriteEntry collectionEntity = new UserFavoriteEntry();

                            JSONObject obj = jArray.getJSONObject(i);
                            collectionEntity.setArticle_view(obj
                                    .getString("views"));
                            collectionEntity.setCreated(obj
                                    .getString("published"));

                            // The owner id comes from the fragment, not from the response.
                            collectionEntity.setUser_id(userID);

                            collectionEntity.setArticle_id(obj.getString("id"));

                            collectionEntity.setArticle_title(obj
                                    .getString("title"));

                            // icon_url is optional; when it is absent or JSON null the entry keeps
                            // no icon.
                            if (obj.has("icon_url")&&!obj.isNull("icon_url")) {
                                collectionEntity.setArticle_icon(obj
                                        .getString("icon_url"));
                            }
                            // category is optional; when present its name and tag are joined with
                            // a dot, so name News and tag daily give "News.daily", which bindView
                            // shows as the row's category.
                            if (obj.has("category")&&!obj.isNull("category")) {

                                JSONObject categoryObj = obj
                                        .getJSONObject("category");
                                String tagString = categoryObj.getString("name")
                                        + "."
                                        + categoryObj.getString("tag");
                                collectionEntity.setArticle_tag(tagString);
                            }

                            list.add(collectionEntity);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A failed fetch keeps the cached articles.
                        return null;
                    }

                    // 用新数据替换本地缓存的文章列表
                    userArticleHelpter.deleteAll();
                    // Runs after deleteAll and only once every element has parsed, so the cache
                    // holds exactly this fetch's entries and a partial response never reaches it.
                    userArticleHelpter.bulkInsert(list);
                    // Non-null even when data is empty, so onPostExecute can tell an empty result
                    // apart from a failed one, which returns null.
                    return list;
                }

                @Override
                protected void onPostExecute(List<UserFavoriteEntry> entity) {

                    super.onPostExecute(entity);
                    // Both indicators close whether the fetch worked or not, since either a
                    // refresh or a load-more may be waiting on it.
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.onLoadMoreComplete();
                    // A fetched total of 0 shows the empty layout. Otherwise (also after a failed
                    // fetch) the host is told the data changed and the list is shown.
                    if (entity != null && total == 0) {
                        dfLayout.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.GONE);

                    } else {
                        mCallback.onNotifyDatasetChanged();
                        dfLayout.setVisibility(View.GONE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }

                }
            });
        } else {
            Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！", Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Maps cached article rows to list items; it is built with a null cursor and without
     * auto-requery, so it shows nothing until onLoadFinished gives it a cursor.
     */
    class UserArticleAdapter extends CursorAdapter {
        /**
         * Overwritten by every bindView call, so it only ever holds the row bound last.
         */
        private UserFavoriteEntry userFavoriteEntry;
        private LayoutInflater mInflater;

        public UserArticleAdapter(Context context) {
            super(context, null, false);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public UserFavoriteEntry getItem(int position) {
            // Reads the row by moving the adapter's own cursor to position; the click handler
            // checks the position against getCount before calling this.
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
            // Ids are list positions rather than row ids taken from the cursor.
            return position;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            PostViewHolder holder = getHolder(view);

            userFavoriteEntry = UserFavoriteEntry.fromCursor(cursor);

            String iconString = userFavoriteEntry.getArticle_icon();
            String titleString = userFavoriteEntry.getArticle_title();
            String tagString = userFavoriteEntry.getArticle_tag();

            // The default icon shows while loading, for a null or empty url and when loading
            // fails; RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
            DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_icon)
                    .showImageForEmptyUri(R.drawable.ic_default_icon)
                    .showImageOnFail(R.drawable.ic_default_icon)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // 分类文章缩略图
            imageLoader.displayImage(iconString, holder.itemIcon, mOptions);

            holder.itemCategory.setText(tagString);
            holder.itemTitle.setText(titleString);

        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns the cursor loader over the articles cached for the userID the helper was built
        // with.
        return userArticleHelpter.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the previous cursor, so the adapter never keeps an old cursor open
        // after it is replaced.
        adapter.changeCursor(data);
        adapter.notifyDataSetChanged();
        // The first delivery, cached or empty, starts a single fetch; if the network is down then,
        // isFirst stays false and a later delivery can still start the fetch.
        if (NetWorkState.isNetworkAvailable()) {
            if (!isFirst) {
                isFirst = true;
                loadData(userID);
            }

        }
        // Only hides the empty layout; an empty cursor leaves visibility alone, so onPostExecute
        // decides when dfLayout is shown.
        if (data.getCount() > 0) {
            dfLayout.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops and closes the adapter's cursor before the loader releases its data.
        adapter.changeCursor(null);
    }

    /**
     * The holder is created on the first bind of a newly inflated row and kept in the view's tag,
     * so recycled rows skip the view lookups.
     */
    private PostViewHolder getHolder(View view) {
        PostViewHolder holder = (PostViewHolder) view.getTag();
        if (holder == null) {
            holder = new PostViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Holds the icon, title and category views of one list row, filled by ButterKnife from the
     * row's layout.
     */
    static class PostViewHolder {
        @InjectView(R.id.user_common_listitem_icon)
        ImageView itemIcon;
        @InjectView(R.id.user_common_listitem_title)
        TextView itemTitle;
        @InjectView(R.id.user_common_listitem_category)
        TextView itemCategory;

        PostViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
