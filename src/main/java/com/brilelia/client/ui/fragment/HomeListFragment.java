/*
 * Shows one category's article list under an auto-rotating ad banner, with both backed by local
 * database tables that cursor loaders read. onCreateView reads the arguments, builds the views and
 * starts loader 0 for ads and loader 1 for articles. Loader results fill the UI, and when a source
 * is empty a network fetch writes parsed rows back to the database. Article pages come through
 * Volley, and their publish times widen the newest and oldest bounds kept in shared preferences,
 * which refresh and load-more then use as paging cursors. A single-thread scheduler posts banner
 * page changes to a main-thread handler, which also receives the ad list that builds the banner.
 */
package com.brilelia.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilelia.client.R;
import com.brilelia.client.dao.AdDataHelpter;
import com.brilelia.client.dao.ArticleListDataHelper;
import com.brilelia.client.data.RequestManager;
import com.brilelia.client.model.AdDataEntry;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.ui.AppInfo;
import com.brilelia.client.ui.activity.ArticleDetailActivity;
import com.brilelia.client.ui.adapter.AdPageAdapter;
import com.brilelia.client.ui.adapter.ArticleListAdapter;
import com.brilelia.client.util.CommonUtils;
import com.brilelia.client.util.JsonUtils;
import com.brilelia.client.util.NetWorkState;
import com.brilelia.client.util.TimeUtils;
import com.brilelia.client.util.UpdateManager;
import com.brilelia.client.view.AdViewPager;
import com.brilelia.client.view.PullLayoutListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader callbacks use id 0 for the ad table and id 1 for this category's article table; the same
 * ids are used in onCreateView, onCreateLoader and onLoadFinished.
 */
