/*
 * Shows a title and a long text from string resources on one screen with a back button. Subclasses
 * swap both resources through getTitleResource and getTextResource, which onCreate calls after the
 * layout is set.
 */
package com.wellaren.puzzlekids.privacyview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellaren.puzzlekids.R;

/**
 * Shows the privacy policy; back or the back button closes it.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_text);
        ((TextView) findViewById(R.id.title)).setText(getTitleResource());
        ((TextView) findViewById(R.id.text)).setText(getTextResource());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Override point; each of the two must return a string resource id.
     */
    protected int getTitleResource() {
        return R.string.privacy_tips_key2;
    }

    protected int getTextResource() {
        return R.string.privacy_policy_text;
    }
}
