package com.brilelia.client.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;

import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.model.UserFavoriteEntry;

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
        news.bulkInsert(List.of(article("n3", 300), article("n1", 100), article("n2", 200)));
        apps.bulkInsert(List.of(article("p1", 150)));

        assertEquals("n2", news.queryUpPage(100, "news").getArticleid());
        assertEquals("n1", news.queryNextPage(200, "news").getArticleid());
        assertNull("newest has nothing newer", news.queryUpPage(300, "news"));
        assertNull("oldest has nothing older", news.queryNextPage(100, "news"));
        assertNull(news.queryUpPage(100, "empty"));
        assertNull(news.queryNextPage(100, "empty"));

        assertNull("query is scoped to the helper's category", news.query("p1"));
        assertEquals(3, news.deleteAll());
        assertNull(news.query("n2"));
        assertEquals("p1", apps.query("p1").getArticleid());
    }

    @Test
    public void favouriteRowsShowTheirOwnArticle() {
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

        Cursor cursor = mine.getCursorLoader().loadInBackground();
        List<String> shown = new ArrayList<>();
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
}
