/*
 * Collects a phone number and a name for a quote request and posts the request to the server. The
 * QuoteSubmission arrives as JSON in the arguments; on submit it is rebuilt, filled with the typed
 * contact details and sent as a purchase request. Two flags track whether each field is valid, and
 * the text watchers update them and enable the submit button only when both hold. A successful
 * reply tracks the stored analytics goal once and shows a confirmation dialog that hands control
 * to the action helper. Server errors are joined into one info dialog.
 */
package com.gallador.caresnet.quote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallador.caresnet.R;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.quote.model.QuoteSubmission;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.ChangeTextWatcher;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.view.BaseCaresnetFragment;

import app.claims.AccountManager;
import app.claims.ServerManager;

public class SubmitQuoteFragment extends BaseCaresnetFragment {

    @BindView(R.id.user_phone_number)
    EditText mPhoneNumber;

    @BindView(R.id.name)
    EditText mName;

    @BindView(R.id.submit_button)
    Button mSubmitButton;

    /**
     * Both start false; nameValid may be set in onCreateView from the account, while phoneValid
     * changes only through the phone watcher.
     */
    private boolean phoneValid = false;
    private boolean nameValid = false;

    public static SubmitQuoteFragment newInstance(QuoteSubmission submission, String analyticsGoal) {
        SubmitQuoteFragment fragment = new SubmitQuoteFragment();
        Bundle args = new Bundle();
        // Stored as a Gson JSON string so the submission can travel in the arguments bundle;
        // onSubmitClicked parses it back on each submit.
        args.putString("key-data", AppUtils.createGson().toJson(submission));
        args.putString("analytics-goal", analyticsGoal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.quote_refresh, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_quote, container, false);
        ButterKnife.bind(this, view);

        TextInputLayout tilPhone = (TextInputLayout) view.findViewById(R.id.tilPhone);
        TextInputLayout tilName = (TextInputLayout) view.findViewById(R.id.tilName);
        tilPhone.setHint(getString(R.string.phone_hint));
        tilName.setHint(getString(R.string.full_name_hint));

        // The account name is set before the name watcher is attached, so the watcher does not
        // fire for it, and nameValid is set by hand instead.
        AccountManager accountManager = AccountManager.INSTANCE;
        //Pre fill name if we have one
        if (accountManager.getCurrentCertificate() != null) {
            String full_name = accountManager.getCurrentCertificate().getName();
            if (!TextUtils.isEmpty(full_name)) {
                mName.setText(full_name);
                nameValid = true;
            }
        }

        // Formats the number as it is typed, using the platform's rules for the "CA" region, and
        // then re-checks validity after each edit.
        mPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher("CA") {
            @Override
            public synchronized void afterTextChanged(Editable editable) {
                // The superclass formats first, so the validity check runs on the already
                // formatted text.
                super.afterTextChanged(editable);
                phoneValid = AppUtils.isValidPhoneNumber(editable.toString());
                updateSubmitButton();
            }
        });

        mName.addTextChangedListener(new ChangeTextWatcher(mName) {
            @Override
            protected void onValueChanged(String value) {
                nameValid = !TextUtils.isEmpty(value);
                updateSubmitButton();
            }
        });
        // setFilters replaces any earlier input filters with AppUtils.controlCharFilter alone.
        mName.setFilters(new InputFilter[]{
                AppUtils.controlCharFilter
        });

        mPhoneNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is handled only on key release and is consumed then whether or not the
                // form is valid; the submit click happens only when both fields are valid.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (phoneValid && nameValid) {
                        // performClick goes through the same bound handler as a tap, including its
                        // busy check.
                        mSubmitButton.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        // Required for onCreateOptionsMenu to be called and inflate the quote_refresh menu.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    protected String getScreenName() {
        return "Submit A Quote";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.submit_quote_request);
    }

    @OnClick(R.id.submit_button)
    void onSubmitClicked() {
        // Taps are ignored while the view reports itself busy.
        if (isViewBusy()) {
            return;
        }
        // The button is hidden rather than disabled, so it keeps its layout space but cannot be
        // tapped again; the callback shows it again whenever the activity is still attached.
        mSubmitButton.setVisibility(View.INVISIBLE);
        // A new object is parsed from the arguments on each submit, so the contact fields set
        // below never change the stored JSON.
        QuoteSubmission quoteSubmission = AppUtils.createGson().fromJson(getArguments().getString("key-data"), QuoteSubmission.class);
        quoteSubmission.setContactPhoneNumber(mPhoneNumber.getText().toString());
        quoteSubmission.setName(mName.getText().toString());

        JsonObject postQuery = AppUtils.createGson().toJsonTree(quoteSubmission).getAsJsonObject();
        // The base URL comes from the caresnet.server system property when it is set, otherwise
        // from a built-in host.
        ServerManager.INSTANCE.post(getContext(), System.getProperty("caresnet.server", "https://mobile.healthservices.example") + "/TravelKitService.svc/rest/", "purchaseRequest",
                postQuery, new ServerManager.ResponseCallback() {
                    @Override
                    public void onResult(JsonElement result, PBCError[] errors) {
                        // The reply can arrive after the fragment has left its activity; in that
                        // case nothing is updated.
                        if (getActivity() == null) return;
                        mSubmitButton.setVisibility(View.VISIBLE);
                        if (errors != null && errors.length > 0) {
                            StringBuilder errorBuilder = new StringBuilder();
                            for (PBCError error : errors) {
                                // An error carrying this marker message ends the callback with no
                                // dialog, even if other errors were collected before it.
                                if (error.getMessage().equals("VOLLEY_PAUSE_BYPASS")) {
                                    return;
                                }
                                // A newline goes only between messages, so two errors give "A\nB"
                                // with no leading or trailing break.
                                if (errorBuilder.length() > 0) {
                                    errorBuilder.append("\n");
                                }
                                // Each message is parsed as HTML and appended as plain characters,
                                // so the markup is dropped and entities are decoded.
                                errorBuilder.append(Html.fromHtml(error.getMessage(), Html.FROM_HTML_MODE_LEGACY));
                            }
                            DialogHelper.showInfoDialog(getContext(), getString(R.string.error), errorBuilder.toString()).show();
                        } else {
                            String analyticsGoal = getArguments().getString("analytics-goal");
                            // The goal is removed after tracking, so a later successful submit
                            // from this fragment skips tracking.
                            if (!TextUtils.isEmpty(analyticsGoal)) {
                                trackScreen(analyticsGoal.trim());
                                getArguments().remove("analytics-goal");
                            }
                            new AlertDialog.Builder(getContext()).setTitle(getString(R.string.submitted_quote_title))
                                    .setMessage(getString(R.string.submitted_quote_message))
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (SubmitQuoteFragment.this.getActivity() != null) {
                                                // OK and cancel both lead to the same call, and each
                                                // checks the activity again because the dialog can
                                                // outlive it.
                                                getActionHelper().promptOrRedirect(false, getActivity());
                                            }
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (SubmitQuoteFragment.this.getActivity() != null) {
                                        getActionHelper().promptOrRedirect(false, getActivity());
                                    }
                                }
                            }).show();
                        }
                    }
                });
    }

    private void updateSubmitButton() {
        // In this class, this is the only place the button's enabled state is set, always from
        // both flags together.
        mSubmitButton.setEnabled(phoneValid && nameValid);
    }
}
