/*
 * Builds the view that holds a WebView and routes its events to a WebViewListener. createView
 * inflates the given layout, finds the WebView, applies the JavaScript flag and installs the
 * clients. Links for mailto:, .pdf and tel: are handed to other apps, other links go to the
 * listener, and page start, finish, progress and same-host request errors are forwarded.
 * getWebView and loadUrl work only after createView has assigned the WebView.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallador.caresnet.R;
import com.gallador.caresnet.util.DialogHelper;

class WebViewHelper
{
    interface WebViewListener
    {
        void onPageStarted2(WebView view, String url, Bitmap favicon);

        void onPageFinished2(WebView view, String url);

        boolean shouldOverrideRequest(WebView view, WebResourceRequest request);

        boolean shouldOverrideUrl(WebView view, String url);

        void onProgressChanged2(WebView view, int newProgress);

        void onHostMatched();
    }

    /**
     * The layout id, WebView id and JavaScript flag come from the constructor and are applied in
     * createView.
     */
    private final int layoutId;
    private final int webViewId;
    private final boolean jsEnabled;
    private final WebViewListener listener;

    /**
     * Null until createView runs.
     */
    private WebView webView;

    WebViewHelper(WebViewListener listener, int layoutId, int webViewId, boolean jsEnabled)
    {
        this.listener = listener;
        this.layoutId = layoutId;
        this.webViewId = webViewId;
        this.jsEnabled = jsEnabled;
    }

    WebView getWebView()
    {
        return webView;
    }

    void loadUrl(String url)
    {
        // Needs createView to have run first, since webView is null before.
        webView.loadUrl(url);
    }

    @SuppressWarnings("deprecation")
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(layoutId, container, false);
        webView = root.findViewById(webViewId);
        webView.getSettings().setJavaScriptEnabled(jsEnabled);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                listener.onPageFinished2(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                listener.onPageStarted2(view, url, favicon);
            }

            // This older error callback only calls super. Only the request-based override below
            // reports errors to the listener.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url.startsWith("mailto:"))
                {
                    openMailto(view.getContext(), Uri.parse(url));
                    return true;
                }
                // Matches only URLs that end exactly in .pdf, so a link such as guide.pdf?x=1
                // skips this branch and reaches the listener.
                if (url.endsWith(".pdf"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    try
                    {
                        view.getContext().startActivity(intent);
                    }
                    catch (ActivityNotFoundException ane)
                    {
                        DialogHelper.showMessageDialog(view.getContext(), R.string.lblDialogError, R.string.msgErrorNoPDFViewer).show();
                    }
                    return true;
                }
                if (url.startsWith("tel:"))
                {
                    openDialer(view, Uri.parse(url));
                    return true;
                }

                return listener.shouldOverrideUrl(view, url);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                notifyIfSameHost(request.getUrl().toString());
            }

            // Same routing as the string overload, but for the request-based callback. Links that
            // are not special go to shouldOverrideRequest instead of shouldOverrideUrl.
            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                if (request.getUrl().toString().startsWith("mailto:"))
                {
                    openMailto(view.getContext(), request.getUrl());
                    return true;
                }
                if (request.getUrl().toString().endsWith(".pdf"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(request.getUrl().toString()), "application/pdf");
                    try
                    {
                        view.getContext().startActivity(intent);
                    }
                    catch (ActivityNotFoundException ane)
                    {
                        DialogHelper.showMessageDialog(view.getContext(), R.string.lblDialogError, R.string.msgErrorNoPDFViewer).show();
                    }
                    return true;
                }
                if (request.getUrl().toString().startsWith("tel:"))
                {
                    openDialer(view, request.getUrl());
                    return true;
                }

                return listener.shouldOverrideRequest(view, request);
            }
        });
        // Forwards each progress value to the listener after the default handling.
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                listener.onProgressChanged2(view, newProgress);
            }
        });

        return root;
    }

    private void openMailto(Context context, Uri url)
    {
        // ACTION_SENDTO with the mailto URI asks the system for an app that can send mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(url);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ane)
        {
            // No mail app installed, so the link is not opened.
        }
    }

    private void openDialer(WebView view, Uri url)
    {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, url);
        try
        {
            view.getContext().startActivity(callIntent);
        }
        catch (ActivityNotFoundException ane)
        {
            // No dialer on this device, so the link is not opened.
        }
        // Reloads the page after the dial attempt, whether or not a dialer started.
        view.reload();
    }

    // Tells the listener when a failed request belongs to the host of the current page
    private void notifyIfSameHost(String url)
    {
        final String hostString = Uri.parse(this.webView.getUrl()).getHost();
        if (hostString != null && url.contains(hostString))
        {
            this.listener.onHostMatched();
        }
    }
}
