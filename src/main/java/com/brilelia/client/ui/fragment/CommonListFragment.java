/*
 * Shows one category's article list from a local database through a cursor loader, and fills that
 * database from a JSON endpoint fetched with Volley. An empty cursor triggers a first-page
 * request. Pull-to-refresh asks for articles published after the newest stored timestamp, and
 * load-more asks for those before the oldest. Both bounds are kept per category in
 * SharedPreferences. A successful response is parsed on a background task and bulk-inserted, then
 * the widened bounds are saved and the pull indicators reset. In onCreateView, views are bound and
 * arguments read before the helper, adapter, loader and listeners are set up.
 */
package com.brilelia.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brilelia.client.R;
import com.brilelia.client.dao.ArticleListDataHelper;
import com.brilelia.client.data.RequestManager;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.ui.AppInfo;
import com.brilelia.client.ui.activity.ArticleDetailActivity;
import com.brilelia.client.ui.adapter.ArticleListAdapter;
import com.brilelia.client.util.CommonUtils;
import com.brilelia.client.util.NetWorkState;
import com.brilelia.client.view.PullLayoutListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  CommonListFragment通用文章列表Fragment
 */
public class CommonListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Category name, passed to the data helper and used as the prefix of the PrePublish,
     * NextPublish and Filter preference keys.
     */
    private String mCategory;
    /**
     * Loader id read from the arguments, with 100 used when the key is absent.
     */
    private int mLoader;
    /**
     * Base list URL. Query parameters are appended with "&". parseArgument reassigns it from the
     * arguments on each view creation, so the Android tag added by setFilterAndroid does not pile
     * up.
     */
    private String mainJsonURL;

    // 加载数据并更新Dao相关变量
    private long appsPrePublish;
    /**
     * Together with appsPrePublish above, holds the newest and oldest published timestamps seen.
     * The values 1 and 1999999999 mean unset, and they make refresh and load-more fall back to
     * reloading the first page.
     */
    private long appsNextPublish;
    private RequestQueue mRequestQueue = RequestManager.mRequestQueue;   //请求队列
    private SharedPreferences sp;                                        //获取最新，旧文章Id

    /**
     * Time of the last accepted item click, used to drop further clicks within 500 ms.
     */
    private long mDownTime;

    // data
    private ArticleListAdapter mAdapter;
    private ArticleListDataHelper mListDataHelpter;


    /**
     * Filled by ButterKnife.inject in onCreateView, so it is null before the view exists.
     */
    @InjectView(R.id.common_listview)
    PullLayoutListView mPullRefreshListView;

    /**
     *  根据构造函数实列化Fragment
     *  @param category 分类名称
     *  @param jsonURL 文章列表接口地址
     *  @param loader loader ID
     *  @return 当前分类Fragemtnt
     */
    public static CommonListFragment newInstance(String category, String jsonURL , int loader) {
        // The three values travel in the argument Bundle so the fragment can be recreated without
        // them. parseArgument reads the same keys.
        CommonListFragment fragment = new CommonListFragment();
        // 设置参数
        Bundle bundle = new Bundle();
        bundle.putString("CommonCategory", category);
        bundle.putString("CommonURL", jsonURL);
        bundle.putInt("CommonLoader", loader);

        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common, container, false);
        ButterKnife.inject(this, rootView);

        // Must run before initView, because the preference keys and the data helper both depend on
        // mCategory.
        parseArgument();
        // Must run before initLoader, because onCreateLoader uses the data helper created here.
        initView();
        //initialized loader
        getLoaderManager().initLoader(mLoader, null, this);
        // Attaches the adapter and then runs the filter check, which may delete cached rows.
        setListener();
        return rootView;
    }


    /**
     *  接受构造函数的参数
     */
    private void parseArgument() {
        Bundle bundle = getArguments();
        mCategory = bundle.getString("CommonCategory");
        mainJsonURL = bundle.getString("CommonURL");
        mLoader = bundle.getInt("CommonLoader", 100);
    }


    /**
     *  初始化View
     */
    private void initView() {
        // 初始化Sp
        sp = getActivity().getSharedPreferences("currentItem", Context.MODE_PRIVATE);
        // The defaults equal the unset markers that the refresh and load-more listeners check.
        appsNextPublish = sp.getLong(mCategory + "NextPublish", 1999999999);
        appsPrePublish = sp.getLong(mCategory + "PrePublish", 1);

        mListDataHelpter = new ArticleListDataHelper(getActivity(), mCategory);
        mAdapter = new ArticleListAdapter(getActivity(), mPullRefreshListView);
    }

    /**
     *  设置监听器
     */
    private void setListener() {
        // register listener here
        mPullRefreshListView.setOnRefreshListener(new PullLayoutListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A value of 1 means nothing has been loaded for this category, so the cache is
                // cleared and the first page fetched. For example, a stored 1500000000 gives a URL
                // ending in &published_after=1500000000.
                if (appsPrePublish != 1) {
                    loadData(mainJsonURL + "&published_after=" + appsPrePublish);
                } else {
                    mListDataHelpter.deleteAll();
                    loadFirstPage();
                }
            }

        });
        mPullRefreshListView.setOnLoadListener(new PullLayoutListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // A value of 1999999999 means no oldest bound is known, so the cache is cleared
                // and the first page fetched instead of an older page.
                if (appsNextPublish != 1999999999) {
                    loadData(mainJsonURL + "&published_before=" + appsNextPublish);
                } else {
                    mListDataHelpter.deleteAll();
                    loadFirstPage();
                }
            }
        });
        mPullRefreshListView.setCanLoadMore(true);
        mPullRefreshListView.setCanRefresh(true);

        mPullRefreshListView.setAutoLoadMore(true);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position includes header views, so the header count is subtracted to
                // get the adapter index. Header rows (negative index) and positions at or past the
                // adapter count, such as a footer, are ignored.
                int numHeaders = mPullRefreshListView.getHeaderViewsCount();
                //减去HeaderView的大小
                int count = position - numHeaders;
                if (count >= 0 && count < mAdapter.getCount()) {
                    ArticleListEntry article = mAdapter.getItem(position - numHeaders);
                    Intent mIntent = new Intent(getActivity(), ArticleDetailActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("PostObject", article);
                    mBundle.putString("PostCategory", mCategory);
                    // A failure while building or starting the detail screen is only logged, and
                    // the list stays as it is.
                    try {
                        // 500毫秒内重复点击不再打开
                        if (System.currentTimeMillis() - mDownTime > 500) {
                            mDownTime = System.currentTimeMillis();
                            // Only a non-null entry opens the detail screen. A null entry still
                            // updates mDownTime, so it blocks the next 500 ms.
                            if (article != null) {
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
            }
        });

        /**判断是否有过滤Android*/
        setFilterAndroid();
    }

    /**
     *  如果有过滤Android,清除当前所有文章，重新加载数据
     */
    private void setFilterAndroid() {
        String isFilter = sp.getString("filter_switch", "default");
        // Example: filter_switch "true" with a stored 0 appends the tag, deletes the cached rows
        // and stores 1. The next view creation with the same settings only appends the tag. A
        // filter_switch left at "default" matches no branch, so nothing is appended or cleared.
        int homeFilter = sp.getInt(mCategory + "Filter", 0);
        // The stored filter state is 0 when never set, 1 when the Android tag is applied, and 2
        // after it has been switched off. Cached rows are cleared only on a transition. The tag is
        // appended to mainJsonURL whenever the filter is on.
        if (isFilter.equals("true"))
            mainJsonURL += "&tags=android";
        if (isFilter.equals("true") && (homeFilter == 0 || homeFilter == 2)) {
            // Rows cached without the tag would otherwise stay in the list, so they are dropped to
            // be refetched with the filter.
            mListDataHelpter.deleteAll();
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(mCategory + "Filter", 1);
            editor.apply();
        } else if (isFilter.equals("false") && homeFilter == 1) {
            // Switching the filter off drops the tag-filtered rows, so the unfiltered list is
            // fetched again.
            mListDataHelpter.deleteAll();
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(mCategory + "Filter", 2);
            editor.apply();
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored. Each fragment gets its loader from its own category's
        // helper.
        return mListDataHelpter.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);
        mAdapter.notifyDataSetChanged();
        // A null cursor still goes to the adapter but does not trigger a fetch. Only an empty
        // cursor does.
        if (data != null && (data.getCount() == 0)) {
            // 数据库没数据时加载第一页
            loadFirstPage();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        mAdapter.changeCursor(null);
    }

    // 加载首页最新文章
    private void loadFirstPage() {
        // Uses the base URL with no timestamp bound, so the tag added by the filter check is still
        // included.
        loadData(mainJsonURL);
    }

    /**
     *  首页下拉刷新和加载更多文章
     *  @param jsonURL 请求地址
     */
    private void loadData(String jsonURL) {

        JsonObjectRequest joRequest = new JsonObjectRequest(Request.Method.GET,
                jsonURL, null,
                createMyReqSuccessListener(),
                createMyReqErrorListener());

        // When offline, no request is queued. Both indicators are ended and refresh re-enabled,
        // the same as in the error listener.
        if (NetWorkState.isNetworkAvailable()) {
            mRequestQueue.add(joRequest);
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
                CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    // Filled on the background thread and handed whole to bulkInsert after
                    // parsing.
                    List<ArticleListEntry> list = new ArrayList<>();

                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            // A JSONException at any entry stops parsing, but the entries parsed
                            // before it are still inserted, because bulkInsert runs after the
                            // catch.
                            JSONArray dataArray = response.getJSONArray("data");
                            int total = response.getInt("total");
                            // With a total of 0 nothing is inserted, but onPostExecute still saves
                            // the bounds and ends the indicators.
                            if (total == 0) {
                                return null;
                            }

                            for (int i = 0; i < dataArray.length(); i++) {
                                ArticleListEntry mainListEntity = new ArticleListEntry();
                                JSONObject dataobject = dataArray.getJSONObject(i);
                                // The numeric id is stored as its decimal string.
                                String articleID = dataobject.getInt("id") + "";
                                mainListEntity.setArticleid(articleID);

                                //设置Category
                                JSONObject categoryObject = dataobject.getJSONObject("category");
                                // Prefers the category tag over its name. If neither is present,
                                // the category is left unset.
                                if (categoryObject.has("tag")) {
                                    mainListEntity.setCategory(categoryObject.getString("tag"));
                                } else if (categoryObject.has("name")) {
                                    mainListEntity.setCategory(categoryObject.getString("name"));
                                }
                                long publish = dataobject.getLong("published");
                                mainListEntity.setPublished(publish);
                                mainListEntity.setModified(dataobject.getLong("modified"));
                                // Widens the stored bounds with each article as it is parsed,
                                // before the batch is inserted.
                                initDate(publish);
                                mainListEntity.setTitle(dataobject.getString("title"));
                                mainListEntity.setViews(dataobject.getString("views"));
                                mainListEntity.setComments(dataobject.getString("comment_count"));

                                JSONObject bannerObject = dataobject.getJSONObject("banner");
                                // 优先使用icon_url作为文章icon图片
                                if (dataobject.has("icon_url") && !dataobject.isNull("icon_url")) {
                                    mainListEntity.setIcon_url(dataobject.getString("icon_url"));
                                } else { // 否则使用banner缩略图
                                    mainListEntity.setIcon_url(bannerObject.getString("thumb_url"));
                                }
                                // The 800-wide thumbnail is optional, and origin_url stays unset
                                // without it.
                                if (bannerObject.has("thumb_url_800")) {
                                    mainListEntity.setOrigin_url(bannerObject.getString("thumb_url_800"));
                                }

                                // 设置作者名字，头像
                                JSONObject userObject = dataobject.getJSONObject("user");
                                mainListEntity.setAuthor(userObject.getString("nickname"));
                                // The avatar is optional, unlike nickname, which must be present
                                // or parsing stops.
                                if (userObject.has("avatar")) {
                                    mainListEntity.setAvatar_url(userObject.getString("avatar"));
                                }

                                list.add(mainListEntity);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mListDataHelpter.bulkInsert(list);
                        return null;
                    }

                    // 每当下拉和加载的时候，利用生成的 publish 来调整 AppsNextPublish 和 AppsPrePublish
                    private void initDate(long publish) {
                        // Example: starting from 1 and 1999999999, articles published at 1500 and
                        // 1400 leave appsPrePublish at 1500 and appsNextPublish at 1400. A later
                        // refresh then asks for published_after=1500.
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
                        // 将更新的时间分类存入
                        SharedPreferences.Editor editor = sp.edit();
                        // Saving the bounds lets the next view creation resume incremental loading
                        // instead of refetching the first page.
                        editor.putLong(mCategory + "PrePublish", appsPrePublish);
                        editor.putLong(mCategory + "NextPublish", appsNextPublish);
                        editor.apply();

                        // 结束刷新和加载更多
                        mPullRefreshListView.onRefreshComplete();
                        // Both indicators are ended because the same listener serves refresh,
                        // load-more and first-page requests.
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
                // A failed request ends the pull indicators as the offline case does.
                error.printStackTrace();
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.onLoadMoreComplete();
                mPullRefreshListView.setCanRefresh(true);
                Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！", Toast.LENGTH_LONG).show();
            }
        };
    }


}
