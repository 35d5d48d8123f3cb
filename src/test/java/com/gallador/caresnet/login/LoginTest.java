package com.gallador.caresnet.login;

import static org.junit.Assert.assertNotNull;

import com.gallador.caresnet.JobTestSupport;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;

import org.junit.Test;

public class LoginTest extends JobTestSupport {

    @Test
    public void logInThenAcceptTheProductTermsOpensTheMembersArea() {
        PBCMainActivity main = logIn(POLICY, CERTIFICATE, PASSWORD);
        tap(fragment(main, main.getString(R.string.FRAG_PRODUCT_TERMS)), R.id.button_accept_terms);
        waitFor("the members area", () -> fragment(main, "members-area-fragment") != null);
        assertNotNull(server.callsTo("GET", ".*/policy/10001/certificate/200001/coveredLife"));
    }
}
