/*
 * Binds and clears TextQuestionFragment's text entry field for ButterKnife: the constructor finds
 * it by id in the source view, and unbind sets it back to null.
 */
package com.gallador.caresnet.quote.templates;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.gallador.caresnet.R;

public class TextQuestionFragment_ViewBinding implements Unbinder {
  private TextQuestionFragment target;

  public TextQuestionFragment_ViewBinding(TextQuestionFragment target, View source) {
    this.target = target;

    // Fails with a message naming the field if txt_entry is missing or is not a TextInputEditText.
    target.mTextEntry = Utils.findRequiredViewAsType(source, R.id.txt_entry, "field 'mTextEntry'", TextInputEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextQuestionFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextEntry = null;
  }
}
