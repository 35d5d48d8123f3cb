/*
 * Presents the fingerprint terms and records the answer per user, keyed by the current
 * certificate's policy and number plus a Spouse or Insured relationship. Two launch flags decide
 * which terms variant is shown and whether the screen closes itself on resume when agreement was
 * already stored. saveConsent writes that same per-user flag, and onResume later reads it back.
 */
package com.gallador.caresnet.view;

import android.os.Bundle;

import app.claims.AccountManager;

import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.util.RelationshipType;

public class FingerprintTermsFragment extends TermsAndConditionsFragment {

    /**
     * The flags travel as arguments under the keys read by getTermsType and onResume.
     */
    public static FingerprintTermsFragment newInstance(boolean isChangeSettings, boolean dismissIfAccepted) {
        FingerprintTermsFragment frag = new FingerprintTermsFragment();
        Bundle args = new Bundle();

        args.putBoolean("is-change-settings", isChangeSettings);
        args.putBoolean("dismiss-if-accepted", dismissIfAccepted);

        frag.setArguments(args);
        return frag;
    }

    @Override
    protected TermsType getTermsType() {
        // getArguments() is assumed non-null, so the fragment must be built through newInstance.
        return getArguments().getBoolean("is-change-settings") ? TermsType.FINGERPRINT_CHANGE_SETTINGS : TermsType.FINGERPRINT;
    }

    @Override
    protected void saveConsent(boolean consent) {
        PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        // The Spouse description is used only when the preferences mark a saved spouse; otherwise
        // the user counts as Insured.
        String relationshipType = !PreferencesStore.isSavedSpouse(getActivity()) ?
                RelationshipType.Insured.getDescription() : RelationshipType.Spouse.getDescription();

        PreferencesStore.setAgreedToFingerprintTerms(getActivity(), certificate.getPolicy(), certificate.getNumber(),
                relationshipType, consent);
        // A decline first stores false and then clears that user's stored preferences.
        if (!consent) {
            PreferencesStore.resetUserPreferences(getActivity(), certificate.getPolicy(), certificate.getNumber(),
                    relationshipType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // skip the terms when they were already accepted for this user
        if (getArguments().getBoolean("dismiss-if-accepted")) {
            PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
            String relationshipType = !PreferencesStore.isSavedSpouse(getActivity()) ?
                    RelationshipType.Insured.getDescription() : RelationshipType.Spouse.getDescription();

            if (PreferencesStore.hasAgreedToFingerprintTerms(getContext(), certificate.getPolicy(), certificate.getNumber(),
                    relationshipType)) {
                if (getListener() != null) {
                    getListener().onAccept(TermsType.FINGERPRINT);
                }
                // The listener hears the acceptance before the fragment is popped, so the host
                // gets the result without the user pressing a button.
                getFragmentManager().popBackStack();
            }
        }
    }
}
