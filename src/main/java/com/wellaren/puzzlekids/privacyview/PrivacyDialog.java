package com.wellaren.puzzlekids.privacyview;

import android.app.Dialog;
import android.content.Context;

import com.wellaren.puzzlekids.R;

/**
 * Consent dialog shown before the SDKs start: the tips text with its two links, Exit and Agree.
 * The content is set here, so callers can look up its views before show().
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context, R.style.AlertDialogCustom);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
