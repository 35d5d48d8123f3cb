/*
 * Base for dialogs that show web content. Subclasses give a layout id and a WebView id. Page
 * creation and loading are handed to a WebViewHelper built in onCreate, which reports back through
 * WebViewHelper.WebViewListener. Every callback has an empty or false default, so subclasses
 * override only what they need. When a dialog is present, onViewCreated sets up the header and the
 * back control.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.view.BasePBCFragment;

public abstract class WebViewDialogFragment extends BasePBCFragment implements WebViewHelper.WebViewListener
{
    private WebViewHelper webViewHelper;

    protected abstract int getLayoutResId();

    protected abstract int getWebViewResId();

    /**
     * Returns null until onCreateView has run, because the helper finds the WebView only then.
     */
    protected WebView getWebView()
    {
        return webViewHelper.getWebView();
    }

    protected void loadUrl(String urlString)
    {
        // Must come after onCreateView, since the helper's WebView is not assigned before then.
        webViewHelper.loadUrl(urlString);
    }

    /**
     * Subclasses may override this to turn JavaScript off. It is read once, in onCreate.
     */
    protected boolean isJavaScriptEnabled() { return true; }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The subclass ids are read here only once. onCreateView and the getters need this helper to exist
        // already.
        this.webViewHelper = new WebViewHelper(this, getLayoutResId(), getWebViewResId(), isJavaScriptEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return this.webViewHelper.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        final Dialog dialog = getDialog();
        // Everything below needs getDialog() to return a dialog. Without one, the view is left as
        // inflated.
        if (dialog != null)
        {
            // The back key and outside touches cannot close it. Only the back control does, and
            // not while isBusy() is true.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getTitleText());
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtTitle)).setText(getTitleText());
            view.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (isBusy())
                        return;
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onPageStarted2(WebView view, String url, Bitmap favicon) {}

    @Override
    public void onPageFinished2(WebView view, String url) {}

    @Override
    public void onProgressChanged2(WebView view, int newProgress) {}

    @Override
    public void onHostMatched() {}

    /**
     * Returning false from both overrides lets the WebView itself load any link the helper did not
     * already send to another app.
     */
    @Override
    public boolean shouldOverrideRequest(WebView webView, WebResourceRequest request)
    {
        return false;
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url)
    {
        return false;
    }
}
