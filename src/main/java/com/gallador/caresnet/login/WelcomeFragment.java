/*
 * Landing screen of the login flow: one button opens the login dialog and the other opens the
 * login help dialog, each shown through the fragment manager under its own tag.
 */
package com.gallador.caresnet.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallador.caresnet.R;
import com.gallador.caresnet.view.BaseCaresnetFragment;
import com.gallador.caresnet.view.LoginHelpDialogFragment;
import com.gallador.caresnet.view.PBCLoginFragment;

/**
 * The login activity's landing screen: log in, or open the login help.
 */
public class WelcomeFragment extends BaseCaresnetFragment {

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    protected String getScreenName() {
        return "Welcome";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        view.findViewById(R.id.welcome_login_button).setOnClickListener(v -> {
            // isViewBusy gates both buttons, so a tap while the screen is busy opens nothing.
            if (!isViewBusy()) {
                // The tag names the dialog in the fragment manager, so it can be found again by
                // that tag.
                PBCLoginFragment.newInstance(false).show(getFragmentManager(), "login-dialog-fragment");
            }
        });
        view.findViewById(R.id.welcome_help_button).setOnClickListener(v -> {
            if (!isViewBusy()) {
                LoginHelpDialogFragment.newInstance(true).show(getFragmentManager(), "login-help-fragment");
            }
        });
        return view;
    }
}
