/*
 * Tests the members area home after log-in: the covered-lives summary, the certificate spinner
 * that switches AccountManager's current certificate, the health tips list whose cards open either
 * a modal or an external link, and the shortcut buttons and help menu. Screens opened from the
 * home are looked up by tag, either in the activity or in the home's child fragment manager,
 * depending on where each opens.
 */
package com.gallador.caresnet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import app.claims.AccountManager;

/** Job 9: the members area home. */
public class MembersAreaTest extends LoginTestSupport {

    @Test
    public void homeShowsCoveredLivesSwitchesCertificateAndOpensTips() {
        PBCMainActivity main = enterMembersArea();
        Fragment home = fragment(main, "members-area-fragment");
        assertEquals("Coverage for Jordan Lee and family", text(home, R.id.covered_lives_summary_text));

        Spinner certificates = (Spinner) view(home, R.id.certificate_spinner);
        assertEquals(View.VISIBLE, certificates.getVisibility());
        // The logged-in certificate is selected while another one sits at position 0, so selecting
        // 0 is a real switch to the second policy's certificate.
        assertEquals("Policy 10001, certificate 200001", certificates.getSelectedItem());
        assertEquals("Policy 10002, certificate 300001", certificates.getItemAtPosition(0));
        certificates.setSelection(0);
        // The spinner's selection listener runs after setSelection returns, so the pause comes
        // before AccountManager is read.
        pause(100);
        assertEquals("300001", AccountManager.INSTANCE.getCurrentCertificate().getNumber());

        // A content tip opens in the modal, a link tip in the browser.
        RecyclerView tips = (RecyclerView) view(home, R.id.health_and_wellness_list_view);
        tip(tips, 0, "Drink enough water").performClick();
        settle();
        // The tip modal is a child of the home fragment, not of the activity.
        Fragment modal = home.getChildFragmentManager().findFragmentByTag("health-and-wellness-dialog-fragment");
        assertEquals("Staying hydrated", text(modal, R.id.modal_title));
        assertTrue(text(modal, R.id.content).contains("Keep a refillable bottle with you."));
        assertNotNull(((ImageView) view(modal, R.id.header_image)).getDrawable());

        // The card at index 3 is a link tip, so tapping it starts an ACTION_VIEW intent and opens
        // no modal.
        tip(tips, 3, "Book your yearly check-up").performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/health/check-ups", link.getDataString());
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        PBCMainActivity main = enterMembersArea();
        Fragment home = fragment(main, "members-area-fragment");
        tap(home, R.id.id_card_button);
        assertNotNull(fragment(main, "id-card-fragment"));
        main.onBackPressed();
        settle();

        // The home is looked up again by tag after each back press instead of reusing the earlier
        // reference.
        home = fragment(main, "members-area-fragment");
        tap(home, R.id.account_info_button);
        assertNotNull(fragment(main, "account-fragment"));
        main.onBackPressed();
        settle();

        home = fragment(main, "members-area-fragment");
        tap(home, R.id.my_benefits_button);
        // My benefits opens inside the home's child fragment manager.
        assertNotNull(home.getChildFragmentManager().findFragmentByTag("benefits-covered-lives-fragment"));

        tap(home, R.id.buy_travel_button);
        // Buy travel leaves the app, and the travel address is carried in the intent data.
        assertEquals("https://service.insurer.example/travel/medical", shadowOf(main).getNextStartedActivity().getDataString());

        pause(600);
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_help)));
        settle();
        assertNotNull(fragment(main, "contact-us-fragment"));
    }

    /** The card the list shows for the n-th tip, scrolled into view. */
    private static View tip(RecyclerView tips, int n, String headline) {
        // findViewHolderForAdapterPosition returns null for a position that is not bound, so the
        // scroll and the pause come first; without them the itemView lookup throws.
        tips.scrollToPosition(n);
        pause(100);
        View cell = tips.findViewHolderForAdapterPosition(n).itemView;
        assertEquals(headline, ((TextView) cell.findViewById(R.id.headline_text_view)).getText().toString());
        return cell;
    }
}
