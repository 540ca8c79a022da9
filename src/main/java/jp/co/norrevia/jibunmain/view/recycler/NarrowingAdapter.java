/*
 * RecyclerView adapter that shows a list of NarrowingItems as checkboxes acting as a single
 * choice. selectedValue holds the id of the chosen item. A click stores the clicked item's id and
 * rebinds every row, and each bind checks a box only when its item's id equals selectedValue.
 * getSelectedValue returns the current choice.
 */
package jp.co.norrevia.jibunmain.view.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import jp.co.norrevia.jibunmain.R;

/**
 * Recyclerview用 - ListAdapter
 *   チェックボックスのみ対応
 */
public class NarrowingAdapter extends RecyclerView.Adapter<NarrowingAdapter.ViewHolder> {

    /**
     * Id of the chosen item, not a position. If no item has this id, nothing is checked, and items
     * sharing an id are checked together.
     */
    private int selectedValue;
    private List<NarrowingItem> items;

    public NarrowingAdapter(List<NarrowingItem> items, int selectedValue) {
        this.items = items;
        this.selectedValue = selectedValue;
    }

    private void bindCheckBox(final ViewHolder holder, final NarrowingItem rec) {
        // Null when the layout lacks the checkbox, since the binding lookup is optional.
        if (holder.mTfNarrowingCheckbox != null) {
            holder.mTfNarrowingCheckbox.setText(rec.text);
            // The listener is set on every bind, so a recycled holder reports the id of the item
            // it now shows.
            holder.mTfNarrowingCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the already checked box still rebinds it with setChecked(true), so
                    // a choice can be moved but not cleared.
                    selectedValue = rec.id;
                    notifyDataSetChanged();
                }
            });
            holder.mTfNarrowingCheckbox.setChecked(selectedValue == rec.id);
        }
    }

    @Override
    public int getItemViewType(int position) {
        NarrowingItem rec = items.get(position);
        return rec.type.ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates narrowingitem_checkbox.
        SummaryItem.SummaryKind type = SummaryItem.SummaryKind.values()[viewType];
        int layout = 0;
        switch (type) {
            default:
                layout = R.layout.narrowingitem_checkbox;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NarrowingItem rec = items.get(position);
        NarrowingItem.NarrowingKind type = rec.type;
        switch (type) {
            default:
            case CheckBox:
                bindCheckBox(holder, rec);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // NarrowingItem does not override hashCode, so this is the identity hash of the item
        // object.
        return items.get(position).hashCode();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        @BindView(R.id.RECYCLERITEM_NARROWING_CHECKBOX)
        CheckBox mTfNarrowingCheckbox;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, this.itemView);
        }
    }


    //----------------------------------------
    // アクセサ
    //----------------------------------------

    public int getSelectedValue() {
        return selectedValue;
    }
}
