/*
 * Shows the last step of a claim for review (direct-deposit numbers, mailing address and email)
 * and submits the current ClaimManager submission. onCreateView reads cached data from
 * ClaimManager and AccountManager, fetches the address if it is missing, and wires buttons that
 * open editing dialogs and the consent page. It also encodes each receipt image to Base64 and
 * attaches the list to the submission before any submit can run. Submit calls makeDrugClaim or
 * makeClaim depending on the claim type argument. The callback stores the response, errors and a
 * pending flag, then calls handleSubmitResult; that method returns early while the fragment is
 * inactive, and onResume retries it. The submit button is enabled only when an address is known
 * and consent has been given, and setConsent, showAddress, onResume and updateSubmitState
 * recompute that state.
 */
package com.gallador.caresnet.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.model.address.PBCAddress;
import com.gallador.caresnet.model.claim.PBCClaimExpense;
import com.gallador.caresnet.model.claim.PBCClaimResponse;
import com.gallador.caresnet.model.claim.PBCClaimSubmission;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.directdeposit.PBCDirectDepositInformation;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.RelationshipType;

import app.lockscreen.SecureBaseActivity;
import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.claims.ServerManager;

import java.util.ArrayList;
import java.util.List;

public class FinalDetailsFragment extends ActionFragment {
    /**
     * Read from the "CLAIM_TYPE" argument in onCreateView; the exact value "Drug" sends
     * submissions through makeDrugClaim, and any other value goes through makeClaim.
     */
    private String claimType;
    PBCRegistrationInfo registrationInfo;
    /**
     * Kept across view recreation: onCreateView loads it from ClaimManager only while it is null,
     * whereas refreshDirectDeposit always reloads it.
     */
    private PBCDirectDepositInformation directDepositInfo;

    private TextView institutionNumberText;
    private TextView transitNumberText;
    private TextView accountNumberText;

    /**
     * Stays null until ClaimManager has an address; while it is null the submit button stays
     * disabled.
     */
    private PBCAddress address;
    private TextView addressLinesText;
    private TextView cityText;
    private TextView provinceText;
    private TextView postalCodeText;
    private TextView countryText;

    private TextView emailText;

    private TextView claimStatusText;
    private Button submitButton;

    /**
     * Set by the submit callbacks before the result is handled. If the fragment is inactive at
     * that moment, the response and errors stay held here until onResume runs handleSubmitResult again.
     */
    private boolean pendingSubmit;
    private PBCClaimResponse claimResponse;
    /**
     * Null means success in handleSubmitResult, which then reads claimResponse; a non-null array
     * takes the error path.
     */
    private PBCError[] claimErrors;

    /**
     * Starts false, so submit stays off until setConsent(true) runs and an address is present.
     */
    private boolean consentGiven = false;

