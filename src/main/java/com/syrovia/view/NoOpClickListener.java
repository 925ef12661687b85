/*
 * Click listener whose onClick ignores every click.
 */
package com.syrovia.view;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
