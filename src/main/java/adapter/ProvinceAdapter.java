package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallador.caresnet.model.address.PBCProvince;

import java.util.List;

/**
 * Spinner adapter showing province names in android.R.id.text1 of the given row layout.
 */
public class ProvinceAdapter extends ArrayAdapter<PBCProvince> {

    private final int layoutResId;

    public ProvinceAdapter(Context context, int layoutResId, List<PBCProvince> provinces) {
        super(context, layoutResId, provinces);
        this.layoutResId = layoutResId;
    }

    /**
     * Returns the position of the province with this exact name, or -1 when there is none.
     */
    public int getPosition(String provinceName) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getName() != null && getItem(i).getName().equals(provinceName)) {
                return i;
            }
        }
        return -1;
    }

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
        label.setText(getItem(position).getName());
        return row;
    }
}
