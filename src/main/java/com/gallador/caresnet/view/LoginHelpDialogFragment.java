/*
 * Shows login help text built from an HTML string resource, with an optional welcome message. One
 * phrase inside the text is made clickable and opens a web browser page with the help URL. When
 * shown as a dialog, it can be cancelled, fills the width, shows the layout's title bar, and
 * closes on back-key release or through the close button.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallador.caresnet.R;

public class LoginHelpDialogFragment extends BasePBCFragment {
    /**
     * stateIsWelcome is saved under "WELCOME"; false hides the welcome message when the view is
     * built.
     */
    public static LoginHelpDialogFragment newInstance(boolean stateIsWelcome) {
        LoginHelpDialogFragment loginHelpFragment = new LoginHelpDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("WELCOME", stateIsWelcome);

        loginHelpFragment.setArguments(args);
        return loginHelpFragment;
    }

    @Override
    protected String getScreenName() {
        return "Login Help";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.breadcrumb_help);
    }

    @Override()
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_loginhelp, container, false);

        final TextView messageView = fragmentView.findViewById(R.id.message);
        TextView welcomeMessageView = fragmentView.findViewById(R.id.welcome_message);

        // getBoolean returns false when the key is absent, so a fragment built without newInstance
        // hides the welcome text.
        boolean isWelcome = getArguments().getBoolean("WELCOME");
        if (!isWelcome) {
            welcomeMessageView.setVisibility(View.GONE);
        }

        // Must add a movement method otherwise, the span won't be clickable.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        // Because a movement method is already set, the TextView stores this text as a Spannable,
        // which the cast below relies on.
        messageView.setText(Html.fromHtml(getString(R.string.help_message)));

        Spannable clickableSpan = (Spannable) messageView.getText();
        ClickableSpan contactUsSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Opens the help URL in a WebBrowserFragment, passing an empty first argument and
                // the tag "web-browser-fragment".
                showPageFragment(WebBrowserFragment.newInstance("", getString(R.string.help_link_url)),
                        true, "web-browser-fragment");
            }
        };

        // The phrase is searched in the rendered text, not the HTML source, so its indexes match
        // span positions. If the phrase starts at index 14 and has 10 characters, the span covers
        // 14 to 24.
        String message = messageView.getText().toString();
        String searchWord = getString(R.string.cant_login_search_string);
        int startingIndex = message.indexOf(searchWord);

        // If the phrase is not found, for example in a translation that words it differently, the
        // text shows with no link.
        if (startingIndex >= 0) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the link.
            clickableSpan.setSpan(contactUsSpan, startingIndex, startingIndex + searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Configure dialog
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Lets the dialog be cancelled both by back and by a touch outside it.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            final Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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

            TextView title_view = view.findViewById(R.id.title_text);
            title_view.setText(getTitleText());

            View closeButton = view.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the close buttons of the other dialogs, this one dismisses even while
                    // busy.
                    dismiss();
                }
            });
        }
    }
}
