/*
 * Forwards a push notification to the article screen. It reads PostID from the launching intent,
 * passes it on as PostEntityID with category "push" and FlagKey 2, then closes itself.
 */
package com.brilelia.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brilelia.client.R;

public class ReceivePushActivity extends BaseActivity {

	private String PostID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openArticle();
	}

	private void openArticle() {
		Bundle extras = getIntent().getExtras();
		// With no extras, PostID keeps its earlier value, null at first, and that value is still
		// forwarded.
		if (extras != null) {
			PostID = extras.getString("PostID");
		}
		Intent mIntent = new Intent(this, ArticleDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("PostCategory", "push");
		mBundle.putString("PostEntityID", PostID);
		mBundle.putInt("FlagKey", 2);
		mIntent.putExtras(mBundle);
		this.startActivity(mIntent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		// The forwarding screen closes, so Back from the article does not return to it.
		finish();
	}

}
