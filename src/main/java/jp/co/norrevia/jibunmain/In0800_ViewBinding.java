/*
 * Generated view binding that fills In0800's mContentList with its RecyclerView and clears it
 * again on unbind.
 */
package jp.co.norrevia.jibunmain;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class In0800_ViewBinding implements Unbinder {
    private In0800 target;

    public In0800_ViewBinding(In0800 target, View source) {
        this.target = target;

        target.mContentList = Utils.findRequiredViewAsType(source, R.id.IN0800_CONTENT_LIST, "field 'mContentList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        In0800 target = this.target;
        // A second unbind throws because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentList = null;
    }
}
