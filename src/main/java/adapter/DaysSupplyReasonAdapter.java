package adapter;

import android.content.Context;

import com.gallador.caresnet.R;
import com.gallador.caresnet.util.TravelRange;

/**
 * Spinner of the reasons for a days supply over 100 days; items are the TravelRange constants.
 */
public class DaysSupplyReasonAdapter extends LabelAdapter<TravelRange> {

    public DaysSupplyReasonAdapter(Context context) {
        super(context, R.layout.ca_common_spinner_row_item, java.util.Arrays.asList(TravelRange.values()));
    }

    @Override
    protected CharSequence label(TravelRange item) {
        return item.getName(getContext());
    }
}
