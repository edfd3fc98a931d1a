/*
 * Stand-in, not the real library: the date picker library that ChooseRepeatation imports is not
 * served by any registry. This small replacement is written from ChooseRepeatation's calls alone,
 * under the names it calls. a_2 is the picker dialog's base: a support DialogFragment holding the
 * settings that its subclass date.d applies to what it shows.
 */
package com.philliphsu.bottomsheetpickers;

import android.support.v4.app.DialogFragment;

public abstract class a_2 extends DialogFragment {
    protected int backgroundColor = 0xFFFFFFFF;
    protected int accentColor = 0xFF000000;
    protected int headerColor = 0xFF888888;
    protected boolean showYear = true;

    /** Whether back or a touch outside closes the dialog. */
    public void a(boolean cancelable) {
        setCancelable(cancelable);
    }

    /** The dialog's background colour. */
    public void a_(int color) {
        backgroundColor = color;
    }

    /** The accent colour: the OK button's text. */
    public void b(int color) {
        accentColor = color;
    }

    /** The header's background colour. */
    public void c(int color) {
        headerColor = color;
    }

    /** Whether the header shows the year above the date. */
    public void b(boolean show) {
        showYear = show;
    }
}
