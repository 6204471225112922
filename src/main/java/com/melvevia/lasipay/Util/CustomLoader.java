/*
 * A dialog in the given theme whose only content is an indeterminate spinning ProgressBar.
 */
package com.melvevia.lasipay.Util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class CustomLoader extends Dialog {

    public CustomLoader(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
    }
}
