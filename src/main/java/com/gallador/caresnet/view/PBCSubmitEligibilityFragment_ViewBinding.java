/*
 * Connects PBCSubmitEligibilityFragment's views and click handlers. It finds the continue button
 * and plan spinner into the fragment's fields, and it gives the continue, info and print buttons
 * debounced click listeners that call the fragment's handler methods. The clicked views are kept
 * so unbind can detach their listeners. Unbind clears the fragment's fields and may run only once;
 * a second call throws IllegalStateException.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

public class PBCSubmitEligibilityFragment_ViewBinding implements Unbinder
{
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private PBCSubmitEligibilityFragment target;

    private View continueView;
    private View infoView;
    private View printableView;

    public PBCSubmitEligibilityFragment_ViewBinding(final PBCSubmitEligibilityFragment target, View source)
    {
        this.target = target;

        View view;
        // Throws if the id is missing from the layout; the description string names the field and
        // method that needed the view.
        view = Utils.findRequiredView(source, R.id.continue_button, "field 'continueButton' and method 'onContinueClicked'");
        target.continueButton = Utils.castView(view, R.id.continue_button, "field 'continueButton'", Button.class);
        continueView = view;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so continue cannot start
        // two claim-limit requests from a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView)
            {
                target.onContinueClicked();
            }
        });
        target.claimType = Utils.findRequiredViewAsType(source, R.id.claim_type_spinner, "field 'claimType'", Spinner.class);
        view = Utils.findRequiredView(source, R.id.info_button, "method 'onInfoButtonClicked'");
        infoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView)
            {
                target.onInfoButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.print_button, "method 'onPrintableClaimFormClicked'");
        printableView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView)
            {
                target.onPrintableClaimFormClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        // The reference is copied to a local before the field is nulled, so the fields below can
        // still be cleared and a second call fails the null check.
        PBCSubmitEligibilityFragment target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.continueButton = null;
        target.claimType = null;

        continueView.setOnClickListener(null);
        continueView = null;

        infoView.setOnClickListener(null);
        infoView = null;

        printableView.setOnClickListener(null);
        printableView = null;
    }
}
