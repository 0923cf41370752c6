package com.wellaren.puzzlekids.privacyview;

import android.os.Bundle;
import android.widget.TextView;

import com.wellaren.puzzlekids.R;

/**
 * Shows the user agreement in the privacy policy's screen.
 */
public class TermsActivity extends PrivacyPolicyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.privacy_tips_key1);
    }

    @Override
    protected int getTextResource() {
        return R.string.terms_text;
    }
}
