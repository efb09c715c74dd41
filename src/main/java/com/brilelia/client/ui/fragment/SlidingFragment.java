/*
 * Shows the slide-out menu: a login area with a name and an avatar, and rows that each open a
 * content list. onCreateView binds the views, opens the "loginstaus" preferences in initView and
 * attaches this fragment as the click listener in setListener. onResume then fills the login area
 * from those preferences and sets isShowLogin. onClick builds the fragment for the tapped row and
 * hands it to switchFragment, which passes it on only when the host is a MainActivity.
 */
package com.brilelia.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilelia.client.R;
import com.brilelia.client.ui.activity.MainActivity;
import com.brilelia.client.ui.activity.UserCenterActivity;
import com.brilelia.client.ui.activity.UserLoginActivity;
import com.brilelia.client.view.RoundedImageView;

public class SlidingFragment extends BaseFragment implements View.OnClickListener {
	@InjectView(R.id.sliding_login)
	LinearLayout layoutLogin;
	@InjectView(R.id.sliding_layout_home)
	LinearLayout layoutHome;
	@InjectView(R.id.sliding_layout_apps)
	LinearLayout layoutApps;
	@InjectView(R.id.sliding_layout_games)
	LinearLayout layoutGames;
	@InjectView(R.id.sliding_layout_device)
	LinearLayout layoutDevice;
	@InjectView(R.id.sliding_layout_topic)
	LinearLayout layoutTopic;
	@InjectView(R.id.sliding_layout_headline)
	LinearLayout layoutHeadline;
	@InjectView(R.id.sliding_layout_forum)
	LinearLayout layoutForum;
	@InjectView(R.id.sliding_layout_setting)
	LinearLayout layoutSetting;
	@InjectView(R.id.txt_user_name)
	TextView userName;

	DisplayImageOptions options;
	/**
	 * Time of the last accepted tap; every row shares it, so a tap within 1000 ms of an accepted
	 * one is dropped.
	 */
	private long mCurrentTime;

