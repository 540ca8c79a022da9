/*
 * An ImageButton whose three constructors each call setFocusable(false) after the superclass has
 * applied any attributes, so no XML setting leaves it focusable.
 */
package jp.co.norrevia.jibunmain.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SoftKeyButton extends ImageButton {

    public SoftKeyButton(Context context) {

        super(context, null);

        setFocusable(false);
    }

    public SoftKeyButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        setFocusable(false);
    }

    public SoftKeyButton(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        setFocusable(false);
    }
}
