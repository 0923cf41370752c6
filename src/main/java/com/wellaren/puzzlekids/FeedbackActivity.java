/*
 * Feedback screen: back closes it, and send builds a mailto intent with the support address from
 * resources, a subject of the app name plus " v" and the version name, and the trimmed message as
 * the body.
 */
package com.wellaren.puzzlekids;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user write a message and hands it to a mail app, addressed to the support address.
 */
public class FeedbackActivity extends AppCompatActivity {
    EditText messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        messageText = findViewById(R.id.et_feedback);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        String message = messageText.getText().toString().trim();
        // ACTION_SENDTO with a mailto Uri limits the choice to apps that handle mail addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " v" + BuildConfig.VERSION_NAME);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            startActivity(intent);
            // The screen closes only after a mail app has started; otherwise it stays open with
            // the message kept, and a toast is shown.
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.feedback_no_mail, Toast.LENGTH_SHORT).show();
        }
    }
}