	@InjectView(R.id.siling_post_author)
	RoundedImageView postAuthor;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private SharedPreferences sp;
	/**
	 * True when onResume found both a screen name and an avatar URL; it decides between the login
	 * screen and the user center.
	 */
	private boolean isShowLogin;
	private String avatarUrl, userToken;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sliding, container,
				false);
		ButterKnife.inject(this, rootView);
		initView();
		setListener();
		return rootView;
	}

	private void initView() {
		// Must run before onResume reads sp; onCreateView comes first in the fragment lifecycle.
		sp = getActivity().getSharedPreferences("loginstaus", Context.MODE_PRIVATE);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on each resume, so a login or logout made meanwhile shows.
		avatarUrl = sp.getString("headSrc", "df");
		// A user counts as logged in only when both "screen_name" and "headSrc" are stored, so a
		// name without an avatar still shows the login prompt.
		if (sp.getString("screen_name", "df").equals("df")
				|| avatarUrl.equals("df")) {
			isShowLogin = false;
			postAuthor.setImageResource(R.drawable.ic_sliding_avatar);
			userName.setText("用户登录");

		} else {
			isShowLogin = true;
			String screen_name = sp.getString("screen_name", "df");
			userName.setText(screen_name);
			postAuthor.setTag(avatarUrl);
			imageLoader.displayImage(avatarUrl, postAuthor, options);

		}

	}

	private void setListener() {
		userName.setOnClickListener(this);
		layoutSetting.setOnClickListener(this);
		layoutLogin.setOnClickListener(this);
		layoutHome.setOnClickListener(this);
		layoutApps.setOnClickListener(this);
		layoutGames.setOnClickListener(this);
		layoutDevice.setOnClickListener(this);
		layoutTopic.setOnClickListener(this);
		layoutHeadline.setOnClickListener(this);
		layoutForum.setOnClickListener(this);
		postAuthor.setOnClickListener(this);
	}

	public void switchFragment(Fragment fragment, String categoryName) {
		if (getActivity() == null && categoryName == null) {
			return;
		}
		// Any other host ignores the request, and the new fragment is dropped.
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchContent(fragment, categoryName);
		}

	}

	@Override
	public void onClick(View v) {
		// Both stay null for a tap dropped by the throttle or for an unlisted view, and then
		// nothing is switched.
		Fragment fragment = null;
		String categoryName = null;

		switch (v.getId()) {
		case R.id.sliding_login:
			// The login area, the avatar and the name behave the same: the login screen when not
			// logged in, the user center otherwise.
			if (System.currentTimeMillis() - mCurrentTime > 1000) {
				mCurrentTime = System.currentTimeMillis();
				if (!isShowLogin) {
					showLogin();
				} else {
					Intent intent = new Intent(getActivity(),
							UserCenterActivity.class);
					startActivity(intent);
				}

			}
			break;

		case R.id.siling_post_author:
			if (System.currentTimeMillis() - mCurrentTime > 1000) {
				mCurrentTime = System.currentTimeMillis();
				if (!isShowLogin) {
					showLogin();
				} else {
					Intent intent = new Intent(getActivity(),
							UserCenterActivity.class);
					startActivity(intent);
				}
			}
			break;

		case R.id.txt_user_name:
			if (System.currentTimeMillis() - mCurrentTime > 1000) {
				mCurrentTime = System.currentTimeMillis();
				if (!isShowLogin) {
					showLogin();
				} else {
					Intent intent = new Intent(getActivity(),
							UserCenterActivity.class);
					startActivity(intent);
				}
			}
			break;

		case R.id.sliding_layout_home:
			if (System.currentTimeMillis() - mCurrentTime > 1000) {
				mCurrentTime = System.currentTimeMillis();
				categoryName = "首页";
				// Home uses HomeListFragment; the other list rows use CommonListFragment, each
				// with its own name, query and number.
				fragment = HomeListFragment.newInstance("Home",
						"http://news.example/ipa/article?key=YOUR_API_KEY");

			}

			break;
		case R.id.sliding_layout_apps:
			if (System.currentTimeMillis() - mCurrentTime > 1000) {
				mCurrentTime = System.currentTimeMillis();
				categoryName = "应用";
				fragment = CommonListFragment.newInstance("Apps",
						"http://news.example/ipa/article?key=YOUR_API_KEY&cid=6", 200);
			}
			break;
		case R.id.sliding_layout_games:
			if (System.currentTimeMillis() - mCurrentTime > 1000) {
				mCurrentTime = System.currentTimeMillis();
				categoryName = "游戏";
				fragment = CommonListFragment.newInstance("Games",
						"http://news.example/ipa/article?key=YOUR_API_KEY&cid=7", 201);

			}

			break;

		case R.id.sliding_layout_device:
			if (System.currentTimeMillis() - mCurrentTime > 1000) {
				mCurrentTime = System.currentTimeMillis();
				categoryName = "设备";
				fragment = CommonListFragment.newInstance("Device",
						"http://news.example/ipa/article?key=YOUR_API_KEY&cid=6307", 202);

			}

			break;
		case R.id.sliding_layout_topic:
			if (System.currentTimeMillis() - mCurrentTime > 1000) {
				mCurrentTime = System.currentTimeMillis();
				categoryName = "专题";
				fragment = CommonListFragment.newInstance("Subject",
						"http://news.example/ipa/article?key=YOUR_API_KEY&cid=2998", 203);

			}

			break;
		case R.id.sliding_layout_headline:
			if (System.currentTimeMillis() - mCurrentTime > 1000) {
				mCurrentTime = System.currentTimeMillis();
				categoryName = "活动";
				fragment = CommonListFragment.newInstance("Activity",
						"http://news.example/ipa/article?key=YOUR_API_KEY&cid=4220", 204);

			}

			break;
		case R.id.sliding_layout_forum:
			if (System.currentTimeMillis() - mCurrentTime > 1000) {
				mCurrentTime = System.currentTimeMillis();
				categoryName = "论坛";
				fragment = ForumListFragment.newInstance("forum");
			}
			break;
		case R.id.sliding_layout_setting:
			if (System.currentTimeMillis() - mCurrentTime > 1000) {
				mCurrentTime = System.currentTimeMillis();
				categoryName = "设置";
				fragment = SettingsFragment.newInstance();
			}
			break;
		default:
			break;
		}
		// Example: tapping Games 600 ms after Apps was accepted leaves fragment null, so the
		// content stays on Apps.
		if (fragment != null) {
			switchFragment(fragment, categoryName);
		}

	}

	private void showLogin() {
		Intent intent = new Intent(getActivity(), UserLoginActivity.class);
		getActivity().startActivity(intent);
	}
}
