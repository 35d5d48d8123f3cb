/*
 * Collects credit card details for buying the quoted plan and submits the purchase through the
 * shared PBCPlanManager. onCreateView registers this fragment as a purchase listener and wires the
 * fields, the card type spinner and the terms dialog. The buy button runs validateForm, then
 * buildPaymentInfo stores the card on the manager's profile before purchasePlan is called. The
 * result returns through purchaseUpdated, which opens the certificate screen on success or an
 * error dialog on failure, and onDestroy removes the listener. Changing the card type reshapes the
 * number and security code fields, and the expiry fields flag bad values while they are typed.
 */
package app.travel.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallador.caresnet.PBCCaresnetApplication;
import com.gallador.caresnet.R;
import com.gallador.caresnet.travel.TravelActivity;
import com.gallador.caresnet.travel.data.PBCError;
import com.gallador.caresnet.travel.data.PBCPaymentInfo;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.view.ContactUsFragment;
import app.lockscreen.SecureBaseActivity;
import app.util.AutoFocusWatcher;
import app.util.DialogUtils;

import java.util.Date;

//--------------------------------------------------
// TravelCreditCardFragment
//--------------------------------------------------
public class TravelCreditCardFragment extends QuoteSummaryFragment implements PBCPlanManager.PurchaseListener {

    // Layout elements

    private EditText firstName;
    private EditText lastName;

    /**
     * Its selection decides the card layout: the third entry is handled as Amex in
     * configureCardInputs, buildPaymentInfo and isCvvLengthValid.
     */
    private Spinner cardTypeSpinner;
    private EditText cardNumberFirst;
    private EditText cardNumberSecond;
    private EditText cardNumberThird;
    private EditText cardNumberFourth;

    private EditText expiryMonth;
    private EditText expiryYear;

    private EditText securityCode;

    /**
     * Shows "Agreed" only after the user accepts the terms dialog; validateForm compares against
     * that exact string, so this label also serves as the agreement flag.
     */
    private TextView termsStatus;

    //------------------------------
    // TravelCreditCardFragment
    //------------------------------

    public TravelCreditCardFragment(){
    }

    /**
     * The goal string is kept in the arguments until a successful purchase, when purchaseUpdated
     * forwards it to CertificateDetailsFragment.
     */
    public static TravelCreditCardFragment newInstance(String analytics_goal) {
        TravelCreditCardFragment myFragment = new TravelCreditCardFragment();

        Bundle args = new Bundle();
        args.putString("analytics_goal", analytics_goal);

        myFragment.setArguments(args);

        return myFragment;
    }

    //------------------------------
    // BaseTravelFragment
    //------------------------------