    /**
     * The claim type is stored under "CLAIM_TYPE", the same key onCreateView reads back.
     */
    public static FinalDetailsFragment newInstance(String claimType) {
        FinalDetailsFragment fragment = new FinalDetailsFragment();

        Bundle args = new Bundle();
        args.putString("CLAIM_TYPE", claimType);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public boolean isActionEnabled() {
        return false;
    }

    @Override
    public int getTitleResId() {
        return R.string.final_details_submit_action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset whenever the view is built, so a result stored earlier is not handled by the next
        // onResume.
        pendingSubmit = false;
        claimType = getArguments().getString("CLAIM_TYPE");
        // Cached registration info; the email field is filled only when this is non-null.
        registrationInfo = AccountManager.INSTANCE.getRegistrationInfo();

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_final_details, container, false);

        ImageView changeDepositButton = (ImageView) view.findViewById(R.id.change_direct_deposit_button);

        institutionNumberText = (TextView) view.findViewById(R.id.final_direct_deposit_insitution_number_text);
        transitNumberText = (TextView) view.findViewById(R.id.final_direct_deposit_transit_number_text);
        accountNumberText = (TextView) view.findViewById(R.id.final_direct_deposit_account_number_text);

        final ImageView addressEditButton = (ImageView) view.findViewById(R.id.change_address_button);

        addressLinesText = (TextView) view.findViewById(R.id.final_address_lines_text);
        cityText = (TextView) view.findViewById(R.id.final_city_text);
        provinceText = (TextView) view.findViewById(R.id.final_province_text);
        postalCodeText = (TextView) view.findViewById(R.id.final_postal_code_text);
        countryText = (TextView) view.findViewById(R.id.final_country_text);

        ImageView changeEmailButton = (ImageView) view.findViewById(R.id.change_email_button);

        emailText = (TextView) view.findViewById(R.id.final_email_text);


        // The whole status row is clickable and opens the consent page; claimStatusText inside it
        // shows whether consent is given.
        LinearLayout termsLayout = (LinearLayout) view.findViewById(R.id.status_layout);
        claimStatusText = (TextView) view.findViewById(R.id.claim_status_text);

        submitButton = (Button) view.findViewById(R.id.claim_submit_button);


        ClaimManager claimManager = ClaimManager.INSTANCE;
        address = claimManager.getAddress();

        // Only the cache is consulted here; when it is empty the three deposit fields keep their
        // layout text until refreshDirectDeposit is called.
        if (directDepositInfo == null)
            directDepositInfo = claimManager.getDirectDepositInformation();


        if (directDepositInfo != null) {
            institutionNumberText.setText(directDepositInfo.getInstitutionNumber());
            transitNumberText.setText(directDepositInfo.getTransitNumber());
            accountNumberText.setText(directDepositInfo.getAccountNumber());
        }

        if (registrationInfo != null) {
            emailText.setText(registrationInfo.getEmailAddress());
        }


        // Button per prompt to allow user to choose a new account to receive
        // deposits from claims payments:
        changeDepositButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isViewBusy())
                    return;

                // When ClaimManager.getCanada() returns null, a toast is shown and no editor
                // opens; the address button applies the same check.
                if (ClaimManager.INSTANCE.getCanada() == null) {
                    showToast(R.string.information_unavailable_message);
                    return;
                }

                PBCChangeDirectDepositFragment changeDepositFragment = PBCChangeDirectDepositFragment.newInstance(true);

