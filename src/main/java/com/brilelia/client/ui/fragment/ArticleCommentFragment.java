/*
 * Shows the comments of one article inside ArticleDetailActivity's pager and opens the comment
 * editor for a logged-in user. parseArgument takes the article id from the arguments; then
 * initView opens the login preferences, starts a background load and wires up the list, toolbar
 * and back button. loadData fetches all comments as JSON, gives them to CommentAdapter, and
 * reports the total to the host through OnHeadlineSelectedListener. onResume reloads when the
 * shared "updateComment" flag is 100, and onAttach requires the host to implement the listener.
 */
package com.brilelia.client.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilelia.client.R;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.model.CommentEntry;
import com.brilelia.client.ui.AppInfo;
import com.brilelia.client.ui.activity.ArticleDetailActivity;
import com.brilelia.client.ui.activity.UserLoginActivity;
import com.brilelia.client.ui.activity.WriteCommentActivity;
import com.brilelia.client.util.CommonUtils;
import com.brilelia.client.util.JsonUtils;
import com.brilelia.client.util.NetWorkState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar EditText and the back layout; onClick tells them
 * apart by view id.
 */
public class ArticleCommentFragment extends Fragment implements View.OnClickListener {

    @InjectView(R.id.activity_comment_list)
    ListView commentList;
    /**
     * Used only as a click target: onClick opens the editor or the login screen.
     */
    @InjectView(R.id.tool_bar_comment)
    EditText layoutSubmit;
    // 标题栏及背景
    @InjectView(R.id.post_comment_layout)
    LinearLayout titleBar;
    @InjectView(R.id.comment_actionbar_back_layout)
    LinearLayout btnBack;
    /**
     * Shown in place of the list when the server's total is "0".
     */
    @InjectView(R.id.df_activity_comment_list)
    LinearLayout dfBackground;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The "loginstaus" preferences, holding "userId" ("df" means nobody is logged in) and the
     * "updateComment" flag. Set in initView, which runs in onCreateView, so it is ready before
     * onResume reads it.
     */
    private SharedPreferences sp;
    private CommentAdapter adapter;
    /**
     * Re-read from the preferences on every click, so a login made in another activity counts
     * without a reload.
     */
    private String uid;
    private String articleID;// 获取的文章ID
    /**
     * The last successfully loaded list, the same object the adapter shows, so a clicked position
     * indexes the same comment as its row.
     */
    private List<CommentEntry> commentEntryList;

    /**
     * Time of the last accepted toolbar or back click. Both buttons share it, so a click on one
     * also blocks the other for 1000 ms.
     */
    private long mCurrentTime;

    /**
     * 通过点击列表传递的参数新建实例
     *
     * @param postListEntity 所传递的实例参数
     * @param keyCode        文章uuid类型
     * @return new ArticleCommentFragment
     */
    public static ArticleCommentFragment newInstance(ArticleListEntry postListEntity, int keyCode) {
        // parseArgument reads this entry only when keyCode is 1; with any other value it looks for
        // "CommentPostID", which this factory does not store.
        ArticleCommentFragment mCommentFragment = new ArticleCommentFragment();
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("CommentPostEntity", postListEntity);
        mBundle.putInt("CommentKeyCode", keyCode);
        mCommentFragment.setArguments(mBundle);
        return mCommentFragment;
    }

