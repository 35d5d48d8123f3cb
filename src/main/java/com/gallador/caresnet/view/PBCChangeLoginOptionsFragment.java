package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.util.RelationshipType;

import app.claims.AccountManager;
import app.claims.ServerManager;
import app.lockscreen.SecureBaseActivity;

/**
 * Lets the user switch fingerprint login on or off for the current certificate. Turning it on
 * needs agreement to the fingerprint terms, and the switch's choice is kept in
 * fingerprintLoginEnabled until Save is pressed.
 */
public class PBCChangeLoginOptionsFragment extends BasePBCFragment {
  public static final String TAG = PBCChangeLoginOptionsFragment.class.getSimpleName();

  /**
   * The switch's current choice. It can differ from the stored preference until it is saved.
   */
  private boolean fingerprintLoginEnabled;

  @BindView(R.id.terms_panel)
  View      mTermsPanel;
  @BindView(R.id.terms_status)
  TextView  mTermsStatus;
  @BindView(R.id.save_button)
  Button    mSaveButton;
  @BindView(R.id.fingerprint_login_switch)
  SwitchCompat mFingerprintLoginSwitch;

  @Override
  protected String getScreenName() {
    return "Security";
  }

  @Override
  protected String getTitleText() {
    return getString(R.string.pbc_eor_login_options);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.pbc_fragment_change_login_options, container, false);
    ButterKnife.bind(this, v);

    mTermsPanel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Show the fingerprint Terms and Conditions.
        FingerprintTermsFragment fragment = FingerprintTermsFragment.newInstance(true, false);

