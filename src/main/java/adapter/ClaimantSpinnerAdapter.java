package adapter;

import android.content.Context;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCCoveredLife;

import java.util.List;

/**
 * Claimant spinner of the drug expense form, showing each covered life's dependant name.
 */
public class ClaimantSpinnerAdapter extends LabelAdapter<PBCCoveredLife> {

    public ClaimantSpinnerAdapter(Context context, List<PBCCoveredLife> coveredLives) {
        super(context, R.layout.ca_common_spinner_row_item, coveredLives);
    }

    @Override
    protected CharSequence label(PBCCoveredLife item) {
        return item.getDependantName();
    }
}