                // Large screens show the fragment through show with the no-title style; phones
                // go through showDialog under the same tag.
                boolean isLargeScreen = AppUtils.isLargeScreen(getActivity());
                if (isLargeScreen) {

                    changeDepositFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
                    changeDepositFragment.show(getFragmentManager(), "change-direct-deposit-fragment");

                }
                else {
                    showDialog(changeDepositFragment, true, "change-direct-deposit-fragment");
                }

            }
        });

        // With no cached address, one is fetched. On success the cache is read again: if an
        // address is now present it is displayed, otherwise a dialog offers to add one. The dialog
        // button clicks the address edit button, whose listener has been set by the time a user
        // can tap it.
        if (address == null) {
            claimManager.getAddress(getActivity(), new ClaimManager.ErrorCallback() {
                @Override
                public void onComplete(PBCError[] errors) {

                    if (errors == null) {
                        // Callbacks reach the fragment's private fields through the static
                        // accessors at the bottom of the class.
                        assignAddress(FinalDetailsFragment.this, ClaimManager.INSTANCE.getAddress());

                        PBCAddress tempAddress = peekAddress(FinalDetailsFragment.this);
                        if (tempAddress != null) {
                            showAddress();
                        }
                        else {
                            DialogHelper.showPositiveDialog(getActivity(), R.string.address_missing_title, R.string.address_missing_message, R.string.address_missing_add_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addressEditButton.callOnClick();
                                }
                            }).show();

                        }

                    }
                    else
                        showErrors(errors, null);
                }
            });
        }
        else
            showAddress();


        addressEditButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isViewBusy())
                    return;

                ClaimManager manager = ClaimManager.INSTANCE;

                if (manager.getCanada() == null) {
                    showToast(R.string.information_unavailable_message);
                    return;
                }

                PBCAddress address = manager.getAddress();

                // An empty PBCAddress is passed when none is cached, so the editor always receives
                // an object.
                ChangeAddressFragment changeAddressFragment = ChangeAddressFragment.newInstance((address == null) ? new PBCAddress() : address);

                // Spouse credentials get a restriction message instead of the editor; the editor
                // fragment is built first but is shown only for other relationship types.
                if (ServerManager.INSTANCE.getCredential().getRelationshipType() == RelationshipType.Spouse)
                {
                    DialogHelper.showMessageDialog(getActivity(), R.string.spouse_access_restricted_title, R.string.spouse_address_restricted_message).show();

                }
                else {

                    boolean isLargeScreen = AppUtils.isLargeScreen(getActivity());
                    if (isLargeScreen) {

                        changeAddressFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
                        changeAddressFragment.show(getFragmentManager(), getString(R.string.change_address_fragment_tag));

                    } else {
                        showDialog(changeAddressFragment, true, getString(R.string.change_address_fragment_tag));
                    }
                }

            }
        });

        changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Also does nothing when getFragmentManager() is null, since the large-screen path
                // passes it to show.
                if (isViewBusy() || getFragmentManager() == null)
                    return;

                ChangeEmailFragment dialogFrag = new ChangeEmailFragment();

                boolean isLargeScreen = AppUtils.isLargeScreen(getActivity());
                if (isLargeScreen) {

                    dialogFrag.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
                    dialogFrag.show(getFragmentManager(), getString(R.string.change_email_fragment_tag));

                }
                else {
                    showDialog(dialogFrag, true, getString(R.string.change_email_fragment_tag));
                }

            }
        });

        // Captured as final so the submit listener below sends this same submission object.
        final PBCClaimSubmission currentSubmission = claimManager.getCurrentSubmission();

        List<String> receiptImages = new ArrayList<>();

        // Each receipt URI is decoded, Base64-encoded and recycled right away to free its pixel
        // memory. URIs that fail to decode are skipped, so two expenses with 2 and 1 receipts, one
        // unreadable, yield 2 strings.
        for (PBCClaimExpense expense : currentSubmission.getExpenses()) {

            if (expense.getReceipts() != null) {
                // May be multiple receipts per expense:
                for (Uri uri :  expense.getReceipts()) {
                    Bitmap image = AppUtils.loadBitmapFromUri(uri, getActivity());
                    if (image != null) {
                        String imageContent = AppUtils.encodeBitmapToBase64(image);
                        receiptImages.add(imageContent);
                        image.recycle();
                    }
                }
            }
        }

        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isViewBusy())
                    return;

                ClaimConsentFragment consentFragment = ClaimConsentFragment.newInstance();

                boolean isLargeScreen = AppUtils.isLargeScreen(getActivity());
                if (isLargeScreen) {

                    // On large screens the consent page is shown as a dialog without the no-title
                    // style used elsewhere; on phones it goes through showDialog, and
                    // ClaimConsentFragment pops the back stack itself when it has no dialog.
                    consentFragment.show(getFragmentManager(), getString(R.string.claim_consent_fragment_tag));

                } else {
                    showDialog(consentFragment, true, getString(R.string.claim_consent_fragment_tag));
                }

            }
        });

        // Attached before any submit is possible, so every submission carries the encoded
        // receipts.
        currentSubmission.setReceiptImages(receiptImages);

        // onResume, setConsent and showAddress set this again from consentGiven, and the last two also
        // from the address.
        submitButton.setEnabled(true);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isViewBusy())
                    return;

                // This progress alert stays up until handleSubmitResult dismisses it once the
                // fragment is active.
                showAlert(getString(R.string.claim_submitting_progress));

                // The comparison is case-sensitive, so "drug" takes the makeClaim path.
                if (peekClaimType(FinalDetailsFragment.this).equals("Drug")) {

                    ClaimManager.INSTANCE.makeDrugClaim(getContext(), currentSubmission, new AccountManager.ResultCallback<PBCClaimResponse>() {
                        @Override
                        public void onResult(PBCClaimResponse response, PBCError[] errors) {

                            // The result is stored before it is handled. If handleSubmitResult
                            // returns early because the fragment is inactive, onResume can still finish
                            // it.
                            assignPendingSubmit(FinalDetailsFragment.this, true);
                            assignClaimResponse(FinalDetailsFragment.this, response);
                            assignClaimErrors(FinalDetailsFragment.this, errors);

                            triggerSubmitResult(FinalDetailsFragment.this);
                        }
                    });

                }
                else {

                    ClaimManager.INSTANCE.makeClaim(getContext(), currentSubmission, new AccountManager.ResultCallback<PBCClaimResponse>() {
                        @Override
                        public void onResult(PBCClaimResponse response, PBCError[] errors) {

                            // Stores the result the same way as the drug path, so onResume can
                            // finish it if the fragment is inactive.
                            assignPendingSubmit(FinalDetailsFragment.this, true);
                            assignClaimResponse(FinalDetailsFragment.this, response);
                            assignClaimErrors(FinalDetailsFragment.this, errors);

                            triggerSubmitResult(FinalDetailsFragment.this);

                        }
                    });

                }

            }
        });

        return view;
    }

    public void showAddress() {

        address = ClaimManager.INSTANCE.getAddress();

        StringBuilder firstLineBuilder = new StringBuilder();
        if (address.getLine1() != null)
            firstLineBuilder.append(address.getLine1());

        if (address.getLine2() != null) {
            firstLineBuilder.append(" ");
            firstLineBuilder.append(address.getLine2());
        }

        if (address.getLine3() != null) {
            firstLineBuilder.append(" ");
            firstLineBuilder.append(address.getLine3());
        }

        addressLinesText.setText(firstLineBuilder.toString());
        cityText.setText(address.getCity());
        if (address.getProvince() != null)
            provinceText.setText(address.getProvince().getName());
        else
            provinceText.setText("");

        postalCodeText.setText(address.getPostalCode());
        countryText.setText(address.getCountry().getName());

        updateSubmitState();

    }

    /**
     * Uses the cached deposit info when present. Otherwise it shows a loading alert, fetches the
     * info and, on success, calls itself again so that the second pass reads the now-filled cache.
     * Errors are shown and the fields are left unchanged.
     */
    public void refreshDirectDeposit() {

        ClaimManager claimManager = ClaimManager.INSTANCE;
        directDepositInfo = claimManager.getDirectDepositInformation();

        if (directDepositInfo == null) {

            showAlert(getString(R.string.loading_progress));
            claimManager.getDirectDepositInformation(getContext(), new ClaimManager.ErrorCallback() {
                @Override
                public void onComplete(PBCError[] errors) {
                    dismissProgress();

                    if (errors == null)
                        refreshDirectDeposit();
                    else
                        showErrors(errors, null);
                }
            });

            return;
        }

        institutionNumberText.setText(directDepositInfo.getInstitutionNumber());
        transitNumberText.setText(directDepositInfo.getTransitNumber());
        accountNumberText.setText(directDepositInfo.getAccountNumber());
    }

    /**
     * Re-reads registration info from AccountManager and shows its email.
     */
    public void refreshEmail() {

        AccountManager accountManager = AccountManager.INSTANCE;
        registrationInfo = accountManager.getRegistrationInfo();

        emailText.setText(registrationInfo.getEmailAddress());
    }

    /**
     * Records the consent choice, switches the status text between the given and required strings,
     * and recomputes whether submit is allowed.
     */
    public void setConsent(boolean given) {

        consentGiven = given;

        if (consentGiven) {
            claimStatusText.setText(getString(R.string.claim_consent_given));
        }
        else {
            claimStatusText.setText(getString(R.string.claim_consent_required));
        }

        updateSubmitState();
    }

    /**
     * Submit is allowed only when both an address and consent are present; for example, consent
     * with a null address leaves it disabled.
     */
    public void updateSubmitState() {

        ClaimManager claimManager = ClaimManager.INSTANCE;
        PBCClaimSubmission submission = claimManager.getCurrentSubmission();

        submitButton.setEnabled(address != null && consentGiven);
    }


    @Override
    public void onResume() {
        super.onResume();

        // On large screens, passes step 4 to PBCMainActivity.updateSubmissionProgress.
        if (AppUtils.isLargeScreen(getActivity())) {
            PBCMainActivity theActivity = (PBCMainActivity) getActivity();
            theActivity.updateSubmissionProgress(4);
        }

        // Applies the same rule as updateSubmitState, in case consent or the address changed while
        // the fragment was paused.
        if (consentGiven) {
            claimStatusText.setText(getString(R.string.claim_consent_given));
            submitButton.setEnabled(address != null);
        }
        else {
            claimStatusText.setText(getString(R.string.claim_consent_required));
            submitButton.setEnabled(false);

        }

        // Finish a submission whose result arrived while the fragment was inactive
        if (pendingSubmit) {
            handleSubmitResult();
        }

    }

    /**
     * Returns without clearing anything while the fragment is inactive, leaving the stored result
     * for onResume. On success it tracks the screen and event, converts the server's HTML message
     * to plain text, resets the activity's submission view and shows ClaimSuccessFragment. On
     * failure it tears down the ServerManager request queue and shows the errors.
     */
    private void handleSubmitResult() {

        if (!AppUtils.isFragmentActive(this))
            return;

        dismissProgress();

        if (claimErrors == null) {

            trackScreen("Claim Successful");

            logAnalyticsEvent("Member Home", "Successful Claim");

            // fromHtml parses the markup and toString drops the styling, so "<b>Received</b>"
            // becomes "Received".
            Spanned result = Html.fromHtml(claimResponse.getMessage());
            String confirmationMessage = result.toString();

            ((SecureBaseActivity) getActivity()).resetSubmissionView();

            ClaimSuccessFragment fragment = ClaimSuccessFragment.newInstance(confirmationMessage);
            showFragment(fragment, true, "submit-claim-confirmation-fragment");
        }
        else {
            ServerManager serverManager = ServerManager.INSTANCE;
            serverManager.tearDownRequestQueue();

            showErrors(claimErrors, null);
        }

        // Cleared only after handling, so a later onResume does not show the same result twice.
        pendingSubmit = false;

        // Drops the handled result so that nothing stale is read by the next submission.
        claimResponse = null;
        claimErrors = null;


    }

    // Accessors used from the anonymous callbacks
    static String peekClaimType(FinalDetailsFragment me) {
        return me.claimType;
    }

    static PBCAddress peekAddress(FinalDetailsFragment me) {
        return me.address;
    }

    static void assignAddress(FinalDetailsFragment me, PBCAddress address) {
        me.address = address;
    }

    static void assignClaimResponse(FinalDetailsFragment me, PBCClaimResponse claimResponse) {
        me.claimResponse = claimResponse;
    }

    static void assignClaimErrors(FinalDetailsFragment me, PBCError[] claimErrors) {
        me.claimErrors = claimErrors;
    }

    static void assignPendingSubmit(FinalDetailsFragment me, boolean pending) {
        me.pendingSubmit = pending;
    }

    /**
     * Goes through handleSubmitResult, so the active-fragment check also applies to results
     * delivered from callbacks.
     */
    static void triggerSubmitResult(final FinalDetailsFragment me) {
        me.handleSubmitResult();
    }



    @Override
    protected String getScreenName() {
        return "Final Details";
    }


    @Override
    public String getActivityTitle() {
        return getString(R.string.final_details_title);
    }
}
