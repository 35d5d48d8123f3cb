/*
 * Base for a survey screen that shows one question. The question is stored in the fragment's
 * arguments as JSON by putQuestion, and its key by putQuestionKey. getQuestion parses that JSON
 * again on every call, using the subclass's TypeToken. onAttach keeps the host activity as the
 * QuestionAnswerListener. onCreateView fills the subclass layout and wires the next button to a
 * handler that either starts the contact-us path or passes the subclass's current answer to that
 * listener. Subclasses supply the view ids, the type token and the answer value.
 */
package com.gallador.caresnet.quote.templates;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.QuestionAnswerListener;
import com.gallador.caresnet.quote.QuoteSurveyActivity;
import com.gallador.caresnet.quote.model.Answer;
import com.gallador.caresnet.quote.model.CheckboxQuestion;
import com.gallador.caresnet.quote.model.DateQuestion;
import com.gallador.caresnet.quote.model.ParagraphQuestion;
import com.gallador.caresnet.quote.model.Question;
import com.gallador.caresnet.quote.model.RadioQuestion;
import com.gallador.caresnet.quote.model.TextQuestion;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.view.ContactUsFragment;
import com.gallador.caresnet.view.BaseCaresnetFragment;
import app.lockscreen.SecureBaseActivity;

import java.util.Date;
import java.util.List;

public abstract class QuestionFragment<T extends Question, C, L extends QuestionAnswerListener> extends BaseCaresnetFragment {

    private Button nextButton;
    protected QuestionAnswerListener listener2;

    /**
     * The host activity must be a QuoteSurveyActivity, or this cast throws ClassCastException.
     */
    public Answer getAnswer() {
        return ((QuoteSurveyActivity)getActivity()).getAnswerStore().getAnswer(getQuestionKey());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement QuestionAnswerListener, or attaching throws
        // ClassCastException; onDetach clears the reference again.
        listener2 = (QuestionAnswerListener) context;
    }

    /**
     * The button handler uses the listener passed in here, not the field, so it stops dispatching
     * once onDetach nulls the field only if it was given that field.
     */
    protected View.OnClickListener createClickListener(final L listener2) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Contact-us questions call the office when the device can place calls, otherwise show the contact form
                if(getQuestion()!=null)
                    if(getQuestion().getValidationKey()!=null && getQuestion().getValidationKey().equals("contact_us")) {
                        // A phone type of PHONE_TYPE_NONE means the device has no telephony radio,
                        // so the contact form is shown instead of the dial prompt.
                        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                            promptPermission("555-555-0100");
                        }
                        else {
                            ContactUsFragment.newInstance().show(getActivity().getSupportFragmentManager(), "contact-us-fragment");
                        }
                        // Returning here means a contact-us question never reaches the listener
                        // dispatch below.
                        return;
                    }
                if (listener2 != null) {
                    // Each case casts the question to the subclass for its type and casts
                    // getAnswerValue to the type its listener method expects; a mismatch throws
                    // ClassCastException, and any other type does nothing.
                    switch (getQuestion().getType()) {
                        case PARAGRAPH:
                            ParagraphQuestion question = (ParagraphQuestion) getQuestion();
                            listener2.onParagraphAnswered(QuestionFragment.this, getQuestionKey(), question);
                            return;
                        case DATE:
                            DateQuestion dateQuestion = (DateQuestion) getQuestion();
                            listener2.onDateAnswered(QuestionFragment.this, getQuestionKey(), dateQuestion, (Date) getAnswerValue());
                            return;
                        case TEXT:
                            TextQuestion textQuestion = (TextQuestion) getQuestion();
                            listener2.onTextAnswered(QuestionFragment.this, getQuestionKey(), textQuestion, (String) getAnswerValue());
                            return;
                        case CHECKBOX:
                            CheckboxQuestion checkboxQuestion = (CheckboxQuestion) getQuestion();
                            listener2.onCheckboxAnswered(QuestionFragment.this, getQuestionKey(), checkboxQuestion, (List<Question.Choice>) getAnswerValue());
                            return;
                        case RADIO:
                            RadioQuestion radioQuestion = (RadioQuestion) getQuestion();
                            listener2.onRadioAnswered(QuestionFragment.this, getQuestionKey(), radioQuestion, (Question.Choice) getAnswerValue());
                            break;
                    }
                }
            }
        };
    }

    /**
     * Each call deserializes a fresh object, so changes made to the returned question are not
     * written back to the arguments.
     */
    public T getQuestion() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        // If "key-question" was never put, getString yields null and Gson returns null for a null
        // string, so later getQuestion() calls in onCreateView would throw.
        return AppUtils.createGson().fromJson(args.getString("key-question"), getTypeToken().getType());
    }

    public String getQuestionKey() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        return args.getString("key-question-key");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lockscreen_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(getLayoutId(), container, false);
        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);

        nextButton = (Button) fragmentLayout.findViewById(getButtonId());

        TextView titleView = (TextView) fragmentLayout.findViewById(getTitleViewId());
        TextView subtitleView = (TextView)fragmentLayout.findViewById(getSubtitleViewId());

        nextButton.setOnClickListener(createClickListener((L) listener2));
        titleView.setText(getQuestion().getTitle());
        // An empty or null subtitle removes the view with GONE, so it takes up no layout space.
        if (TextUtils.isEmpty(getQuestion().getSubtitle())) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(getQuestion().getSubtitle());
        }

        getActivity().setTitle(R.string.quote);

        updateButtonText();

        // Optional questions can be skipped, so their button is enabled at once; required ones
        // keep the layout's initial state until a subclass calls enableNextButton.
        if(!getQuestion().isRequired())
        {
            enableNextButton();
        }

        return fragmentLayout;
    }

    public void disableNextButton() {
        // The button is only disabled for required questions, so an optional question's button
        // stays enabled.
        if(this.getQuestion().isRequired())
            this.nextButton.setEnabled(false);
    }

    public void enableNextButton() {
        this.nextButton.setEnabled(true);
    }

    public void updateButtonText() {
        this.nextButton.setText(AppUtils.createIconText(this.getActivity(), this.getQuestion().getButtonText(), R.drawable.ic_right_chevron_gray));
    }

    /**
     * The same token is used to write the JSON in putQuestion and to read it in getQuestion, so
     * both must name the same concrete question class.
     */
    public abstract TypeToken getTypeToken();
    protected abstract int getLayoutId();
    protected abstract int getButtonId();
    protected abstract int getTitleViewId();
    protected abstract int getSubtitleViewId();
    /**
     * Must return a Date, String, List of Question.Choice or Question.Choice to match the question
     * type; a paragraph question ignores it.
     */
    protected abstract Object getAnswerValue();

    @Override
    public void onDetach() {
        super.onDetach();
        listener2 = null;
    }

    protected void putQuestion(Bundle bundle, Question question) {
        // Must be called on the arguments bundle before the view is created, since onCreateView
        // reads the question back.
        bundle.putString("key-question", AppUtils.createGson().toJson(question, getTypeToken().getType()));
    }

    protected void putQuestionKey(Bundle bundle, String questionKey) {
        bundle.putString("key-question-key", questionKey);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((SecureBaseActivity)getActivity()).hideKeyboard(getView());
    }

    @Override
    protected String getScreenName() {
        // The question's analytics key becomes the screen name, so each question is reported
        // separately.
        return getQuestion().getAnalyticsKey();
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.quote);
    }
}
