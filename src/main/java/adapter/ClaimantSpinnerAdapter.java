package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCCoveredLife;

import java.util.List;

/**
 * Claimant spinner of the drug expense form, showing each covered life's dependant name.
 */
public class ClaimantSpinnerAdapter extends ArrayAdapter<PBCCoveredLife> {

    private final int layoutResId;

    public ClaimantSpinnerAdapter(Context context, List<PBCCoveredLife> coveredLives) {
        super(context, R.layout.ca_common_spinner_row_item, coveredLives);
        this.layoutResId = R.layout.ca_common_spinner_row_item;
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
        label.setText(getItem(position).getDependantName());
        return row;
    }
}
