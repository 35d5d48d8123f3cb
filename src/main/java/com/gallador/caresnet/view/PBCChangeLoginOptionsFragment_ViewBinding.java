/*
 * Binds the login-options fragment's four widget fields to views in the supplied layout and clears
 * them again on unbind. No listeners are attached here, because the fragment sets its own after
 * binding. A second unbind throws IllegalStateException.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.gallador.caresnet.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class PBCChangeLoginOptionsFragment_ViewBinding implements Unbinder {
  private PBCChangeLoginOptionsFragment target;

  public PBCChangeLoginOptionsFragment_ViewBinding(PBCChangeLoginOptionsFragment target,
      View source) {
    this.target = target;

    // mTermsPanel is typed as a plain View, so it is assigned without the type check the other
    // three fields get.
    target.mTermsPanel = Utils.findRequiredView(source, R.id.terms_panel, "field 'mTermsPanel'");
    target.mTermsStatus = Utils.findRequiredViewAsType(source, R.id.terms_status, "field 'mTermsStatus'", TextView.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'mSaveButton'", Button.class);
    target.mFingerprintLoginSwitch = Utils.findRequiredViewAsType(source, R.id.fingerprint_login_switch, "field 'mFingerprintLoginSwitch'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    PBCChangeLoginOptionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTermsPanel = null;
    target.mTermsStatus = null;
    target.mSaveButton = null;
    target.mFingerprintLoginSwitch = null;
  }
}
