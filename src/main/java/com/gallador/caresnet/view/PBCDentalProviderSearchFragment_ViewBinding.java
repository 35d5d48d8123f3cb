/*
 * Connects the dental search button to onDentalSearchClicked through a debounced click listener
 * and removes that listener on unbind. The fragment binds against its inflated search form, so the
 * button id must exist in that layout.
 */
package com.gallador.caresnet.view;

import android.view.View;

import com.gallador.caresnet.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PBCDentalProviderSearchFragment_ViewBinding implements Unbinder {
  private PBCDentalProviderSearchFragment target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View searchButtonView;

  public PBCDentalProviderSearchFragment_ViewBinding(final PBCDentalProviderSearchFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.search_button, "method 'onDentalSearchClicked'");
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDentalSearchClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PBCDentalProviderSearchFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
  }
}
