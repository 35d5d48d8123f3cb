/*
 * Connects PBCLoginFragment's annotated fields and click handlers to views found under the given
 * root. Each required view is looked up by id, the fragment's fields receive the cast views, and
 * five buttons get debounced listeners that call the fragment's handler methods. unbind reverses
 * this by setting those fields to null and detaching each listener, and it may run only once.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

public class PBCLoginFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null as its already-cleared marker.
   */
  private PBCLoginFragment target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View fnhaButtonView;

  private View forgotPasswordButtonView;

  private View createAccountButtonView;

  private View closeButtonView;

  private View loginButtonView;

  public PBCLoginFragment_ViewBinding(final PBCLoginFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type. The quoted
    // text names the field in that error.
    target.mPolicyId = Utils.findRequiredViewAsType(source, R.id.policy_id, "field 'mPolicyId'", EditText.class);
    target.mCertificateId = Utils.findRequiredViewAsType(source, R.id.certificate_id, "field 'mCertificateId'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mFingerPrintLogo = Utils.findRequiredViewAsType(source, R.id.ic_fingerprint, "field 'mFingerPrintLogo'", ImageView.class);
    target.mFaceLogo = Utils.findRequiredViewAsType(source, R.id.ic_face, "field 'mFaceLogo'", ImageView.class);
    target.mRelationshipType = Utils.findRequiredViewAsType(source, R.id.radio_group_relationship, "field 'mRelationshipType'", RadioGroup.class);
    // The FNHA button is both a bound field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.fnhaButton, "field 'mFnhaButton' and method 'onFnhaButtonClicked'");
    target.mFnhaButton = Utils.castView(view, R.id.fnhaButton, "field 'mFnhaButton'", TextView.class);
    fnhaButtonView = view;
    // DebouncingOnClickListener drops a click that arrives too soon after a previous one, so a
    // quick double tap cannot run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFnhaButtonClicked();
      }
    });
    target.mCertNumberLabel = Utils.findRequiredViewAsType(source, R.id.certificate_id_label, "field 'mCertNumberLabel'", TextView.class);
    target.mPolicyNumberLabel = Utils.findRequiredViewAsType(source, R.id.policy_id_label, "field 'mPolicyNumberLabel'", TextView.class);
    // The remaining four buttons are only click targets. Their views are kept here for unbind and
    // are not assigned to the fragment.
    view = Utils.findRequiredView(source, R.id.forgot_password_button, "method 'onForgetPasswordClicked'");
    forgotPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgetPasswordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_account_button, "method 'onCreateAccountClicked'");
    createAccountButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateAccountClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button, "method 'onLoginButtonClicked'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PBCLoginFragment target = this.target;
    // A second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPolicyId = null;
    target.mCertificateId = null;
    target.mPassword = null;
    target.mFingerPrintLogo = null;
    target.mFaceLogo = null;
    target.mRelationshipType = null;
    target.mFnhaButton = null;
    target.mCertNumberLabel = null;
    target.mPolicyNumberLabel = null;

    // Detaching the listeners stops the views from holding the fragment through the handler
    // closures.
    fnhaButtonView.setOnClickListener(null);
    fnhaButtonView = null;
    forgotPasswordButtonView.setOnClickListener(null);
    forgotPasswordButtonView = null;
    createAccountButtonView.setOnClickListener(null);
    createAccountButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
