/*
 * Connects HealthKitModal's two view fields to views in an inflated layout. The constructor looks
 * up both required views by id and type and assigns them to the target. unbind sets them back to
 * null and drops the target reference.
 */
package com.gallador.caresnet.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import butterknife.internal.Utils;

public class HealthKitModal_ViewBinding implements Unbinder {
  private HealthKitModal target;

  public HealthKitModal_ViewBinding(HealthKitModal target, View source) {
    this.target = target;

    target.mHeaderImage = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'mHeaderImage'", ImageView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
  }

  @Override
  public void unbind() {
    HealthKitModal target = this.target;
    // The target reference is cleared on the first unbind, so a second call throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderImage = null;
    target.mContent = null;
  }
}
