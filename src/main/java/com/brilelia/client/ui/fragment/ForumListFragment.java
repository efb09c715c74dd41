/*
 * Shows one category's forum entries from a local store, and fills that store from a server when
 * it is empty. The category comes from the fragment arguments. A CursorLoader supplied by
 * ForumListDataHelper delivers rows to a CursorAdapter, and an empty delivery starts a single
 * Volley GET. The JSON response is parsed into ForumListEntry objects in a background task and
 * bulk inserted through the helper, and the newest and oldest publish times are saved per category
 * in SharedPreferences. After each fetch outcome the list's refresh and load-more indicators are
 * ended, and a network failure shows a toast.
 */
package com.brilelia.client.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilelia.client.R;
import com.brilelia.client.dao.ForumListDataHelper;
import com.brilelia.client.data.RequestManager;
import com.brilelia.client.model.ForumListEntry;
import com.brilelia.client.ui.AppInfo;
import com.brilelia.client.util.CommonUtils;
import com.brilelia.client.util.NetWorkState;
import com.brilelia.client.view.PullLayoutListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own loader callback, so the loader started in onCreateView reports to
 * onCreateLoader, onLoadFinished and onLoaderReset below.
 */
public class ForumListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set by ButterKnife.inject in onCreateView and null before that call.
     */
    @InjectView(R.id.forum_list_view) PullLayoutListView mPullRefreshListView;
    /**
     * Created in initView and handed to the list in setListener, so it exists before the first
     * cursor arrives.
     */
    private ForumListAdapter mAdapter;
    /**
     * Replaced in initView by the ForumCategory argument; the category also prefixes the
     * preference keys and is passed to the data helper.
     */
    private String mCategory = "forum";
    private ForumListDataHelper mForumListDataHelpter;
    /**
     * Newest (Pre) and oldest (Next) publish times seen. They are stored per category in
     * "currentItem" as "<category>PrePublish" and "<category>NextPublish". The defaults lie
     * outside any real range, so the first real timestamp replaces both of them.
     */
    private long appsNextPublish, appsPrePublish;
    /**
     * Set once a fetch has been started, so this fragment instance fetches at most once; a failed
     * fetch clears it again.
     */
    private boolean isFirst;
    private long mDownTime;
    /**
     * Holds the currentItem preferences opened in initView and written after each parsed response.
     */
    private SharedPreferences sp;

    /**
     * Stores the category under ForumCategory in the arguments, which initView reads back with
     * getArguments(), so the fragment needs to be created through this method or given equivalent
     * arguments.
     */
    public static ForumListFragment newInstance(String category) {
        ForumListFragment fragment = new ForumListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ForumCategory", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_forum_list, container, false);
        // Injection has to come first because setListener uses mPullRefreshListView.
        ButterKnife.inject(this, rootView);
        // initView runs before initLoader because onCreateLoader needs mForumListDataHelpter, and
        // before setListener because that is where the adapter is attached.
        initView();
        // initLoader reuses an existing loader registered under id 205 rather than building a new
        // one, and it reports to this fragment's callbacks.
        getLoaderManager().initLoader(205, null, this);
        setListener();
        return rootView;
    }

    private void initView() {
        mCategory = getArguments().getString("ForumCategory");
        sp = getActivity().getSharedPreferences("currentItem", Context.MODE_PRIVATE);
        // Restores the bounds saved by the last parsed response for this category, so later
        // timestamps extend them.
        appsNextPublish = sp.getLong(mCategory + "NextPublish", 1999999999);
        appsPrePublish = sp.getLong(mCategory + "PrePublish", 1);
        mForumListDataHelpter = new ForumListDataHelper(getActivity(), mCategory);
        mAdapter = new ForumListAdapter(getActivity());
    }

    private void setListener() {
        // Neither pull gesture starts a request; both handlers only end the refresh and load-more
        // indicators straight away.
        mPullRefreshListView.setOnRefreshListener(new PullLayoutListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.onLoadMoreComplete();
            }
        });
        mPullRefreshListView.setOnLoadListener(new PullLayoutListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.onLoadMoreComplete();
            }
        });
        // Enables pull-to-refresh and automatic load-more; loadData and the response handlers
        // toggle setCanRefresh later.
        mPullRefreshListView.setCanLoadMore(true);
        mPullRefreshListView.setCanRefresh(true);
        mPullRefreshListView.setAutoLoadMore(true);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mForumListDataHelpter.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // changeCursor closes the previous cursor, unlike swapCursor, so the adapter owns each
        // cursor it is given.
        mAdapter.changeCursor(data);
        mAdapter.notifyDataSetChanged();
        // Fetch from the server only once, when the local cache is empty
        if (data != null && data.getCount() == 0 && !isFirst) {
            // Set before the request is queued, so another empty delivery while the request is
            // pending does not start a second one.
            isFirst = true;
            loadData("http://client.example/ipa/forum?key=YOUR_API_KEY&client=android");
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's cursor when the loader resets, so the list stops reading from it.
        mAdapter.changeCursor(null);
    }

    /**
     * Builds a GET request whose callbacks are the listeners below. It is queued only when
     * NetWorkState reports a network. Otherwise the indicators are ended at once and a long toast
     * is shown, and isFirst stays set.
     */
    private void loadData(String url) {

        JsonObjectRequest joRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, createMyReqSuccessListener(),
                createMyReqErrorListener());
        if (NetWorkState.isNetworkAvailable()) {
            // Uses the shared queue in RequestManager; Volley delivers the success or error
            // callback on the main thread.
            RequestManager.mRequestQueue.add(joRequest);
        } else {
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.onLoadMoreComplete();
            mPullRefreshListView.setCanRefresh(true);
            Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！", Toast.LENGTH_LONG).show();

        }
    }

    private Response.Listener<JSONObject> createMyReqSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {

                // Refresh stays disabled while the response is parsed and stored, and
                // onPostExecute enables it again.
                mPullRefreshListView.setCanRefresh(false);
                // Parsing and the database insert run off the main thread through
                // CommonUtils.executeAsyncTask.
                CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    // Collects the entries parsed in doInBackground for one bulk insert.
                    List<ForumListEntry> list = new ArrayList<ForumListEntry>();

                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            // A missing or non-array data field throws JSONException here, which
                            // skips to the insert with an empty list.
                            JSONArray jsonArray = response.getJSONArray("data");
                            // A total of 0 returns before anything is inserted, but onPostExecute
                            // still saves the current bounds and ends the indicators.
                            int numResults = response.getInt("total");
                            if (numResults == 0) {

                                return null;
                            }

                            // Each array element becomes one entry; a field that is absent or JSON
                            // null is left unset on it.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ForumListEntry mainListEntity = new ForumListEntry();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                                    mainListEntity.setForum_id(jsonObject.getString("id"));
                                }

                                if (jsonObject.has("user_id") && !jsonObject.isNull("user_id")) {
                                    mainListEntity.setUser_id(jsonObject.getString("user_id"));
                                }

                                if (jsonObject.has("published") && !jsonObject.isNull("published")) {
                                    // Besides being stored on the entry, each value widens the
                                    // tracked bounds.
                                    long publish = jsonObject.getLong("published");
                                    mainListEntity.setPublished(publish);
                                    initDate(publish);

                                }

                                if (jsonObject.has("title") && !jsonObject.isNull("title")) {
                                    mainListEntity.setTitle(jsonObject.getString("title"));
                                }

                                if (jsonObject.has("views") && !jsonObject.isNull("views")) {
                                    mainListEntity.setViews(jsonObject.getString("views"));
                                }

                                // The avatar URL is read from user.avatar.thumb_url; a missing or
                                // null level anywhere on that path leaves the URL unset without
                                // failing.
                                if (jsonObject.has("user") && !jsonObject.isNull("user")) {

                                    JSONObject userJsonObject = jsonObject.getJSONObject("user");

                                    if (userJsonObject.has("avatar") && !userJsonObject.isNull("avatar")) {


                                        JSONObject avatarJsonObject = userJsonObject.getJSONObject("avatar");
                                        if (avatarJsonObject.has("thumb_url") && !avatarJsonObject.isNull("thumb_url")) {
                                            mainListEntity.setAvatar_url(avatarJsonObject.getString("thumb_url"));
                                        }

                                    }


                                }


                                list.add(mainListEntity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Also runs after a parse error, so entries parsed before the failing
                        // element are still inserted.
                        mForumListDataHelpter.bulkInsert(list);
                        return null;
                    }

                    // Tracks the newest and oldest publish times seen
                    private void initDate(long publish) {

                        // Each timestamp may move both bounds. Example: with Pre=1 and
                        // Next=1999999999, publish 1400000000 sets both to 1400000000.
                        if (publish > appsPrePublish) {
                            appsPrePublish = publish;
                        }
                        if (publish < appsNextPublish) {
                            appsNextPublish = publish;
                        }
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // Runs on the main thread after the background work and saves both bounds
                        // under the category's keys, so initView in a later instance resumes from
                        // them.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong(mCategory + "PrePublish", appsPrePublish);
                        editor.putLong(mCategory + "NextPublish", appsNextPublish);
                        editor.apply();
                        mPullRefreshListView.onRefreshComplete();
                        mPullRefreshListView.onLoadMoreComplete();
                        mPullRefreshListView.setCanRefresh(true);
                    }
                });
            }
        };

    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request ends the indicators as offline does, and a later empty delivery
                // may fetch again.
                error.printStackTrace();
                isFirst = false;
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.onLoadMoreComplete();
                mPullRefreshListView.setCanRefresh(true);
                Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！", Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Reuses the holder stored in the row's tag, so the view lookups run once per inflated row and
     * recycled rows skip them.
     */
    private ForumViewHolder getHolder(View view) {
        ForumViewHolder holder = (ForumViewHolder) view.getTag();
        if (holder == null) {
            holder = new ForumViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Static, so it holds no reference to the fragment; its fields are filled by
     * ButterKnife.inject in the constructor.
     */
    static class ForumViewHolder {
        @InjectView(R.id.user_common_listitem_icon) ImageView itemIcon;
        @InjectView(R.id.user_common_listitem_title) TextView itemTitle;
        @InjectView(R.id.user_common_listitem_category) TextView itemCategory;

        ForumViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Inner rather than static, because bindView calls the fragment's getHolder.
     */
    class ForumListAdapter extends CursorAdapter {
        private LayoutInflater mInflater;
        /**
         * Overwritten on every bindView call, so it holds only the entry of the last bound row.
         */
        private ForumListEntry forumListEntry;

        public ForumListAdapter(Context context) {
            // Starts with no cursor and auto-requery off; cursors arrive from onLoadFinished
            // through changeCursor.
            super(context, null, false);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public ForumListEntry getItem(int position) {
            // Moves the adapter's own cursor, which also changes the position that bindView sees
            // next; position has to be within the cursor's rows.
            mCursor.moveToPosition(position);
            return ForumListEntry.fromCursor(mCursor);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, not database ids, so they change whenever rows shift.
            return position;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.user_common_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ForumViewHolder holder = getHolder(view);
            forumListEntry = ForumListEntry.fromCursor(cursor);

            String iconString = forumListEntry.getAvatar_url();
            String titleString = forumListEntry.getTitle();
            // The category slot shows the raw publish number as text; for example, 1400000000
            // becomes "1400000000".
            String tagString = "" + forumListEntry.getPublished();


            // The default icon is shown while loading, for an empty URI and on failure, and images
            // are cached in memory and on disk and decoded as RGB_565.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_icon)
                    .showImageForEmptyUri(R.drawable.ic_default_icon)
                    .showImageOnFail(R.drawable.ic_default_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoader.getInstance().displayImage(iconString, holder.itemIcon, options);

            holder.itemCategory.setText(tagString);
            holder.itemTitle.setText(titleString);
        }
    }

}
