package adapter;

import android.content.Context;

import com.gallador.caresnet.model.address.PBCProvince;

import java.util.List;

/**
 * Spinner adapter showing province names in android.R.id.text1 of the given row layout.
 */
public class ProvinceAdapter extends LabelAdapter<PBCProvince> {

    public ProvinceAdapter(Context context, int layoutResId, List<PBCProvince> provinces) {
        super(context, layoutResId, provinces);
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
    protected CharSequence label(PBCProvince item) {
        return item.getName();
    }
}
