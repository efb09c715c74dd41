/*
 * Shows the settings screen: a version label, the cache size, the push and filter toggles, and
 * rows for clearing the cache, checking for updates, feedback, about, logout and a hidden tap
 * counter. onCreateView binds the views, gets the push agent and calls initView, which builds the
 * handler, opens two preference files, wires the listeners and restores both toggles. onResume
 * runs after that and depends on spLogin from initView. onClick and the handler share one
 * timestamp, mCurrentTime, as a throttle. Logout clears the login preferences and reports to the
 * host through OnLogoutListener, which onAttach requires the activity to implement.
 */
package com.brilelia.client.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brilelia.client.R;
import com.brilelia.client.ui.AppInfo;
import com.brilelia.client.ui.activity.BrowserActivity;
import com.brilelia.client.ui.activity.FeedbackActivity;
import com.brilelia.client.util.CommonUtils;
import com.brilelia.client.util.DataCleanManager;
import com.brilelia.client.util.UpdateManager;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Preference file "currentItem", holding "push_swich" and "filter_switch" as the strings
	 * "true" or "false".
	 */
	private SharedPreferences sp;
	@InjectView(R.id.release_info_txt)
	TextView textInfo;// 版本信息
	private UpdateManager updateManager;
	@InjectView(R.id.setting_clear_size)
	TextView textClearSize;// 缓存大小
	@InjectView(R.id.setting_about_layout)
	LinearLayout btnAbout;
	@InjectView(R.id.setting_clear_layout)
	LinearLayout layoutClear;
	@InjectView(R.id.setting_update_layout)
	LinearLayout layoutUpdate;
	@InjectView(R.id.setting_notify_checkbox)
	CheckBox chNotify;
	@InjectView(R.id.setting_filter_checkbox)
	CheckBox chFilter;
	@InjectView(R.id.setting_feedback_layout)
	LinearLayout layoutFeedback;
	@InjectView(R.id.setting_logout_layout)
	LinearLayout btnLogout;
	@InjectView(R.id.five_easter_eggs)
	ImageView five_easter_eggs;
	/**
	 * Timer and task of the pending tap-burst check; delay replaces both on each tap.
	 */
	private Timer delayTimer;
	private TimerTask task;
	/**
	 * Taps in the current burst; the handler reads it and then sets it back to 0.
	 */
	private int count = 0;
	private long interval = 500;// 连续点击的间隔
	private long firstTime;// 上一次点击的时间
	/**
	 * Time of the last accepted throttled action, shared by the guarded rows in onClick and by the
	 * handler's version check; it starts at 0, so the first tap always passes.
	 */
	private long mCurrentTime;// 快速点击时判断用
	/**
	 * Preference file "loginstaus"; a missing "screen_name" reads as "df", which the code takes to
	 * mean no user is logged in.
	 */
	private SharedPreferences spLogin;
	private PushAgent mPushAgent;

	// 回调
	OnLogoutListener mCallback;

	/**
	 * Container Activity must implement this interface
	 */
	public interface OnLogoutListener {
		/**
		 * Called with true after onClick has cleared the login preferences.
		 */
		void onLogoued(boolean userLogout); // callback
	}

	/**
	 * initView creates this on the thread running onCreateView, so messages sent from the timer
	 * thread are handled there, where Toasts can be shown.
	 */
	private Handler handler;

	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container,
				false);
		ButterKnife.inject(this, rootView);
		// Must be set before initView, which enables or disables push while it restores the
		// toggle.
		mPushAgent = PushAgent.getInstance(getActivity());
		initView();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on each resume, so the size shown follows changes made while the fragment was
		// hidden.
		textClearSize.setText(DataCleanManager.getCacheSize());

		// The logout row shows only while a screen name is stored.
		if (spLogin.getString("screen_name", "df").equals("df")) {
			btnLogout.setVisibility(View.GONE);
		} else {
			btnLogout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnLogoutListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * Each tap cancels the pending task and its timer and schedules a new one, so the handler runs
	 * once, interval ms after the last tap. Example: taps at 0, 300 and 600 ms give count 3, handled
	 * at 1100 ms.
	 */
	private void delay() {
		if (task != null) {
			task.cancel();
			delayTimer.cancel();
		}
		task = new TimerTask() {

			@Override
			public void run() {
				// The message carries no data; the handler reads only count.
				Message message = new Message();
				handler.sendMessage(message);
			}
		};
		delayTimer = new Timer();
		delayTimer.schedule(task, interval);

	}

	private void initView() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs once per tap burst. A count of 2 shows a hint, and a count above 3 starts a
				// version check unless one started less than 1000 ms before. Any other count only
				// resets. Example: four taps 400 ms apart give count 4 and start a check.
				if (count == 2) {

					Toast.makeText(getActivity(), "连续点击获取最新测试版", Toast.LENGTH_LONG)
							.show();
				} else if (count > 3) {
					if (System.currentTimeMillis() - mCurrentTime > 1000) {
						mCurrentTime = System.currentTimeMillis();
						Toast.makeText(getActivity(), "正在检测版本", Toast.LENGTH_SHORT)
								.show();
						CommonUtils
								.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

									@Override
									protected Object doInBackground(
											Object... params) {
										updateManager.checkVersion(3);
										return null;
									}

								});
					} else {
						Toast.makeText(getActivity(), "请稍候...",
								Toast.LENGTH_LONG).show();
					}
				}
				delayTimer.cancel();// 只执行1次
				count = 0;// 重置统计数量
				super.handleMessage(msg);
			}
		};
		sp = getActivity().getSharedPreferences("currentItem", Context.MODE_PRIVATE);
		spLogin = getActivity().getSharedPreferences("loginstaus", Context.MODE_PRIVATE);
		updateManager = new UpdateManager(getActivity());
		btnLogout.setOnClickListener(this);
		layoutFeedback.setOnClickListener(this);
		layoutClear.setOnClickListener(this);
		layoutUpdate.setOnClickListener(this);
		// Wrapped so that a failure while reading the version does not stop the rest of initView
		// from wiring listeners.
		try {
			textInfo.setText("V " + AppInfo.getAppVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnAbout.setOnClickListener(this);
		five_easter_eggs.setOnClickListener(this);
		// Stores the choice and switches the push agent at once, so the saved value and the
		// agent's state stay in step.
		chNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("push_swich", "true");
					editor.apply();
					mPushAgent.enable();

				} else {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("push_swich", "false");
					editor.apply();
					mPushAgent.disable();
				}
			}
		});

		// Only stores the choice; in this class only initView below reads it back.
		chFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("filter_switch", "true");
					editor.apply();

				} else {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("filter_switch", "false");
					editor.apply();
				}

			}
		});
		// The listeners are attached before this point, so a setChecked that changes the box's
		// state also runs its listener and writes "true" or "false" back. A missing key
		// ("default") turns push on and filter off. A stored value other than "true" or "false"
		// leaves the box as the layout set it and, for push, leaves the agent untouched.
		String pushString = sp.getString("push_swich", "default");
		String filterString = sp.getString("filter_switch", "default");
		if (pushString.equals("default")) {
			chNotify.setChecked(true);
			mPushAgent.enable();
		} else {
			if (pushString.equals("false")) {
				chNotify.setChecked(false);
				mPushAgent.disable();
			} else {
				if (pushString.equals("true")) {
					chNotify.setChecked(true);
					mPushAgent.enable();
				}
			}
		}
		if (filterString.equals("default")) {
			chFilter.setChecked(false);
		} else {
			if (filterString.equals("false")) {
				chFilter.setChecked(false);
			} else if (filterString.equals("true")) {
				chFilter.setChecked(true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_clear_layout:
			// All guarded rows share mCurrentTime, so one accepted tap blocks every guarded row
			// for 5000 ms. Example: clear at 0 ms, then update at 3000 ms gets the wait toast and
			// update at 6000 ms runs. Only update tells the user; the other rows ignore a blocked
			// tap.
			if (System.currentTimeMillis() - mCurrentTime > 5000) {
				mCurrentTime = System.currentTimeMillis();
				DataCleanManager.cleanInternalCache(getActivity());
				DataCleanManager.cleanExternalCache(getActivity());
				Toast.makeText(getActivity(), "数据清理成功", Toast.LENGTH_SHORT).show();
				// Set to zero directly instead of being measured; the next onResume reads the real
				// size again.
				textClearSize.setText("0.00B");
			}

			break;
		case R.id.setting_update_layout:
			if (System.currentTimeMillis() - mCurrentTime > 5000) {
				mCurrentTime = System.currentTimeMillis();
				Toast.makeText(getActivity(), "正在检测版本", Toast.LENGTH_SHORT).show();
				CommonUtils
						.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								updateManager.checkVersion(2);
								return null;
							}

						});
			} else {
				Toast.makeText(getActivity(), "请稍候...", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.setting_feedback_layout:
			if (System.currentTimeMillis() - mCurrentTime > 5000) {
				mCurrentTime = System.currentTimeMillis();
				Intent mIntent = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(mIntent);

			}

			break;
		case R.id.setting_about_layout:
			if (System.currentTimeMillis() - mCurrentTime > 5000) {
				mCurrentTime = System.currentTimeMillis();
				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				intent.putExtra("LinkURL", "http://news.example/about");
				intent.putExtra("BrowserTitle", "关于我们");
				startActivity(intent);
			}

			break;
		case R.id.setting_logout_layout:
			if (System.currentTimeMillis() - mCurrentTime > 5000) {
				mCurrentTime = System.currentTimeMillis();
				// Checked again here because the login state can change after onResume set the
				// row's visibility.
				if (spLogin.getString("screen_name", "df").equals("df")) {
					btnLogout.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
							.show();
				} else {
					SharedPreferences.Editor editor = spLogin.edit();
					// Clearing the whole file removes the screen name, so this fragment and
					// SlidingFragment both treat the user as logged out on their next resume; the
					// host is told only after the clear.
					editor.clear();
					editor.apply();
					mCallback.onLogoued(true);
					Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT)
							.show();
					btnLogout.setVisibility(View.GONE);

				}
			}

			break;
		case R.id.five_easter_eggs:
			// 连续点击时统计点击次数
			long secondTime = System.currentTimeMillis();
			// firstTime starts at 0, so the first tap always begins a burst at count 1. Example:
			// taps at 0, 400 and 1000 ms give counts 1, 2, 1, because the last gap is 600 ms.
			if (secondTime - firstTime <= interval) {
				// 两次点击的时间间隔小于规定时间则准备开始计算
				++count;
			} else {
				// 两次点击的时间间隔大于规定时间
				count = 1; // 重置统计数量
			}
			delay();
			// Gaps are measured from the previous tap, not from the start of the burst, so a burst
			// lasts as long as each tap follows the last within interval.
			firstTime = secondTime;// 重置时间片断
			break;

		default:
			break;
		}
	}

}