    /**
     * 通过文章ID新建实例
     *
     * @param postID  文章UUID
     * @param keyCode 文章uuid类型检验位
     * @return new ArticleCommentFragment
     */
    public static ArticleCommentFragment newInstance(String postID, int keyCode) {
        // keyCode must not be 1 here, or parseArgument reads a "CommentPostEntity" parcelable that
        // this factory never stores.
        ArticleCommentFragment mCommentFragment = new ArticleCommentFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("CommentPostID", postID);
        mBundle.putInt("CommentKeyCode", keyCode);
        mCommentFragment.setArguments(mBundle);
        return mCommentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_article_comment, container, false);
        // Injection must come before initView, which uses the bound fields, and parseArgument must
        // set articleID before initView starts loadData.
        ButterKnife.inject(this, rootView);
        parseArgument();
        initView();
        return rootView;
    }

    /**
     * 评论页面暂停
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 加载评论中的列表
     */
    @Override
    public void onResume() {
        super.onResume();
        // 获取评论更新,if=100 重新加载数据，否则写入200
        int updateComment = sp.getInt("updateComment", 1);
        // The != 1 test adds nothing beyond == 100. Any other value, including the default 1 when
        // unset, is overwritten with 200. The 100 branch leaves the flag as it is, so every later
        // resume reloads while it stays 100.
        if (updateComment != 1 && updateComment == 100) {
            loadData(articleID);
        } else {
            final SharedPreferences.Editor editor = sp.edit();
            editor.putInt("updateComment", 200);
            editor.apply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {

        // 获取用户登录状态
        sp = getActivity().getSharedPreferences("loginstaus", Context.MODE_PRIVATE);

        // The load runs in the background and its result arrives on the main thread after initView
        // returns, so the adapter created on the next line already exists when onPostExecute uses
        // it.
        loadData(articleID);
        adapter = new CommentAdapter(getActivity());
        commentList.setAdapter(adapter);

        // 添加评论
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // "df" is the default and means no logged-in user.
                uid = sp.getString("userId", "df");
                if (!uid.equals("df")) {
                    Intent intent = new Intent(getActivity(), WriteCommentActivity.class);
                    // The clicked comment's author is passed as UserName; a null name is sent as
                    // 游客.
                    String userName = commentEntryList.get(position).getName();
                    intent.putExtra("PostID", articleID);
                    if (userName != null) {
                        intent.putExtra("UserName", userName);
                    } else {
                        intent.putExtra("UserName", "游客");
                    }

                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 返回文章详情滚动选项栏
        btnBack.setOnClickListener(this);
        // 添加评论
        layoutSubmit.setOnClickListener(this);

        // first and last record the visible range when a drag begins. Before any drag both are 0,
        // so reaching first visible position 1 also hides the bar.
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            int first, last;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    first = view.getFirstVisiblePosition();//当前头元素
                    last = view.getLastVisiblePosition();//当前尾元素
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Hides the bar once the list has moved exactly one row down from the drag start:
                // a drag beginning with rows 3–9 visible hides it when row 4 becomes first.
                if ((first + 1) == view.getFirstVisiblePosition()) {
                    titleBar.setVisibility(View.GONE);
                }
                // Shows the bar once the last visible row is exactly one above the drag start (9 →
                // 8 in the same example). The -1 check keeps an empty list, whose last position is
                // -1, from matching last - 1 while last is still 0.
                if (view.getLastVisiblePosition() != -1
                        && last - 1 == view.getLastVisiblePosition()) {
                    titleBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 获取传递的数据
     */
    private void parseArgument() {
        Bundle mBundle = getArguments();
        // A missing key gives 100, which takes the id branch.
        int commentKeyCode = mBundle.getInt("CommentKeyCode", 100);
        if (commentKeyCode == 1) {
            ArticleListEntry postEntity = mBundle.getParcelable("CommentPostEntity");
            articleID = postEntity.getArticleid();
        } else {
            articleID = mBundle.getString("CommentPostID");
        }
    }

    /**
     * articleID is sent as sid. All comments arrive in one request. When offline, only a toast is
     * shown and the list keeps its current contents.
     */
    private void loadData(final String articleID) {
        if (NetWorkState.isNetworkAvailable()) {
            // The empty parameter array is unused; the task reads the captured articleID instead.
            CommonUtils.executeAsyncTask(new AsyncTask<String, Void, List<CommentEntry>>() {
                // A new list and total for each task. If a JSONException stops parsing after the
                // total, the entries parsed before it are still returned; with no total the load
                // failed.
                List<CommentEntry> list = new ArrayList<>();
                String total;

                @Override
                protected List<CommentEntry> doInBackground(String... params) {
                    try {

                        String jsonString = JsonUtils
                                .getJsonString("http://reader.example/ipa/comment?key=YOUR_API_KEY"
                                        + "&client=android&sid=" + articleID);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        total = jsonObject.getString("total");
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            CommentEntry comment = new CommentEntry();
                            JSONObject commentObject = dataArray.getJSONObject(i);

                            // "content", "created" and "user" are required. If any is missing, a
                            // JSONException ends the loop.
                            comment.setContent(commentObject.getString("content"));
                            comment.setCreated(commentObject.getString("created"));

                            JSONObject userObject = commentObject.getJSONObject("user");

                            // 评论头像
                            if (userObject.has("avatar") && !userObject.isNull("avatar")) {
                                JSONObject avatarObject = userObject.getJSONObject("avatar");

                                if (avatarObject.has("thumb_url")) {
                                    comment.setSns_avatar(avatarObject.getString("thumb_url"));
                                } else {
                                    comment.setSns_avatar("http://reader.example/resource/img/avatar/default.png");
                                }

                            }

                            // 昵称
                            if (userObject.has("metas") && !userObject.isNull("metas")) {
                                JSONObject metasObject = userObject.getJSONObject("metas");
                                if (metasObject.has("nickname") && !metasObject.isNull("nickname")) {
                                    comment.setName(metasObject.getString("nickname"));
                                } else {
                                    comment.setName("游客");
                                }

                            }
                            // 列表
                            list.add(comment);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<CommentEntry> entity) {
                    super.onPostExecute(entity);
                    // A failed load keeps the list and the count as they are.
                    if (total == null) {
                        Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // addData replaces the adapter's list rather than appending, so a reload from
                    // onResume does not duplicate rows.
                    commentEntryList = entity;
                    adapter.addData(entity);
                    adapter.notifyDataSetChanged();
                    // Compared as a string: only exactly "0" shows the empty background, so "00"
                    // would still show the list.
                    if (total.equals("0")) {
                        dfBackground.setVisibility(View.VISIBLE);
                        commentList.setVisibility(View.GONE);
                    } else {
                        dfBackground.setVisibility(View.GONE);
                        commentList.setVisibility(View.VISIBLE);
                    }
                    // mCallback is set in onAttach, so the host gets the server's total string on
                    // every successful load.
                    mCallback.onArticleSelected(total);
                }
            }, new String[0]);
        } else {
            Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts with an empty list, so the ListView shows no rows until the first successful load
     * replaces it through addData.
     */
    class CommentAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<CommentEntry> commentEntry = new ArrayList<>();

        CommentAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void addData(List<CommentEntry> comments) {
            commentEntry = comments;
        }

        @Override
        public int getCount() {
            return commentEntry.size();
        }

        @Override
        public Object getItem(int position) {
            return commentEntry.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup convertView) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered; the holder rides in the
            // view's tag, so recycled rows skip the id lookups. The third parameter is the parent
            // passed to inflate.
            if (view == null) {
                view = mInflater.inflate(R.layout.comment_list_item, convertView, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String authorname = commentEntry.get(position).getName();
            if (authorname != null) {
                viewHolder.commentAuthor.setText(authorname);
            } else {
                viewHolder.commentAuthor.setText("游客");
            }

            viewHolder.commentDetails.setText(commentEntry.get(position).getContent());
            viewHolder.commentTime.setText(commentEntry.get(position).getCreated());

            String urlAvatar = commentEntry.get(position).getSns_avatar();

            // 设置头像的样式
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_launcher)
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(100)).build();

            // To call method for network image
            if (urlAvatar != null) {
                viewHolder.commentAvatar.setTag(urlAvatar);
                imageLoader.displayImage(urlAvatar, viewHolder.commentAvatar, options);
            } else {
                // A recycled row drops the previous commenter's avatar for the empty-URI image.
                imageLoader.displayImage(null, viewHolder.commentAvatar, options);
            }
            return view;
        }
    }

    /**
     * 当Fragment被加载到activity时调用
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that the hosting activity has implemented the callback interface
        // If not, it throws an exception
        try {
            // Called before onCreateView, so mCallback is set before any load can finish. A host
            // that does not implement the interface fails here, when the fragment is attached.
            mCallback = (OnHeadlineSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnHeadlineSelectedListener");
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Implemented by the host activity, which receives the comment total as the server sent it.
     */
    public interface OnHeadlineSelectedListener {
        void onArticleSelected(String total);
    }

    OnHeadlineSelectedListener mCallback;

    /**
     * Caches one row's views so getView can refill a recycled row without looking them up again.
     */
    static class ViewHolder {
        @InjectView(R.id.txt_comment_author)
        TextView commentAuthor;
        @InjectView(R.id.txt_comment_time)
        TextView commentTime;
        @InjectView(R.id.txt_comment_details)
        TextView commentDetails;
        @InjectView(R.id.iv_comment_avatar)
        ImageView commentAvatar;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 底部工具条评论功能
            case R.id.tool_bar_comment:
                // 设置重复点击间隔
                if (System.currentTimeMillis() - mCurrentTime > 1000) {
                    mCurrentTime = System.currentTimeMillis();
                    uid = sp.getString("userId", "df");
                    if (!uid.equals("df")) {
                        Intent intent = new Intent(getActivity(), WriteCommentActivity.class);
                        intent.putExtra("PostID", articleID);
                        // Sends the literal "df" as UserName, unlike the list click, which sends
                        // the clicked author's name.
                        intent.putExtra("UserName", "df");
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            // 返回按钮
            case R.id.comment_actionbar_back_layout:
                // 设置重复点击间隔
                if (System.currentTimeMillis() - mCurrentTime > 1000) {
                    mCurrentTime = System.currentTimeMillis();
                    ((ArticleDetailActivity) getActivity()).getPager().setCurrentItem(0);
                }
                break;
            default:
                break;
        }
    }
}
