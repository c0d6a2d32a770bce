/*
 * Feedback screen: the user types text, and the send button hands it to an email app and closes
 * the screen.
 */
package com.qualevio.protractor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.R;

/**
 * Sends the user's feedback as an email.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.str_feedback);
        feedbackText = findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Trimming makes whitespace-only text count as empty, which only shows a toast and keeps
        // the screen open.
        String text = feedbackText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps; address and subject
        // come from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.str_feedback)));
        // The screen closes as soon as the chooser is started, whether or not the mail is sent.
        finish();
    }
}
