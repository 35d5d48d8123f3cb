/*
 * Runs a quote survey read from a JSON asset. loadSurvey parses the survey, creates the subclass's
 * AnswerStore and shows the "start" question, and showQuestion builds a fragment for each question
 * type. Each answer handler looks for an eligibility rule keyed by the question or the choice,
 * then either stores the answer and advances at once or lets a per-type callback act on the rule's
 * result. A radio answer checked by a SignInRule is parked and later passed or failed by the
 * login, fingerprint and terms callbacks. Reaching "end" asks the store for recommendations.
 */
package com.gallador.caresnet.quote;

import android.text.TextUtils;
import android.util.Log;

import app.claims.AccountManager;
import app.lockscreen.SecureBaseActivity;
import app.quote.eligibility.EligibilityRule;
import app.quote.eligibility.RuleFactory;
import app.quote.eligibility.SignInRule;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.quote.model.Answer;
import com.gallador.caresnet.quote.model.CheckboxAnswer;
import com.gallador.caresnet.quote.model.CheckboxQuestion;
import com.gallador.caresnet.quote.model.DateAnswer;
import com.gallador.caresnet.quote.model.DateQuestion;
import com.gallador.caresnet.quote.model.ParagraphQuestion;
import com.gallador.caresnet.quote.model.Question;
import com.gallador.caresnet.quote.model.RadioQuestion;
import com.gallador.caresnet.quote.model.StringAnswer;
import com.gallador.caresnet.quote.model.Survey;
import com.gallador.caresnet.quote.model.TextQuestion;
import com.gallador.caresnet.quote.templates.CheckboxQuestionFragment;
import com.gallador.caresnet.quote.templates.DateQuestionFragment;
import com.gallador.caresnet.quote.templates.ParagraphQuestionFragment;
import com.gallador.caresnet.quote.templates.QuestionFragment;
import com.gallador.caresnet.quote.templates.RadioQuestionFragment;
import com.gallador.caresnet.quote.templates.TextQuestionFragment;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.travel.data.PBCProfile;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.PreferencesStore;
import com.gallador.caresnet.util.RelationshipType;
import com.gallador.caresnet.view.FingerprintTermsFragment;
import com.gallador.caresnet.view.PBCFingerprintDialogFragment;
import com.gallador.caresnet.view.PBCLoginFragment;
import com.gallador.caresnet.view.ProductTermsFragment;
import com.gallador.caresnet.view.TermsAndConditionsFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public abstract class QuoteSurveyActivity extends SecureBaseActivity
    implements RecommendationCallback,
    QuestionAnswerListener, PBCLoginFragment.LoginListener, TermsAndConditionsFragment.TermsCallback {
  /**
   * Both are set by loadSurvey and are read by the handlers here and, through the static
   * accessors, by the answer callbacks.
   */
  private Survey survey;
  private AnswerStore answerStore;
  /**
   * Holds the callback of the last radio answer that a SignInRule checked, so that onAccept,
   * onDecline and onLoginComplete can finish it later.
   */
  private EligibilityRule.RuleCallback pendingCallback;

  /**
   * These package-level accessors let the answer callbacks and retry listeners reach the private
   * store and survey.
   */
  static AnswerStore answerStoreOf(QuoteSurveyActivity activity) {
    return activity.answerStore;
  }

  static Survey surveyOf(QuoteSurveyActivity activity) {
    return activity.survey;
  }

  protected abstract AnswerStore createAnswerStore();

  /**
   * A validation key on the question takes precedence over one on the choice. For example, if both
   * a radio question and the chosen choice carry a key, the question's key is used. Returns null
   * when neither has a non-empty key, and the callers then store the answer and advance without a
   * rule.
   */
  private EligibilityRule findValidator(Question question, Question.Choice choice,
      Class answerClass) {
    if (question != null && !TextUtils.isEmpty(question.getValidationKey())) {
      return RuleFactory.forKey(question.getValidationKey());
    } else if (choice != null && !TextUtils.isEmpty(choice.getValidationKey())) {
      return RuleFactory.forKey(choice.getValidationKey());
    }
    return null;
  }

  public void showQuestion(String questionId, Question question, boolean animate) {
    // Either the literal id "end" or a question missing from the map ends the survey.
    if (questionId.equals("end") || question == null) {
      // we have reached the end of the survey so advance to the report by getting recommendations
      answerStore.loadRecommendations(this, this);
    } else {
      QuestionFragment fragment;
      // Each type gets its matching fragment, which is passed this activity's class. An unknown
      // type returns without showing anything.
      switch (question.getType()) {
        case RADIO:
          fragment = RadioQuestionFragment.newInstance(questionId, (RadioQuestion) question, getClass());
          break;
        case PARAGRAPH:
          fragment = ParagraphQuestionFragment.newInstance(questionId, (ParagraphQuestion) question, getClass());
          break;
        case CHECKBOX:
          fragment =
              CheckboxQuestionFragment.newInstance(questionId, (CheckboxQuestion) question, getClass());
          break;
        case TEXT:
          fragment = TextQuestionFragment.newInstance(questionId, (TextQuestion) question, getClass());
          break;
        case DATE:
          DateQuestion dateQuestion = (DateQuestion) question;
          // Date limits are recomputed from the answers stored so far before the fragment is
          // built, so earlier answers can narrow the allowed range.
          dateQuestion.adjustMinMaxDates(answerStore.getAnswers());
          fragment = DateQuestionFragment.newInstance(questionId, dateQuestion, getClass());
          break;
        default:
          return;
      }

      // The "membership" question always animates in. loadSurvey shows "start" with animate false,
      // while showNextQuestion always passes true.
      boolean animateQuestion = (questionId.equals("membership") || animate);
      showFormFragment(fragment, animateQuestion, questionId);
    }
  }

  @Override
  public void onParagraphAnswered(final QuestionFragment fragment, String questionId,
      ParagraphQuestion question) {
    // A paragraph has no answer, so the rule is evaluated with a null answer and nothing is stored
    // on either path.
    final EligibilityRule rule = findValidator(question, null, Answer.class);
    if (rule != null) {
      rule.evaluate(this, null, answerStore, getSupportFragmentManager(),
          new ParagraphAnswerCallback(this, question, rule, fragment));
    } else {
      showNextQuestion(question.getNextQuestion(),
          survey.getQuestions().get(question.getNextQuestion()));
    }
  }

  @Override
  public void onDateAnswered(final QuestionFragment fragment, String answerId,
      DateQuestion question, Date date) {
    final DateAnswer answer = new DateAnswer(question, answerId, answerId, date, null);
    final EligibilityRule rule = findValidator(question, null, DateAnswer.class);
    if (rule != null) {
      // When a rule exists, storing and advancing are left to DateAnswerCallback. Without a rule,
      // both happen here, with answerId serving as both the store key and the answer id.
      rule.evaluate(this, answer, answerStore, getSupportFragmentManager(),
          new DateAnswerCallback(this, answerId, answer, question, rule, fragment));
    } else {
      answerStore.putAnswer(answerId, answer);
      showNextQuestion(question.getNextQuestion(),
          survey.getQuestions().get(question.getNextQuestion()));
    }
  }

  @Override
  public void onRadioAnswered(final QuestionFragment fragment, String questionId,
      RadioQuestion question, Question.Choice answer) {
    // Copies the chosen choice's id, text and analytics goal into the answer, which is stored
    // under the question id.
    final StringAnswer stringAnswer = new StringAnswer(question, questionId, answer.getId(),
        answer.getDisplayString(), answer.getAnalyticsGoal());
    final EligibilityRule rule = findValidator(question, answer, StringAnswer.class);
    // Built before the rule check so that the same instance can be parked for a SignInRule.
    final ChoiceAnswerCallback callback =
        new ChoiceAnswerCallback(this, questionId, stringAnswer, answer, rule, fragment);
    if (rule != null) {
      if (rule instanceof SignInRule) {
        // resumed once sign-in and the terms are done
        pendingCallback = callback;
      }
      rule.evaluate(this, stringAnswer, answerStore, getSupportFragmentManager(), callback);
    } else {
      answerStore.putAnswer(questionId, stringAnswer);
      // Branching follows the chosen choice's next question, not the question's own.
      showNextQuestion(answer.getNextQuestion(),
          survey.getQuestions().get(answer.getNextQuestion()));
    }
  }

  @Override
  public void onCheckboxAnswered(final QuestionFragment fragment, String questionId,
      CheckboxQuestion question, List<Question.Choice> selectedChoices) {
    // Gathers each selected choice's display string and analytics goal, in the order the choices
    // were selected.
    List<String> displayStrings = new ArrayList<>();
    List<String> analyticsGoals = new ArrayList<>();
    for (Question.Choice choice : selectedChoices) {
      displayStrings.add(choice.getDisplayString());
      analyticsGoals.add(choice.getAnalyticsGoal());
    }
    // At least one choice must be selected, because the first choice's id becomes the answer id.
    // Checkbox answers never go through rule lookup.
    answerStore.putAnswer(questionId,
        new CheckboxAnswer(question, questionId, selectedChoices.get(0).getId(), displayStrings,
            analyticsGoals));

    showNextQuestion(question.getNextQuestion(),
        survey.getQuestions().get(question.getNextQuestion()));
  }

  @Override
  public void onTextAnswered(final QuestionFragment fragment, String answerId, TextQuestion question,
      String answer) {
    // The typed text becomes the display value, answerId is both key and id, and no analytics goal
    // is set.
    final StringAnswer stringAnswer = new StringAnswer(question, answerId, answerId, answer, null);
    final EligibilityRule rule = findValidator(question, null, StringAnswer.class);
    if (rule != null) {
      rule.evaluate(this, stringAnswer, answerStore, getSupportFragmentManager(),
          new TextAnswerCallback(this, answerId, stringAnswer, question, rule, fragment));
    } else {
      answerStore.putAnswer(answerId, stringAnswer);
      showNextQuestion(question.getNextQuestion(),
          survey.getQuestions().get(question.getNextQuestion()));
    }
  }

  @Override public void onFingerprintDialogAction(PBCFingerprintDialogFragment.FingerprintCallType fingerprintCallType) {
    PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
    if (certificate == null) return; //nothing else to do here :(

    final String relationship;
    {
      // Per-user preferences are keyed by policy, number and relationship. The relationship is the
      // Spouse description when a spouse is saved, and the Insured description otherwise.
      boolean isSpouse = PreferencesStore.isSavedSpouse(this);
      relationship = (!isSpouse ? RelationshipType.Insured.getDescription() : RelationshipType.Spouse.getDescription());
    }

    // Only the travel buy flow is handled here. All other call types go to the base activity.
    if (fingerprintCallType == PBCFingerprintDialogFragment.FingerprintCallType.TRAVEL_BUY_FLOW) {
      //show T&C for this feature if they haven't already hit OK
      boolean hasSeenTandC = PreferencesStore.hasAgreedToFingerprintTerms(this, certificate.getPolicy(), certificate.getNumber(), relationship);
      // On first use the fingerprint terms are shown, and the user's answer returns through
      // onAccept or onDecline with FINGERPRINT. Once the terms have been agreed, login continues
      // at once.
      if (!hasSeenTandC) {
        FingerprintTermsFragment frag = FingerprintTermsFragment.newInstance(false, true);
        frag.show(getSupportFragmentManager(), "fingerprint-terms-and-conditions");
      } else {
        onLoginComplete();
      }
    } else {
      super.onFingerprintDialogAction(fingerprintCallType);
    }
  }

  @Override public void onFingerprintDialogDismissed(PBCFingerprintDialogFragment.FingerprintCallType fingerprintCallType) {
    // Dismissing the fingerprint dialog in the travel buy flow still continues to onLoginComplete.
    if (fingerprintCallType == PBCFingerprintDialogFragment.FingerprintCallType.TRAVEL_BUY_FLOW) {
      onLoginComplete();
    } else {
      super.onFingerprintDialogDismissed(fingerprintCallType);
    }
  }

  @Override public void onAccept(TermsAndConditionsFragment.TermsType termsType) {
    switch (termsType) {
      // Accepting the product terms loads the profile and stores it in PBCPlanManager. Only then
      // does the parked radio answer pass, so it is saved and the survey advances after the
      // profile is set.
      case PRODUCT:
        if (pendingCallback != null) {
          AppUtils.fetchProfile(this, new AppUtils.ProfileCallback() {
            @Override public void onProfileLoaded(PBCProfile profile) {
              PBCPlanManager.INSTANCE.setProfile(profile);
              pendingCallback.onPass();
            }
          });
        }
        break;
      case FINGERPRINT:
        // Skipped while the activity is finishing or destroyed, because onLoginComplete may show a
        // dialog fragment.
        if (!this.isFinishing() && !this.isDestroyed()) {
          onLoginComplete();
        }
        break;
    }
  }

  @Override public void onDecline(TermsAndConditionsFragment.TermsType termsType) {
    switch (termsType) {
      case PRODUCT:
        // Declining the product terms signs the user out and fails the parked answer with a null
        // message through its rule's applyFailure.
        AccountManager.INSTANCE.logout(QuoteSurveyActivity.this, false);
        if (pendingCallback != null) {
          pendingCallback.onFailure(null);
        }
        break;
      case FINGERPRINT:
        PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        if (certificate == null) return;

        final String relationship;
        {
          boolean isSpouse = PreferencesStore.isSavedSpouse(this);
          relationship = (!isSpouse ? RelationshipType.Insured.getDescription() : RelationshipType.Spouse.getDescription());
        }

        // Declining the fingerprint terms turns fingerprint login off and saves a null password
        // for this user, and login still continues.
        if (!this.isFinishing() && !this.isDestroyed()) {
          // turn the toggle off, clear this user's stored password and move on
          PreferencesStore.setFingerprintLoginEnabled(this, certificate.getPolicy(), certificate.getNumber(), relationship, false);
          PreferencesStore.saveEncryptedPassword(this, certificate.getPolicy(), certificate.getNumber(), relationship, null);
          onLoginComplete();
        }
        break;
    }
  }

  @Override public void onLoginComplete() {
    // Without a certificate nothing happens. When the product terms are unaccepted, they are shown
    // and the parked answer waits for onAccept. Otherwise the profile is fetched and the parked
    // answer passes.
    PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
    if (certificate != null) {
      final String relationship;
      {
        boolean isSpouse = PreferencesStore.isSavedSpouse(this);
        relationship = (!isSpouse ? RelationshipType.Insured.getDescription() : RelationshipType.Spouse.getDescription());
      }

      boolean hasSeenTandC = PreferencesStore.hasAgreedTermsOfUse(this, certificate.getPolicy(), certificate.getNumber(), relationship);
      if (!hasSeenTandC) {
        ProductTermsFragment frag = ProductTermsFragment.newInstance();
        frag.show(getSupportFragmentManager(), "product-terms-and-conditions");
      } else  {
        if (pendingCallback != null) {
          AppUtils.fetchProfile(this, new AppUtils.ProfileCallback() {
            @Override public void onProfileLoaded(PBCProfile profile) {
              PBCPlanManager.INSTANCE.setProfile(profile);
              pendingCallback.onPass();
            }
          });
        }
      }
    }
  }

  protected Question getQuestion(String questionId) {
    return this.survey.getQuestions().get(questionId);
  }

  protected Set getQuestionIds() {
    return survey.getQuestions().keySet();
  }

  public AnswerStore getAnswerStore() {
    return this.answerStore;
  }

  /**
   * The survey asset is parsed with Gson, and the store is created even if parsing gives null.
   */
  protected void loadSurvey(String surveyFile) {
    this.survey = AppUtils.createGson().fromJson(AppUtils.readAssetFile(this, surveyFile), Survey.class);
    this.answerStore = createAnswerStore();

    // A survey that parsed to null, or that has no "start" question, is logged and the activity
    // finishes, so showQuestion is never reached without a start.
    if (survey == null) {
      Log.e(HealthAndDentalQuoteActivity.class.getName(), "Error loading survey: json file not found");
      finish();
      return;
    } else if (!survey.getQuestions().containsKey("start")) {
      Log.e(HealthAndDentalQuoteActivity.class.getName(), "Error loading survey: no START question found");
      finish();
      return;
    }

    showQuestion("start",
        survey.getQuestions().get("start"),
        false);
  }

  public void showNextQuestion(String id, Question next) {
    showQuestion(id, next, true);
  }
}
