package providers;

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
 * Provider search results: the provider's name (or company) over its street address and city.
 */
public class ProviderResultsAdapter extends ArrayAdapter<PBCClaimSubmissionProvider> {

    public ProviderResultsAdapter(Context context) {
        super(context, R.layout.list_item_provider_result, new ArrayList<PBCClaimSubmissionProvider>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_provider_result, parent, false);
        }

        PBCClaimSubmissionProvider provider = getItem(position);
        ((TextView) row.findViewById(R.id.provider_result_name)).setText(name(provider));

        // Blank parts are left out, so "12 Main St" with no city shows alone.
        ArrayList<String> address = new ArrayList<>();
        if (!TextUtils.isEmpty(provider.getStreetAddress())) {
            address.add(provider.getStreetAddress());
        }
        if (!TextUtils.isEmpty(provider.getCity())) {
            address.add(provider.getCity());
        }
        ((TextView) row.findViewById(R.id.provider_result_address)).setText(TextUtils.join(", ", address));

        return row;
    }

    /** The provider's name; the company name stands in when either name is missing. */
    protected String name(PBCClaimSubmissionProvider provider) {
        if (TextUtils.isEmpty(provider.getFirstName()) || TextUtils.isEmpty(provider.getLastName())) {
            return provider.getCompanyName();
        }
        return provider.getFirstName() + " " + provider.getLastName();
    }
}
