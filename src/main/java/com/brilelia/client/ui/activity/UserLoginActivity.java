/*
 * Runs the login screen: an email and password form, a Weibo sign-in button, a register link and a
 * browse-later button, all sent through one click handler that shares a one-second debounce. Form
 * input travels as a map in a Message to mHandler, which posts it to the account login endpoint on
 * a new thread. The Weibo path chains Umeng OAuth, a platform-info lookup and doSNSLogin, whose
 * map goes to loginHandler for the user endpoint. Both handlers parse the same user JSON, save
 * ids, tokens, bio, avatar and nickname in the private preferences file that also holds the
 * showGuide flag, then open MainActivity.
 */
package com.brilelia.client.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brilelia.client.R;
import com.brilelia.client.model.UserEntry;
import com.brilelia.client.util.PostMessageUtils;
import com.swipeback.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These fields are filled by ButterKnife.inject in onCreate from the matching ids, and they
	 * are null before that call.
	 */
	@InjectView(R.id.btn_weibo_login)
	LinearLayout btnLogin;
	@InjectView(R.id.btn_look_login)
	LinearLayout btnLook;
	@InjectView(R.id.btn_register_login)
	LinearLayout btnRegister;
	@InjectView(R.id.iv_look_login)
	ImageView ivLook;
	@InjectView(R.id.btn_login_layout)
	LinearLayout btnAccount;
	@InjectView(R.id.edit_account_login)
	EditText editAccount;
	@InjectView(R.id.edit_password_login)
	EditText editPassword;

	/**
	 * Time in milliseconds of the last accepted click on any button. It starts at 0, so the first
	 * click always passes the one-second check in onClick.
	 */
	private long mCurrentTime;
	/**
	 * Holds the last bio parsed by either handler. Because it is a field, a response without a
	 * non-null bio still saves the value left by an earlier response, or null if there was none.
	 */
	private String bioString;
	/**
	 * Created only when the Weibo button is clicked. The Weibo callbacks and loginHandler's thread
	 * show and dismiss it.
	 */
	private ProgressDialog dialog;
	/**
	 * Opened in initView. Both background threads and the browse button read and write it.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		// Must come after setContentView, since injection looks the views up in the layout just
		// set; initView then relies on them being non-null.
		ButterKnife.inject(this);

		initView();
	}

	/**
	 * Reads showGuide with a default of "1". The values "1" and "2" give the browse button the
	 * later image and pass 0 to setEdgeTrackingEnabled; any other value gives it the look image.
	 * It then registers this activity as the click listener for four buttons and sets up the Umeng
	 * service.
	 */
	private void initView() {
		SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
		sp = getSharedPreferences("loginstaus", MODE_PRIVATE);
		String show_guide=sp.getString("showGuide","1");
		if (show_guide.equals("1")||show_guide.equals("2")){
			ivLook.setImageResource(R.drawable.btn_login_later_selector);
			mSwipeBackLayout.setEdgeTrackingEnabled(0);
		}else {
			ivLook.setImageResource(R.drawable.btn_login_look_selector);
		}
		btnLogin.setOnClickListener(this);
		btnLook.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnAccount.setOnClickListener(this);
		// The service has to exist before any click, because onClick, doSNSLogin and
		// onActivityResult all use mController. The Sina SSO handler set here is the one
		// onActivityResult later finds by request code.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		SocializeConfig config = mController.getConfig();
		config.supportAppPlatform(this, SHARE_MEDIA.SINA, "", true);
		config.addFollow(SHARE_MEDIA.SINA, "YOUR_WEIBO_UID");

	}
	private UMSocialService mController;

	/**
	 * Forwards the result of the Sina sign-in screen to the SSO handler registered for that
	 * request code. When no handler matches, the null check skips the callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 根据requestCode获取相应的SsoHandler */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}



	}
    /**
     * Created on the main thread with its looper, so handleMessage runs there. It only unpacks the
     * email and password map and moves the network call onto a new thread, keeping the UI thread
     * free.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Unchecked cast; onClick puts exactly the email and password keys in this map.
            final Map<String, String> paramsValues = (Map<String, String>) msg.obj;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives this worker thread a Looper so that the Toast calls below can be made
                    // from it.
                    Looper.prepare();
                    String url = "https://api.example/ipa/account/login?key=YOUR_API_KEY&client=android";
                    // A result of exactly "1" skips parsing and shows the failure toast. Anything
                    // else must be a JSON object with an integer errCode, or the JSONException
                    // branch reports failure.
                    String statusString = PostMessageUtils.submitPostData(url, paramsValues, "utf-8");
                    if (!statusString.equals("1")) {
                        try {
                            JSONObject jsonObject = new JSONObject(statusString);
                            int errCode = jsonObject.getInt("errCode");
                            // Both tokens keep the value "df" when the response has no weibo entry
                            // or no non-null session_id, and that value is saved as is.
                            String sinaToken="df";
                            String token  ="df";
                            // errCode 0 counts as success even without a user object. In that case
                            // nothing is saved, but the activity still closes and opens
                            // MainActivity.
                            if (errCode == 0) {
                                if (jsonObject.has("user")) {
                                    UserEntry userEntry = new UserEntry();
                                    JSONObject userObject = jsonObject.getJSONObject("user");
                                    if (userObject.has("email")) {
                                        if (!userObject.isNull("email")) {
                                            userEntry.setEmail(userObject.getString("email"));
                                        }
                                    }
                                    // id is read as a string and becomes userId in preferences;
                                    // when it is absent, the entry's id stays unset.
                                    if (userObject.has("id")) {
                                        userEntry.setUser_id(userObject.getString("id"));
                                    }
                                    // When present, metas has to be an object. A null metas makes
                                    // getJSONObject throw, which lands in the failure branch.
                                    if (userObject.has("metas")) {
                                        JSONObject metasObject = userObject.getJSONObject("metas");
                                        if (metasObject.has("nickname")) {
                                            userEntry.setNickName(metasObject.getString("nickname"));
                                        }
                                        if (metasObject.has("bio")) {
                                            if (!metasObject.isNull("bio")) {
                                                bioString = metasObject.getString("bio");
                                                userEntry.setBio(bioString);
                                            }
                                        }
                                    }
                                    if (userObject.has("user_oauth")) {
                                        if (!userObject.isNull("user_oauth")) {
                                            JSONArray authArray = userObject.getJSONArray("user_oauth");
                                            // Scans every linked account. If several have type
                                            // weibo, the last one's token wins, and a weibo entry
                                            // without a token throws into the failure branch.
                                            for (int i = 0; i < authArray.length(); i++) {
                                                JSONObject authObject = authArray.getJSONObject(i);
                                                if (authObject.has("type")) {
                                                    if (!authObject.isNull("type")) {
                                                        String typeString = authObject.getString("type");
                                                        if (typeString.equals("weibo")) {
                                                            sinaToken = authObject.getString("token");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (userObject.has("session_id")) {
                                        if (!userObject.isNull("session_id")) {
                                            token = userObject.getString("session_id");
                                        }
                                    }
                                    if (userObject.has("avatar")) {
                                        if (!userObject.isNull("avatar")) {
                                            JSONObject avatarObject = userObject.getJSONObject("avatar");
                                            if (avatarObject.has("thumb_url")) {
                                                if (!avatarObject.isNull("thumb_url")) {
                                                    String avatarString = avatarObject.getString("thumb_url");
                                                    userEntry.setAvatar_url(avatarString);
                                                }
                                            }
                                        }
                                    }
                                    // Writes six keys with apply, which returns at once and saves
                                    // in the background. Here headSrc comes from the response's
                                    // avatar thumb_url.
                                    if (userEntry != null) {
                                        SharedPreferences.Editor editor=sp.edit();
                                        editor.putString("userId", userEntry.getUser_id());
                                        editor.putString("sinaToken",sinaToken);
                                        editor.putString("bio",bioString);
                                        editor.putString("userToken", token);
                                        editor.putString("headSrc", userEntry.getAvatar_url());
                                        editor.putString("screen_name",userEntry.getNickName());
                                        editor.apply();
                                    }

                                }
                                // On this path finish is called before the toast and
                                // startActivity; the activity still serves as the context for
                                // both.
                                finish();
                                Toast.makeText(UserLoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(UserLoginActivity.this,MainActivity.class);
                                startActivity(intent);
                            } else {
                                // Any non-zero errCode shows the server's msg after a fixed
                                // prefix. A response without msg throws and shows the generic
                                // failure toast instead.
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(UserLoginActivity.this,"登录失败，"+msg,Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(UserLoginActivity.this,"失败了",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(UserLoginActivity.this,"失败了",Toast.LENGTH_SHORT).show();
                    }
                    Looper.myLooper().quit(); // loop() then returns, so this thread ends
                    Looper.loop();
                }
            }).start();
        }
    };
	/**
	 * Asks Umeng for the signed-in Sina profile. onStart shows the dialog created in onClick and
	 * swaps in the custom progress layout after show. A 200 status with data turns uid,
	 * access_token, profile_image_url and screen_name, plus platform Android, into a map for
	 * loginHandler; any other result only dismisses the dialog.
	 */
	private void doSNSLogin(final SHARE_MEDIA media) {
		/** 获取相关授权信息 */
		mController.getPlatformInfo(UserLoginActivity.this, media, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {
				dialog.show();
				dialog.setContentView(R.layout.custom_progressbar);
	

			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// Only status 200 with non-null info sends a request. The dialog then stays
				// visible until loginHandler's thread dismisses it.
				if (status == 200 && info != null) {
					String sinaUid=info.get("uid").toString();
					String sinaToken=info.get("access_token").toString();
					String headSrc=info.get("profile_image_url").toString();
					String name =info.get("screen_name").toString();
					Map<String,String> params = new HashMap<>();
					params.put("uid",sinaUid);
					params.put("access_token",sinaToken);
					params.put("profile_image_url",headSrc);
					params.put("screen_name",name);
                    params.put("platform","Android");
					// Message.obtain takes a pooled message. The map travels in obj, and
					// loginHandler casts it back.
					Message msg = Message.obtain();
					msg.obj=params;
					loginHandler.sendMessage(msg);
					} else {
						dialog.dismiss();
					}

			}
		});
	}
    /**
     * Uses the same threading and parsing as mHandler, but posts the Sina profile to the user
     * endpoint. It dismisses the progress dialog on the success, server-error, JSON-error and "1"
     * paths alike.
     */
    private Handler loginHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Map<String, String> paramsMap = (Map<String, String>) msg.obj;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    String url = "http://api.example/ipa/user?key=YOUR_API_KEY&client=android";
                    String statusString = PostMessageUtils.submitPostData(url, paramsMap, "utf-8");
                    if (!statusString.equals("1")) {
                        try {
                            JSONObject jsonObject = new JSONObject(statusString);
                            int errCode = jsonObject.getInt("errCode");
                            String sinaToken="df";
                            String token  ="df";
                            if (errCode == 0) {
                                // The dialog is dismissed before parsing, so it is gone even when
                                // the user object is absent.
                                dialog.dismiss();
                                if (jsonObject.has("user")) {
                                    UserEntry userEntry = new UserEntry();
                                    JSONObject userObject = jsonObject.getJSONObject("user");
                                    if (userObject.has("email")) {
                                        if (!userObject.isNull("email")) {
                                            userEntry.setEmail(userObject.getString("email"));
                                        }
                                    }
                                    if (userObject.has("id")) {
                                        userEntry.setUser_id(userObject.getString("id"));
                                    }
                                    if (userObject.has("metas")) {
                                        JSONObject metasObject = userObject.getJSONObject("metas");
                                        if (metasObject.has("nickname")) {
                                            userEntry.setNickName(metasObject.getString("nickname"));
                                        }
                                        if (metasObject.has("bio")) {
                                            if (!metasObject.isNull("bio")) {
                                                bioString = metasObject.getString("bio");
                                                userEntry.setBio(bioString);
                                            }
                                        }
                                    }
                                    if (userObject.has("user_oauth")) {
                                        if (!userObject.isNull("user_oauth")) {
                                            JSONArray authArray = userObject.getJSONArray("user_oauth");
                                            for (int i = 0; i < authArray.length(); i++) {
                                                JSONObject authObject = authArray.getJSONObject(i);
                                                if (authObject.has("type")) {
                                                    if (!authObject.isNull("type")) {
                                                        String typeString = authObject.getString("type");
                                                        if (typeString.equals("weibo")) {
                                                            sinaToken = authObject.getString("token");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (userObject.has("session_id")) {
                                        if (!userObject.isNull("session_id")) {
                                            token = userObject.getString("session_id");
                                        }
                                    }
                                    if (userObject.has("avatar")) {
                                        if (!userObject.isNull("avatar")) {
                                            JSONObject avatarObject = userObject.getJSONObject("avatar");
                                            if (avatarObject.has("thumb_url")) {
                                                if (!avatarObject.isNull("thumb_url")) {
                                                    String avatarString = avatarObject.getString("thumb_url");
                                                    userEntry.setAvatar_url(avatarString);
                                                }
                                            }
                                        }
                                    }
                                    if (userEntry != null) {
                                        // Logs at error level before each save, including on
                                        // success.
                                        Log.e("token", "保存数据");
                                        SharedPreferences.Editor editor=sp.edit();
                                        editor.putString("userId", userEntry.getUser_id());
                                        editor.putString("sinaToken",sinaToken);
                                        editor.putString("bio",bioString);
                                        editor.putString("userToken", token);
                                        // Unlike the account path, headSrc is the Sina profile
                                        // image sent in the request, not the avatar from the
                                        // response.
                                        editor.putString("headSrc", paramsMap.get("profile_image_url"));
                                        editor.putString("screen_name",userEntry.getNickName());
                                        editor.apply();
                                    }

                                }
                                Toast.makeText(UserLoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(UserLoginActivity.this,MainActivity.class);
                                startActivity(intent);
                                // Here the order is toast, then start MainActivity, then finish.
                                finish();
                            } else {
                                dialog.dismiss();
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(UserLoginActivity.this,"登录失败，"+msg,Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            Toast.makeText(UserLoginActivity.this,"失败了",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dialog.dismiss();
                        Toast.makeText(UserLoginActivity.this,"失败了",Toast.LENGTH_SHORT).show();
                    }
                    Looper.myLooper().quit(); // loop() then returns, so this thread ends
                    Looper.loop();
                }
            }).start();
        }
    };
	/**
	 * All four buttons share mCurrentTime, so an accepted click on one blocks the others too. For
	 * example, a click at 5000 ms sets it; one at 5800 ms gives 800, which is not over 1000, so it
	 * is dropped; one at 6001 ms gives 1001 and is accepted.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_login_layout:
				
				if (System.currentTimeMillis() - mCurrentTime > 1000) {
					mCurrentTime = System.currentTimeMillis();
					String accountString=editAccount.getText().toString();
					String passwordString=editPassword.getText().toString();
					// Both fields must be non-empty. The text is sent untrimmed, so spaces count
					// as input.
					if (!passwordString.isEmpty()&&!accountString.isEmpty()){
						Map<String,String> params = new HashMap<>();
						params.put("email",accountString);
						params.put("password",passwordString);
						Message message= Message.obtain();
						message.obj=params;
						// The network work starts when mHandler handles this message. No progress
						// dialog is shown on this path; only the worker's toast reports the
						// result.
						mHandler.sendMessage(message);


					} else {
						Toast.makeText(UserLoginActivity.this,"账号和密码不能为空",Toast.LENGTH_SHORT).show();
					}

				}
				break;
			case R.id.btn_weibo_login:
				if (System.currentTimeMillis() - mCurrentTime > 1000) {
					mCurrentTime = System.currentTimeMillis();
					// A new dialog is created on each accepted click. It is shown only later, in
					// doSNSLogin's onStart.
					dialog=new ProgressDialog(this);
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);
					// The OAuth step returns through onActivityResult. onComplete needs a
					// non-empty uid in the bundle before the profile is fetched, and otherwise
					// shows an authorization-failure toast.
					mController.doOauthVerify(this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
						@Override
						public void onError(SocializeException e, SHARE_MEDIA platform) {
                           dialog.dismiss();
							Toast.makeText(UserLoginActivity.this,"出错"+ e.toString(),Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {

						}

						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							if(value != null && !TextUtils.isEmpty(value.getString("uid"))) {
								mController.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {

									}

									@Override
									public void onComplete(int status, Map<String, Object> info) {
										// This first profile fetch ignores its status and data and
										// just starts doSNSLogin, which fetches the profile again
										// and does the actual work.
										doSNSLogin(SHARE_MEDIA.SINA);

									}
								});
							} else {
								Toast.makeText(UserLoginActivity.this,"授权失败",Toast.LENGTH_SHORT).show();
							}
							

						}

						@Override
						public void onStart(SHARE_MEDIA platform) {



						}
					});
				}
				break;
			case R.id.btn_register_login:
				if (System.currentTimeMillis() - mCurrentTime > 1000) {
					mCurrentTime = System.currentTimeMillis();
						// Registration replaces this screen: the screen is finished right after
						// RegisterActivity starts.
						Intent intent = new Intent(UserLoginActivity.this, RegisterActivity.class);
					startActivity(intent);
						finish();

				}
				break;
			case R.id.btn_look_login:
				if (System.currentTimeMillis() - mCurrentTime > 1000) {
					mCurrentTime = System.currentTimeMillis();
					// On a browse click, "1" or "2" set showGuide to "3" and open MainActivity, so
					// every later click takes the else branch and only closes this screen.
					String show_guide=sp.getString("showGuide","1");
					if (show_guide.equals("1")||show_guide.equals("2")){
						SharedPreferences.Editor editor=sp.edit();
						editor.putString("showGuide","3");
						editor.apply();
						Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}else {
						finish();
					}
				}
		}

	}
	/**
	 * onResume and onPause tie Umeng's analytics session calls to the activity lifecycle, and each
	 * call is matched by the other.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
