/*
 * Hosts the signed-in part of the app as one activity, and its fragments report back through the
 * listener interfaces it implements. Most callbacks look up a fragment in the support fragment
 * manager by tag and, when AppUtils reports the activity as active, call a refresh or setter on
 * it. Terms accept and decline results are routed by TermsType: they update stored fingerprint
 * settings, log out, or move on to product terms, the members area or claim eligibility.
 * openStartScreen picks the first screen from the current certificate and saved preferences. A
 * single non-cancelable progress dialog serves every progress message.
 */
package com.gallador.caresnet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.membersarea.MembersAreaFragment;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.model.directdeposit.PBCBank;
import com.gallador.caresnet.model.directdeposit.PBCBranch;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.util.RelationshipType;
import com.gallador.caresnet.view.ChangeAddressFragment;
import com.gallador.caresnet.view.ChangeEmailFragment;
import com.gallador.caresnet.view.ClaimSubmitFragment;
import com.gallador.caresnet.view.ExpenseFragment;
import com.gallador.caresnet.view.ExpenseListFragment;
import com.gallador.caresnet.view.FingerprintTermsFragment;
import com.gallador.caresnet.view.FinalDetailsFragment;
import com.gallador.caresnet.view.PBCAddDrugExpenseDialogFragment;
import com.gallador.caresnet.view.PBCAddExpenseDialogFragment;
import com.gallador.caresnet.view.PBCAddProviderDialogFragment;
import com.gallador.caresnet.view.PBCChangeDirectDepositFragment;
import com.gallador.caresnet.view.PBCChangeLoginOptionsFragment;
import com.gallador.caresnet.view.PBCDentalProviderSearchFragment;
import com.gallador.caresnet.view.PBCPharmacySearchFragment;
import com.gallador.caresnet.view.PBCSubmitEligibilityFragment;
import com.gallador.caresnet.view.ProductTermsFragment;
import com.gallador.caresnet.view.ProviderChoiceFragment;
import com.gallador.caresnet.view.TermsAndConditionsFragment;

import app.claims.AccountManager;
import app.lockscreen.SecureBaseActivity;
import app.dialog.BankPickerDialogFragment;
import app.dialog.BranchPickerDialogFragment;
import rating.Notifier;

