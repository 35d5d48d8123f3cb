package adapter;

import android.content.Context;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCBenefits;

import java.util.List;

/**
 * Plan type filter spinner of the claim history, labelled with the claims-history plan names.
 */
public class PlanTypeAdapter extends LabelAdapter<PBCBenefits> {

    public PlanTypeAdapter(Context context, List<PBCBenefits> plans) {
        super(context, R.layout.ca_common_spinner_row_item, plans);
    }

    @Override
    protected CharSequence label(PBCBenefits item) {
        return item.getPlanNameForClaimsHistory(getContext());
    }
}
