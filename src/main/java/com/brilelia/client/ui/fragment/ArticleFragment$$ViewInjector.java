/*
 * Binds each view field of an ArticleFragment to the view with the matching layout id under a
 * given source, and clears those fields again. inject looks up sixteen required views and casts
 * each one to its field's declared type. reset nulls the same sixteen fields, so the fragment
 * keeps no view references once it is called.
 */
package com.brilelia.client.ui.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.client.R;
import com.brilelia.client.view.PullLayoutScrollView;
import com.brilelia.client.view.RoundedImageView;

public class ArticleFragment$$ViewInjector {
  /**
   * findRequiredView throws if the id is absent under source, and its message names the quoted
   * field, so a layout missing any of these ids stops injection. Each cast fails if the found view
   * has another class, for example if news_body_details is not a WebView. Views are looked up from
   * source, and the results are written into target.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilelia.client.ui.fragment.ArticleFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.news_body_layout, "field 'mPullRefreshScrollView'");
    target.mPullRefreshScrollView = (PullLayoutScrollView) view;
    view = finder.findRequiredView(source, R.id.news_body_banner, "field 'bannerImage'");
    target.bannerImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.post_view_author_avatar, "field 'avatarImage'");
    target.avatarImage = (RoundedImageView) view;
    view = finder.findRequiredView(source, R.id.news_body_title, "field 'postTitle'");
    target.postTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.news_body_details, "field 'mWebView'");
    target.mWebView = (WebView) view;
    view = finder.findRequiredView(source, R.id.post_view_author, "field 'textAuthor'");
    target.textAuthor = (TextView) view;
    view = finder.findRequiredView(source, R.id.post_view_footer_share, "field 'layoutShare'");
    target.layoutShare = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.post_view_footer_comment, "field 'layoutComment'");
    target.layoutComment = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.post_view_txt_comment_count, "field 'txtCommentCount'");
    target.txtCommentCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.post_view_footer_download, "field 'layoutDownload'");
    target.layoutDownload = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.iv_post_view_footer_download, "field 'ivDownLoad'");
    target.ivDownLoad = (ImageView) view;
    view = finder.findRequiredView(source, R.id.post_view_footer_collection, "field 'layoutCollection'");
    target.layoutCollection = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.iv_post_view_footer_collection, "field 'ivCollection'");
    target.ivCollection = (ImageView) view;
    view = finder.findRequiredView(source, R.id.article_first_guid, "field 'firstGuid'");
    target.firstGuid = (ImageView) view;
    view = finder.findRequiredView(source, R.id.post_view_time, "field 'txtTime'");
    target.txtTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.post_view_layout, "field 'layoutPostView'");
    target.layoutPostView = (ScrollView) view;
  }

  /**
   * Writes null into exactly the fields that inject filled. After this call, code in
   * ArticleFragment that reads these fields gets null until inject runs again.
   */
  public static void reset(com.brilelia.client.ui.fragment.ArticleFragment target) {
    target.mPullRefreshScrollView = null;
    target.bannerImage = null;
    target.avatarImage = null;
    target.postTitle = null;
    target.mWebView = null;
    target.textAuthor = null;
    target.layoutShare = null;
    target.layoutComment = null;
    target.txtCommentCount = null;
    target.layoutDownload = null;
    target.ivDownLoad = null;
    target.layoutCollection = null;
    target.ivCollection = null;
    target.firstGuid = null;
    target.txtTime = null;
    target.layoutPostView = null;
  }
}