        if (AppUtils.isLargeScreen(getActivity())) {
          fragment.show(getFragmentManager(), "fingerprint-terms-and-conditions");
        } else {
          showPageFragment(fragment, true, "fingerprint-terms-and-conditions");
        }
      }
    });

    PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
    // With no current certificate, neither the switch nor the Save button gets a listener.
    if (certificate != null) {
      final String policyNo = certificate.getPolicy();
      final String certNo = certificate.getNumber();
      final String relationship = certificate.getHolder().getRelationshipType().getDescription();

      // Shown as on only when the device has enrolled fingerprints and login is enabled for this
      // policy, certificate and relationship. A stored true with no enrolled fingerprints shows as
      // off.
      boolean fingerprintLoginEnabled =
          ((SecureBaseActivity) getActivity()).hasEnrolledFingerprints() &&
              PreferencesStore.isFingerprintLoginEnabled(getActivity(), policyNo, certNo, relationship);

      // The field and the switch are set before the listener is attached, so this initial
      // setChecked does not run the listener.
      setFingerprintLoginEnabled(fingerprintLoginEnabled);
      mFingerprintLoginSwitch.setChecked(fingerprintLoginEnabled);
      mFingerprintLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          setFingerprintLoginEnabled(isChecked);

          // The terms panel only matters when turning login on, so it is hidden while the switch
          // is off.
          mTermsPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);

          // This is checked on every toggle. Turning on needs agreed terms, while turning off is
          // always allowed.
          updateSaveButtonState(certificate, policyNo, certNo, relationship);
        }
      });

      mSaveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (isBusy()) {
            return;
          }

          // When turning on with canUseFingerprintLogin() true, nothing is written here and the
          // screen leaves the same way completeFingerprintSetup does.
          if (isFingerprintLoginEnabled()) {
            // The user wants to enable fingerprint login.
            if (((SecureBaseActivity) getActivity()).canUseFingerprintLogin()) {
              if (AppUtils.isLargeScreen(getActivity())) {
                dismiss();
              } else {
                getFragmentManager().popBackStack();
              }
            } else {
              // Ask for the password to enable fingerprint login.
              if (isKeyguardSecureAndEnrolled()) {
                // Turning on is handed to the fingerprint dialog along with the current
                // credential's password. This screen saves nothing on this path.
                PBCFingerprintDialogFragment.newInstance(ServerManager.INSTANCE.getCredential().getPassword(),
                    PBCFingerprintDialogFragment.FingerprintCallType.ENABLE_FINGERPRINT_LOGIN)
                    .show(getFragmentManager(), getString(R.string.pbc_cfa_title));
              } else {
                // Offer to open the device's security settings.
                DialogHelper.showTwoButtonDialog(getActivity(),
                    R.string.pbc_open_settings,
                    R.string.pbc_no_fingerprints_linked_to_device,
                    R.string.pbc_setup_fingerprint_button,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // Send user to Security Settings, where they can add their fingerprint.
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        // Settings is started in its own task rather than on this app's back
                        // stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                      }
                    },
                    R.string.pbc_cancel_button,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // Dismiss the dialog.
                        dialog.dismiss();
                      }
                    }).show();
              }
            }
          } else {
            // Fingerprint login is switched off: save that choice, which also resets
            // the user's fingerprint-related preferences.
            if (((SecureBaseActivity) getActivity()).canUseFingerprintLogin()) {
              // When turning off, preferences are written only if canUseFingerprintLogin() is
              // true. Otherwise the screen leaves without saving.
              completeFingerprintSetup(policyNo, certNo, relationship, isFingerprintLoginEnabled());
            } else {
              if (AppUtils.isLargeScreen(getActivity())) {
                dismiss();
              } else {
                getFragmentManager().popBackStack();
              }
            }
          }
        }
      });
    }

    return v;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Make sure the Fingerprint Terms and Conditions are updated.
    refreshTermsState();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Dialog dialog = getDialog();
    if (dialog != null) {
      // Not cancelable and not canceled on touch outside.
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);

      dialog.setTitle(getTitleText());

      // Make sure the dialog is full width.
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      // Handle the back key.
      dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          // Acting only on ACTION_UP runs showSessionExpiredDialog once per press instead of on
          // both the down and up events.
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            showSessionExpiredDialog();
            return true;
          }
          return false;
        }
      });

      // Set the title on the custom modal bar.
      View messageBar = view.findViewById(R.id.message_bar);
      messageBar.setVisibility(View.VISIBLE);

      TextView titleTextView = (TextView) view.findViewById(R.id.modal_title_textview);
      titleTextView.setText(getTitleText());

      // Handle the close button.
      View closeButton = view.findViewById(R.id.modal_close_button);
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (isBusy()) {
            return;
          }

          // Close leads to the same showSessionExpiredDialog as the back key.
          showSessionExpiredDialog();
        }
      });
    }
  }

  /**
   * Saves the user's Fingerprint preferences.
   *
   * @param policyNo          The policy number.
   * @param certNo            The certificate number.
   * @param relationship      The description of the user's relationship to the policy holder.
   * @param fingerprintLogin  Whether the user wants to enable Fingerprint Login.
   */
  public void completeFingerprintSetup(String policyNo, String certNo, String relationship, boolean fingerprintLogin) {
    // Now, write back the user's fingerprint-related preferences.
    PreferencesStore.setFingerprintLoginEnabled(getActivity(), policyNo, certNo, relationship, fingerprintLogin);

    // Turning off also resets this user's other stored preferences for the policy, certificate and
    // relationship, not only the login flag.
    if (!fingerprintLogin) {
      PreferencesStore.resetUserPreferences(getActivity(), policyNo, certNo, relationship);
    }

    // Give the user notice that we are doing something.
    Toast.makeText(getActivity(), getString(R.string.pbc_saving_changes), Toast.LENGTH_SHORT).show();

    if (AppUtils.isLargeScreen(getActivity())) {
      dismiss();
    } else {
      getFragmentManager().popBackStack();
    }
  }

  /**
   * Refreshes the state of the Fingerprint Terms and Conditions panel.
   */
  public void refreshTermsState() {
    SecureBaseActivity activity = (SecureBaseActivity) getActivity();
    // Everything in this branch needs a secure, enrolled device. Otherwise the user saved in
    // PreferencesStore is reset, not the current certificate, and a saved non-spouse maps to
    // Insured.
    if (activity.isKeyguardSecureAndEnrolled()) {
      mTermsPanel.setVisibility(isFingerprintLoginEnabled() ? View.VISIBLE : View.GONE);

      PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
      String savedPolicyNo = null;
      String savedCertNo = null;
      String savedRelationship = null;
      // Stays false when there is no current certificate, so the status reads as not agreed and
      // Save stays off while the switch is on.
      boolean agreedToTerms = false;

      if (certificate != null) {
        savedPolicyNo = certificate.getPolicy();
        savedCertNo = certificate.getNumber();
        savedRelationship = certificate.getHolder().getRelationshipType().getDescription();

        // Has the user agreed to the Fingerprint Terms and Conditions?
        agreedToTerms = PreferencesStore.hasAgreedToFingerprintTerms(getContext(),
          savedPolicyNo,
          savedCertNo,
          savedRelationship);
      }

      // Update the Terms Status text field.
      mTermsStatus.setText(agreedToTerms ? R.string.pbc_fingerprint_terms_agreed
              : R.string.pbc_fingerprint_terms_disagreed);

      // Is the Save button enabled?
      updateSaveButtonState(certificate, savedPolicyNo, savedCertNo, savedRelationship);
    } else {
      // Otherwise, reset the saved user's fingerprint preferences and close.
      PreferencesStore.resetUserPreferences(getActivity(),
        PreferencesStore.getSavedPolicyNumber(getActivity()),
        PreferencesStore.getSavedCertificateNumber(getActivity()),
        PreferencesStore.isSavedSpouse(getActivity()) ?
          RelationshipType.Spouse.getDescription() : RelationshipType.Insured.getDescription());

      if (AppUtils.isLargeScreen(getActivity())) {
        dismiss();
      } else {
        getFragmentManager().popBackStack();
      }
    }
  }

  /**
   * Updates the state of the Save button based off of our decision to enable (or disable) Fingerprint login.
   *
   * @param certificate   The current certificate.
   * @param policyNo      The policy number.
   * @param certNo        The certificate number.
   * @param relationship  The description of the user's relationship to the policy holder.
   */
  private void updateSaveButtonState(PBCCertificate certificate, String policyNo, String certNo, String relationship) {
    // If the user wants to enable Fingerprint Login...
    if (mFingerprintLoginSwitch.isChecked()) {
      // We can proceed if the terms and conditions have been agreed to.
      if (certificate != null) {
        if (PreferencesStore.hasAgreedToFingerprintTerms(getContext(), policyNo, certNo, relationship)) {
          mSaveButton.setEnabled(true);
        } else {
          mSaveButton.setEnabled(false);
        }
      } else {
        // Do not even bother -- the user is not associated with a certificate
        mSaveButton.setEnabled(false);
      }
    } else {
      // Turning fingerprint login off never needs terms agreement.
      mSaveButton.setEnabled(true);
    }
  }

  /**
   * Determines if the user wants to enable Fingerprint login.
   *
   * @return True if the user wants to enable Fingerprint login, False otherwise.
   */
  private boolean isFingerprintLoginEnabled() {
    return fingerprintLoginEnabled;
  }

  /**
   * Sets whether the user wishes to enable Fingerprint login.
   *
   * @param fingerprintLoginEnabled True if the user wants to enable Fingerprint login, False otherwise.
   */
  private void setFingerprintLoginEnabled(boolean fingerprintLoginEnabled) {
    this.fingerprintLoginEnabled = fingerprintLoginEnabled;
  }
}
