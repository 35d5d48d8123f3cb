/*
 * Gates the survey on the user being signed in and having accepted the product terms. evaluate
 * casts the new answer to StringAnswer, but evaluateSignIn reads neither it nor the stored
 * answers, only the current certificate from AccountManager. The callback is called only with
 * onPass, when a certificate exists and the terms are recorded as agreed; otherwise a login or
 * terms dialog is shown and the callback is left uncalled, so any later progress depends on those
 * dialogs. applyFailure shows a dialog only for non-empty feedback and never routes to an
 * ineligible question.
 */
package app.quote.eligibility;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.quote.AnswerStore;
import com.gallador.caresnet.quote.QuoteSurveyActivity;
import com.gallador.caresnet.quote.model.Answer;
import com.gallador.caresnet.quote.model.StringAnswer;
import com.gallador.caresnet.quote.model.Survey;
import com.gallador.caresnet.quote.templates.QuestionFragment;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.util.RelationshipType;
import com.gallador.caresnet.view.PBCLoginFragment;
import com.gallador.caresnet.view.ProductTermsFragment;

import app.claims.AccountManager;

public class SignInRule implements EligibilityRule {

    @Override
    public void evaluate(QuoteSurveyActivity activity,
                         Answer newAnswer,
                         AnswerStore answers,
                         FragmentManager fragmentManager,
                         RuleCallback callback) {

        evaluateSignIn(activity, (StringAnswer) newAnswer, answers, fragmentManager, callback);
    }

    @Override
    public void applyFailure(QuoteSurveyActivity activity, QuestionFragment fragment, Survey survey, String feedback) {
        // With empty feedback this rule shows nothing.
        if (!TextUtils.isEmpty(feedback)) {
            DialogHelper.showInfoDialog(activity, activity.getString(R.string.quote_survey_ineligible_title), feedback).show();
        }
    }

    public void evaluateSignIn(QuoteSurveyActivity activity,
                               StringAnswer newAnswer,
                               AnswerStore answers,
                               FragmentManager fragmentManager,
                               RuleCallback callback) {

        //If the user is already logged in. Then see if terms and conditions need to be displayed.
        if(AccountManager.INSTANCE.getCurrentCertificate() != null) {
            PBCCertificate cert = AccountManager.INSTANCE.getCurrentCertificate();
            if(cert == null) {
                return;
            }

            String type;
            // Agreement is looked up by policy, certificate number and this relationship
            // description, which the saved spouse flag chooses.
            if(!PreferencesStore.isSavedSpouse(activity)) {
                type = RelationshipType.Insured.getDescription();
            } else {
                type = RelationshipType.Spouse.getDescription();
            }

            boolean hasAgreed = PreferencesStore.hasAgreedTermsOfUse(activity, cert.getPolicy(), cert.getNumber(), type);
            //if they have not agreed to term and conditions, then have them agree
            if(!hasAgreed) {
                // Uses the activity's own fragment manager rather than the one passed in, and
                // returns without calling the callback.
                ProductTermsFragment.newInstance().show(activity.getSupportFragmentManager(), "product-terms-and-conditions");
                return;
            }


            // The only branch that reports a result.
            callback.onPass();
            return;
        }

        // User is not logged in. Therefore, show them the login fragment
        PBCLoginFragment.newInstance(true).show(fragmentManager, "login-dialog-fragment");

    }
}
