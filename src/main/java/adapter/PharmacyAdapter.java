package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionProvider;

import java.util.ArrayList;

/**
 * Pharmacy search results: the pharmacy name over its street address and city.
 */
public class PharmacyAdapter extends ArrayAdapter<PBCClaimSubmissionProvider> {

    public PharmacyAdapter(Context context) {
        super(context, R.layout.list_item_provider_result, new ArrayList<PBCClaimSubmissionProvider>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_provider_result, parent, false);
        }

        PBCClaimSubmissionProvider pharmacy = getItem(position);
        ((TextView) row.findViewById(R.id.provider_result_name)).setText(pharmacy.getCompanyName());

        // Blank parts are left out, so "12 Main St" with no city shows alone.
        ArrayList<String> address = new ArrayList<>();
        if (!TextUtils.isEmpty(pharmacy.getStreetAddress())) {
            address.add(pharmacy.getStreetAddress());
        }
        if (!TextUtils.isEmpty(pharmacy.getCity())) {
            address.add(pharmacy.getCity());
        }
        ((TextView) row.findViewById(R.id.provider_result_address)).setText(TextUtils.join(", ", address));

        return row;
    }
}