public class HomeListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private PullLayoutListView mPullRefreshListView;
    /**
     * mCategory names the article table given to ArticleListDataHelper; mainJsonURL is the base
     * list address, which setFilterAndroid may extend with a tag parameter.
     */
    private String mCategory, mainJsonURL;
    private LinearLayout adLayout;
    private ArticleListAdapter mHomeListAdapter;
    /**
     * Time of the last list tap that passed the one-second check in the item click listener.
     */
    private long mDownTime;
    private AdViewPager adViewPager;
    private SharedPreferences sp;
    private AdPageAdapter adpageadapter;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private AdDataHelpter mAdDataHelpter;
    private ArticleListDataHelper mListDataHelpter;
    /**
     * homeNextPublish is the oldest publish time seen, and 1999999999 means none yet;
     * homePrePublish is the newest, and 1 means none yet.
     */
    private long homeNextPublish, homePrePublish;
    private UpdateManager updateManager;
    /**
     * Set on the first onCreateLoader call so that setFilterAndroid runs only once per fragment
     * instance.
     */
    private boolean isFilter;

    /**
     * The bundle keys here must match the ones parseArgument reads; a fragment built with the
     * plain constructor has no arguments for parseArgument to read.
     */
    public static HomeListFragment newInstance(String category, String jsonString) {
        HomeListFragment fragment = new HomeListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("HomeFragment", category);
        bundle.putString("HomeJsonURL", jsonString);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long currentdate = sp.getLong("saveDate", 1);
        if (currentdate != 1l) {
            if (TimeUtils.weeHours()) {
                CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        updateManager.checkVersion(3);
                        return null;
                    }
                });
            }
        } else {
            long currentDate = System.currentTimeMillis();
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("saveDate", currentDate);
            editor.apply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common, container, false);
        // The header is inflated without a parent and added to the list before any adapter is set,
        // since setAdapter happens only later in initViewPager.
        View adHeadView = inflater.inflate(R.layout.fragment_common_ad, null);
        mPullRefreshListView = (PullLayoutListView) rootView.findViewById(R.id.common_listview);
        mPullRefreshListView.addHeaderView(adHeadView);
        adLayout = (LinearLayout) adHeadView.findViewById(R.id.main_ad_layout);
        // parseArgument must come first because initView passes mCategory to the article helper;
        // initView must finish before the loaders start because onCreateLoader uses both helpers
        // and sp.
        parseArgument();
        initView();
        setListener();
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
        return rootView;
    }

    private void parseArgument() {
        Bundle bundle = getArguments();
        mCategory = bundle.getString("HomeFragment");
        mainJsonURL = bundle.getString("HomeJsonURL");
    }

    private void initView() {
        adViewPager = new AdViewPager(getActivity());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The banner fills the screen width and is half as tall, so a display 1080 px wide gives a
        // 1080 by 540 banner.
        adViewPager.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, dm.widthPixels / 2));
        adLayout.addView(adViewPager);
        // The "currentItem" preferences hold saveDate, both paging bounds and the filter state.
        sp = getActivity().getSharedPreferences("currentItem", Context.MODE_PRIVATE);
        // These defaults act as "none yet" markers: load-more is skipped while the next bound is
        // still 1999999999, and the first refresh asks for published_after=1.
        homeNextPublish = sp.getLong("homeNextPublish", 1999999999l);
        homePrePublish = sp.getLong("homePrePublish", 1l);
        updateManager = new UpdateManager(getActivity());
        mAdDataHelpter = new AdDataHelpter(getActivity(), "mAdData");
        mListDataHelpter = new ArticleListDataHelper(getActivity(), mCategory);
        mHomeListAdapter = new ArticleListAdapter(getActivity(), mPullRefreshListView, 1);
    }

    private void setListener() {
        mPullRefreshListView.setOnRefreshListener(new PullLayoutListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for articles newer than the newest one seen and reloads the ad
                // table at the same time.
                if (NetWorkState.isNetworkAvailable()) {
                    loadData(mainJsonURL + "&published_after=" + homePrePublish);
                    new LoadAdDataTask().execute("http://news.example/ipa/ad?key=YOUR_API_KEY&client=android&slug=brilelia_client_android_index_slide");
                } else {
                    // Offline, the refresh indicator is stopped at once, because no request
                    // listener will run to stop it.
                    mPullRefreshListView.onRefreshComplete();
                    Toast.makeText(AppInfo.getContext(), "\u54ce\u5440\uff0c\u7f51\u7edc\u51fa\u9519\u4e86\uff01", Toast.LENGTH_LONG).show();
                }
            }
        });
        mPullRefreshListView.setOnLoadListener(new PullLayoutListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("下一页", "下一页" + homePrePublish);
                // Load-more does nothing until some fetched page has lowered homeNextPublish below
                // its default; after that it asks for items published before the oldest one seen.
                if (homeNextPublish != 1999999999l) {
                    loadData(mainJsonURL + "&published_before=" + homeNextPublish);
                }
            }
        });
        mPullRefreshListView.setCanLoadMore(true);
        mPullRefreshListView.setCanRefresh(true);
        mPullRefreshListView.setAutoLoadMore(true);
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header rows, so the header count is subtracted. With
                // one header, position 1 maps to adapter item 0. A header row itself is no article.
                int numHeaders = mPullRefreshListView.getHeaderViewsCount();
                if (position < numHeaders)
                    return;
                ArticleListEntry article = mHomeListAdapter.getItem(position - numHeaders);
                Intent mIntent = new Intent(getActivity(), ArticleDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("PostCategory", mCategory);
                try {
                    // ignore repeated taps within one second
                    if (System.currentTimeMillis() - mDownTime > 1000) {
                        mDownTime = System.currentTimeMillis();
                        // A null item launches nothing, but mDownTime has already been updated.
                        // FlagKey 1 marks a whole entry passed as a parcelable; the banner click
                        // uses 2 and passes only the article ID.
                        if (article != null) {
                            mBundle.putParcelable("PostObject", article);
                            mBundle.putInt("FlagKey", 1);
                            mIntent.putExtras(mBundle);
                            startActivity(mIntent);
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * homeFilter tracks the filter mode: 0 means never set, 1 means the Android filter is on, and
     * 2 means it was switched off. Each mode change clears the cached list so articles from the
     * two modes never mix. While the filter is on, the list address carries the Android tag.
     */
    private void setFilterAndroid() {
        // Only the exact strings "true" and "false" change anything; with the default "default"
        // neither branch runs and the URL stays unchanged.
        String isFilter = sp.getString("filter_switch", "default");
        int homeFilter = sp.getInt("homeFilter", 0);
        if (isFilter.equals("true"))
            mainJsonURL = mainJsonURL + "&tags=android";
        if (isFilter.equals("true") && (homeFilter == 0 || homeFilter == 2)) {
            mListDataHelpter.deleteAll();
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("homeFilter", 1);
            editor.apply();
        } else if (isFilter.equals("false") && homeFilter == 1) {
            mListDataHelpter.deleteAll();
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("homeFilter", 2);
            editor.apply();
        }
    }

    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Starting at -1 makes the first scheduler tick move to page 0.
     */
    private int currentItem = -1;
    /**
     * Cleared while a finger is on the banner so that scheduled page moves are ignored.
     */
    private boolean isContinue = true;
    /**
     * Built by initPageAdapter with one view per ad, in the same order as the ad list.
     */
    private List<ImageView> pageImageViews;

    @Override
    public void onStart() {
        // A new executor is created on each start because onStop shuts the previous one down and a
        // shut-down executor cannot take new tasks. The first tick comes after 15 seconds and then
        // every 15 seconds.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 15L, 15L, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Shutdown stops further ticks; the scroll task checks for a missing adapter, so ticks
        // before the ads arrive simply return.
        scheduledExecutorService.shutdown();
        imageLoader.stop();
        super.onStop();
    }

    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // Until ads have arrived there is no page to move to; returning keeps the schedule
            // alive.
            if (adpageadapter == null || pageImageViews.isEmpty())
                return;
            synchronized (adpageadapter) {
                // The index wraps around: with 3 pages it goes -1, 0, 1, 2, 0. The scheduler
                // thread cannot touch views, so it only posts the index to the handler.
                currentItem = (currentItem + 1) % pageImageViews.size();
                Message message = Message.obtain();
                message.arg1 = currentItem;
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Created with the fragment and bound to that thread's looper, so handleMessage runs where
     * views may be changed. Messages with what 1 move the banner to page arg1; arg1 100 carries
     * the ad list that onLoadFinished read from the database.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && isContinue) {
                adViewPager.setCurrentItem(msg.arg1);
            } else if (msg.arg1 == 100) {
                ArrayList<AdDataEntry> adDataEntities = msg.getData().getParcelableArrayList("AD_Data");
                initViewPager(adDataEntities);
            }
        }
    };

    /**
     * The article list adapter is attached here as well, so the list is shown only after the ad
     * loader has delivered its result.
     */
    private void initViewPager(ArrayList<AdDataEntry> adData) {
        initPageAdapter(adData);
        adViewPager.setAdapter(adpageadapter);
        mPullRefreshListView.setAdapter(mHomeListAdapter);
        // pause auto-scrolling while the user touches the banner
        adViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still handles swipes
                // after the flag is set.
                return false;
            }
        });
    }

    private void initPageAdapter(ArrayList<AdDataEntry> adData) {
        // Each ad gets its own ImageView tagged with its banner URL. The placeholder is shown
        // while loading, for an empty URI and on failure; images are cached in memory and on disk
        // and decoded as RGB_565, which uses 2 bytes per pixel.
        ImageView[] imageViewArray = new ImageView[adData.size()];
        for (int i = 0; i < imageViewArray.length; i++) {
            imageViewArray[i] = new ImageView(getActivity());
            imageViewArray[i].setScaleType(ImageView.ScaleType.FIT_XY);
            imageViewArray[i].setTag(adData.get(i).getBanner_url());
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.bg_default_banner)
                    .showImageForEmptyUri(R.drawable.bg_default_banner)
                    .showImageOnFail(R.drawable.bg_default_banner).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            imageLoader.displayImage(adData.get(i).getBanner_url(), imageViewArray[i], options);
            imageViewArray[i].setOnClickListener(new clickPicOnClickListener(adData.get(i)));
        }
        // Arrays.asList gives a fixed-size list backed by the array; the scroll task uses its size
        // as the page count.
        pageImageViews = Arrays.asList(imageViewArray);
        adpageadapter = new AdPageAdapter(pageImageViews);
    }

    /**
     * Opens the detail screen by the ad's article ID instead of passing a whole entry.
     */
    class clickPicOnClickListener implements View.OnClickListener {
        AdDataEntry adData;

        clickPicOnClickListener(AdDataEntry adData) {
            this.adData = adData;
        }

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(getActivity(), ArticleDetailActivity.class);
            Bundle mBundle = new Bundle();
            if (adData != null) {
                mBundle.putString("PostEntityID", adData.getArticleID());
                mBundle.putString("PostCategory", mCategory);
                mBundle.putInt("FlagKey", 2);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
    }

    /**
     * Downloads the ad feed, flattens the items of every group into one list, and replaces the
     * contents of the ad table with it.
     */
    class LoadAdDataTask extends AsyncTask<String, Void, List<ArticleListEntry>> {
        List<AdDataEntry> list = new ArrayList<>();

        @Override
        protected List<ArticleListEntry> doInBackground(String... params) {
            // params[0] is the ad feed address that both callers pass.
            String jsonString = JsonUtils.getJsonString(params[0]);
            try {
                // Stored ads are replaced only once the whole response has been parsed.
                JSONArray adArray = new JSONArray(jsonString);
                for (int k = 0; k < adArray.length(); k++) {
                    JSONArray dataArray = adArray.getJSONObject(k).getJSONArray("items");
                    for (int i = 0; i < dataArray.length(); i++) {
                        AdDataEntry adDataEntry = new AdDataEntry();
                        JSONObject itemsObject = dataArray.getJSONObject(i);
                        String linkString = itemsObject.getString("link");
                        adDataEntry.setTitle(itemsObject.getString("title"));
                        // The article ID is the link with the site's base address removed, so the
                        // remainder of the path becomes the ID.
                        String linkID = linkString.replaceAll("http://news.example/", "");
                        adDataEntry.setArticleID(linkID);
                        // The attachment is optional; without it the banner URL stays unset, and
                        // the image loader then shows the empty-URI placeholder.
                        if (itemsObject.has("attachment") && !itemsObject.isNull("attachment")) {
                            JSONObject attachmentObject = itemsObject.getJSONObject("attachment");
                            adDataEntry.setBanner_url(attachmentObject.getString("thumb_url_800"));
                            adDataEntry.setIcon_url(attachmentObject.getString("thumb_url"));
                        }
                        list.add(adDataEntry);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            mAdDataHelpter.deleteAll();
            mAdDataHelpter.bulkInsert(list);
            return null;
        }

        @Override
        protected void onPostExecute(List<ArticleListEntry> postListEntities) {
            super.onPostExecute(postListEntities);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Running setFilterAndroid before the first loader is created clears a stale table before
        // it is queried, and puts the tag into mainJsonURL before any fetch uses it.
        if (!isFilter) {
            setFilterAndroid();
            isFilter = true;
        }
        CursorLoader loader;
        // Id 0 selects the ad table and any other id selects the article table.
        if (id == 0)
            loader = mAdDataHelpter.getCursorLoader();
        else
            loader = mListDataHelpter.getCursorLoader();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // The ad case reads the table through its own query instead of the loader's
                // cursor. Only a null result leads to a network fetch; an empty cursor skips the
                // loop and sends an empty list.
                Cursor cursor = mAdDataHelpter.query("mAdData");
                if (cursor != null) {
                    ArrayList<AdDataEntry> adList = new ArrayList<>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        AdDataEntry adEntity = new AdDataEntry();
                        adEntity.setArticleID(cursor.getString(cursor.getColumnIndex("id")));
                        adEntity.setBanner_url(cursor.getString(cursor.getColumnIndex("banner_url")));
                        adEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        adList.add(adEntity);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // The list goes through the handler with arg1 100, and handleMessage builds
                    // the banner from it.
                    Message msg = Message.obtain();
                    msg.arg1 = 100;
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("AD_Data", adList);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } else if (NetWorkState.isNetworkAvailable()) {
                    new LoadAdDataTask().execute("http://news.example/ipa/ad?key=YOUR_API_KEY&client=android&slug=brilelia_client_android_index_slide");
                } else {
                    Toast.makeText(AppInfo.getContext(), "\u54ce\u5440\uff0c\u7f51\u7edc\u51fa\u9519\u4e86\uff01", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                mHomeListAdapter.changeCursor(data);
                mHomeListAdapter.notifyDataSetChanged();
                // An empty article table triggers a fetch of the first page with no time bound;
                // the inserted rows then reach the list through this loader.
                if (data != null && data.getCount() == 0) {
                    loadFirstPage();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so it no longer refers to the loader's data after a reset.
        mHomeListAdapter.changeCursor(null);
    }

    private void loadFirstPage() {
        loadData(mainJsonURL);
    }

    private void loadData(String url) {
        // Refresh is disabled while a request is running; the success task, the error listener and
        // the offline branch below each turn it back on.
        mPullRefreshListView.setCanRefresh(false);
        JsonObjectRequest joRequest = new JsonObjectRequest(Request.Method.GET, url, null, createMyReqSuccessListener(),
                createMyReqErrorListener());
        if (NetWorkState.isNetworkAvailable())
            RequestManager.mRequestQueue.add(joRequest);
        else {
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.onLoadMoreComplete();
            mPullRefreshListView.setCanRefresh(true);
            Toast.makeText(AppInfo.getContext(), "\u54ce\u5440\uff0c\u7f51\u7edc\u51fa\u9519\u4e86\uff01", Toast.LENGTH_LONG).show();
        }
    }

    private Response.Listener<JSONObject> createMyReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // Volley calls onResponse on the main thread, so parsing and database inserts are
                // moved to a background task.
                CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    List<ArticleListEntry> list = new ArrayList<>();
                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            int total = response.getInt("total");
                            // With total 0 nothing is parsed or inserted, but onPostExecute still
                            // runs, saves the bounds and resets the indicators.
                            if (total == 0)
                                return null;
                            else {
                                JSONArray dataArray = response.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    ArticleListEntry mainListEntity = new ArticleListEntry();
                                    JSONObject dataObject = dataArray.getJSONObject(i);
                                    String articleID = "" + dataObject.getInt("id");
                                    mainListEntity.setArticleid(articleID);
                                    JSONObject categoryObject = dataObject.getJSONObject("category");
                                    // The category label is the name, plus "·" and the tag when
                                    // both are present; for example name "News" and tag "Android"
                                    // give "News·Android". A tag without a name leaves the label
                                    // empty.
                                    String category = "";
                                    if (categoryObject.has("name")) {
                                        category = categoryObject.getString("name");
                                        if (categoryObject.has("tag")) {
                                            category = category + "·"
                                                    + categoryObject.getString("tag");
                                        }
                                    }
                                    mainListEntity.setCategory(category);
                                    long publish = dataObject.getLong("published");
                                    mainListEntity.setPublished(publish);
                                    mainListEntity.setModified(dataObject.getLong("modified"));
                                    // Each item widens the paging bounds before the whole page has
                                    // been read.
                                    initDate(publish);
                                    mainListEntity.setTitle(dataObject.getString("title"));
                                    mainListEntity.setViews(dataObject.getString("views"));
                                    mainListEntity.setDescription(dataObject.getString("description"));
                                    mainListEntity.setComments(dataObject.getString("comment_count"));
                                    JSONObject bannerObject = dataObject.getJSONObject("banner");
                                    // A non-null icon_url is preferred; otherwise the banner's
                                    // thumb_url is used when present.
                                    if (dataObject.has("icon_url") && !dataObject.isNull("icon_url")) {
                                        mainListEntity.setIcon_url(dataObject.getString("icon_url"));
                                    } else if (bannerObject.has("thumb_url")) {
                                        mainListEntity.setIcon_url(bannerObject.getString("thumb_url"));
                                    }
                                    if (bannerObject.has("thumb_url_800") && !bannerObject.isNull("thumb_url_800")) {
                                        mainListEntity.setOrigin_url(bannerObject.getString("thumb_url_800"));
                                    }
                                    JSONObject userObject = dataObject.getJSONObject("user");
                                    if (userObject.has("nickname")) {
                                        mainListEntity.setAuthor(userObject.getString("nickname"));
                                    }
                                    if (userObject.has("avatar")) {
                                        mainListEntity.setAvatar_url(userObject.getString("avatar"));
                                    }
                                    list.add(mainListEntity);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs after the catch, so if a JSON error occurs partway through,
                        // the items parsed before it are still inserted.
                        mListDataHelpter.bulkInsert(list);
                        return null;
                    }

                    // track the newest and oldest publish times seen, used for paging
                    private void initDate(long publish) {
                        // Starting from 1 and 1999999999, a page with publish times 500 and 300
                        // leaves homePrePublish at 500 and homeNextPublish at 300.
                        if (publish > homePrePublish)
                            homePrePublish = publish;
                        if (publish < homeNextPublish)
                            homeNextPublish = publish;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // The bounds are saved so that a new instance reading them in initView
                        // continues paging from the same place.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong("homePrePublish", homePrePublish);
                        editor.putLong("homeNextPublish", homeNextPublish);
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
                // A failed request ends the pull indicators and re-enables refresh, as offline.
                error.printStackTrace();
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.onLoadMoreComplete();
                mPullRefreshListView.setCanRefresh(true);
                Toast.makeText(AppInfo.getContext(), "\u54ce\u5440\uff0c\u7f51\u7edc\u51fa\u9519\u4e86\uff01", Toast.LENGTH_LONG).show();
            }
        };
    }
}
