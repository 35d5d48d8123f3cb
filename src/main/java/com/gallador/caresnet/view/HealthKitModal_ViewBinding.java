package com.gallador.caresnet.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gallador.caresnet.R;

import j0.c_2;

public class HealthKitModal_ViewBinding implements Unbinder {
  private HealthKitModal target;

  public HealthKitModal_ViewBinding(HealthKitModal target, View source) {
    this.target = target;

    target.mHeaderImage = (ImageView) c_2.c(source, R.id.header_image, "field 'mHeaderImage'", ImageView.class);
    target.mContent = (TextView) c_2.c(source, R.id.content, "field 'mContent'", TextView.class);
  }
}
