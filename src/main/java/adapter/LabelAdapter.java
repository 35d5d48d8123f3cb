package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner rows showing one label per item, in the row layout's text view (the row itself or its
 * android.R.id.text1), for the closed spinner and its drop-down alike.
 */
abstract class LabelAdapter<T> extends ArrayAdapter<T> {

    private final int layoutResId;

    LabelAdapter(Context context, int layoutResId, List<T> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    protected abstract CharSequence label(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        TextView label = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(android.R.id.text1);
        label.setText(label(getItem(position)));
        return row;
    }
}
