package com.wellaren.puzzlekids.privacyview;

import com.wellaren.puzzlekids.R;

/**
 * Shows the user agreement in the privacy policy's screen.
 */
public class TermsActivity extends PrivacyPolicyActivity {

    @Override
    protected int getTitleResource() {
        return R.string.privacy_tips_key1;
    }

    @Override
    protected int getTextResource() {
        return R.string.terms_text;
    }
}
