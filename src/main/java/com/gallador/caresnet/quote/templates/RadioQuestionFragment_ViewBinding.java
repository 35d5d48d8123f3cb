/*
 * Binds and clears RadioQuestionFragment's radio group field for ButterKnife: the constructor
 * finds it by id in the source view, and unbind sets it back to null.
 */
package com.gallador.caresnet.quote.templates;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

public class RadioQuestionFragment_ViewBinding implements Unbinder {
  private RadioQuestionFragment target;

  public RadioQuestionFragment_ViewBinding(RadioQuestionFragment target, View source) {
    this.target = target;

    // Fails with a message naming the field if choices_group is missing or is not a RadioGroup.
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.choices_group, "field 'mRadioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RadioQuestionFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
  }
}
