package com.gallador.caresnet.view;

import android.os.Bundle;

/**
 * Terms screen of type CLAIM_CONSENT, opened from the final claim details. The arguments bundle is
 * empty.
 */
public class ClaimConsentFragment extends TermsAndConditionsFragment {

    public static ClaimConsentFragment newInstance() {
        ClaimConsentFragment fragment = new ClaimConsentFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected TermsAndConditionsFragment.TermsType getTermsType() {
        return TermsAndConditionsFragment.TermsType.CLAIM_CONSENT;
    }

    /**
     * Left empty: this fragment stores no consent state.
     */
    @Override
    protected void saveConsent(boolean newConsentState) {
    }

    @Override
    void onAcceptClicked() {
        super.onAcceptClicked();

        // Shown as a page rather than a dialog: leave through the fragment manager
        if (getDialog() == null)
            getFragmentManager().popBackStack();
    }

    @Override
    void onDisagreeClicked() {
        super.onDisagreeClicked();

        // Shown as a page rather than a dialog: leave through the fragment manager
        if (getDialog() == null)
            getFragmentManager().popBackStack();

    }
}
