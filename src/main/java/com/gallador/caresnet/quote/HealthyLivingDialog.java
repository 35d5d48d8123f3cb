/*
 * Shows a fixed healthy-living benefits layout under the screen name "Healthy Living", titled from
 * a string resource. newInstance passes no arguments, so the view depends only on resources.
 */
package com.gallador.caresnet.quote;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.view.BasePBCFragment;

public class HealthyLivingDialog  extends BasePBCFragment {

    public static HealthyLivingDialog newInstance() {
        HealthyLivingDialog dialog = new HealthyLivingDialog();
        return dialog;
    }

    @Override
    protected String getScreenName() {
        return "Healthy Living";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.healthy_living_benifits_dialogue_header);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment machinery adds the
        // returned view.
        View view = inflater.inflate(R.layout.healthy_living_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title, header and close button are set up only when getDialog() returns a Dialog. Otherwise the
        // layout stays as inflated.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(getTitleText());

            View header = view.findViewById(R.id.location_header);
            // The header is made visible only in dialog mode, where it shows the same title text
            // as the dialog.
            header.setVisibility(View.VISIBLE);

            TextView titleView = view.findViewById(R.id.location_title);
            titleView.setText(getTitleText());

            view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the base fragment reports itself busy, taps on close are ignored and
                    // the dialog stays open.
                    if (isBusy()) {
                        return;
                    }
                    dialog.dismiss();
                }
            });
        }
    }

}
