/*
 * Shows the product terms as a dialog with its own toolbar and records only acceptance, keyed by
 * the current certificate's policy and number and a Spouse or Insured relationship. On acceptance
 * it marks the terms of use agreed, opens the privacy policy dialog and dismisses itself; a
 * decline stores nothing here. After the view exists, the toolbar is installed as the activity's
 * support action bar and the window is drawn edge to edge.
 */
package com.gallador.caresnet.view;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;

import app.claims.AccountManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.util.RelationshipType;

public class ProductTermsFragment extends TermsAndConditionsFragment {

    public static ProductTermsFragment newInstance() {
        ProductTermsFragment frag = new ProductTermsFragment();
        Bundle args = new Bundle();

        frag.setArguments(args);
        frag.dialogCreated = true;
        return frag;
    }

    @Override
    protected TermsType getTermsType() {
        return TermsType.PRODUCT;
    }

    @Override
    protected void saveConsent(boolean consent) {
        if (consent) {
            PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
            // Spouse is chosen only when the preferences mark a saved spouse, otherwise Insured.
            String relationshipType = !PreferencesStore.isSavedSpouse(getActivity()) ?
                    RelationshipType.Insured.getDescription() : RelationshipType.Spouse.getDescription();

            PreferencesStore.setAgreedTermsOfUse(getActivity(), certificate.getPolicy(), certificate.getNumber(),
                    relationshipType);

            // The privacy policy is shown before this dialog's own dismiss() call.
            DialogFragment frag = PrivacyPolicyFragment.newInstance();
            frag.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
            frag.show(getFragmentManager(), getString(R.string.fragment_privacy_title));

            dismiss();
        }
    }

    protected void setupToolbar() {
        View root = getView();
        if (root != null) {
            Toolbar toolbar = root.findViewById(R.id.toolbar);
            if (toolbar != null) {

                // requireActivity throws when the fragment is detached, and the cast fails unless
                // the host is an AppCompatActivity.
                AppCompatActivity activity = (AppCompatActivity) requireActivity();
                // With decor fitting turned off the content draws under the system bars, so the
                // insets request at the end lets the toolbar receive them again.
                WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
                activity.setSupportActionBar(toolbar);
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setTitle(getTitleText());
                }
                ViewCompat.requestApplyInsets(toolbar);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base setup, when getView() already returns the created view that
        // setupToolbar searches.
        setupToolbar();
    }
}
