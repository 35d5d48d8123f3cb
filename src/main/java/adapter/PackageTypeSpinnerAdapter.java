/*
 * Shows drug package types in a spinner and narrows them to those in effect on a typed receipt
 * date. The full list stays in allTypes. Filtering builds a new list off the UI thread, and
 * publishResults swaps it into visibleTypes, which getItem and getCount read, so the rows
 * LabelAdapter binds follow the filter result. Each run starts from allTypes, so a later date can
 * bring back types an earlier one hid.
 */
package adapter;

import android.content.Context;
import android.widget.Filter;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.benefits.PBCDrugCoverage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Drug package type spinner, filtered by a receipt date text to the types in effect on that date.
 */
public class PackageTypeSpinnerAdapter extends LabelAdapter<PBCDrugCoverage.DrugPackageType> {

    private final List<PBCDrugCoverage.DrugPackageType> allTypes;
    /**
     * Replaced only by publishResults; it starts as the same list as allTypes, so every type shows
     * before any filtering.
     */
    private List<PBCDrugCoverage.DrugPackageType> visibleTypes;
    private final PackageTypeFilter filter = new PackageTypeFilter();

    public PackageTypeSpinnerAdapter(Context context, List<PBCDrugCoverage.DrugPackageType> packageTypes) {
        super(context, R.layout.ca_common_spinner_row_item, packageTypes);
        this.allTypes = packageTypes;
        this.visibleTypes = packageTypes;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public PBCDrugCoverage.DrugPackageType getItem(int position) {
        // Reads the filtered list rather than the list handed to ArrayAdapter, so positions match
        // the current filter result.
        return visibleTypes.get(position);
    }

    @Override
    public int getCount() {
        return visibleTypes != null ? visibleTypes.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so the same type can get a different id after
        // filtering.
        return position;
    }

    @Override
    protected CharSequence label(PBCDrugCoverage.DrugPackageType item) {
        return item.getDescription();
    }

    /**
     * Parses "MMM d, yyyy" (full month names are accepted too); null when the text is not a date.
     */
    private static Date parseDate(CharSequence text) {
        if (text == null) {
            return null;
        }
        // Tries the Canadian locale's month names first, then the device's; the first locale that
        // parses wins.
        for (Locale locale : new Locale[]{Locale.CANADA, Locale.getDefault()}) {
            try {
                return new SimpleDateFormat("MMM d, yyyy", locale).parse(text.toString());
            } catch (ParseException e) {
                // Try the next locale
            }
        }
        return null;
    }

    private class PackageTypeFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            Date date = parseDate(constraint);
            // Always starts from the full list. A text that is not a date keeps every type.
            List<PBCDrugCoverage.DrugPackageType> values = new ArrayList<>();
            for (PBCDrugCoverage.DrugPackageType type : allTypes) {
                // Both ends are inclusive and a missing date leaves that end open: when the
                // receipt date equals a type's expiry date, before() is false and the type stays.
                boolean started = type.getEffDate() == null || date == null || !type.getEffDate().after(date);
                boolean notExpired = type.getExpDate() == null || date == null || !type.getExpDate().before(date);
                if (started && notExpired) {
                    values.add(type);
                }
            }
            results.values = values;
            results.count = values.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            visibleTypes = (List<PBCDrugCoverage.DrugPackageType>) results.values;
            notifyDataSetChanged();
        }
    }
}
