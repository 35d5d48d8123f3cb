/*
 * Binds and clears DateQuestionFragment's two view fields for ButterKnife. The constructor looks
 * up the prompt label and the date button by id in the source view, and unbind sets both fields
 * back to null.
 */
package com.gallador.caresnet.quote.templates;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

public class DateQuestionFragment_ViewBinding implements Unbinder {
  private DateQuestionFragment target;

  public DateQuestionFragment_ViewBinding(DateQuestionFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with a message naming the field if the id is missing or has the
    // wrong view type.
    target.mDateButtonLabel = Utils.findRequiredViewAsType(source, R.id.template7_date_prompt, "field 'mDateButtonLabel'", TextView.class);
    target.mChooseDateButton = Utils.findRequiredViewAsType(source, R.id.btn_date, "field 'mChooseDateButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DateQuestionFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDateButtonLabel = null;
    target.mChooseDateButton = null;
  }
}
