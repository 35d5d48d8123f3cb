/*
 * Shows health and wellness tips in an AdapterView, one row per tip, with its image and headline.
 * Rows are inflated once and then reused through convertView. Each bind looks up the tip's
 * drawable by name and sets a click action chosen by tip type: CONTENT opens a HealthKitModal with
 * the tip's body and large image, and LINK starts a view intent for its URL. The fragment supplies
 * resources, the package name and the child fragment manager, so it must be attached to an
 * activity while rows are bound or clicked.
 */
package com.gallador.caresnet.membersarea;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gallador.caresnet.R;
import com.gallador.caresnet.view.BaseCaresnetFragment;
import com.gallador.caresnet.view.HealthKitModal;

import java.util.List;

public class HealthTipsAdapter extends BaseAdapter {

    /**
     * The tips, in display order. It may be null, and getCount then reports zero rows.
     */
    private List<HealthAndWellnessTip> tips;
    private BaseCaresnetFragment fragment;

    public HealthTipsAdapter(List<HealthAndWellnessTip> tips, BaseCaresnetFragment fragment) {

        this.tips = tips;
        this.fragment = fragment;
    }

    @Override
    public HealthAndWellnessTip getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return tips == null ? 0 : tips.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A new row is inflated only when there is no recycled one. A reused row keeps its old
        // image and listener until they are replaced below.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.health_and_wellness_tip_view, parent, false);
        }

        ButterKnife.bind(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.tip_image_view);
        TextView headlineTextView = (TextView) view.findViewById(R.id.headline_text_view);

        final HealthAndWellnessTip tip = this.getItem(position);
        // Image names are looked up as drawable resources by name at runtime. A result of 0 means
        // not found, and the image is then cleared.
        final int imageId = this.fragment.getResources().getIdentifier(tip.getImageUrl(), "drawable", this.fragment.getActivity().getPackageName());
        if (imageId > 0) {
            imageView.setImageResource(imageId);
        } else {
            imageView.setImageDrawable(null);
        }

        headlineTextView.setText(tip.getHeadline());

        // Each bind sets a new listener in place of the old one, so a recycled row acts on the tip
        // at its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tips of any other type get a listener that does nothing.
                if (tip.getType() == HealthAndWellnessTip.TipType.CONTENT) {
                    // If the big image name is not found, getIdentifier returns 0 and that 0 is
                    // passed to the modal unchanged.
                    final int bigImageId = HealthTipsAdapter.this.fragment.getResources().getIdentifier(tip.getBigImage(), "drawable", HealthTipsAdapter.this.fragment.getActivity().getPackageName());
                    HealthKitModal dialogFragment = HealthKitModal.
                            newInstance(tip.getBrowserTitle(), tip.getBodyText(), bigImageId);
                    dialogFragment.show(HealthTipsAdapter.this.fragment.getChildFragmentManager(), "health-and-wellness-dialog-fragment");
                } else if (tip.getType() == HealthAndWellnessTip.TipType.LINK) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(tip.getUrl()));
                    v.getContext().startActivity(i);
                }
            }
        });

        return view;
    }
}
