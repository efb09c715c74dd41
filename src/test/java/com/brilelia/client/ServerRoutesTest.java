package com.brilelia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brilelia.client.data.RequestManager;
import com.brilelia.client.util.CommonMD5;
import com.brilelia.client.util.JsonUtils;
import com.brilelia.client.util.PostMessageUtils;
import com.brilelia.client.util.UpdateManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The server replacement answers the app's own request code with the data of its seed. */
@RunWith(RobolectricTestRunner.class)
public class ServerRoutesTest {
    private static final String API = "http://api.example/ipa/";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void articleListsFilterPageAndSearchThroughVolley() throws Exception {
        String list = "http://news.example/ipa/article?key=YOUR_API_KEY";
        assertEquals(List.of(112, 110, 105, 101), ids(volley(list + "&cid=6&tags=android")));
        JSONObject first = volley(list);
        assertEquals(12, first.getInt("total"));
        assertEquals(List.of(112, 111, 110, 109, 108), ids(first));
        long oldest = first.getJSONArray("data").getJSONObject(4).getLong("published");
        assertEquals(List.of(107, 106, 105, 104, 103), ids(volley(list + "&published_before=" + oldest)));
        assertEquals(0, volley(list + "&published_after=" + first.getJSONArray("data")
                .getJSONObject(0).getLong("published")).getInt("total"));
        assertEquals(List.of(109, 104, 101), ids(volley(API + "article?key=YOUR_API_KEY&limit=0,30&keyword=tablet")));
    }

    @Test
    public void registerLoginAndCommentThroughPostAndGet() throws Exception {
        String email = "t" + System.nanoTime() + "@app.example";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject reg = post("https://api.example/ipa/account/register?key=YOUR_API_KEY&client=android",
                "avatar", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT),
                "nickname", "Tester", "email", email, "password", "pass1234");
        assertEquals(0, reg.getInt("errCode"));

        String login = API + "account/login?key=YOUR_API_KEY&client=android";
        JSONObject wrong = post(login, "email", email, "password", "wrong-pass");
        assertEquals(1, wrong.getInt("errCode"));
        assertEquals("邮箱或密码错误", wrong.getString("msg"));
        JSONObject user = post(login, "email", email, "password", "pass1234").getJSONObject("user");
        assertEquals(reg.getJSONObject("user").getString("id"), user.getString("id"));
        assertFalse(user.getString("session_id").isEmpty());

        String text = "Comment " + System.nanoTime();
        String comment = API + "comment?key=YOUR_API_KEY&client=android";
        assertEquals(1, post(comment, "object_id", "102", "content", text, "user_id", user.getString("id"),
                "share_to_weibo", "0", "MD5", CommonMD5.md5("other" + text)).getInt("errCode"));
        assertEquals(0, post(comment, "object_id", "102", "content", text, "user_id", user.getString("id"),
                "share_to_weibo", "0", "MD5", CommonMD5.md5("YOUR_MD5_SALT" + text)).getInt("errCode"));
        JSONObject newest = new JSONObject(JsonUtils.getJsonString(
                "http://reader.example/ipa/comment?key=YOUR_API_KEY&client=android&sid=102"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals(text, newest.getString("content"));
        assertEquals("Tester", newest.getJSONObject("user").getJSONObject("metas").getString("nickname"));
    }

    @Test
    public void updateCheckOverHttpsFindsReleaseCurrentAndBetaNewer() {
        UpdateManager manager = new UpdateManager(RuntimeEnvironment.getApplication());
        assertTrue(manager.checkVersion(2));
        assertTrue(Idle.until(() -> "已经是最新版".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(manager.checkVersion(3));
    }

    private static JSONObject volley(String url) {
        JSONObject[] got = new JSONObject[1];
        RequestManager.mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                response -> got[0] = response, error -> {
                    throw new AssertionError(url, error);
                }));
        assertTrue(url, Idle.until(() -> got[0] != null, 10000));
        return got[0];
    }

    private static List<Integer> ids(JSONObject page) throws Exception {
        List<Integer> ids = new ArrayList<>();
        JSONArray data = page.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getInt("id"));
        }
        return ids;
    }

    private static JSONObject post(String url, String... fields) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        return new JSONObject(PostMessageUtils.submitPostData(url, params, "utf-8"));
    }
}
