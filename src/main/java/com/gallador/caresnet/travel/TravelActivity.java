/*
 * Hosts the travel flows, opened through createIntent with a TravelSection. PURCHASE loads the
 * travel survey, and COVERAGE_SUMMARY shows the certificate list. onCreate also makes sure a
 * persisted installation id exists and hands it to PBCPlanManager. When a certificate is current,
 * it builds the applicant profile from the first covered life, the claim address and the
 * registration info. A global layout listener watches window height changes to refresh the quote
 * fragment's benefit list. It also overrides survey navigation to answer the membership question
 * by itself for signed-in users and to block Back on the confirmation screen.
 */
package com.gallador.caresnet.travel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.travel.ui.AddTravellerFragment;
import app.travel.ui.QuoteFragment;
import app.travel.ui.TravelCertificatesFragment;
import app.util.SharedPrefs;
import com.gallador.caresnet.R;
import com.gallador.caresnet.model.address.PBCAddress;
import com.gallador.caresnet.model.certificate.PBCCoveredLife;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.quote.QuoteSurveyActivity;
import com.gallador.caresnet.quote.model.Question;
import com.gallador.caresnet.quote.model.RadioQuestion;
import com.gallador.caresnet.travel.data.PBCPerson;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.travel.data.PBCProfile;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.Gender;
import travel.CertificateIndicator;
import travel.PlanSelectionHandler;

import java.util.List;
import java.util.UUID;

