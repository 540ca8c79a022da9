/*
 * A card view that adds nothing to MyCardView; its two shorter constructors pass a null attribute
 * set and a defStyle of 0 to the three-argument one.
 */
package jp.co.norrevia.jibunmain.view.card;

import android.content.Context;
import android.util.AttributeSet;

public class AtmCardView extends MyCardView {

    public AtmCardView(Context context) {
        this(context, null);
    }

    public AtmCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);    //defStyleに0を渡す
    }

    public AtmCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
