package com.pelvevia.tdd.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Full-screen, see-through dialog that lays a guide picture over the screen; the caller gives it its view.
 */
public class GuideDialog extends Dialog {

    public GuideDialog(Context context) {
        // The theme gives the full-screen, untitled, see-through window; no view is set here.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }
}
