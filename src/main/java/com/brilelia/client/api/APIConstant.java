/*
 * Holds the server endpoint strings as compile-time constants, each built by joining DOMAIN with a
 * path and query; nothing here sends a request. Most entries are complete URLs that already carry
 * the key parameter, and many also carry the client parameter. A few entries are bare prefixes or
 * suffixes that only form a usable URL once another value is appended. Several entries end in "="
 * so that an id or a keyword can be added straight after them.
 */
package com.brilelia.client.api;

public class APIConstant {
    /**
     * DOMAIN ends in a slash, so every path joined to it starts without one; changing either side
     * breaks all derived URLs at once.
     */
    final public static String DOMAIN = "https://reader.example/";

    final public static String API_AD = DOMAIN + "ipa/ad?key=YOUR_API_KEY&client=android&slug=brilelia_client_android_index_slide";
    final public static String API_ARTICLE = DOMAIN + "ipa/article/";
    /**
     * Starts with "?", so it only forms a valid query when it is appended to a URL that has no
     * query yet, such as API_ARTICLE followed by an id.
     */
    final public static String KEY = "?key=YOUR_API_KEY&client=android";
    final public static String HOME_JSONURL = DOMAIN + "ipa/article?key=YOUR_API_KEY";////首页一页的json地址
    final public static String DEVICE_JSONURL = DOMAIN + "ipa/article?key=YOUR_API_KEY&cid=6307";
    final public static String ACCOUNT_JSONURL = DOMAIN + "ipa/account/";
    final public static String ACTIVITY_JSONURL = DOMAIN + "ipa/article?key=YOUR_API_KEY&cid=4220";
    final public static String API_SPLASH = DOMAIN + "ipa/ad?key=YOUR_API_KEY&client=android&slug=brilelia_client_android_boot_screen";
    /**
     * Starts with "&", so it can only extend a URL that already carries a query string.
     */
    final public static String API_FILTER = "&tags=android";
    final public static String APPS_JSONURL = DOMAIN + "ipa/article?key=YOUR_API_KEY&cid=6";
    final public static String SUBJECT_JSONURL = DOMAIN + "ipa/article?key=YOUR_API_KEY&cid=2998";
    final public static String GAMES_JSONURL = DOMAIN + "ipa/article?key=YOUR_API_KEY&cid=7";
    final public static String UPDATE_APP = DOMAIN + "ipa/client?key=YOUR_API_KEY&client=android";
    final public static String USER_REGISTER = DOMAIN + "ipa/account/register?key=YOUR_API_KEY&client=android";
    final public static String USER_LOGIN = DOMAIN + "ipa/account/login?key=YOUR_API_KEY&client=android";
    final public static String USERINFO = DOMAIN + "ipa/user?key=YOUR_API_KEY&client=android";
    final public static String ARTICLE_JSONURL = DOMAIN + "ipa/article?key=YOUR_API_KEY";
    final public static String APPLICATION_URL = DOMAIN + "ipa/application/";// 应用请求URL（后面加application_id）
    /**
     * Same base as SUBMIT_COMMENT, plus a trailing "sid=" that waits for an article id to be
     * appended.
     */
    final public static String COMMENT_URL = DOMAIN + "ipa/comment?key=YOUR_API_KEY&client=android&sid=";//评论路径，后面加文章id
    /**
     * Path prefix only: a user id and then one of the three suffixes below must follow, because
     * each suffix opens the query with "?".
     */
    final public static String USER = DOMAIN + "ipa/user/";////用户信息json地址，后面加<userid>与下面的后缀
    final public static String USER_ARTICLE = "?key=YOUR_API_KEY&client=android&type=article_list";////用户文章信息json后缀
    final public static String USER_COLLECTION = "?key=YOUR_API_KEY&client=android&type=article_favorite";////用户收藏信息json后缀
    final public static String USER_COMMENT = "?key=YOUR_API_KEY&client=android&type=article_comments";////用户评论信息json后缀
    final public static String FORUM_LIST_JSONURL = DOMAIN + "ipa/forum?key=YOUR_API_KEY&client=android";////爆料json地址
    final public static String SEND_POST = DOMAIN + "ipa/forum?key=YOUR_API_KEY&client=android";////post发送
    final public static String SUBMIT_COMMENT = DOMAIN + "ipa/comment?key=YOUR_API_KEY&client=android";////发送评论
    /**
     * The limit of 0,30 is fixed here, so a search returns at most one window of results; the
     * keyword goes directly after the final "=".
     */
    final public static String SEARCH_URL = DOMAIN + "ipa/article?key=YOUR_API_KEY&limit=0,30&keyword=";////搜索
    final public static String BIND_WEIBO = DOMAIN + "ipa/account/bind?key=YOUR_API_KEY&client=android";
    final public static String EDIT_PROFILE = DOMAIN + "ipa/account/modify?key=YOUR_API_KEY&client=android";
    final public static String POST_COLLECTION = DOMAIN + "ipa/account/favorite?key=YOUR_API_KEY&client=android";

}
