/*
 * Builds the "My Account" menu screen, where each option opens an account-editing screen.
 * onCreateView wires one click listener per menu row. Most listeners first return early when
 * isBusy() reports the host is debounced. Some then load missing data through the AccountManager
 * or ClaimManager singletons, showing progress around the request, and only open the target screen
 * when the request reports no errors; failures go to showErrors. Every show helper opens its
 * screen as a styled dialog on large screens and as a back-stacked page otherwise. The isSpouse
 * flag is computed when the view is built, and it blocks the spouse-access and address screens for
 * spouse credentials.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.claims.ServerManager;
import app.lockscreen.SecureBaseActivity;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.model.certificate.PBCSpouseAccess;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.RelationshipType;

import java.util.List;

public class AccountMenuFragment extends BasePBCFragment {
    /**
     * Set in onCreateView from the current credential's relationship type, so it is false until
     * the view has been created. Read by showPaperlessOptions and the address listener to refuse
     * those screens.
     */
    private boolean isSpouse;

    /**
     * Attaches an empty arguments bundle, so the fragment reads no arguments of its own.
     */
    public static AccountMenuFragment newInstance() {
        AccountMenuFragment fragment = new AccountMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When getNumberOfQuestions() returns -1, it first requests the question count and opens the
     * screen only if that request reports no errors. Any other value opens the screen at once. The
     * screen is a dialog on large screens and a back-stacked page otherwise.
     */
    private void showChallengeQuestions() {
        final AccountManager accountManager = AccountManager.INSTANCE;
        if (accountManager.getNumberOfQuestions() == -1) {
            showProgress(getString(R.string.loading_progress));
            accountManager.getChallengeQuestionCount(getContext(), new ClaimManager.ErrorCallback() {
                @Override
                public void onComplete(PBCError[] errors) {
                    // Progress is hidden before branching, so both the success and the error
                    // outcome clear it.
                    hideProgress();
                    if (errors == null) {
                        if (AppUtils.isLargeScreen(getActivity())) {
                            ChangeQuestionsFragment fragment = new ChangeQuestionsFragment();
                            // Every large-screen branch in this class uses this style with the
                            // same theme id and passes the title string as the tag.
                            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
                            fragment.show(getFragmentManager(), getString(R.string.change_questions_fragment_tag));
                        } else {
                            showPageFragment(new ChangeQuestionsFragment(), true, getString(R.string.change_questions_fragment_tag));
                        }
                    } else {
                        // Passing a null message makes showErrors build the dialog text from the
                        // errors themselves.
                        showErrors(errors, null);
                    }
                }
            });
        } else {
            if (AppUtils.isLargeScreen(getActivity())) {
                ChangeQuestionsFragment fragment = new ChangeQuestionsFragment();
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
                fragment.show(getFragmentManager(), getString(R.string.change_questions_fragment_tag));
            } else {
                showPageFragment(new ChangeQuestionsFragment(), true, getString(R.string.change_questions_fragment_tag));
            }
        }
    }

    /**
     * Opens ConsentOptionsFragment under the consent-options tag. The change-username listener
     * calls this only after registration info is present.
     */
    private void showChangeUsername() {
        if (AppUtils.isLargeScreen(getActivity())) {
            ConsentOptionsFragment fragment = new ConsentOptionsFragment();
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
            fragment.show(getFragmentManager(), getString(R.string.consent_options_fragment_tag));
        } else {
            showPageFragment(new ConsentOptionsFragment(), true, getString(R.string.consent_options_fragment_tag));
        }
    }

    private void showChangeEmail() {
        if (AppUtils.isLargeScreen(getActivity())) {
            ChangeEmailFragment fragment = new ChangeEmailFragment();
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
            fragment.show(getFragmentManager(), getString(R.string.change_email_fragment_tag));
        } else {
            showPageFragment(new ChangeEmailFragment(), true, getString(R.string.change_email_fragment_tag));
        }
    }

    private void showAddressEdit() {
        // The fragment is built before the screen-size branch, so both paths get one instance
        // carrying ClaimManager's current address. The address listener loads that address first
        // when it is missing.
        ChangeAddressFragment fragment = ChangeAddressFragment.newInstance(ClaimManager.INSTANCE.getAddress());
        if (AppUtils.isLargeScreen(getActivity())) {
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
            fragment.show(getFragmentManager(), getString(R.string.change_address_fragment_tag));
        } else {
            showPageFragment(fragment, true, getString(R.string.change_address_fragment_tag));
        }
    }

    private void showPaperlessOptions() {
        // A spouse credential gets the restriction message, and no screen opens. The spouse-access
        // listener still fetches spouse access before reaching this check.
        if (isSpouse) {
            DialogHelper.showMessageDialog(getActivity(), R.string.spouse_access_restricted_title,
                    R.string.spouse_access_restricted_message).show();
            return;
        }
        if (AppUtils.isLargeScreen(getActivity())) {
            ChangeSpouseAccessFragment fragment = new ChangeSpouseAccessFragment();
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
            fragment.show(getFragmentManager(), getString(R.string.spouse_access_fragment_tag));
        } else {
            showPageFragment(new ChangeSpouseAccessFragment(), true, getString(R.string.spouse_access_fragment_tag));
        }
    }

    /**
     * The casts require getActivity() to return a PBCMainActivity, unlike the base helpers, which check for
     * SecureBaseActivity first.
     */
    private void showDirectDeposit() {
        ((PBCMainActivity)getActivity()).showProgressMessage(getString(R.string.loading_progress));
        // The callback tests for a null Canada record before it looks at errors. When Canada is
        // missing, the unavailable message is shown even if errors were also returned. The screen
        // opens only when Canada exists and there are no errors.
        ClaimManager.INSTANCE.getDirectDepositInformation(getContext(), new ClaimManager.ErrorCallback() {
            @Override
            public void onComplete(PBCError[] errors) {
                ((PBCMainActivity)getActivity()).dismissProgressDialog();
                if (ClaimManager.INSTANCE.getCanada() == null) {
                    showErrorToast(R.string.information_unavailable_message);
                    return;
                }
                if (errors != null) {
                    showErrors(errors, null);
                } else {
                    if (AppUtils.isLargeScreen(getActivity())) {
                        // Both paths pass true to newInstance and use the same literal tag.
                        PBCChangeDirectDepositFragment fragment = PBCChangeDirectDepositFragment.newInstance(true);
                        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
                        fragment.show(getFragmentManager(), "change-direct-deposit-fragment");
                    } else {
                        showPageFragment(PBCChangeDirectDepositFragment.newInstance(true), true, "change-direct-deposit-fragment");
                    }
                }
            }
        });
    }

    private void showLoginOptions() {
        if (AppUtils.isLargeScreen(getActivity())) {
            PBCChangeLoginOptionsFragment fragment = new PBCChangeLoginOptionsFragment();
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
            // Uses the fragment's own TAG constant rather than a string resource, unlike most
            // other screens here.
            fragment.show(getFragmentManager(), PBCChangeLoginOptionsFragment.TAG);
        } else {
            showPageFragment(new PBCChangeLoginOptionsFragment(), true, PBCChangeLoginOptionsFragment.TAG);
        }
    }

    private void showProfileSummary() {
        PBCProfileSummaryFragment fragment = PBCProfileSummaryFragment.newInstance();
        if (AppUtils.isLargeScreen(getActivity())) {
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
            fragment.show(getFragmentManager(), getString(R.string.profile_summary_fragment_tag));
        } else {
            showPageFragment(fragment, true, getString(R.string.profile_summary_fragment_tag));
        }
    }

    @Override
    protected String getScreenName() {
        // Passed to analytics by the base class's onCreate; a non-empty name is always recorded.
        return "My Account";
    }

    @Override
    protected String getTitleText() {
        // Used by the base class as the toolbar session message in onResume, and here as the
        // dialog title and header text.
        return getString(R.string.account_menu_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_account_menu, container, false);

        // Every view except the username row is dereferenced without a null check below, so the
        // layout must contain each of them.
        TextView optionProfileSummary = (TextView) layout.findViewById(R.id.account_option_profile_summary);
        TextView optionDirectDeposit  = (TextView) layout.findViewById(R.id.account_option_direct_deposit);
        TextView optionEmailEdit      = (TextView) layout.findViewById(R.id.account_option_change_email);
        TextView optionChangePassword = (TextView) layout.findViewById(R.id.account_option_change_password);
        TextView optionChangeUsername = (TextView) layout.findViewById(R.id.account_option_change_username);
        TextView optionChangeQuestion = (TextView) layout.findViewById(R.id.account_option_change_questions);
        TextView optionAddressEdit    = (TextView) layout.findViewById(R.id.account_option_change_address);
        // No cast is needed here because findViewById is generic and infers TextView from the
        // assignment.
        TextView spouseAccessOptions  = layout.findViewById(R.id.account_option_spouse_access);
        TextView loginOptions         = (TextView) layout.findViewById(R.id.account_option_login_options);
        TextView logout               = (TextView) layout.findViewById(R.id.account_option_logout);

        // Recomputed on every view creation. It requires ServerManager to already hold a non-null
        // credential, or this line throws.
        isSpouse = ServerManager.INSTANCE.getCredential().getRelationshipType() == RelationshipType.Spouse;

        optionProfileSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBusy()) {
                    return;
                }

                showProfileSummary();
            }
        });

        // Direct deposit needs the Canada record with its provinces. When Canada is already known,
        // the listener calls showDirectDeposit directly. Otherwise it chains two requests:
        // countries, then provinces for id 1. It stores those provinces on Canada and only then
        // calls showDirectDeposit, which fetches the deposit information with its own progress
        // message.
        optionDirectDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }
                if (ClaimManager.INSTANCE.getCanada() != null) {
                    showDirectDeposit();
                    return;
                }
                showProgress(getString(R.string.loading_progress));
                ClaimManager.INSTANCE.getCountries(getContext(), new ClaimManager.ErrorCallback() {
                    @Override
                    public void onComplete(PBCError[] errors) {
                        if (errors == null) {
                            // Progress stays visible across both requests; it is hidden in this
                            // inner callback or in the country-failure branch.
                            ClaimManager.INSTANCE.getProvinces(getContext(), 1, new ClaimManager.ProvincesCallback() {
                                @Override
                                public void onProvinces(List provinces, PBCError[] errors) {
                                    hideProgress();
                                    if (errors == null) {
                                        // When there are no errors but provinces is null, the
                                        // progress is hidden and nothing else happens.
                                        if (provinces != null) {
                                            // Assumes a successful getCountries has populated
                                            // Canada; a null here would throw.
                                            ClaimManager.INSTANCE.getCanada().setProvinces(provinces);
                                            showDirectDeposit();
                                        }
                                    } else {
                                        showErrors(errors, null);
                                    }
                                }
                            });
                        } else {
                            hideProgress();
                            showErrors(errors, null);
                        }
                    }
                });
            }
        });

        optionEmailEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }

                // The email screen needs registration info. If none is held yet, it is requested
                // first, and the returned info argument is ignored; only the absence of errors
                // decides whether the screen opens.
                if (AccountManager.INSTANCE.getRegistrationInfo() == null) {
                    showProgress(getString(R.string.loading_progress));
                    AccountManager.INSTANCE.getRegistrationInformation(
                            getContext(), new AccountManager.ResultCallback<PBCRegistrationInfo>() {
                                public void onResult(
                                        PBCRegistrationInfo info, PBCError[] errors) {
                                    hideProgress();
                                    if (errors == null) {
                                        showChangeEmail();
                                    } else {
                                        showErrors(errors, null);
                                    }
                                }
                            });
                } else {
                    showChangeEmail();
                }
            }
        });

        optionChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }

                // The password screen needs no preloaded data, so it opens straight away.
                if (AppUtils.isLargeScreen(getActivity())) {
                    ChangePasswordFragment fragment = new ChangePasswordFragment();
                    fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PBCDialogFragmentTheme);
                    fragment.show(getFragmentManager(), getString(R.string.change_password_fragment_tag));
                } else {
                    showPageFragment(new ChangePasswordFragment(), true,
                            getString(R.string.change_password_fragment_tag));
                }
            }
        });

        // This is the only row with a null check, so the layout may omit it; the rest of the
        // listener mirrors the email flow.
        if (optionChangeUsername != null) {
            optionChangeUsername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBusy()) {
                        return;
                    }

                    if (AccountManager.INSTANCE.getRegistrationInfo() == null) {
                        showProgress(getString(R.string.loading_progress));
                        AccountManager.INSTANCE.getRegistrationInformation(
                                getContext(), new AccountManager.ResultCallback<PBCRegistrationInfo>() {
                                    public void onResult(
                                            PBCRegistrationInfo info, PBCError[] errors) {
                                        hideProgress();
                                        if (errors == null) {
                                            showChangeUsername();
                                        } else {
                                            showErrors(errors, null);
                                        }
                                    }
                                });
                    } else {
                        showChangeUsername();
                    }
                }
            });
        }

        optionChangeQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }

                // This can chain two requests: registration info here, then, inside
                // showChallengeQuestions, the question count when that count is -1.
                if (AccountManager.INSTANCE.getRegistrationInfo() == null) {
                    showProgress(getString(R.string.loading_progress));
                    AccountManager.INSTANCE.getRegistrationInformation(
                            getContext(), new AccountManager.ResultCallback<PBCRegistrationInfo>() {
                                public void onResult(
                                        PBCRegistrationInfo info, PBCError[] errors) {
                                    hideProgress();
                                    if (errors == null) {
                                        showChallengeQuestions();
                                    } else {
                                        showErrors(errors, null);
                                    }
                                }
                            });
                } else {
                    showChallengeQuestions();
                }
            }
        });

        optionAddressEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }

                // Countries are never fetched by this listener. If they are null or empty, the
                // unavailable message appears, even for a spouse, because that check runs first.
                if (ClaimManager.INSTANCE.getCountries() == null ||
                        ClaimManager.INSTANCE.getCountries().isEmpty()) {
                    showErrorToast(R.string.information_unavailable_message);
                } else {
                    if (isSpouse) {
                        DialogHelper.showMessageDialog(
                                getActivity(), R.string.spouse_access_restricted_title,
                                R.string.spouse_address_restricted_message).show();
                        return;
                    }
                    // A cached address opens the editor at once. Otherwise the address is fetched,
                    // and the editor opens only on success, reading the address through
                    // showAddressEdit.
                    if (ClaimManager.INSTANCE.getAddress() != null) {
                        showAddressEdit();
                    } else {
                        showProgress(getString(R.string.loading_progress));
                        ClaimManager.INSTANCE.getAddress(getContext(), new ClaimManager.ErrorCallback() {
                            @Override
                            public void onComplete(PBCError[] errors) {
                                hideProgress();
                                if (errors == null) {
                                    showAddressEdit();
                                } else {
                                    showErrors(errors, null);
                                }
                            }
                        });
                    }
                }
            }
        });

        spouseAccessOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }

                // Spouse access is fetched when absent, even for a spouse credential. The refusal
                // happens afterwards inside showPaperlessOptions.
                if (AccountManager.INSTANCE.getSpouseAccess() == null) {
                    showProgress(getString(R.string.loading_progress));
                    AccountManager.INSTANCE.getSpouseAccess(
                            getContext(), new AccountManager.ResultCallback<PBCSpouseAccess>() {
                                public void onResult(
                                        PBCSpouseAccess access, PBCError[] errors) {
                                    hideProgress();
                                    if (errors == null) {
                                        showPaperlessOptions();
                                    } else {
                                        showErrors(errors, null);
                                    }
                                }
                            });
                } else {
                    showPaperlessOptions();
                }
            }
        });

        // The row is only made visible and clickable when the keyguard is secure and enrolled.
        // This cast assumes the host is a SecureBaseActivity. This listener has no isBusy guard.
        if (((SecureBaseActivity)getActivity()).isKeyguardSecureAndEnrolled()) {
            loginOptions.setVisibility(View.VISIBLE);
            loginOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginOptions();
                }
            });
        }

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBusy()) {
                    return;
                }
                // Logout happens only from the confirmation dialog's positive button, which calls
                // AccountManager.logout with the activity and true.
                DialogHelper.showPositiveDialog(
                        getActivity(), R.string.logout_label,
                        R.string.logout_confirm_message, R.string.logout_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccountManager.INSTANCE.logout(getActivity(), true);
                            }
                        }).show();
            }
        });

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base implementation applies bottom insets to the view before the dialog-specific
        // setup.
        super.onViewCreated(view, savedInstanceState);

        // This block runs only when getDialog() returns a dialog.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // With cancel and outside-touch dismissal disabled, the header close button is the
            // only way out, and it is ignored while isBusy() is true.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getTitleText());
            // Widens the dialog window to full width; getWindow() is assumed non-null once a
            // dialog exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // The header bar is hidden unless this shows it, so it only appears when the menu is
            // presented as a dialog.
            view.findViewById(R.id.dialog_header_bar).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.dialog_header_title)).setText(getTitleText());
            view.findViewById(R.id.dialog_header_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isBusy()) {
                        return;
                    }
                    dialog.dismiss();
                }
            });
        }
    }
}
