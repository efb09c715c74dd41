/*
 * Drives a keyword search screen. Typing filters a suggestion list through SearchAutoAdapter;
 * pressing the keyboard's search key or picking a suggestion swaps that list for the results list,
 * records the keyword in a comma-joined history in SharedPreferences, shows a progress dialog and
 * calls loadData. loadData sends a Volley GET, parses the JSON on a background task into
 * ArticleListEntry objects and passes them in a bundle to mHandler. The handler runs on the main
 * thread, stores the list in articleEntity, fills the results adapter and dismisses the dialog.
 * Tapping a result opens ArticleDetailActivity with that article's id.
 */
package com.brilelia.client.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brilelia.client.R;
import com.brilelia.client.data.RequestManager;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.model.SearchAutoEntry;
import com.brilelia.client.ui.AppInfo;
import com.brilelia.client.ui.adapter.SearchAutoAdapter;
import com.brilelia.client.ui.adapter.SearchResultAdapter;
import com.brilelia.client.util.CommonUtils;
import com.brilelia.client.util.NetWorkState;
import com.brilelia.client.view.PullLayoutListView;
import com.brilelia.client.view.SearchText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the preferences file name and as the key of the single history string inside
     * it.
     */
    public static final String SEARCH_HISTORY = "search_history";

    /**
     * These four fields stay null until ButterKnife.inject runs in onCreate.
     */
    @InjectView(R.id.search_result_listview)
    PullLayoutListView mPullRefreshListView;

    @InjectView(R.id.search_result_back_btn)
    LinearLayout btnBack;
    @InjectView(R.id.search_result_searchview)
    SearchText searchText;
    @InjectView(R.id.auto_listview)
    ListView mAutoListView;

    private SharedPreferences sp;

    /**
     * The text field inside the SearchText view, looked up in initView; saveSearchHistory reads it
     * directly rather than taking a parameter.
     */
    private EditText mAutoEdit;

    /**
     * Replaced as a whole by each message that mHandler handles, and indexed by the result list's
     * click listener.
     */
    private ArrayList<ArticleListEntry> articleEntity;// 文章实体数据
    private SearchResultAdapter mAdapter;

    private SearchAutoAdapter mSearchAutoAdapter;

    /**
     * Shown before each loadData call and dismissed by the handler, by the error listener or by
     * the offline branch.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Must run before initView, which uses the injected views straight away.
        ButterKnife.inject(this);
        initView();
    }

    private void initView() {
        mSearchAutoAdapter = new SearchAutoAdapter(this, -1, this);
        mAdapter = new SearchResultAdapter(this);
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        mPullRefreshListView.setAdapter(mAdapter);
        mAutoListView.setAdapter(mSearchAutoAdapter);
        sp = getSharedPreferences(SEARCH_HISTORY, Activity.MODE_PRIVATE);
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (articleEntity.size() > 0) {
                    Intent mIntent = new Intent(SearchResultsActivity.this, ArticleDetailActivity.class);
                    Bundle mBundle = new Bundle();
                    // Header views take the first list positions, so their count is subtracted.
                    // For example, with one header a tap at position 3 opens articleEntity[2].
                    int numHeaders = mPullRefreshListView.getHeaderViewsCount();
                    ArticleListEntry article = articleEntity.get(position - numHeaders);
                    // The category and flag values are the same for every tap from this screen;
                    // only the article id varies.
                    mBundle.putString("PostCategory", "search");
                    mBundle.putString("PostEntityID", article.getArticleid());
                    mBundle.putInt("FlagKey", 2);
                    mIntent.putExtras(mBundle);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        btnBack.setOnClickListener(this);
        mAutoEdit = (EditText) searchText.findViewById(R.id.et_searchtext_search);
        mAutoEdit.setFocusable(true);
        mAutoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A hardware Enter key calls this on its press and again on its release; only the
                // press searches, the release is just consumed.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // This runs for every other editor action, before the action type is checked.
                InputMethodManager imm = (InputMethodManager) SearchResultsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                final String exText = mAutoEdit.getText().toString();
                // && binds tighter than ||, so this is true for the search action, or for a
                // non-null event carrying the Enter key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Whitespace-only text passes this check and is searched, but
                    // saveSearchHistory trims it and does not record it.
                    if (mAutoEdit.length() > 0) {
                        if (exText != null) {
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                            mAutoListView.setVisibility(View.GONE);
                            saveSearchHistory();
                            mSearchAutoAdapter.initSearchHistory();
                            dialog.show();
                            // This is called after show because ProgressDialog installs its own
                            // layout when it is first shown, which would replace a layout set
                            // earlier.
                            dialog.setContentView(R.layout.custom_progressbar);
                            loadData(exText);
                        }
                    } else {
                        mPullRefreshListView.setVisibility(View.GONE);
                        mAutoListView.setVisibility(View.VISIBLE);
                        Toast.makeText(SearchResultsActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
                    }
                    // The action is reported as handled even when the field is empty, so the empty
                    // case is consumed here as well.
                    handled = true;
                }
                return handled;
            }
        });
        mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchAutoEntry data = mSearchAutoAdapter.getItem(position);
                String keyword = data.getContent();
                // setText also fires the TextWatcher below, and it makes saveSearchHistory record
                // this keyword, because that method reads mAutoEdit.
                mAutoEdit.setText(keyword);
                mAutoEdit.setSelection(data.getContent().length());
                InputMethodManager imm = (InputMethodManager) SearchResultsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (keyword.length() > 0) {
                    if (keyword != null) {
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        mAutoListView.setVisibility(View.GONE);
                        saveSearchHistory();
                        mSearchAutoAdapter.initSearchHistory();
                        dialog.show();
                        dialog.setContentView(R.layout.custom_progressbar);
                        loadData(keyword);
                    }
                } else {
                    mPullRefreshListView.setVisibility(View.GONE);
                    mAutoListView.setVisibility(View.VISIBLE);
                    Toast.makeText(SearchResultsActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAutoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The suggestions are refiltered on every edit, including the programmatic setText
                // from a suggestion tap.
                mSearchAutoAdapter.performFiltering(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Moves the trimmed text to the front of the stored comma-joined list, first removing the
     * first earlier entry equal to it. For example, stored "b,a," with text "a" splits to [b, a],
     * because split drops trailing empty strings. Removing "a" and inserting it at 0 gives [a, b],
     * which is written back as "a,b,".
     */
    private void saveSearchHistory() {
        String text = mAutoEdit.getText().toString().trim();
        if (text.length() >= 1) {
            // With nothing stored, "" splits to [""], so the list becomes [text, ""] and is
            // written as "text,,".
            String[] tmpHistory = sp.getString(SEARCH_HISTORY, "").split(",");
            ArrayList<String> history = new ArrayList<>(Arrays.asList(tmpHistory));
            if (history.size() > 0) {
                for (int i = 0; i < history.size(); i++) {
                    if (text.equals(history.get(i))) {
                        history.remove(i);
                        break;
                    }
                }
                history.add(0, text);
            }

            if (history.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String entry : history) {
                    sb.append(entry + ",");
                }
                sp.edit().putString(SEARCH_HISTORY, sb.toString()).apply();
            } else {
                // Reached only when the split yields no elements, as for a stored value made only
                // of commas; the text then becomes the sole entry.
                sp.edit().putString(SEARCH_HISTORY, text + ",").apply();
            }
        }
    }

    private void loadData(String keyword) {
        try {
            // The keyword is URL-encoded as UTF-8 before it is appended, so spaces and non-ASCII
            // characters survive the query string.
            String url = "http://api.example/ipa/article?key=YOUR_API_KEY&limit=0,30&keyword=" + URLEncoder.encode(keyword, "UTF-8");
            JsonObjectRequest joRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                // One list per loadData call: it is filled on the background thread and then
                // handed over in the bundle.
                ArrayList<ArticleListEntry> listResult = new ArrayList<>();

                @Override
                public void onResponse(final JSONObject response) {
                    // The parsing runs off the main thread, and its result returns to the UI
                    // through mHandler rather than through onPostExecute.
                    CommonUtils.executeAsyncTask(new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            // A JSONException on any item ends the loop; items parsed before it
                            // are kept and still sent.
                            try {
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArticleListEntry mainListEntity = new ArticleListEntry();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String articleID = object.getInt("id") + "";
                                    mainListEntity.setArticleid(articleID);
                                    String category = object.getJSONObject("category").getString("name");
                                    mainListEntity.setCategory(category);
                                    mainListEntity.setTitle(object.getString("title"));
                                    mainListEntity.setViews(object.getString("views"));
                                    mainListEntity.setComments(object.getString("comment_count"));
                                    JSONObject bannerObject = object.getJSONObject("banner");
                                    JSONObject iconObject = object.getJSONObject("icon");

                                    // The icon falls back to the banner's thumb_url when the icon
                                    // object lacks one. The large image URL is set only when the
                                    // banner has thumb_url_800; otherwise it stays unset.
                                    if (iconObject.has("thumb_url")) {
                                        mainListEntity.setIcon_url(iconObject.getString("thumb_url"));
                                    } else {
                                        mainListEntity.setIcon_url(bannerObject.getString("thumb_url"));
                                    }
                                    if (bannerObject.has("thumb_url_800")) {
                                        mainListEntity.setOrigin_url(bannerObject.getString("thumb_url_800"));
                                    }
                                    mainListEntity.setAuthor(object.getJSONObject("user").getString("nickname"));
                                    listResult.add(mainListEntity);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The handler reads only the bundle and ignores what. The message is
                            // sent even after a parse failure, so the dialog still gets dismissed.
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("listSearchResult", listResult);
                            msg.what = 1;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            mPullRefreshListView.onRefreshComplete();
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error no message reaches mHandler, so the dialog and
                    // the refresh state are cleared here instead.
                    dialog.dismiss();
                    mPullRefreshListView.onRefreshComplete();
                    Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！", Toast.LENGTH_LONG).show();
                }
            });
            // When offline the request is never queued and no response will arrive; the dialog is
            // dismissed and the toast is shown.
            if (NetWorkState.isNetworkAvailable()) {
                RequestManager.mRequestQueue.add(joRequest);
            } else {
                dialog.dismiss();
                Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！", Toast.LENGTH_LONG).show();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // An empty list, from no matches or from a parse failure on the first item, clears the
            // results adapter, reattaches it and shows a toast.
            articleEntity = msg.getData().getParcelableArrayList("listSearchResult");
            if (articleEntity.size() > 0) {
                mAdapter.addData(articleEntity);
            } else {
                Toast.makeText(SearchResultsActivity.this, "搜索结果为空。", Toast.LENGTH_SHORT).show();
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
                mPullRefreshListView.setAdapter(mAdapter);
            }
            dialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // The back button is the only view that registers this listener here; the exit animation
        // slides in the opposite direction to the one used when opening a result.
        switch (v.getId()) {
            case R.id.search_result_back_btn:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
}
