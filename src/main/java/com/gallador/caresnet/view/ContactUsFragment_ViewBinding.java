/*
 * Connects ContactUsFragment to its inflated layout. The constructor stores the map and version
 * views in the fragment's fields and attaches click listeners to the four phone views, each
 * calling the matching fragment handler. The phone views are kept in fields so unbind() can detach
 * their listeners and drop every reference. The source view must contain all six ids, because the
 * required lookups throw if one is missing.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallador.caresnet.R;

public class ContactUsFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind(); this doubles as the flag that rejects a second unbind.
   */
  private ContactUsFragment target;

  private View viewLowerMainlandPhone;

  private View viewTollFreePhone;

  private View viewInCanadaPhone;

  private View viewOutOfCanadaPhone;

  public ContactUsFragment_ViewBinding(final ContactUsFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each phone view before it is saved to its own field.
    View view;
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", ImageView.class);
    target.mVersionText = Utils.findRequiredViewAsType(source, R.id.version_text, "field 'mVersionText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lower_mainland_phone, "method 'onLowerMainlandPhoneClicked'");
    viewLowerMainlandPhone = view;
    // DebouncingOnClickListener drops clicks that arrive right after a previous one, which keeps a
    // double tap from opening two prompts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLowerMainlandPhoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toll_free_phone, "method 'onTollFreePhoneClicked'");
    viewTollFreePhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTollFreePhoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.in_canada_phone, "method 'onInCanadaMediAssistPhoneClicked'");
    viewInCanadaPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInCanadaMediAssistPhoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.out_of_canada_phone, "method 'onOutsideCanadaMediAssistPhoneClicked'");
    viewOutOfCanadaPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOutsideCanadaMediAssistPhoneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ContactUsFragment target = this.target;
    // Calling unbind() twice fails here, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;
    target.mVersionText = null;

    // Listeners are cleared before the fields are nulled so the views no longer hold the fragment
    // through these anonymous classes.
    viewLowerMainlandPhone.setOnClickListener(null);
    viewLowerMainlandPhone = null;
    viewTollFreePhone.setOnClickListener(null);
    viewTollFreePhone = null;
    viewInCanadaPhone.setOnClickListener(null);
    viewInCanadaPhone = null;
    viewOutOfCanadaPhone.setOnClickListener(null);
    viewOutOfCanadaPhone = null;
  }
}
