/*
 * Binds a SubmitQuoteFragment's phone number field, name field and submit button from an inflated
 * view, sends button clicks to onSubmitClicked, and undoes all of it in unbind. A missing or
 * wrongly typed view makes the required lookups fail at bind time, and the error names the quoted
 * field description.
 */
package com.gallador.caresnet.quote;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.gallador.caresnet.R;

public class SubmitQuoteFragment_ViewBinding implements Unbinder {
  private SubmitQuoteFragment target;

  private View submitButtonView;

  public SubmitQuoteFragment_ViewBinding(final SubmitQuoteFragment target, View source) {
    this.target = target;

    target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.user_phone_number, "field 'mPhoneNumber'", EditText.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.submit_button, "field 'mSubmitButton' and method 'onSubmitClicked'");
    target.mSubmitButton = Utils.castView(view, R.id.submit_button, "field 'mSubmitButton'", Button.class);
    submitButtonView = view;
    // DebouncingOnClickListener drops extra clicks that arrive in quick succession, so a fast
    // double tap calls onSubmitClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSubmitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SubmitQuoteFragment target = this.target;
    // A second call to unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneNumber = null;
    target.mName = null;
    target.mSubmitButton = null;

    // Clears the listener so the view no longer calls back into the fragment after unbinding.
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
