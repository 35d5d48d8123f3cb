/*
 * Shows a web page whose URL comes from the fragment arguments. It intercepts tel: links so the
 * number goes to showPermissionRationale instead of being loaded. When hosted as a dialog, it
 * fills the width, shows the layout's title bar, and closes on back-key release or through the
 * close button.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gallador.caresnet.R;

public class HelpDialogFragment extends BasePBCFragment {
    /**
     * The URL is stored under "URL", which onCreateView reads back, so instances should be made
     * here to have that argument.
     */
    public static HelpDialogFragment newInstance(String url) {
        HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
        Bundle args = new Bundle();

        args.putString("URL", url);
        helpDialogFragment.setArguments(args);

        return helpDialogFragment;
    }

    @Override
    protected String getScreenName() {
        return "Help";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.breadcrumb_help);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final String url = getArguments().getString("URL");
        View view = inflater.inflate(R.layout.fragment_web, container, false);

        WebView webView = view.findViewById(R.id.web_view);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            // Overload for the request-based callback added in API 24; the String overload below
            // covers older releases with the same logic.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl() != null && request.getUrl().toString() != null && request.getUrl().toString().startsWith("tel:")) {
                    // substring(4) strips the "tel:" prefix, so "tel:18005551234" passes
                    // "18005551234". Returning true stops the WebView from trying to load the
                    // link.
                    showPermissionRationale(request.getUrl().toString().substring(4));
                    return true;
                }
                // Any other scheme gets the default handling, which lets the WebView load it in
                // place.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("tel:")) {
                    showPermissionRationale(url.substring(4));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the key release dismisses, so one press closes the dialog once; the
                    // key-down event is passed on by returning false.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dismiss();
                        return true; // Consume the event
                    }
                    return false; // Standard back button operation
                }
            });

            // Configure title bar
            View titleBar = view.findViewById(R.id.title_bar);
            titleBar.setVisibility(View.VISIBLE);

            TextView title_view = (TextView) view.findViewById(R.id.title_text);
            title_view.setText(getTitleText());

            View closeButton = view.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button is ignored while busy, while the back key above dismisses
                    // regardless.
                    if(isBusy()) return;
                    dismiss();
                }
            });
        }
    }
}
