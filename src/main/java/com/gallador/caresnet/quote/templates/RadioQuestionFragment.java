/*
 * Builds a RadioButton for each choice of a RadioQuestion at runtime, checks the one that matches
 * saved text or the stored answer, and returns the checked choice. Buttons are matched to choices
 * by display text. The group's listener enables the next button while any button is checked.
 * savedState carries the checked text from onDestroyView to the next onCreateView and goes into
 * instance state if the fragment is saved in between; subclasses can check a choice by its id
 * through selectChoiceById.
 */
package com.gallador.caresnet.quote.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.QuestionAnswerListener;
import com.gallador.caresnet.quote.model.Question;
import com.gallador.caresnet.quote.model.RadioQuestion;
import com.gallador.caresnet.quote.model.StringAnswer;

/**
 * Displays question template that allows the user to select an answer from a list of choices
 */
public class RadioQuestionFragment<L extends QuestionAnswerListener> extends QuestionFragment<RadioQuestion, Question.Choice, L> {

    @BindView(R.id.choices_group)
    RadioGroup mRadioGroup;

    /**
     * Holds the checked choice's text from onDestroyView until the next onCreateView consumes it.
     * onSaveInstanceState writes it out while it is set.
     */
    private Bundle savedState = null;

    public static RadioQuestionFragment newInstance(String questionKey, RadioQuestion question, Class<? extends QuestionAnswerListener> listenerClass) {
        RadioQuestionFragment<? extends QuestionAnswerListener> frag = new RadioQuestionFragment<>();
        Bundle args = new Bundle();
        frag.putQuestionKey(args, questionKey);
        frag.putQuestion(args, question);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question5_vertical_list;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.content_title;
    }

    @Override
    protected int getSubtitleViewId() {
        return R.id.content_subtitle;
    }

    @Override
    protected int getButtonId() {
        return R.id.question_next_button;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);
        if (savedState == null && savedInstanceState != null && savedInstanceState.containsKey("key-selected-state")) {
            savedState = savedInstanceState.getBundle(("key-selected-state"));
        }
        // -1 means no button to check; generated view ids are positive.
        int selectedId = -1;
        StringAnswer ans = ((StringAnswer) getAnswer());
        for (Question.Choice choice : getQuestion().getChoices()) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            radioButton.setButtonDrawable(R.drawable.radio_selector);
            radioButton.setText(choice.getDisplayString());
            radioButton.setId(View.generateViewId());
            radioButton.setTextAppearance(R.style.Question_TextAppearance);
            // Either the saved text or the stored answer can mark a button. If they name different
            // choices, the later button in list order wins because selectedId is overwritten: with
            // order A, B, saved "B" and stored "A", B is checked.
            if ((savedState != null && savedState.containsKey("key-selected-text") && choice.getDisplayString().equals(savedState.getString("key-selected-text"))) ||
                    (ans != null && choice.getDisplayString().equals(ans.getDisplayString()))) {
                selectedId = radioButton.getId();
            }
            mRadioGroup.addView(radioButton);
        }
        // The listener is set before check() below, so the initial check also enables the next
        // button. A cleared group reports -1, so checkedId > 0 means a button is checked.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if ( checkedId > 0 ) {
                    enableNextButton();
                } else {
                    disableNextButton();
                }
            }
        });
        if ( selectedId > -1 ) {
            mRadioGroup.check(selectedId);
        }
        // The saved text is used once; clearing it stops onSaveInstanceState from writing it while
        // this view is alive.
        savedState = null;
        return rootView;
    }

    @Override
    public TypeToken getTypeToken() {
        return new TypeToken<RadioQuestion>(){};
    }

    /**
     * Keeps the checked text for the next onCreateView; with nothing checked, savedState keeps its
     * previous value.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ( hasCheckedChoice() ) {
            savedState = new Bundle();
            RadioButton radioButton = (RadioButton) mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
            savedState.putString("key-selected-text", radioButton.getText().toString());
        }
    }

    /**
     * Expects a checked button, because with none the lookup yields no view to read text from.
     * Returns null if the button's text matches no choice.
     */
    @Override
    protected Question.Choice getAnswerValue() {
        RadioButton rb = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
        for ( Question.Choice choice : getQuestion().getChoices() ) {
            if ( rb.getText().toString().equals(choice.getDisplayString()) ) {
                return choice;
            }
        }
        return null;
    }

    /**
     * Generated button ids are at least 1 and the group reports -1 when empty.
     */
    protected boolean hasCheckedChoice() {
        return mRadioGroup.getCheckedRadioButtonId() > 0;
    }

    /**
     * Finds the choice with this id, then checks the button that shows its text. An unknown id or
     * no matching button changes nothing, and a successful check fires the group listener, which
     * enables the next button.
     */
    protected void selectChoiceById(String choiceId) {
        for ( Question.Choice choice : getQuestion().getChoices() ) {
            if ( !choice.getId().equals(choiceId) ) continue;
            for ( int i = 0; i < mRadioGroup.getChildCount(); i++ ) {
                RadioButton button = (RadioButton) mRadioGroup.getChildAt(i);
                if ( button.getText().toString().equals(choice.getDisplayString()) ) {
                    mRadioGroup.check(button.getId());
                    break;
                }
            }
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if ( savedState != null ) {
            outState.putBundle("key-selected-state", savedState);
        }
    }
}
