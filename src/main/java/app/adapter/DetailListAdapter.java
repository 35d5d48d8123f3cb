/*
 * Renders a read-only list of label and value rows in list_item_detail. Callers add Item objects
 * in display order, and getView picks bold text, indent and value visibility from each item's
 * type, so an INDENTED row reads as part of the TITLE row added before it. No row in the list can
 * be selected.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallador.caresnet.R;

import java.util.ArrayList;

/**
 * Label/value rows for detail screens; a TITLE row shows only its label, an INDENTED row sits under it.
 */
public class DetailListAdapter extends ArrayAdapter<DetailListAdapter.Item> {

    public enum ItemType {
        NORMAL,
        TITLE,
        INDENTED
    }

    public static class Item {
        private final ItemType type;
        private final int labelResId;
        private final String value;

        public Item(ItemType type, int labelResId, String value) {
            this.type = type;
            this.labelResId = labelResId;
            this.value = value;
        }

        public ItemType getType() {
            return type;
        }

        public int getLabelResId() {
            return labelResId;
        }

        public String getValue() {
            return value;
        }
    }

    public DetailListAdapter(Context context) {
        // A new mutable list, so callers can add rows one by one after construction.
        super(context, R.layout.list_item_detail, new ArrayList<Item>());
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The type's ordinal serves as the view type and stays below getViewTypeCount, so a
        // recycled row only comes back for an item of the same type.
        return getItem(position).getType().ordinal();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so taps do nothing and no row can be selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_detail, parent, false);
        }

        Item item = getItem(position);
        TextView labelView = row.findViewById(R.id.detail_label);
        TextView valueView = row.findViewById(R.id.detail_value);

        labelView.setText(item.getLabelResId());
        labelView.setTypeface(null, item.getType() == ItemType.TITLE ? Typeface.BOLD : Typeface.NORMAL);
        // Indented rows are pushed in by 24dp under their title.
        int indent = item.getType() == ItemType.INDENTED
                ? (int) (24 * getContext().getResources().getDisplayMetrics().density) : 0;
        // Padding and typeface are set on every bind because a recycled row may still carry the
        // last item's settings; the 24dp indent is, for example, 48 pixels at density 2.
        labelView.setPadding(indent, 0, 0, 0);

        // A title has no value of its own; a missing value shows as blank.
        valueView.setVisibility(item.getType() == ItemType.TITLE ? View.GONE : View.VISIBLE);
        valueView.setText(item.getValue() != null ? item.getValue() : "");

        return row;
    }
}
