package com.gallador.caresnet.account;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.JobTestSupport;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.google.gson.JsonObject;


import app.claims.ClaimManager;

/** Helpers of the account tests: the members area's account menu and the stand-in's records. */
public abstract class AccountTestSupport extends JobTestSupport {

    /** The message of the dialog on screen, other than the progress. */
    static String shownMessage() {
        String message = dialogMessage();
        return message == null || message.isEmpty() ? null : message;
    }

    /** Logs in, accepts the product terms and opens the account menu of the members area. */
    public static Fragment accountMenu(PBCMainActivity main) {
        tap(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)), R.id.button_accept_terms);
        waitFor("the members area and its countries", () -> fragment(main, "members-area-fragment") != null
                && ClaimManager.INSTANCE.getCanada() != null && ClaimManager.INSTANCE.getCanada().getProvinces() != null);
        tap(fragment(main, "members-area-fragment"), R.id.account_info_button);
        return fragment(main, "account-fragment");
    }

    /** From a new start, logs in as the spouse of the member 10001/200001 with the password. */
    static PBCLoginActivity spouseLogIn(String password) {
        PBCLoginActivity login = launch();
        Fragment dialog = openLogIn(login);
        view(dialog, R.id.radio_spouse).performClick();
        submitLogin(dialog, POLICY, CERTIFICATE, password);
        return login;
    }

    /** Taps a menu option and waits for the screen it opens under the tag. */
    public static Fragment open(PBCMainActivity main, int option, String tag) {
        tap(fragment(main, "account-fragment"), option);
        waitFor(tag, () -> fragment(main, tag) != null && fragment(main, tag).getView() != null);
        settle();
        return fragment(main, tag);
    }

    /** The member 10001/200001 as the stand-in holds it. */
    JsonObject member() {
        return server.data("members").getAsJsonArray("members").get(0).getAsJsonObject();
    }
}