    @Override
    protected String getScreenName() {
        return "Travel Credit Card Info";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.travel_payment_info);
    }

    //------------------------------
    // Fragment
    //------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // PlanStep.BUY_PLAN marks this screen as the buying step of the plan flow.
        View inflatedView = inflateStepView(inflater, R.layout.fragment_land_travel_cc, container, PlanStep.BUY_PLAN);

        // Pairs with the removePurchaseListener call in onDestroy; every add here needs that matching
        // removal.
        PBCPlanManager.INSTANCE.addPurchaseListener(this);

        actionButton = (Button) inflatedView.findViewById(R.id.buttonBuyPlan);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validation stops the purchase before any payment data is written;
                // buildPaymentInfo must run before purchasePlan because the purchase uses the
                // payment info stored on the manager's profile.
                if (validateForm()) {
                    buildPaymentInfo();
                    showProgress(getString(R.string.travel_buy_policy));
                    PBCPlanManager.INSTANCE.purchasePlan(getActivity());
                }
            }
        });

        if (!isTablet()) {
            inflatedView.findViewById(R.id.planTermsAndPrivacyMessage).setVisibility(View.VISIBLE);
            inflatedView.findViewById(R.id.planTermsAndPrivacyMessageTV).setVisibility(View.VISIBLE);
        }

        firstName = (EditText)inflatedView.findViewById(R.id.edittextFirstNameCC);
        lastName = (EditText)inflatedView.findViewById(R.id.edittextLastNameCC);
        cardNumberFirst = (EditText)inflatedView.findViewById(R.id.edittextCCNumber1);
        cardNumberSecond = (EditText)inflatedView.findViewById(R.id.edittextCCNumber2);
        cardNumberThird = (EditText)inflatedView.findViewById(R.id.edittextCCNumber3);
        cardNumberFourth = (EditText)inflatedView.findViewById(R.id.edittextCCNumber4);
        expiryMonth = (EditText)inflatedView.findViewById(R.id.edittextExpiryMonth);
        expiryYear = (EditText)inflatedView.findViewById(R.id.edittextExpiryYear);
        securityCode = (EditText)inflatedView.findViewById(R.id.edittextCVV);
        termsStatus = (TextView)inflatedView.findViewById(R.id.textViewTermsStatus);

        // Must run after the field lookups above, because setupCardTypeSpinner sets filters and
        // focus order on expiryMonth and expiryYear and its listener calls configureCardInputs on
        // the card fields.
        cardTypeSpinner = setupCardTypeSpinner(inflatedView);
        cardTypeSpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.spinner_color), PorterDuff.Mode.SRC_ATOP);

        setupTermsLink(inflatedView);

        bindPlanDetails();

        firstName.requestFocus();

        return inflatedView;
    }

    @Override
    public void onDestroy() {
        // Hides any progress still showing, then unregisters so a purchase that finishes after
        // this fragment is destroyed no longer calls back into it.
        hideProgress();
        PBCPlanManager.INSTANCE.removePurchaseListener(this);
        super.onDestroy();
    }

    //------------------------------
    // QuoteSummaryFragment
    //------------------------------
    // PurchaseListener

    @Override
    public int getTitleRes() {
        return R.string.travel_payment_title;
    }

    @Override
    public void purchaseUpdated(String certificateFileName, PBCError err, boolean init) {

        // Called for success and failure alike, so the progress shown on the buy or retry tap is
        // always cleared first.
        hideProgress();

        PBCCaresnetApplication application = (PBCCaresnetApplication) getActivity().getApplication();
        FirebaseAnalytics mFirebaseAnalytics = application.getAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString("category", "Purchase");
        bundle.putString("action", "Started");
        bundle.putString("label", "");
        // A "Started" event is logged on each callback, before the outcome event below.
        mFirebaseAnalytics.logEvent("pbc_custom_event", bundle);

        // A null error means success: the travel router is opened and the certificate details
        // screen is shown for the returned filename.
        if (err == null) { // success
            ((TravelActivity)getActivity()).openTravelRouter();

            ((SecureBaseActivity) getActivity()).showDetailFragment(CertificateDetailsFragment.newInstance(certificateFileName,
                    getArguments().getString("analytics_goal")), true, "confirmation-fragment");

            bundle = new Bundle();
            bundle.putString("category", "Purchase");
            bundle.putString("action", "Completed");
            bundle.putString("label", "");
            mFirebaseAnalytics.logEvent("pbc_custom_event", bundle);

        } else {
            // init chooses the dialog: when true the user is offered an email to support,
            // otherwise a dialog that can retry the purchase or open contact details.
            if (init) {
                showEmailErrorDialog(err);

                bundle = new Bundle();
                bundle.putString("category", "Purchase");
                bundle.putString("action", "Failed");
                bundle.putString("label", "");
                mFirebaseAnalytics.logEvent("pbc_custom_event", bundle);

            } else {
                showRetryErrorDialog(err);

                bundle = new Bundle();
                bundle.putString("category", "Purchase");
                bundle.putString("action", "Failed");
                mFirebaseAnalytics.logEvent("pbc_custom_event", bundle);
            }
        }
    }

    //------------------------
    // Internals
    //------------------------

    private void buildPaymentInfo() {
        // Backend card codes, in the same order as the Visa, Mastercard and Amex labels given to
        // the spinner, so the selected item id picks the matching code.
        final String CARD_TYPES[] = {"CCI", "CCM", "CCA"};

        PBCPaymentInfo paymentInfo = new PBCPaymentInfo();
        paymentInfo._authName = firstName.getText().toString() + " " + lastName.getText().toString();

        // For item id 2, the Amex entry, the number is only the first three groups (5 + 6 + 4 = 15
        // digits) because the fourth field is hidden; other cards join all four groups of 4.
        if (cardTypeSpinner.getSelectedItemId() == 2) {
            paymentInfo._number = cardNumberFirst.getText().toString()
                    + cardNumberSecond.getText().toString()
                    + cardNumberThird.getText().toString();
        } else {
            paymentInfo._number = cardNumberFirst.getText().toString()
                    + cardNumberSecond.getText().toString()
                    + cardNumberThird.getText().toString()
                    + cardNumberFourth.getText().toString();
        }

        // The deprecated Date constructor counts years from 1900, so adding 100 turns a two-digit
        // year such as "27" into 127, a year in the 2000s; the month is made zero-based and the
        // day is set to 1. validateForm has already checked both fields are non-empty, numeric and
        // in range.
        paymentInfo._expiryDate = new Date(Integer.valueOf(expiryYear.getText().toString()) + 100, Integer.valueOf(expiryMonth.getText().toString()) - 1, 1);

        paymentInfo._type = CARD_TYPES[(int)cardTypeSpinner.getSelectedItemId()];
        paymentInfo._secCode = securityCode.getText().toString();

        PBCPlanManager.INSTANCE.getProfile().setPaymentInfo(paymentInfo);
    }

    /**
     * Reshapes the card inputs for the chosen type: Amex uses groups of 5, 6 and 4 digits with a
     * hidden fourth group and a 4-digit security code; other cards use four groups of 4 and a
     * 3-digit code. Each number field is cleared so a number typed for one layout is not kept in
     * the other.
     */
    private void configureCardInputs(boolean isAmex) {
        InputFilter.LengthFilter cardFirstFilters[] = {
                new InputFilter.LengthFilter(isAmex ? 5 : 4)
        };
        InputFilter.LengthFilter cardSecondFilters[] = {
                new InputFilter.LengthFilter(isAmex ? 6 : 4)
        };
        InputFilter.LengthFilter after4Filter[] = {
                new InputFilter.LengthFilter(4)
        };
        InputFilter.LengthFilter secCodeLength[] = {
                new InputFilter.LengthFilter(isAmex ? 4 : 3)
        };

        cardNumberFirst.setFilters(cardFirstFilters);
        // AutoFocusWatcher is given the same length as the filter, so focus can move on when a
        // group reaches its full size.
        AutoFocusWatcher.attach(rootView, cardNumberFirst, isAmex ? 5 : 4);
        cardNumberFirst.setHint(isAmex ? "37359" : "4537");
        cardNumberFirst.setText("");

        cardNumberSecond.setFilters(cardSecondFilters);
        AutoFocusWatcher.attach(rootView, cardNumberSecond, isAmex ? 6 : 4);
        cardNumberSecond.setHint(isAmex ? "000000" : "0000");
        cardNumberSecond.setText("");

        AutoFocusWatcher.attach(rootView, cardNumberThird, 4);
        cardNumberThird.setFilters(after4Filter);
        cardNumberThird.setText("");

        AutoFocusWatcher.attach(rootView, cardNumberFourth, 4);
        // The fourth group is hidden for Amex; validateForm and buildPaymentInfo skip it for that
        // card type as well.
        cardNumberFourth.setVisibility(isAmex ? View.GONE : View.VISIBLE);
        cardNumberFourth.setText("");

        securityCode.setFilters(secCodeLength);
        AutoFocusWatcher.attach(rootView, securityCode, isAmex ? 4 : 3);
        securityCode.setHint(isAmex ? "0000" : "000");

        // The down-focus order follows the visible fields: for Amex, focus goes from the third
        // group to the expiry month because the fourth is hidden.
        if (isAmex) {
            cardNumberThird.setNextFocusDownId(R.id.edittextExpiryMonth);
        } else {
            cardNumberThird.setNextFocusDownId(R.id.edittextCCNumber4);
        }
    }

    private Spinner setupCardTypeSpinner(View inflatedView){
        final String[] CARD_TYPES = {"Visa", "Mastercard", "Amex"};
        DialogUtils.bindSpinner(getActivity(), inflatedView, R.id.spinnerPaymentCardType,
                R.layout.simple_spinner_item_blue, CARD_TYPES, R.id.spinnerItemText);

        // Runs here, and relies on expiryMonth already being found in onCreateView.
        expiryMonth.setNextFocusDownId(R.id.edittextExpiryYear);

        Spinner cardTypeSpinner = (Spinner)inflatedView.findViewById(R.id.spinnerPaymentCardType);
        cardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 2 is the Amex entry of the label array above; every change of selection
                // rebuilds and clears the card fields.
                configureCardInputs(position == 2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // A two-character limit that also checks the proposed text and shows the clear icon on
        // invalid fields; it never rejects input beyond the length limit.
        InputFilter[] expiryMonthFilter = {
                new InputFilter.LengthFilter(2){

                    // Flags invalid expiry fields while the text is being edited
                    @Override
                    public CharSequence filter(CharSequence source, int start,
                                               int end, Spanned dest, int dstart, int dend) {

                        // LengthFilter returns null when the insert fits unchanged, or the
                        // shortened text when it does not; accum picks whichever will actually be
                        // inserted.
                        CharSequence result = super.filter(source, start, end, dest, dstart, dend);

                        CharSequence accum = result == null
                                ? source
                                : result;

                        // Builds the text the field will hold after the edit, by copying the
                        // current content and applying the replacement, because dest still holds
                        // the old value here.
                        SpannableStringBuilder testText = new SpannableStringBuilder(dest, 0, dest.length());
                        testText.replace(dstart, dend, accum);

                        boolean month_ok = isMonthInRange(testText.toString());
                        DialogUtils.setClearIcon(expiryMonth, !month_ok);

                        // The month edit can also make the expiry past or future, so the year's
                        // icon is refreshed too, but only when the year alone is valid; otherwise
                        // its own range error stays.
                        if (isYearInRange(expiryYear.getText().toString())) {
                            boolean year_ok = isExpiryInFuture(expiryYear.getText().toString(), testText.toString());
                            DialogUtils.setClearIcon(expiryYear, !year_ok);
                        }

                        // The unchanged length-filter result is returned, so invalid values are
                        // only flagged and the user can still type them.
                        return result;
                    }
                }
        };

        expiryMonth.setFilters(expiryMonthFilter);
        AutoFocusWatcher.attach(inflatedView, expiryMonth, 2);

        InputFilter[] expiryYearFilter = {
                new InputFilter.LengthFilter(2){

                    // Flags invalid expiry fields while the text is being edited
                    @Override
                    public CharSequence filter(CharSequence source, int start,
                                               int end, Spanned dest, int dstart, int dend) {

                        CharSequence result = super.filter(source, start, end, dest, dstart, dend);

                        CharSequence accum = result == null
                                ? source
                                : result;

                        SpannableStringBuilder testText = new SpannableStringBuilder(dest, 0, dest.length());
                        testText.replace(dstart, dend, accum);

                        // Mirror of the month filter: the year is range-checked first, then the
                        // month icon is refreshed against the new year when the month alone is
                        // valid.
                        boolean year_ok = isYearInRange(testText.toString());
                        DialogUtils.setClearIcon(expiryYear, !year_ok);

                        if (isMonthInRange(expiryMonth.getText().toString())) {
                            boolean month_ok = isExpiryInFuture(testText.toString(), expiryMonth.getText().toString());
                            DialogUtils.setClearIcon(expiryMonth, !month_ok);
                        }

                        return result;
                    }
                }
        };

        expiryYear.setFilters(expiryYearFilter);
        AutoFocusWatcher.attach(inflatedView, expiryYear, 2);

        return cardTypeSpinner;
    }

    private void setupTermsLink(View inflatedView) {
        View labelTermsCondition = inflatedView.findViewById(R.id.labelTermsCondition);
        labelTermsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms text is loaded from a bundled HTML asset into the dialog's WebView
                // each time the label is tapped.
                final Dialog dialog = DialogUtils.createDialog(TravelCreditCardFragment.this.getActivity(), 0, R.layout.dialog_terms_and_cond);
                WebView termsContent = (WebView) dialog.findViewById(R.id.termsContent);
                DialogUtils.loadAsset(TravelCreditCardFragment.this.getActivity(), termsContent, "TermsAndConditions.html");
                dialog.findViewById(R.id.textviewIAgree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Agreeing sets the exact string validateForm requires, while declining
                        // clears it, so declining after an earlier agreement blocks the purchase
                        // again.
                        termsStatus.setText("Agreed");
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.textviewIDoNotAgree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        termsStatus.setText("");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    private void showEmailErrorDialog(final PBCError err) {
        DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the OK button acts: it opens an email chooser addressed to support with a
                // fixed subject and a body describing a failed certificate.
                if (which == DialogInterface.BUTTON_POSITIVE) { //this is for OK option.
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@insurer.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PBCApp Error (Android):");
                    String body;
                    body = "Connection status with host: successful";
                    body += "\nError: Did not received a valid certificate";
                    body += "\n";
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(emailIntent, "Send email"));
                }
            }
        };

        // A non-zero resource id means the message comes from resources; otherwise the raw m_msg
        // text is shown.
        if (err.m_msgResID != 0) {
            DialogUtils.showMessageWithButtons(getActivity(), err.m_msgResID, err.m_titleResID, R.string.ok, 0, onOkClicked);
        } else {
            DialogUtils.showDialog(getActivity(), err.m_msg, err.m_titleResID, R.string.ok, 0, onOkClicked);
        }
    }

    private void showRetryErrorDialog(final PBCError err) {
        DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retrying calls purchasePlan again without rebuilding payment info, reusing what
                // buildPaymentInfo stored on the profile.
                if (which == DialogInterface.BUTTON_POSITIVE) { //this is for the try again option.
                    showProgress(getString(R.string.travel_buy_policy));
                    PBCPlanManager.INSTANCE.purchasePlan(getActivity());
                }

                // The neutral button opens the contact-us dialog fragment instead of retrying.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    ContactUsFragment.newInstance().show(getFragmentManager(), "contact-us-fragment");
                }
            }
        };

        if (err.m_msgResID != 0) {
            DialogUtils.showMessageWithButtons(getActivity(), err.m_msgResID, err.m_titleResID, R.string.payment_btn_try_again, R.string.payment_btn_contact_us, onOkClicked);
        } else {
            DialogUtils.showDialog(getActivity(), err.m_msg, err.m_titleResID, R.string.payment_btn_try_again, R.string.payment_btn_contact_us, onOkClicked);
        }
    }

    private boolean isCvvLengthValid(String cvvText) {
        // The card type is read from the view's spinner position, where 2 is Amex; Amex needs
        // exactly 4 digits and other cards exactly 3.
        boolean isAmex =  ((Spinner) getView().findViewById(R.id.spinnerPaymentCardType)).getSelectedItemPosition() == 2;
        int cvvLength = securityCode.getText().length();

        return (isAmex && cvvLength == 4) || (!isAmex && cvvLength  == 3);
    }

    private boolean isMonthInRange(CharSequence monthText) {
        int month = 0;
        try {
            // Empty or non-numeric text throws here and counts as out of range; for example "00"
            // and "13" fail, "01" to "12" pass.
            month = Integer.parseInt(monthText.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return month >= 1 && month <= 12;
    }

    private boolean isYearInRange(CharSequence yearText) {
        if (yearText.length() > 0) {
            int year = 0;
            int lowYear = 0;
            try {
                year = Integer.parseInt(yearText.toString());
                // Date.getYear counts from 1900, so subtracting 100 gives the current year as two
                // digits in the 2000s; any two-digit year at or above that passes.
                lowYear = (new Date()).getYear() - 100;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            return year >= lowYear;
        }

        return false;
    }

    private boolean isExpiryInFuture(String yearText, String monthText) {
        // Returns true when either field is empty, so the live filters do not flag a half-filled
        // expiry; validateForm rejects empty fields before calling this.
        if (yearText.length() != 0 && monthText.length() != 0) {

            int year;
            int month;
            int lowYear;
            int lowMonth;
            try {
                year = Integer.parseInt(yearText);
                month = Integer.parseInt(monthText);

                Date now = new Date();
                lowYear = now.getYear() - 100;
                lowMonth = now.getMonth();
            } catch (Exception ex) {
                return false;
            }

            // Date.getMonth is zero-based, so lowMonth + 1 is the current month as typed; a card
            // expiring in the current month is accepted, and an earlier month of the same year is
            // not.
            return year > lowYear || (year == lowYear && month >= lowMonth + 1);
        }

        return true;
    }

    private boolean validateForm() {
        boolean valid = true;
        // Checks run in order and stop at the first failure, so only one message is shown per tap;
        // every range check runs only once all fields are present.
        String cardType = (String) cardTypeSpinner.getSelectedItem();

        if (TextUtils.isEmpty(firstName.getText().toString())) {
            DialogUtils.showMessage(getActivity(), R.string.travel_error_missing_first_name, -1);
            valid = false;
        } else if (TextUtils.isEmpty(lastName.getText().toString())) {
            DialogUtils.showMessage(getActivity(), R.string.travel_error_missing_last_name, -1);
            valid = false;
        } else if (cardType.length() == 0) {
            DialogUtils.showMessage(getActivity(), R.string.travel_error_missing_card_type, -1);
            valid = false;
        } else if (!((cardNumberFirst.getText().length() != 0
                && cardNumberSecond.getText().length() != 0
                && cardNumberThird.getText().length() != 0
                && cardNumberFourth.getText().length() != 0)
                || cardType.compareTo("Amex") == 0)) {
            // Reached for a non-Amex card when any of the four number groups is empty.
            DialogUtils.showMessage(getActivity(), R.string.travel_error_missing_card_number, -1);
            valid = false;
        } else if (!((cardNumberFirst.getText().length() != 0
                && cardNumberSecond.getText().length() != 0
                && cardNumberThird.getText().length() != 0)
                || cardType.compareTo("Amex") != 0)) {
            // Reached for an Amex card when any of its three number groups is empty; the fourth
            // group is not required.
            DialogUtils.showMessage(getActivity(), R.string.travel_error_missing_card_number, -1);
            valid = false;
        } else if (expiryMonth.getText().length() == 0 || expiryYear.getText().length() == 0) {
            DialogUtils.showMessage(getActivity(), R.string.travel_error_missing_expiry_date, -1);
            valid = false;
        } else if (securityCode.getText().length() == 0) {
            DialogUtils.showMessage(getActivity(), R.string.travel_error_missing_security_code, -1);
            valid = false;
        } else if (termsStatus.getText().toString().compareTo("Agreed") != 0) {
            DialogUtils.showMessage(getActivity(), R.string.err_data_travel_payment_terms, -1);
            valid = false;
        } else {

            // Month, year and combined future checks share one message, using the same helpers as
            // the live expiry filters.
            if (!isMonthInRange(expiryMonth.getText())
                    || !isYearInRange(expiryYear.getText())
                    || !isExpiryInFuture(expiryYear.getText().toString(), expiryMonth.getText().toString())) {
                DialogUtils.showMessage(getActivity(), R.string.err_data_travel_expiry_date, -1);
                valid = false;
            } else if (!isCvvLengthValid(securityCode.getText().toString())) {
                // The security code must match the selected card type's length exactly, 4 for Amex
                // and 3 otherwise.
                DialogUtils.showMessage(getActivity(), R.string.err_data_travel_cvv_invalid, -1);
                valid = false;
            }
        }

        return valid;
    }
}
