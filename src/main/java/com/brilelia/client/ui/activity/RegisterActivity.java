/*
 * Runs the sign-up screen. The user enters a nickname, email and password, can pick and crop an
 * avatar from the gallery, and submits. onClick checks the fields, builds a form map whose avatar
 * is a Base64 PNG, and sends it to mHandler, which posts it to the register endpoint on a new
 * thread. On errCode 0 the reply's session id, user id, bio, avatar URL and nickname are saved to
 * preferences and MainActivity opens; errCode 1 shows the server's message. The avatar flows
 * through request code 1 (gallery pick), then code 3 (a 150×150 crop), whose bitmap replaces
 * avatarBase64.
 */
package com.brilelia.client.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brilelia.client.R;
import com.brilelia.client.model.UserEntry;
import com.brilelia.client.util.PostMessageUtils;
import com.brilelia.client.view.DialogBuilder;
import com.brilelia.client.view.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends FragmentActivity implements View.OnClickListener {
    @InjectView(R.id.register_select_edit_picture)
    RoundedImageView selectPicture;
    @InjectView(R.id.register_nickname)
    EditText exNickName;
    @InjectView(R.id.register_mail)
    EditText exMail;
    @InjectView(R.id.register_password)
    EditText exPassword;
    @InjectView(R.id.btn_register_look_layout)
    LinearLayout btnLook;
    @InjectView(R.id.btn_register)
    TextView btnRegister;

    private Dialog dialog;
    /**
     * "df" marks that no avatar has been encoded yet. It is replaced by a cropped photo in
     * setPicToView, or by the default drawable on the first submit.
     */
    private String avatarBase64="df";
    /**
     * Time of the last accepted register tap; taps within 1000 ms of it are dropped.
     */
    private long mDownTime;
    /**
     * Login state store that the worker thread writes to after a successful registration.
     */
    private SharedPreferences sp;
    /**
     * Both are set by the worker thread from the reply. A reply that lacks them leaves their
     * earlier values, null at first, and those are what get saved.
     */
    private String tokenString;
    private String bioString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.inject(this);
        initView();
    }
    private void initView() {
        sp=getSharedPreferences("loginstaus",  Context.MODE_PRIVATE);
        btnRegister.setOnClickListener(this);
        btnLook.setOnClickListener(this);
        selectPicture.setOnClickListener(this);
        getWindow().setSoftInputMode(268435456);
    }

    /**
     * Created during activity construction, so handleMessage runs on the main thread. It only
     * unpacks the form map and moves the network call onto a new thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            final Map<String, String> paramsValues = (Map<String, String>) msg.obj;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives the worker thread a Looper so Toast.makeText can be called from it.
                    Looper.prepare();
                    String statusString = PostMessageUtils.submitPostData(
                            "https://api.example/ipa/account/register?key=YOUR_API_KEY&client=android", paramsValues, "utf-8");
                    // A reply of exactly "1" gets the failure toast. Any other text is parsed as
                    // JSON, and text that is not valid JSON reaches the catch, which shows the
                    // same toast.
                    if (!statusString.equals("1")) {
                        int errCode;
                        try {
                            JSONObject jsonObject=new JSONObject(statusString);
                            // A missing or null errCode stays -1, which matches no case, so no
                            // message is shown.
                            errCode = -1;
                            String message;
                            if (jsonObject.has("errCode")&&!jsonObject.isNull("errCode")) {
                                errCode = jsonObject.getInt("errCode");
                            }
                            switch (errCode) {
                                case 0:
                                    // A success reply without a "user" object shows nothing and
                                    // stays on this screen.
                                    if (jsonObject.has("user")) {
                                        UserEntry userEntry = new UserEntry();
                                        JSONObject userObject = jsonObject.getJSONObject("user");
                                        if (userObject.has("email")&&!userObject.isNull("email")) {
                                            userEntry.setEmail(userObject.getString("email"));
                                        }
                                        if (userObject.has("session_id")&&!userObject.isNull("session_id")) {
                                            tokenString= userObject.getString("session_id");
                                        }

                                        if (userObject.has("id")) {
                                            userEntry.setUser_id(userObject.getString("id"));
                                        }
                                        if (userObject.has("metas")) {
                                            JSONObject metasObject = userObject.getJSONObject("metas");
                                            if (metasObject.has("nickname")) {
                                                userEntry.setNickName(metasObject.getString("nickname"));
                                            }
                                            if (metasObject.has("bio")&&!metasObject.isNull("bio")) {
                                                bioString=metasObject.getString("bio");
                                                userEntry.setBio(bioString);
                                            }
                                        }

                                        if (userObject.has("avatar")&&!userObject.isNull("avatar")) {
                                            JSONObject avatarObject = userObject.getJSONObject("avatar");
                                            if (avatarObject.has("thumb_url")&&!avatarObject.isNull("thumb_url")) {
                                                userEntry.setAvatar_url(avatarObject.getString("thumb_url"));
                                            }
                                        }
                                        if(userEntry!=null){
                                            SharedPreferences.Editor editor=sp.edit();
                                            editor.putString("userToken", tokenString);
                                            editor.putString("bio",bioString);
                                            editor.putString("userId",userEntry.getUser_id());
                                            editor.putString("headSrc", userEntry.getAvatar_url());
                                            editor.putString("screen_name",userEntry.getNickName());
                                            editor.apply();
                                        }
                                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();

                                        // Finishing after starting MainActivity keeps Back from
                                        // returning to the form.
                                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();

                                    }

                                    break;
                                case 1:
                                    if (jsonObject.has("msg")&&!jsonObject.isNull("msg")) {
                                        message = jsonObject.getString("msg");
                                        Toast.makeText(RegisterActivity.this,message,Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RegisterActivity.this, "注册失败了", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, "注册失败了", Toast.LENGTH_SHORT).show();
                    }
                    Looper.myLooper().quit(); // loop() then returns, so this thread ends
                    Looper.loop();
                }
            }).start();
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_select_edit_picture:
                ShowPickDialog();
                break;
            case R.id.btn_register:
                // This toast appears on every tap, including taps the time check below drops.
                Toast.makeText(this,"正在注册....",Toast.LENGTH_SHORT).show();
                // Accepted taps set mDownTime. After a tap at 3000 ms, one at 3600 ms (600 ms) is
                // dropped and one at 4200 ms (1200 ms) is accepted.
                if(System.currentTimeMillis()-mDownTime>1000){
                    mDownTime=System.currentTimeMillis();
                    String nicknameString=exNickName.getText().toString();
                    String mailString=exMail.getText().toString();
                    String passString=exPassword.getText().toString();
                    Log.e("LogString",nicknameString+mailString);
                    // Only emptiness is checked here; the server's reply decides the rest.
                    if( !nicknameString.isEmpty() && !mailString.isEmpty() && !passString.isEmpty() ){
                        Map<String, String> params = new HashMap<String, String>();
                        // With no avatar chosen, the default drawable is encoded once.
                        // avatarBase64 then holds that string and is reused on later taps.
                        if(avatarBase64.equals("df")){
                            Drawable drawable=getResources().getDrawable(R.drawable.ic_sliding_avatar);
                            BitmapDrawable bd= (BitmapDrawable) drawable;
                            avatarBase64=Bitmap2StrByBase64(bd.getBitmap());
                        }
                        params.put("avatar",avatarBase64);
                        params.put("nickname", nicknameString);
                        params.put("email", mailString);
                        params.put("password", passString);

                        // Passing the map through mHandler means the upload runs on the thread
                        // that handleMessage starts.
                        Message message = Message.obtain();
                        message.obj = params;
                        mHandler.sendMessage(message);
                    } else {
                        Toast.makeText(this,"昵称、邮箱和密码不能为空",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Leaves without registering and opens the main screen.
            case R.id.btn_register_look_layout:
                Intent intent=new Intent(this,MainActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * The button listeners use the dialog field, which is assigned after build() and before any
     * click can happen.
     */
    private void ShowPickDialog() {
        DialogBuilder customButtons = new DialogBuilder(this){
            @Override
            public Dialog build() {
                mBuilder.setMessage("设置头像...")
                        .addButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .addButton("相册", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                // Request code 1 comes back to onActivityResult, which sends the
                                // picked image to the crop step.
                                startActivityForResult(intent, 1);
                            }
                        });
                return mBuilder.create();
            }
        };
        dialog = customButtons.build();
        dialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Code 1 crops the picked image, code 2 crops a file whose path
        // is built from the external storage directory, and code 3 takes the cropped bitmap.
        switch (requestCode) {
            case 1:
                // data is null when the picker was cancelled
                if (data != null)
                    startPhotoZoom(data.getData());
                break;
            case 2:
                File temp = new File(Environment.getExternalStorageDirectory()
                        + "xiaomas.jpg");
                System.out.println(temp.getPath());
                startPhotoZoom(Uri.fromFile(temp));
                break;
            case 3:
                if (data != null)
                    setPicToView(data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Asks the system crop activity for a square 150×150 crop and for the bitmap back in the
     * "data" extra, with the result delivered under request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * If the crop result has no extras or no bitmap, avatarBase64 and the preview keep their
     * previous values.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo != null) {
                Drawable drawable = new BitmapDrawable(getResources(), photo);
                avatarBase64=Bitmap2StrByBase64(photo);
                selectPicture.setImageDrawable(drawable);
            }
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line breaks
     * into the encoded text, and that text is sent as is.
     */
    public String Bitmap2StrByBase64(Bitmap bit){
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