public class TravelActivity extends QuoteSurveyActivity implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * onCreate throws a RuntimeException when this extra is missing, so the activity should be
     * started through this method.
     */
    public static Intent createIntent(Context packageContext, TravelSection section) {
        final Intent intent = new Intent(packageContext, TravelActivity.class);
        intent.putExtra("key-section", section);
        return intent;
    }

    @Override
    protected PlanSelectionHandler createAnswerStore() {
        return new PlanSelectionHandler();
    }

    /**
     * Last value of root view height minus visible frame height, kept so onGlobalLayout can
     * compare each layout pass with the previous one.
     */
    private int keyboardHeight;

    @Override
    public void onResume() {
        super.onResume();
        final String topFragmentTag = getTopFragmentTag();
        // Rebuilds the options menu when returning to the confirmation screen, so its menu matches
        // that screen.
        if ("confirmation-fragment".equals(topFragmentTag)) {
            supportInvalidateOptionsMenu();
        }
    }

    public void openTravelRouter() {
        CertificateIndicator.getInstance(this).refreshCertificateState();
    }

    public void showTravellersFragment(String plan) {
        showDetailFragment(AddTravellerFragment.newInstance(plan), true, "travellers-fragment");
    }

    @Override
    public void onBackPressed() {
        final String topFragmentTag = getTopFragmentTag();
        // Back is ignored while the confirmation screen is on top, so that screen cannot be left
        // with the back key.
        if (!"confirmation-fragment".equals(topFragmentTag)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel);
        Toolbar myToolbar = findViewById(R.id.travel_toolbar);
        setSupportActionBar(myToolbar);
        final View root = findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // A random UUID is created only when none is stored yet, so the same installation id is
        // reused on later launches.
        if(SharedPrefs.getString2(this, "InstallationIdKey", "").length()==0)
            SharedPrefs.putString(this, "InstallationIdKey", UUID.randomUUID().toString());
        // The plan manager is initialized before the installation id is assigned to it.
        PBCPlanManager.INSTANCE.initialize(this);
        PBCPlanManager.INSTANCE._installationId = SharedPrefs.getString2(this, "InstallationIdKey", "");

        if (getIntent().hasExtra("key-section")) {
            final TravelSection section = (TravelSection) getIntent().getSerializableExtra("key-section");
            // A null section throws NullPointerException in the switch, and any value other than
            // the two handled throws RuntimeException.
            switch (section) {
                case PURCHASE:
                    loadSurvey("travel_survey.json");
                    break;
                case COVERAGE_SUMMARY:
                    showFormFragment(TravelCertificatesFragment.newInstance(TravelCertificatesFragment.CertificateFilter.ALL), false, "certificate-summary-fragment");
                    break;
                default:
                    throw new RuntimeException("Unexpected travel section");
            }

        } else {
            throw new RuntimeException("Must specify a travel section via intent extras");
        }
        // The covered-lives lookup runs only with a current certificate; without one, an empty
        // profile is set at once.
        if(AccountManager.INSTANCE.getCurrentCertificate()!=null) {
            AccountManager.INSTANCE.getCoveredLives(this,
                    new AccountManager.ResultCallback<List<PBCCoveredLife>>() {
                        @Override
                        public void onResult(List<PBCCoveredLife> coveredLives, PBCError[] errors) {
                            handleCoveredLives(coveredLives,errors);
                        }
                        public void handleCoveredLives(List<PBCCoveredLife> coveredLives, PBCError[] errors) {
                            final PBCProfile profile = new PBCProfile();
                            // The first covered life is used as the applicant; on errors or an
                            // empty list an empty profile is set.
                            if((errors!=null && errors.length>0) || coveredLives==null || coveredLives.isEmpty()) {
                                PBCPlanManager.INSTANCE.setProfile(profile);
                                return;
                            }
                            final PBCCoveredLife life = coveredLives.get(0);
                            final PBCPerson person = new PBCPerson();
                            // Without a stored claim address, an empty profile is set and the
                            // covered-life data is not used.
                            final PBCAddress address = ClaimManager.INSTANCE.getAddress();
                            if(address==null) {
                                PBCPlanManager.INSTANCE.setProfile(profile);
                                return;
                            }
                            // Without registration info, the profile is fetched first; its
                            // callback sets the loaded profile on PBCPlanManager, replacing
                            // whatever profile was set before it runs, and then fills the person's
                            // name and email.
                            if(AccountManager.INSTANCE.getRegistrationInfo()==null) {
                                AppUtils.fetchProfile(FragmentActivity.class.cast(TravelActivity.this),
                                    new AppUtils.ProfileCallback() {
                                        @Override
                                        public void onProfileLoaded(PBCProfile profile) {
                                            PBCPlanManager.INSTANCE.setProfile(profile);
                                            person.setFirstName(AccountManager.INSTANCE.getRegistrationInfo().getFirstName());
                                            person.setLastName(AccountManager.INSTANCE.getRegistrationInfo().getLastName());
                                            person.getContactInfo().setEmail(AccountManager.INSTANCE.getRegistrationInfo().getEmailAddress());
                                        }
                                    });
                            }
                            else {
                                person.setFirstName(AccountManager.INSTANCE.getRegistrationInfo().getFirstName());
                                person.setLastName(AccountManager.INSTANCE.getRegistrationInfo().getLastName());
                                person.getContactInfo().setEmail(AccountManager.INSTANCE.getRegistrationInfo().getEmailAddress());
                            }
                            // Only Gender.Male gives true, so any other gender value is stored as
                            // not male, and genderSet marks the gender as given.
                            person.setIsMale(life.getGender() == Gender.Male);
                            person.setGenderSet(true);
                            person.setDateOfBirth(life.getDateOfBirth());
                            person.getContactInfo().setStreet1(address.getLine1());
                            person.getContactInfo().setStreet2(address.getLine2());
                            person.getContactInfo().setCity(address.getCity());
                            // The province's name is stored, not the province object.
                            person.getContactInfo().setProvince(address.getProvince().getName());
                            person.getContactInfo().setPostalCode(address.getPostalCode());
                            profile.setMainApplicant(person);
                            PBCPlanManager.INSTANCE.setProfile(profile);
                        }
                    });
        }
        else {
            PBCPlanManager.INSTANCE.setProfile(new PBCProfile());
        }
    }

    @Override
    protected void onDestroy() {
        final View root = findViewById(android.R.id.content);
        // Removes the listener that onCreate registered, before the activity is torn down.
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDestroy();
    }

    @Override
    public void onGlobalLayout() {
        // Example: the screen is 1920 high and the keyboard opens so the visible frame is 0..1200;
        // the height gap of 720 is above 640 and the method returns. When the keyboard closes and
        // the frame is 72..1920, the gap is 72, a change of 72−720=−648, below 384, so the benefit
        // list is refreshed.
        final Rect r = new Rect();
        final View root = findViewById(android.R.id.content);
        root.getWindowVisibleDisplayFrame(r);

        final int screenHeight = root.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // If keypad is shown, the r.bottom is smaller than that before.
        final int previousKeyboardHeight = keyboardHeight;
        keyboardHeight = screenHeight - (r.bottom - r.top);

        // Integer division is used, so with a 1920 screen the threshold is 640.
        if (keyboardHeight > screenHeight / 3) {
            // most likely the keyboard. Do nothing unless the page was resized
            return;
        }

        // The stored value is already updated before these early returns, so the next pass
        // compares against this pass's height.
        if (keyboardHeight == previousKeyboardHeight) {
            // a re-layout. Nothing more to do
            return;
        }

        // Only growth of at least a fifth of the screen returns here; shrinking, which gives a
        // negative difference, passes through.
        if(keyboardHeight - previousKeyboardHeight >= screenHeight / 5)
            return; // the change is at or above the threshold

        final QuoteFragment getQuoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentByTag("get-quote-fragment");
        // Refreshes only when the quote fragment exists and is in premium view.
        if (getQuoteFragment != null && getQuoteFragment.isPremiumView()) {
            getQuoteFragment.refreshBenefitList();
        }
    }

    @Override
    public void onResultReady(Object mResult) {
        // The result is expected to be the plan as a String; any other type throws
        // ClassCastException.
        showTravellersFragment((String)mResult);
    }

    @Override
    public void showNextQuestion(final String questionKey, Question question) {
        // For a signed-in user, the membership question is answered with its sign_in choice
        // without showing it; the fragment argument is null and the question must be a
        // RadioQuestion. If no such choice exists, the question is shown normally.
        if(questionKey.equals("membership") && AccountManager.INSTANCE.getCurrentCertificate()!=null) {
            for(Question.Choice choice : question.getChoices()) {
                if(choice.getValidationKey()!=null && choice.getValidationKey().equals("sign_in")) {
                    onRadioAnswered(null, questionKey, (RadioQuestion)question, choice);
                    return;
                }
            }
        }
        super.showNextQuestion(questionKey, question);
    }

    /**
     * Chosen through createIntent; onCreate handles each of the two values.
     */
    public enum TravelSection {
        PURCHASE,
        COVERAGE_SUMMARY
    }
}
