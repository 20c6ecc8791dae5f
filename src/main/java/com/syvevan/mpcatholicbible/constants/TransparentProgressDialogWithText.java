/*
 * Shows a dialog with no title bar and a transparent window background, holding only the progress
 * layout and the given line of text. It is not cancelable, so whoever shows it must dismiss it.
 */
package com.syvevan.mpcatholicbible.constants;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.syvevan.mpcatholicbible.R;

/**
 * A spinning progress with a line of text, on a transparent window
 */
public class TransparentProgressDialogWithText extends Dialog {

    public TransparentProgressDialogWithText(Context context, String text) {
        super(context);
        // The title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.transparent_progress_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);

        TextView textTV = (TextView) findViewById(R.id.progress_textview);
        textTV.setText(text);
    }
}
