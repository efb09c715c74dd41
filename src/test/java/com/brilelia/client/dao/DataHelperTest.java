/*
 * Tests the cache-table helpers the way the screens use them, each against a second helper of
 * another scope. Article and forum helpers are scoped by category and page by publish time.
 * Favourite, own-article and comment helpers are scoped by user id, and the user helper by token.
 * Each test writes through bulkInsert and reads back through query, the paging queries or the
 * helper's CursorLoader. It then asserts that every helper sees only its own rows.
 */
package com.brilelia.client.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;

import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.model.ForumListEntry;
import com.brilelia.client.model.UserCommentEntry;
import com.brilelia.client.model.UserEntry;
import com.brilelia.client.model.UserFavoriteEntry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache tables as the screens use them: through the helpers, the provider and the loaders. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the id and the publish time are set; the paging queries order by the publish time.
     */
    private static ArticleListEntry article(String id, long published) {
        ArticleListEntry e = new ArticleListEntry();
        e.setArticleid(id);
        e.setPublished(published);
        return e;
    }

    @Test
    public void articleDetailPagesUpAndDownWithinItsCategory() {
        ArticleListDataHelper news = new ArticleListDataHelper(app, "news");
        ArticleListDataHelper apps = new ArticleListDataHelper(app, "apps");
        // Inserted out of time order (300, 100, 200), so the paging results below cannot come from
        // insertion order.
        news.bulkInsert(List.of(article("n3", 300), article("n1", 100), article("n2", 200)));
        apps.bulkInsert(List.of(article("p1", 150)));

        // Up means newer: from 100 the next newer is n2 at 200. Next means older: from 200 the
        // next older is n1 at 100.
        assertEquals("n2", news.queryUpPage(100, "news").getArticleid());
        assertEquals("n1", news.queryNextPage(200, "news").getArticleid());
        assertNull("newest has nothing newer", news.queryUpPage(300, "news"));
        assertNull("nothing is newer than a later id", news.queryUpPage(350, "news"));
        assertNull("oldest has nothing older", news.queryNextPage(100, "news"));
        // The paging queries filter by the category passed in, not the helper's own, so an unused
        // category gives null.
        assertNull(news.queryUpPage(100, "empty"));
        assertNull(news.queryNextPage(100, "empty"));

        assertNull("query is scoped to the helper's category", news.query("p1"));
        // deleteAll returns the number of rows removed and leaves the apps rows in place.
        assertEquals(3, news.deleteAll());
        assertNull(news.query("n2"));
        assertEquals("p1", apps.query("p1").getArticleid());
    }

    @Test
    public void favouriteRowsShowTheirOwnArticle() {
        // Both helpers receive entries whose user id field is "3"; the counts from deleteAll below
        // show that the helper used to insert decides whose row it is.
        UserFavoriteHelpter mine = new UserFavoriteHelpter(app, "3");
        UserFavoriteHelpter other = new UserFavoriteHelpter(app, "4");
        List<UserFavoriteEntry> favourites = new ArrayList<>();
        for (String articleId : new String[]{"3", "5"}) {
            UserFavoriteEntry e = new UserFavoriteEntry();
            e.setUser_id("3");
            e.setArticle_id(articleId);
            favourites.add(e);
        }
        mine.bulkInsert(favourites);
        other.bulkInsert(favourites.get(1));

        // Called synchronously, without a LoaderManager, to get the cursor the favourites screen
        // would get.
        Cursor cursor = mine.getCursorLoader().loadInBackground();
        List<String> shown = new ArrayList<>();
        // Two passes over one cursor: rewinding with moveToFirst must give the same rows in the
        // same order, read through fromCursor.
        for (int pass = 0; pass < 2; pass++) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                shown.add(UserFavoriteEntry.fromCursor(cursor).getArticle_id());
            }
        }
        cursor.close();
        assertEquals(List.of("3", "5", "3", "5"), shown);
        assertEquals(1, other.deleteAll());
        assertEquals(2, mine.deleteAll());
    }

    @Test
    public void favouriteAndOwnArticleOfOneArticleKeepTheirOwnTag() throws Exception {
        UserFavoriteEntry favourite = new UserFavoriteEntry();
        favourite.setArticle_id("5");
        favourite.setArticle_tag("Android");
        UserFavoriteEntry own = new UserFavoriteEntry();
        own.setArticle_id("5");
        own.setArticle_tag("应用.Android");
        // Both rows are for article 5 of user 3, in two different tables; each must keep its own
        // tag rather than overwrite the other.
        new UserFavoriteHelpter(app, "3").bulkInsert(favourite);
        new UserArticleHelpter(app, "3").bulkInsert(own);
        assertEquals("Android", new UserFavoriteHelpter(app, "3").query().getArticle_tag());
        assertEquals("应用.Android", new UserArticleHelpter(app, "3").query().getArticle_tag());
    }

    @Test
    public void forumPagesStopAtBothEnds() {
        ForumListDataHelper forum = new ForumListDataHelper(app, "forum");
        List<ForumListEntry> posts = new ArrayList<>();
        for (long published : new long[]{20, 10}) {
            ForumListEntry e = new ForumListEntry();
            e.setForum_id("f" + published);
            e.setPublished(published);
            posts.add(e);
        }
        forum.bulkInsert(posts);
        // From 10 the next newer is f20; from 20 the next older is f10. At either end the result
        // is null.
        assertEquals("f20", forum.queryUpPage(10, "forum").getForum_id());
        assertEquals("f10", forum.queryNextPage(20, "forum").getForum_id());
        assertNull("oldest has nothing older", forum.queryNextPage(10, "forum"));
        assertNull("nothing is newer than a later id", forum.queryUpPage(30, "forum"));
    }

    private static UserCommentEntry comment(String articleId, String text) {
        UserCommentEntry e = new UserCommentEntry();
        e.setUser_id("3");
        e.setArticle_id(articleId);
        e.setComment(text);
        return e;
    }

    private static UserEntry user(String token, String nickName) {
        // The user is built by Gson from a JSON object holding only token and nickName; the values
        // are spliced in unescaped, so they must contain no quotes.
        return new Gson().fromJson("{\"token\":\"" + token + "\",\"nickName\":\"" + nickName + "\"}", UserEntry.class);
    }

    /**
     * Collects the comment texts in cursor order, closing the cursor afterwards.
     */
    private static List<String> comments(UserCommentHelpter helper) {
        Cursor cursor = helper.getCursorLoader().loadInBackground();
        List<String> shown = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            shown.add(UserCommentEntry.fromCursor(cursor).getComment());
        }
        cursor.close();
        return shown;
    }

    @Test
    public void commentAndUserRowsKeepTheirOwnValuesThroughUpdates() {
        UserCommentHelpter mine = new UserCommentHelpter(app, "3");
        UserCommentHelpter other = new UserCommentHelpter(app, "1");
        mine.bulkInsert(List.of(comment("101", "first"), comment("112", "second")));
        other.bulkInsert(comment("112", "theirs"));
        assertEquals(List.of("first", "second"), comments(mine));
        // The update is matched by article 112 within user 3's rows. The other user's comment on
        // the same article stays "theirs".
        mine.update(comment("112", "edited"));
        assertEquals(List.of("first", "edited"), comments(mine));
        assertEquals(List.of("theirs"), comments(other));

        UserDataHelpter ann = new UserDataHelpter(app, "tA");
        UserDataHelpter bob = new UserDataHelpter(app, "tB");
        ann.bulkInsert(user("tA", "Ann"));
        bob.bulkInsert(user("tB", "Bob"));
        // The user rows are keyed by token: updating tA's nickname leaves tB's row as it was.
        ann.update(user("tA", "Anna"));
        assertEquals("Anna", ann.query().getNickName());
        assertEquals("Bob", bob.query().getNickName());
    }
}
