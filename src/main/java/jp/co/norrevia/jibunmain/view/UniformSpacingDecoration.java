/*
 * Gives every RecyclerView item the same inset on all four sides, so neighbouring items end up 2 ×
 * spacing apart and the outer edges one spacing.
 */
package jp.co.norrevia.jibunmain.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class UniformSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public UniformSpacingDecoration(int spacing) {

        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state) {

        outRect.set(spacing, spacing, spacing, spacing);
    }
}
