/*
 * Collects feedback text and hands it to a mail app. onCreate binds the text field and the send
 * button. onClick checks the trimmed text, builds a mailto SENDTO intent with a subject and the
 * text as its body, and then closes the form.
 */
package com.brilelia.client.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brilelia.client.R;

/**
 * Feedback form: the typed text is handed to a mail composer.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText editContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        editContent = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = editContent.getText().toString().trim();
        // Text made only of spaces trims to length 0, so it gets the toast and the form stays
        // open.
        if (content.length() == 0) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@app.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // The chooser also copes with a device that has no mail app.
        startActivity(Intent.createChooser(intent, "发送反馈"));
        // The form closes as soon as the chooser is launched, whether or not the mail is sent, so
        // the typed text is not kept.
        finish();
    }
}
