/*
 * Displays a privacy page in a WebView inside a fragment that may also be shown as a dialog.
 * newInstance stores a fixed page address under "URL", and onCreateView loads it. Links starting
 * with "tel:" are not loaded; the text after that prefix is passed to showPermissionRationale
 * instead. Both the close icon and the bottom button dismiss the fragment, but only the icon
 * checks isBusy first. onStart styles the window only when the fragment has a dialog.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.util.AppUtils;

public class PrivacyPolicyFragment extends BasePBCFragment implements View.OnClickListener {

  private Button dismissButton;

  public static PrivacyPolicyFragment newInstance() {
    PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();

    Bundle args = new Bundle();
    args.putString("URL", "https://www.insurer.example/privacychange?mobile=1");
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  protected String getScreenName() {
    return null;
  }

  @Override
  protected String getTitleText() {
    return null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    String url = getArguments().getString("URL");

    View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

    WebView webview = (WebView) view.findViewById(R.id.tlf_web_view);

    ImageView closeView = (ImageView) view.findViewById(R.id.close_terms_button);

    dismissButton = (Button) view.findViewById(R.id.final_submit_button);
    dismissButton.setOnClickListener(this);

    webview.loadUrl(url);
    webview.setWebViewClient(
        new WebViewClient() {
          // Two overrides cover the request-based and string-based callbacks. Each strips the four
          // characters of "tel:", so "tel:5551234" passes "5551234", and returns true so the
          // WebView does not navigate.
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request.getUrl() != null
                && request.getUrl().toString() != null
                && request.getUrl().toString().startsWith("tel:")) {

              showPermissionRationale(request.getUrl().toString().substring(4));

              return true;
            } else {
              return super.shouldOverrideUrlLoading(view, request);
            }
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url != null && url.startsWith("tel:")) {

              showPermissionRationale(url.substring(4));

              return true;
            } else {
              return super.shouldOverrideUrlLoading(view, url);
            }
          }
        });

    closeView.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            // Only the close icon is blocked while busy; the bottom button goes straight to
            // dismiss through onClick.
            if (isBusy()) {
              return;
            }

            dismiss();
          }
        });

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    // getDialog returns null when the fragment is shown as a plain page, and in that case no
    // window attributes are changed.
    Dialog dialog = getDialog();
    if (dialog != null) {

      // On phones the dialog fills the window and is anchored to the bottom. The
      // background drawable is set on every screen size.
      if (!AppUtils.isLargeScreen(getActivity()))
      {

        // Both dimensions fill the window, and gravity anchors the dialog to the bottom edge.
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = width;
        attributes.height = height;
        attributes.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(attributes);
      }

      int id = R.drawable.bg_privacy_policy_dialog;
      dialog.getWindow().setBackgroundDrawableResource(id);
    }
  }

  @Override
  public void onClick(View v) {
    dismiss();
  }
}
