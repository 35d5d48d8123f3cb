/*
 * Connects PBCLockScreenFragment's six view fields to the inflated layout and routes the unlock
 * and forgot-password clicks to its handlers. Those two buttons get listeners only, with no fields
 * on the fragment. unbind nulls the fields and removes both listeners.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

public class PBCLockScreenFragment_ViewBinding implements Unbinder {
  private PBCLockScreenFragment target;

  /**
   * These are the only references to the two click-only buttons, kept so that unbind can detach
   * their listeners.
   */
  private View unlockButtonView;

  private View forgotPasswordView;

  public PBCLockScreenFragment_ViewBinding(final PBCLockScreenFragment target, View source) {
    this.target = target;

    View view;
    target.mPolicyHolderName = Utils.findRequiredViewAsType(source, R.id.policy_holder_field, "field 'mPolicyHolderName'", TextView.class);
    target.mPolicyNumber = Utils.findRequiredViewAsType(source, R.id.policy_number_field, "field 'mPolicyNumber'", TextView.class);
    target.mIdentificationNumber = Utils.findRequiredViewAsType(source, R.id.identification_number, "field 'mIdentificationNumber'", TextView.class);
    target.mPasswordVerify = Utils.findRequiredViewAsType(source, R.id.password_verify, "field 'mPasswordVerify'", EditText.class);
    target.mFingerprintLogo = Utils.findRequiredViewAsType(source, R.id.fingerprint_logo, "field 'mFingerprintLogo'", ImageView.class);
    target.mFaceLogo = Utils.findRequiredViewAsType(source, R.id.face_id_logo, "field 'mFaceLogo'", ImageView.class);
    // The description names only the method because this view is not assigned to any fragment
    // field. A missing id makes findRequiredView throw with that text.
    view = Utils.findRequiredView(source, R.id.lock_password_button, "method 'onUnlockClicked'");
    unlockButtonView = view;
    // Debouncing stops a rapid double tap from running the unlock check twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnlockClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'onForgetPasswordClicked'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgetPasswordClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PBCLockScreenFragment target = this.target;
    // Calling unbind a second time throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPolicyHolderName = null;
    target.mPolicyNumber = null;
    target.mIdentificationNumber = null;
    target.mPasswordVerify = null;
    target.mFingerprintLogo = null;
    target.mFaceLogo = null;

    // Removing both listeners releases the last references from the views back to the fragment.
    unlockButtonView.setOnClickListener(null);
    unlockButtonView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
  }
}
