package adapter;

import android.content.Context;

import com.gallador.caresnet.model.claim.PBCClaimSubmissionProvider;

import providers.ProviderResultsAdapter;

/**
 * Pharmacy search results: the pharmacy name over its street address and city.
 */
public class PharmacyAdapter extends ProviderResultsAdapter {

    public PharmacyAdapter(Context context) {
        super(context);
    }

    @Override
    protected String name(PBCClaimSubmissionProvider pharmacy) {
        return pharmacy.getCompanyName();
    }
}
