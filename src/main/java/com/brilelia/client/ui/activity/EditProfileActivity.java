/*
 * Loads the saved nickname and bio into two fields. On save, a background task posts them together
 * with the stored token. onPostExecute parses the reply; when errCode is 0 it writes the new
 * values to preferences and closes the screen. Otherwise it shows the server's msg, or a default
 * failure toast when there is none.
 */
package com.brilelia.client.ui.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brilelia.client.R;
import com.brilelia.client.api.APIConstant;
import com.brilelia.client.util.CommonUtils;
import com.brilelia.client.util.PostMessageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the nickname and bio shown in the user centre header (prefs "loginstaus": screen_name,
 * bio), posts them with the session token and stores them once the server accepts them.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    private EditText editNickname;
    private EditText editBio;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        editNickname = (EditText) findViewById(R.id.edit_profile_nickname);
        editBio = (EditText) findViewById(R.id.edit_profile_bio);
        findViewById(R.id.edit_profile_save).setOnClickListener(this);

        sp = getSharedPreferences("loginstaus", MODE_PRIVATE);
        // "df" stands for no stored value, so a missing nickname leaves the field empty rather
        // than showing "df".
        String nickname = sp.getString("screen_name", "df");
        String bio = sp.getString("bio", null);
        if (!nickname.equals("df")) {
            editNickname.setText(nickname);
        }
        if (bio != null) {
            editBio.setText(bio);
        }
    }

    @Override
    public void onClick(View v) {
        final String nickname = editNickname.getText().toString();
        final String bio = editBio.getText().toString();
        final Map<String, String> params = new HashMap<>();
        // Without a stored token, "df" is sent as the token.
        params.put("token", sp.getString("userToken", "df"));
        params.put("nickname", nickname);
        params.put("bio", bio);
        CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                // Runs off the main thread, and its returned string is handed to onPostExecute on
                // the main thread.
                return PostMessageUtils.submitPostData(APIConstant.EDIT_PROFILE, params, "utf-8");
            }

            @Override
            protected void onPostExecute(String statusString) {
                String message = "修改失败";
                // A reply of exactly "1" skips the JSON parsing and keeps the default failure
                // message.
                if (!statusString.equals("1")) {
                    try {
                        JSONObject jsonObject = new JSONObject(statusString);
                        // getInt throws JSONException when errCode is missing or not a number. The
                        // catch then falls through to the default message.
                        if (jsonObject.getInt("errCode") == 0) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("screen_name", nickname);
                            editor.putString("bio", bio);
                            // apply writes to disk in the background, but the in-memory
                            // preferences already hold the new values for the next screen that
                            // reads them.
                            editor.apply();
                            Toast.makeText(EditProfileActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        // A msg key that is present but null keeps the default text.
                        if (jsonObject.has("msg") && !jsonObject.isNull("msg")) {
                            message = jsonObject.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
