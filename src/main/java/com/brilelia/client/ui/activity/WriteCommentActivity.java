/*
 * Lets a logged-in user write a comment on an article and posts it to a remote service. onCreate
 * reads the article id and a reply name from the intent, and sets up the share box from the stored
 * token. The send click checks login and length, builds the form fields and passes them to
 * mHandler. The handler posts them on a new thread and reports the result by toast and by an
 * updateComment value in preferences.
 */
package com.brilelia.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brilelia.client.R;
import com.brilelia.client.util.CommonMD5;
import com.brilelia.client.util.PostMessageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteCommentActivity extends BaseActivity implements
		View.OnClickListener {
	private String articleID;
	@InjectView(R.id.write_comment_actionbar_send_layout)
	LinearLayout layoutCommentSend;
	@InjectView(R.id.et_write_comment)
	EditText messageEditText;
	@InjectView(R.id.write_comment_actionbar_back_layout)
	LinearLayout layoutBack;
	@InjectView(R.id.checkbox_share_to_weibo)
	CheckBox checkBoxShare;
	private SharedPreferences sp;
	/**
	 * Sent as share_to_weibo: 1 when the share box is checked and 0 otherwise, kept current by the
	 * checked-change listener.
	 */
	private int isCheck = 1;
	private String sinaToken = "df";

	/**
	 * Receives the form map in msg.obj and starts a worker thread for the blocking post; the
	 * worker prepares a Looper so it can show toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			final Map<String, String> paramsValues = (Map<String, String>) msg.obj;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();// 先调用prepare
					String statusString = PostMessageUtils.submitPostData(
							"http://api.example/ipa/comment?key=YOUR_API_KEY" + "&client=android",
							paramsValues, "utf-8");
					// A reply of exactly "1" counts as failure and closes the screen; any other
					// reply is parsed as JSON, where errCode 0 means success.
					if (statusString.equals("1")) {
						finish();
						Toast.makeText(WriteCommentActivity.this, "评论失败",
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject responseJson = new JSONObject(
									statusString);
							int errCode = responseJson.getInt("errCode");
							if (errCode == 0) {
								finish();// 关闭评论页面
								// Leaves 100 under updateComment after a success and 200 after a
								// rejected post, in the same preferences file that holds userId
								// and the token.
								SharedPreferences.Editor editor = sp.edit();
								editor.putInt("updateComment", 100);
								editor.apply();
								Toast.makeText(WriteCommentActivity.this, "评论成功",
										Toast.LENGTH_SHORT).show();

							} else {
								SharedPreferences.Editor editor = sp.edit();
								editor.putInt("updateComment", 200);
								editor.apply();
								Toast.makeText(WriteCommentActivity.this, "评论失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {

							e.printStackTrace();
							Toast.makeText(WriteCommentActivity.this, "评论失败",
									Toast.LENGTH_SHORT).show();
						}
					}
					Looper.myLooper().quit();// loop()随即返回，线程结束
					Looper.loop();// 进入loop中

				}
			}).start();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_comment);
		ButterKnife.inject(this);
		articleID = getIntent().getStringExtra("PostID");
		String replyName = getIntent().getStringExtra("UserName");
		layoutCommentSend.setOnClickListener(this);
		sp = getSharedPreferences("loginstaus", Context.MODE_PRIVATE);
		sinaToken = sp.getString("sinaToken", "df");
		// The value "df" marks a missing token. With no token the box starts unchecked and isCheck
		// drops to 0; with one it starts checked and isCheck stays 1.
		if (sinaToken.equals("df")) {
			checkBoxShare.setChecked(false);
			isCheck = 0;
		} else {
			checkBoxShare.setChecked(true);
		}
		layoutBack.setOnClickListener(this);
		// The reply name goes in as "@name " with the caret after the space: for "Tom" the text is
		// "@Tom " and the index is 3 + 2 = 5.
		if (!replyName.equals("df")) {
			messageEditText.setText("@" + replyName + " ");
			messageEditText.setSelection(replyName.length() + 2);
		}
		// Without a token a click only shows a prompt; the box still toggles, and the listener
		// below records the new state.
		checkBoxShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sinaToken.equals("df")) {
					Toast.makeText(WriteCommentActivity.this, "请先绑定微博",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		checkBoxShare
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isCheck = 1;
						} else {
							isCheck = 0;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_comment_actionbar_back_layout:

			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		case R.id.write_comment_actionbar_send_layout:

			String content = messageEditText.getText().toString();

			// A userId of "df" means not logged in, so the login screen opens and nothing is sent.
			String uid = sp.getString("userId", "df");
			if (!uid.equals("df")) {

				// Content must be longer than three characters: "abcd" is sent, while "abc" only
				// gets a toast.
				if (content.length() > 3) {

					Map<String, String> params = new HashMap<String, String>();
					params.put("object_id", articleID);
					params.put("content", content);
					params.put("user_id", uid);
					params.put("share_to_weibo", "" + isCheck);
					params.put("MD5", CommonMD5.md5("YOUR_MD5_SALT"
							+ content));
					Message message = Message.obtain();
					message.obj = params;
					mHandler.sendMessage(message);
					// The box is cleared and the keyboard hidden as soon as the post is queued,
					// before its outcome is known.
					messageEditText.setText("");
					messageEditText.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							messageEditText.getWindowToken(), 0);

				} else {
					Toast.makeText(WriteCommentActivity.this, "太短了",
							Toast.LENGTH_SHORT).show();

				}

			} else {
				Toast.makeText(WriteCommentActivity.this, "请先登录",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(WriteCommentActivity.this,
						UserLoginActivity.class);
				startActivity(intent);
				
			}
			break;
		default:
			break;
		}
	}
}
