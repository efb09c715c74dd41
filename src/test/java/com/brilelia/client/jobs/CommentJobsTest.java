/*
 * Drives the article comment flow under Robolectric against the stub server. The comments of
 * article 112 are read straight from the server with call and compared with what
 * ArticleDetailActivity lists. A reply is then written in WriteCommentActivity and sent, and the
 * list reloads on resume. The helpers imported from ArticleJobsTest read its static app field,
 * which setUp fills before each test. One test reloads with the server down, and another opens
 * article 109, which has no comments.
 */
package com.brilelia.client.jobs;

import static com.brilelia.client.jobs.AccountJobsTest.threadsEnd;
import static com.brilelia.client.jobs.ArticleJobsTest.call;
import static com.brilelia.client.jobs.ArticleJobsTest.login;
import static com.brilelia.client.jobs.ArticleJobsTest.next;
import static com.brilelia.client.jobs.ArticleJobsTest.push;
import static com.brilelia.client.jobs.ArticleJobsTest.text;
import static com.brilelia.client.jobs.ArticleJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.client.Idle;
import com.brilelia.client.R;
import com.brilelia.client.StubServer;
import com.brilelia.client.ui.activity.ArticleDetailActivity;
import com.brilelia.client.ui.activity.UserLoginActivity;
import com.brilelia.client.ui.activity.WriteCommentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    @BeforeClass
    public static void server() {
        // Starts the stub server once for the class; call and the activities under test all reach
        // it.
        StubServer.start();
    }

    @Before
    public void setUp() {
        // The helpers imported from ArticleJobsTest (push, next, toast, login, text) work on this
        // static field, so it must point at the fresh application before any of them runs.
        ArticleJobsTest.app = RuntimeEnvironment.getApplication();
    }

    /** The text of a view in the list's first row as shown, "" while the list shows none. */
    static String firstRow(ListView list, int id) {
        View row = list.getChildAt(0);
        // getChildAt(0) is the top child view, so this reads adapter row 0 only while the list is
        // scrolled to the top, as it is in these tests.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void commentsListReplyWriteAndReloadAfterSending() throws Exception {
        ArticleJobsTest.logIn();
        // The same comments fetched directly give the expected screen: data's first entry is the
        // newest comment and total is the count.
        JSONObject before = new JSONObject(call("comment?sid=112", null));
        JSONObject newest = before.getJSONArray("data").getJSONObject(0);
        String nick = newest.getJSONObject("user").getJSONObject("metas").getString("nickname");
        ActivityController<ArticleDetailActivity> c = push("112");
        ArticleDetailActivity a = c.get();
        ListView list = a.findViewById(R.id.activity_comment_list);
        int total = before.getInt("total");
        // Both conditions are needed: the count alone could match a stale list, while the author
        // name shows that row 0 is the newest comment.
        assertTrue(Idle.until(() -> list.getCount() == total && firstRow(list, R.id.txt_comment_author).equals(nick), 10000));
        assertEquals(newest.getString("content"), firstRow(list, R.id.txt_comment_details));

        a.findViewById(R.id.tool_bar_comment).performClick();
        Intent write = next();
        assertEquals(WriteCommentActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("df", write.getStringExtra("UserName"));
        // Tapping a comment replies to its author.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent reply = next();
        assertEquals("112", reply.getStringExtra("PostID"));
        WriteCommentActivity w = Robolectric.buildActivity(WriteCommentActivity.class, reply).setup().get();
        EditText edit = w.findViewById(R.id.et_write_comment);
        // Tapping a comment prefills the reply as "@" + nickname + one space; for nickname N the
        // field reads "@N ".
        assertEquals("@" + nick + " ", edit.getText().toString());
        CheckBox box = w.findViewById(R.id.checkbox_share_to_weibo);
        assertFalse(box.isChecked());
        box.performClick();
        assertEquals("请先绑定微博", ShadowToast.getTextOfLatestToast());

        edit.setText("abc");
        w.findViewById(R.id.write_comment_actionbar_send_layout).performClick();
        // A three-character comment is refused with this toast, and the screen stays open for the
        // longer text below.
        assertEquals("太短了", ShadowToast.getTextOfLatestToast());
        // nanoTime makes the text unique per run, so the contains check below can match only the
        // comment this run sent.
        String mine = "@" + nick + " thanks " + System.nanoTime();
        edit.setText(mine);
        w.findViewById(R.id.write_comment_actionbar_send_layout).performClick();
        assertTrue(toast("评论成功"));
        assertTrue(w.isFinishing());
        assertTrue(threadsEnd(WriteCommentActivity.class));
        // After a successful send the login preferences hold updateComment at 100;
        // failedReloadKeepsTheComments writes the same value before its own pause and resume.
        assertEquals(100, login().getInt("updateComment", 0));
        JSONObject after = new JSONObject(call("comment?sid=112", null));
        assertTrue(after.toString().contains(mine));

        // Back on the article the comments reload, the new one first, and the tab counts it.
        c.pause().resume();
        assertTrue(Idle.until(() -> firstRow(list, R.id.txt_comment_details).equals(mine), 10000));
        // The tab must show the total the server reports after the send.
        assertEquals(after.getString("total"), text(a, R.id.post_view_txt_comment_count));
    }

    /** A reload that fails (server down) keeps the comments shown and says so. */
    @Test
    public void failedReloadKeepsTheComments() throws Exception {
        // The expected count comes from the server rather than a constant, so comments left by the
        // other test do not break it.
        int total = new JSONObject(call("comment?sid=112", null)).getInt("total");
        ActivityController<ArticleDetailActivity> c = push("112");
        ListView list = c.get().findViewById(R.id.activity_comment_list);
        assertTrue(Idle.until(() -> list.getCount() == total, 10000));
        // Written before resuming so that the resume asks for a reload, which then meets the
        // server being down.
        login().edit().putInt("updateComment", 100).commit();
        // The stub stays down only inside this block; closing the handle ends it, so later tests
        // see the server again.
        try (AutoCloseable down = StubServer.down()) {
            c.pause().resume();
            assertTrue(toast("哎呀，网络出错了！"));
            // The failed reload leaves the earlier rows in place: the count still equals total.
            assertEquals(total, list.getCount());
        }
    }

    @Test
    public void noCommentsShowTheEmptyViewAndWritingAsksForLogin() {
        ArticleDetailActivity a = push("109").get();
        // Article 109 has no comments, so the count tab settles at "0".
        assertTrue(Idle.until(() -> text(a, R.id.post_view_txt_comment_count).equals("0"), 10000));
        // With no comments the empty view is shown in place of the list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.df_activity_comment_list).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.activity_comment_list).getVisibility());
        a.findViewById(R.id.tool_bar_comment).performClick();
        // This test never logs in, so the write button shows this toast and starts
        // UserLoginActivity instead of WriteCommentActivity.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(UserLoginActivity.class.getName(), next().getComponent().getClassName());
    }
}
