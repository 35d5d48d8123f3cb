/*
 * Connects PBCFingerprintDialogFragment's three view fields to the inflated layout and routes its
 * two buttons' clicks to the fragment's handlers. unbind reverses every assignment and listener.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

public class PBCFingerprintDialogFragment_ViewBinding implements Unbinder {
  private PBCFingerprintDialogFragment target;

  /**
   * The button views are kept separately so that unbind can still remove their listeners after the
   * fragment's fields are nulled.
   */
  private View doNotUseFingerprintButtonView;

  private View useFingerprintButtonView;

  public PBCFingerprintDialogFragment_ViewBinding(PBCFingerprintDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.mAuthenticationContainer = Utils.findRequiredViewAsType(source, R.id.fullscreen_login_container, "field 'mAuthenticationContainer'", LinearLayout.class);
    // One lookup serves both the field and the click binding. findRequiredView throws, using this
    // description, if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.btn_use_fingerprint, "field 'mUseFingerprintButton' and method 'onUseFingerPrintClicked'");
    target.mUseFingerprintButton = Utils.castView(view, R.id.btn_use_fingerprint, "field 'mUseFingerprintButton'", Button.class);
    useFingerprintButtonView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so one tap cannot start
    // authentication twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUseFingerPrintClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_do_not_use_fingerprint, "field 'mDoNotUseFingerprintButton' and method 'onDoNoUseFingerprintClicked'");
    target.mDoNotUseFingerprintButton = Utils.castView(view, R.id.btn_do_not_use_fingerprint, "field 'mDoNotUseFingerprintButton'", Button.class);
    doNotUseFingerprintButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoNoUseFingerprintClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PBCFingerprintDialogFragment target = this.target;
    // A second unbind throws instead of acting silently on a cleared binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAuthenticationContainer = null;
    target.mUseFingerprintButton = null;
    target.mDoNotUseFingerprintButton = null;

    // Removing the listeners drops the click references back to the fragment.
    useFingerprintButtonView.setOnClickListener(null);
    useFingerprintButtonView = null;
    doNotUseFingerprintButtonView.setOnClickListener(null);
    doNotUseFingerprintButtonView = null;
  }
}