public class PBCMainActivity
        extends SecureBaseActivity
        implements ProviderChoiceFragment.ProviderSelectionListener,
        PBCAddExpenseDialogFragment.ExpenseListener,
        PBCAddDrugExpenseDialogFragment.ExpenseListener,
        PBCAddProviderDialogFragment.ProviderAddedListener,
        PBCPharmacySearchFragment.ProviderAddedListener,
        BankPickerDialogFragment.BankSelectionListener,
        BranchPickerDialogFragment.BranchSelectionListener,
        TermsAndConditionsFragment.TermsCallback,
        PBCChangeDirectDepositFragment.DepositChangeListener,
        ChangeAddressFragment.OnAddressChangedListener,
        ChangeEmailFragment.EmailUpdateListener,
        PBCDentalProviderSearchFragment.ProviderAddedListener,
        ClaimSubmitFragment.SubmitListener,
        ExpenseListFragment.ExpenseSelectionListener {
    private Toolbar toolbar;
    /**
     * Created once in onCreate and reused for every progress message; onDestroy dismisses it if it
     * is still showing.
     */
    private ProgressDialog loadingDialog;

    public static void start(Context source) {
        Intent intent = new Intent(source, PBCMainActivity.class);
        // Together with the return-home extra, this lets onResume pop back to the members area;
        // CLEAR_TOP clears any activities above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("return-home", true);
        source.startActivity(intent);
    }

    @Override
    public void onProviderChanged() {
        // The tag comes from a string resource, so it has to match the tag the provider choice
        // fragment was added with, or the lookup returns null and nothing refreshes.
        ProviderChoiceFragment providerChoiceFragment = (ProviderChoiceFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.FRAG_SELECT_PROVIDER));
        if (AppUtils.isActivityActive(this) && providerChoiceFragment != null) {
            providerChoiceFragment.refreshProviders();
        }
    }

    @Override
    protected boolean isTopLevelScreen() {
        return true;
    }

    @Override
    public void dismissProgressDialog() {
        try {
            // Skipped while finishing; onDestroy dismisses the dialog in that case instead.
            if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // Ignored: the dialog's window may already be gone.
        }
    }

    @Override
    public void onSessionMessage(String message) {
        // The toolbar is null when the layout has no view with that id, a case onCreate also
        // allows.
        if (toolbar != null) {
            toolbar.setTitle(message);
        }
    }

    @Override
    public void onBackPressed() {
        //	Ignore the back button while the claim submit confirmation is on top
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            int entryCount = getSupportFragmentManager().getBackStackEntryCount();
            // Reads the name of the top back-stack entry. When it is the confirmation page, Back
            // is swallowed completely; otherwise the default handling pops that entry. Example:
            // with the stack [members-area-fragment, submit-claim-confirmation-fragment], pressing
            // Back does nothing.
            String tag = getSupportFragmentManager().getBackStackEntryAt(entryCount - 1).getName();

            if (!tag.equals("submit-claim-confirmation-fragment")) {
                super.onBackPressed();
            }

            return;
        }

        // Reached only with an empty back stack, where the default behavior finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        loadingDialog = new ProgressDialog(this, R.style.TextAppearance_Payukc);
        // With both cancel paths off, only dismissProgressDialog or onDestroy closes the dialog.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The title color and action bar are set only when the layout supplies a toolbar.
        if (toolbar != null) {
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));

            setSupportActionBar(toolbar);
        }

        Notifier.with(this)
                .setPromptDelay(5)
                .setInstallDays((byte) 0)
                .setLaunchTimes((byte) 0)
                .setRemindInterval((byte) 1)
                .setRemindLaunchTimes((byte) 1)
                .setShowLaterButton(true)
                .setDebug(false)
                .setTitle("Rate Example Mobile")
                .setMessage(getString(R.string.text_rate))
                .setPositiveButton(getString(R.string.text_yes), (short) 1)
                .monitor();

        Notifier.showIfNeeded(this);

        // Called without checking savedInstanceState, so the start screen is chosen again on every
        // creation, including recreation.
        openStartScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed here so the dialog's window is not left attached after the activity is gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent().getBooleanExtra("return-home", false)) {
            // Removed before popping so that a later resume with the same intent leaves the back
            // stack alone.
            getIntent().removeExtra("return-home");

            if (AppUtils.isActivityActive(this)) {
                // 1 pops the members area fragment inclusively
                getSupportFragmentManager().popBackStack("members-area-fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    @Override
    public void notifyExpensesChanged() {
        // Looks up the expense screen by tag; the null check covers the case where that fragment
        // is not in the manager.
        ExpenseFragment expenseFragment = (ExpenseFragment) getSupportFragmentManager().findFragmentByTag("submit-expenses-fragment");

        if (AppUtils.isActivityActive(this) && expenseFragment != null) {
            expenseFragment.refreshExpenses();
        }
    }

    @Override
    public void onExpenseChanged() {
        // Uses the same tag and refresh as notifyExpensesChanged.
        ExpenseFragment expenseFragment = (ExpenseFragment) getSupportFragmentManager().findFragmentByTag("submit-expenses-fragment");

        if (AppUtils.isActivityActive(this)) {
            expenseFragment.refreshExpenses();
        }
    }

    @Override
    public void onPharmacySelected() {
        // The dialog is found by a tag from resources, which must match the tag the drug expense
        // dialog was shown with.
        PBCAddDrugExpenseDialogFragment dialog = (PBCAddDrugExpenseDialogFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.FRAG_ADD_EXPENSE_DRUG));

        if (AppUtils.isActivityActive(this)) {
            dialog.selectPharmacy();
        }
    }

    @Override
    public void onProviderSelected() {
        PBCAddExpenseDialogFragment dialog = (PBCAddExpenseDialogFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.FRAG_ADD_EXPENSE));

        if (AppUtils.isActivityActive(this)) {
            dialog.showSelectedProvider();
        }
    }

    @Override
    public void onBankSelected(PBCBank bank) {
        // The bank and branch pickers both report to the direct deposit fragment found under this
        // tag and pass the chosen value through unchanged.
        PBCChangeDirectDepositFragment fragment = (PBCChangeDirectDepositFragment) getSupportFragmentManager().findFragmentByTag("change-direct-deposit-fragment");

        if (AppUtils.isActivityActive(this)) {
            fragment.setSelectedBank(bank);
        }
    }

    @Override
    public void onBranchSelected(PBCBranch branch) {
        PBCChangeDirectDepositFragment fragment = (PBCChangeDirectDepositFragment) getSupportFragmentManager().findFragmentByTag("change-direct-deposit-fragment");

        if (AppUtils.isActivityActive(this)) {
            fragment.setSelectedBranch(branch);
        }
    }

    @Override
    public void onProviderAdded() {
        // onProviderAdded, onProviderSaved and onProviderListChanged all end in the same refresh
        // of the provider choice list.
        ProviderChoiceFragment fragment = (ProviderChoiceFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.FRAG_SELECT_PROVIDER));

        if (AppUtils.isActivityActive(this) && fragment != null) {
            fragment.refreshProviders();
        }
    }

    @Override
    public void onProviderSaved() {
        ProviderChoiceFragment fragment = (ProviderChoiceFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.FRAG_SELECT_PROVIDER));

        if (AppUtils.isActivityActive(this)) {
            fragment.refreshProviders();
        }
    }

    @Override
    public void onProviderListChanged() {
        ProviderChoiceFragment fragment = (ProviderChoiceFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.FRAG_SELECT_PROVIDER));

        if (AppUtils.isActivityActive(this) && fragment != null) {
            fragment.refreshProviders();
        }
    }

    @Override
    public void onDecline(TermsAndConditionsFragment.TermsType termsType) {
        // Each TermsType maps to its own step on decline: the settings, consent and deposit
        // screens refresh or record false, fingerprint login is switched off, product terms log
        // the user out, and submit terms are simply popped.
        switch (termsType) {
            case FINGERPRINT_CHANGE_SETTINGS: {
                PBCChangeLoginOptionsFragment fragment = (PBCChangeLoginOptionsFragment) getSupportFragmentManager().findFragmentByTag(PBCChangeLoginOptionsFragment.TAG);

                if (AppUtils.isActivityActive(this)) {
                    fragment.refreshTermsState();
                }

                //	Only pop the back stack on a phone screen.
                if (!AppUtils.isLargeScreen(this)) {
                    // On a large screen the terms are not popped, so the layout there is left as
                    // it is.
                    getSupportFragmentManager().popBackStack();
                }
                break;
            }
            case FINGERPRINT: {
                // Without a current certificate there is no key for the stored settings, so the
                // method returns and nothing changes.
                PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();

                if (certificate == null) {
                    return;
                }

                // Stored settings are keyed by policy, certificate number and relationship. The
                // relationship is the Spouse description when the saved spouse flag is set, and
                // the Insured description otherwise.
                String relationship = (! PreferencesStore.isSavedSpouse(this)) ? RelationshipType.Insured.getDescription() : RelationshipType.Spouse.getDescription();

                //  Turn off fingerprint login and clear the stored password
                if (!isFinishing() && !isDestroyed()) {
                    PreferencesStore.setFingerprintLoginEnabled(this, certificate.getPolicy(), certificate.getNumber(), relationship, false);
                    PreferencesStore.saveEncryptedPassword(this, certificate.getPolicy(), certificate.getNumber(), relationship, null);

                    // After fingerprint login is turned off, the user still moves on: to product
                    // terms if they have not agreed yet, otherwise straight to the members area.
                    if (! PreferencesStore.hasAgreedTermsOfUse(this, certificate.getPolicy(), certificate.getNumber(), relationship)) {
                        showDetailFragment(ProductTermsFragment.newInstance(), false, getString(R.string.FRAG_PRODUCT_TERMS));
                    } else {
                        showFormFragment(MembersAreaFragment.newInstance(), false, "members-area-fragment");
                    }
                }
                break;
            }
            case CLAIM_CONSENT: {
                // Declining consent clears the consent flag on the final details step of claim
                // submission.
                FinalDetailsFragment fragment = (FinalDetailsFragment) getSupportFragmentManager().findFragmentByTag("submit-final-details-fragment");

                if (AppUtils.isActivityActive(this)) {
                    fragment.setConsent(false);
                }
                break;
            }
            case DIRECT_DEPOSIT: {
                PBCChangeDirectDepositFragment fragment = (PBCChangeDirectDepositFragment) getSupportFragmentManager().findFragmentByTag("change-direct-deposit-fragment");

                if (AppUtils.isActivityActive(this)) {
                    fragment.setTermsAccepted(false);
                }
                break;
            }
            case PRODUCT: {
                // Declining the product terms ends the session through logout.
                AccountManager.INSTANCE.logout(this, true);
                break;
            }
            case SUBMIT_CLAIM: {
                // Declining the submit terms only removes the terms screen and stays on the claim
                // flow.
                getSupportFragmentManager().popBackStack();
                break;
            }
        }
    }

    @Override
    public void onAccept(TermsAndConditionsFragment.TermsType termsType) {
        // Mirrors onDecline. The settings, consent and deposit screens receive true instead of
        // false, fingerprint acceptance keeps the stored settings and moves on, product acceptance
        // opens the members area, and submit acceptance starts eligibility.
        switch (termsType) {
            case FINGERPRINT_CHANGE_SETTINGS: {
                PBCChangeLoginOptionsFragment fragment = (PBCChangeLoginOptionsFragment) getSupportFragmentManager().findFragmentByTag(PBCChangeLoginOptionsFragment.TAG);

                if (AppUtils.isActivityActive(this)) {
                    fragment.refreshTermsState();
                }

                //	Only pop the back stack on a phone screen.
                if (!AppUtils.isLargeScreen(this)) {
                    getSupportFragmentManager().popBackStack();
                }
                break;
            }
            case FINGERPRINT: {
                PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();

                if (certificate == null) {
                    return;
                }

                // Uses the same relationship key as in onDecline, so the terms-of-use check reads
                // the same stored entry.
                String relationship = (! PreferencesStore.isSavedSpouse(this)) ? RelationshipType.Insured.getDescription() : RelationshipType.Spouse.getDescription();

                if (AppUtils.isActivityActive(this)) {
                    if (! PreferencesStore.hasAgreedTermsOfUse(this, certificate.getPolicy(), certificate.getNumber(), relationship)) {
                        showDetailFragment(ProductTermsFragment.newInstance(), false, getString(R.string.FRAG_PRODUCT_TERMS));
                    } else {
                        showFormFragment(MembersAreaFragment.newInstance(), false, "members-area-fragment");
                    }
                }
                break;
            }
            case CLAIM_CONSENT: {
                FinalDetailsFragment fragment = (FinalDetailsFragment) getSupportFragmentManager().findFragmentByTag("submit-final-details-fragment");

                if (AppUtils.isActivityActive(this)) {
                    fragment.setConsent(true);
                }
                break;
            }
            case DIRECT_DEPOSIT: {
                PBCChangeDirectDepositFragment fragment = (PBCChangeDirectDepositFragment) getSupportFragmentManager().findFragmentByTag("change-direct-deposit-fragment");

                if (AppUtils.isActivityActive(this)) {
                    fragment.setTermsAccepted(true);
                }
                break;
            }
            case PRODUCT: {
                if (AppUtils.isActivityActive(this)) {
                    showFormFragment(MembersAreaFragment.newInstance(), false, "members-area-fragment");
                }
                break;
            }
            case SUBMIT_CLAIM: {
                // The terms screen is popped first, and on large screens the submission view is
                // reset, so that eligibility is not shown with the old claim state beside it.
                getSupportFragmentManager().popBackStack();

                if (AppUtils.isLargeScreen(this)) {
                    resetSubmissionView();
                }

                if (AppUtils.isActivityActive(this)) {
                    // Unlike the other transitions here, this passes true as the second argument
                    // when showing eligibility.
                    showFormFragment(new PBCSubmitEligibilityFragment(), true, "submit-eligibility-fragment");
                }
                break;
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();

        // Checked after super.onBackStackChanged() so the hide is applied last.
        String topFragment = getTopFragmentTag();

        //	Disable the back arrow if the top fragment is the submit claim confirmation page
        if ("submit-claim-confirmation-fragment".equals(topFragment)) {
            hideHomeAsUp();
        }
    }

    @Override
    public void onAddressUpdated() {
        // The address, email and direct deposit callbacks each refresh only their part of the
        // final details fragment, and do so only when that fragment is present.
        FinalDetailsFragment fragment = (FinalDetailsFragment) getSupportFragmentManager().findFragmentByTag("submit-final-details-fragment");

        if (AppUtils.isActivityActive(this) && fragment != null) {
            fragment.showAddress();
        }
    }

    @Override
    public void onUpdated() {
        FinalDetailsFragment fragment = (FinalDetailsFragment) getSupportFragmentManager().findFragmentByTag("submit-final-details-fragment");

        if (AppUtils.isActivityActive(this) && fragment != null) {
            fragment.refreshEmail();
        }
    }

    @Override
    public void onDirectDepositUpdated() {
        FinalDetailsFragment fragment = (FinalDetailsFragment) getSupportFragmentManager().findFragmentByTag("submit-final-details-fragment");

        if (AppUtils.isActivityActive(this) && fragment != null) {
            fragment.refreshDirectDeposit();
        }
    }

    private void openStartScreen() {
        // Checks run in order: fingerprint terms come first, but only when fingerprint login is on
        // and its terms are not yet accepted; then product terms; then the members area. Example:
        // fingerprint off and terms of use agreed leads to the members area. With no certificate,
        // nothing is shown.
        PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();

        if (certificate != null) {
            // Uses the same spouse-or-insured key as the terms callbacks, so all of them read the
            // same stored preferences.
            String relationship = (! PreferencesStore.isSavedSpouse(this)) ? RelationshipType.Insured.getDescription() : RelationshipType.Spouse.getDescription();

            if (AppUtils.isActivityActive(this)) {
                if (PreferencesStore.isFingerprintLoginEnabled(this, certificate.getPolicy(), certificate.getNumber(), relationship) && !PreferencesStore.hasAgreedToFingerprintTerms(this, certificate.getPolicy(), certificate.getNumber(), relationship)) {
                    showDetailFragment(FingerprintTermsFragment.newInstance(false, true), false, "fingerprint-terms-and-conditions");
                } else if (! PreferencesStore.hasAgreedTermsOfUse(this, certificate.getPolicy(), certificate.getNumber(), relationship)) {
                    showDetailFragment(ProductTermsFragment.newInstance(), false, getString(R.string.FRAG_PRODUCT_TERMS));
                } else {
                    showFormFragment(MembersAreaFragment.newInstance(), false, "members-area-fragment");
                }
            }
        }
    }

    @Override
    public void showProgressMessage(String message) {
        // Delegates with a null show listener.
        showProgressMessage(message, null);
    }

    @Override
    public void showProgressMessage(String message, DialogInterface.OnShowListener onShowListener) {
        // While a message is already showing, the call does nothing: the new message does not
        // replace the old one, and the new listener is never set.
        if (! loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
            loadingDialog.setOnShowListener(onShowListener);
            loadingDialog.show();
        }
    }
}
