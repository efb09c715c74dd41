/*
 * Shows a splash screen that fades in over two seconds and then routes the user onward. If an
 * earlier launch stored both a banner image URL and a background color, it shows that banner.
 * Otherwise it shows the default layout and, when online, starts LoadAdDataTask to fetch and store
 * those values for a later launch. When the fade ends it records the app's version code, clearing
 * application data when the stored code is older, and then opens ExploreActivity on the first run
 * or MainActivity after that.
 */
package com.brilelia.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilelia.client.R;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.ui.AppInfo;
import com.brilelia.client.util.DataCleanManager;
import com.brilelia.client.util.JsonUtils;
import com.brilelia.client.util.NetWorkState;
import com.swipeback.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash Activity。
 */
public class SplashActivity extends BaseActivity {

    /**
     * The image loader's shared singleton instance, used to show the stored banner.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private SharedPreferences sp;
    private View view;
    private ImageView ivBanner;
    private RelativeLayout splashDF;
    /**
     * Both values read "df" until stored. The banner path needs both; if either is missing the
     * default layout is shown.
     */
    private String bannerImageUrl, bannerBgColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.activity_splash, null);
        setContentView(view);
        ivBanner = (ImageView) view.findViewById(R.id.iv_splash_banner);
        splashDF = (RelativeLayout) view.findViewById(R.id.splash_df);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(0);
        sp = this.getSharedPreferences("currentItem", Context.MODE_PRIVATE);
        bannerImageUrl = sp.getString("splash", "df");
        bannerBgColor = sp.getString("splash_bg", "df");
        if (!bannerImageUrl.equals("df") && !bannerBgColor.equals("df")) {
            splashDF.setVisibility(View.GONE);
            ivBanner.setVisibility(View.VISIBLE);
            ivBanner.setTag(bannerImageUrl);
            // Caches the banner in memory and on disk and decodes it as RGB_565, two bytes per
            // pixel.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            imageLoader.displayImage(bannerImageUrl, ivBanner, options);
            // The stored color comes from the server; one that Color.parseColor rejects (it takes
            // "#RRGGBB", "#AARRGGBB" or a color name) leaves the banner without a background color.
            try {
                ivBanner.setBackgroundColor(Color.parseColor(bannerBgColor));
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            splashDF.setVisibility(View.VISIBLE);
            ivBanner.setVisibility(View.GONE);
            if (NetWorkState.isNetworkAvailable()) {
                // The task only writes the values to preferences, so this launch keeps the default
                // layout and the banner first appears on a later launch.
                new LoadAdDataTask().execute("http://api.example/ipa/ad?key=YOUR_API_KEY&client=android&slug=brilelia_client_android_boot_screen");
            }
        }

        // The fade runs from 30% to full opacity over 2000 ms, and routing happens only in
        // onAnimationEnd, so the splash stays up at least that long.
        AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
        fadeIn.setDuration(2000);
        view.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                try {
                    int versionCode = AppInfo.getVersionCode();
                    // A stored 0 means no code was recorded yet: the current one is stored without
                    // clearing. For example, stored 5 with version 6 stores 6 and cleans the data;
                    // an equal or higher stored code changes nothing.
                    int serviceCode = sp.getInt("serviceCode", 0);
                    if (serviceCode == 0) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("serviceCode", versionCode);
                        editor.apply();
                    } else if (serviceCode < versionCode) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("serviceCode", versionCode);
                        editor.apply();
                        // 清除Data目录下的文件。
                        DataCleanManager.cleanApplicationData(AppInfo.getContext());
                    }

                    // "showGuide" defaults to "1", so the first run opens ExploreActivity and sets
                    // it to "2"; later runs go to MainActivity.
                    if (sp.getString("showGuide", "1").equals("1")) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("showGuide", "2");
                        editor.apply();
                        Intent intent = new Intent(SplashActivity.this, ExploreActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        redirectTo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 跳转到主界面。
     */
    private void redirectTo() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Walks each ad object's items array. For an item titled "bg" it stores the attachment's
     * origin_url under "splash" and the item's content under "splash_bg". It returns null, and
     * onPostExecute does nothing further with the result.
     */
    class LoadAdDataTask extends AsyncTask<String, Void, List<ArticleListEntry>> {
        @Override
        protected List<ArticleListEntry> doInBackground(String... params) {
            String jsonString = JsonUtils.getJsonString(params[0]);
            try {
                // The response must be a top-level JSON array. A parse error anywhere stops the
                // walk, and values already stored stay stored.
                JSONArray adArray = new JSONArray(jsonString);
                for (int k = 0; k < adArray.length(); k++) {
                    JSONArray dataArray = adArray.getJSONObject(k).getJSONArray("items");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject itemsObject = dataArray.getJSONObject(i);
                        if (itemsObject.has("title") && itemsObject.getString("title").equals("bg")) {
                            // has() is true for a key holding JSON null, so isNull is checked as
                            // well to skip such entries.
                            if (itemsObject.has("attachment") && !itemsObject.isNull("attachment")) {
                                JSONObject attachmentObject = itemsObject.getJSONObject("attachment");
                                if (attachmentObject.has("origin_url") && !attachmentObject.isNull("origin_url")) {
                                    bannerImageUrl = attachmentObject.getString("origin_url");
                                    if (bannerImageUrl != null) {
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("splash", bannerImageUrl);
                                        editor.apply();
                                    }
                                }
                            }

                            if (itemsObject.has("content") && !itemsObject.isNull("content")) {
                                bannerBgColor = itemsObject.getString("content");
                                // Logs a fixed tag and message, not the parsed color.
                                Log.e("bannerBgColor", "bannerBgColor");
                                if (bannerBgColor != null) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("splash_bg", bannerBgColor);
                                    editor.apply();
                                }
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<ArticleListEntry> postListEntities) {
            super.onPostExecute(postListEntities);
        }
    }
}
