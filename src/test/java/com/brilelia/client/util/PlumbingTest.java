/*
 * Tests small helpers on their own. submitPostData is run against a JDK HttpServer on the loopback
 * address, and md5 against fixed digests. An ad table is written, wiped by DataCleanManager and
 * written again. weeHours is tested against a date saved in shared preferences. The tests share no
 * fields; each builds and tears down what it uses.
 */
package com.brilelia.client.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilelia.client.dao.AdDataHelpter;
import com.brilelia.client.model.AdDataEntry;
import com.brilelia.client.ui.AppInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlumbingTest {

    @Test
    public void postSendsFormAndAnswersOneOnFailure() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /ok echoes the raw request body after "got ", so the assertion sees the form exactly as
        // it was encoded.
        server.createContext("/ok", ex -> reply(ex, 200, "got " + new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        server.createContext("/broken", ex -> reply(ex, 500, "{\"errCode\":1}"));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // LinkedHashMap keeps insertion order, so email is sent before content.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("email", "a@b.c");
        form.put("content", "好 文&章");
        try {
            // "@" becomes %40, the space "+", "&" %26, and each Chinese character its three UTF-8
            // bytes, e.g. 好 as %E5%A5%BD.
            assertEquals("got email=a%40b.c&content=%E5%A5%BD+%E6%96%87%26%E7%AB%A0",
                    PostMessageUtils.submitPostData(base + "/ok", form, "utf-8"));
            // The body here also carries errCode 1, so this assertion alone can't tell a parsed
            // body from the failure answer; the call after the server stops settles that.
            assertEquals("1", PostMessageUtils.submitPostData(base + "/broken", form, "utf-8"));
        } finally {
            server.stop(0);
        }
        // The server is stopped, so the connection fails and no body can arrive; "1" can only be
        // the failure answer.
        assertEquals("1", PostMessageUtils.submitPostData(base + "/ok", form, "utf-8"));
    }

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        // The expected digest starts with eight zeros, so this checks that leading zero bytes stay
        // as "00" pairs and the result keeps 32 characters.
        assertEquals("0000000018e6137ac2caab16074784a6", CommonMD5.md5("jk8ssl"));
        // Non-ASCII input: this matches only if the string's UTF-8 bytes are hashed.
        assertEquals("6f842f6da3f2e423be222fe97d2a78d8", CommonMD5.md5("YOUR_MD5_SALT好文章"));
    }

    /** The upgrade wipe deletes the database under the open provider; the tables must take rows again. */
    @Test
    public void tablesTakeRowsAgainAfterTheUpgradeWipe() {
        Context app = AppInfo.getContext();
        AdDataHelpter ads = new AdDataHelpter(app, "home");
        ads.bulkInsert(List.of(ad("1")));
        DataCleanManager.cleanApplicationData(app);
        // After the wipe the query is expected to give null, not an empty result.
        assertNull(ads.query("home"));
        // The same helper object, created before the wipe, must be able to write again.
        ads.bulkInsert(List.of(ad("2")));
        assertNotNull(ads.query("home"));
    }

    /** A date saved a month or a year ago is an earlier day: the daily check runs, once. */
    @Test
    public void aNewDayIsSeenAcrossMonthsAndYears() {
        SharedPreferences sp = AppInfo.getContext().getSharedPreferences("currentItem", Context.MODE_PRIVATE);
        // A date one month or one year back has today's day of month, so a check that compares
        // only that field would miss the new day.
        for (int field : new int[]{Calendar.MONTH, Calendar.YEAR}) {
            Calendar saved = Calendar.getInstance();
            saved.add(field, -1);
            sp.edit().putLong("saveDate", saved.getTimeInMillis()).commit();
            assertTrue(TimeUtils.weeHours());
            // Passes only if the first call also saves today, so the next call sees the same day.
            assertFalse("the same day again", TimeUtils.weeHours());
        }
    }

    /**
     * The exact body length is sent as the content length before the body is written; close ends
     * the exchange.
     */
    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static AdDataEntry ad(String id) {
        AdDataEntry entry = new AdDataEntry();
        entry.setArticleID(id);
        entry.setTitle("t" + id);
        return entry;
    }
}
