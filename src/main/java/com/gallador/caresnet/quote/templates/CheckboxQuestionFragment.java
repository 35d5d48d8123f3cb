/*
 * Builds one checkbox per choice of a CheckboxQuestion at runtime, checks the ones that match
 * either the stored answer or texts kept across a view rebuild, and returns the checked choices as
 * the answer. Boxes and choices are linked only by display text. A change listener on each box
 * keeps the next button in step for required questions, and it locks out the other boxes while a
 * mutually exclusive choice is checked. savedState carries checked texts from onDestroyView to the
 * next onCreateView, and onSaveInstanceState writes it out if the fragment is saved in between.
 */
package com.gallador.caresnet.quote.templates;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.QuestionAnswerListener;
import com.gallador.caresnet.quote.model.CheckboxAnswer;
import com.gallador.caresnet.quote.model.CheckboxQuestion;
import com.gallador.caresnet.quote.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays question template that allows the user to select multiple answers from a list of choices
 */
public class CheckboxQuestionFragment<L extends QuestionAnswerListener> extends QuestionFragment<CheckboxQuestion, List<Question.Choice>, L> {

    /**
     * Boxes in choice order, rebuilt in each onCreateView; updateCheckState and getAnswerValue
     * read their checked state, not the question model.
     */
    private List<CheckBox> checkBoxes;
    /**
     * Holds the checked texts from onDestroyView until the next onCreateView consumes them.
     * onSaveInstanceState writes them out while they are set.
     */
    private Bundle savedState = null;

    /**
     * The key and question go into the arguments bundle, which the platform keeps when it
     * recreates the fragment.
     */
    public static CheckboxQuestionFragment newInstance(String questionKey, CheckboxQuestion question, Class<? extends QuestionAnswerListener> listenerClass) {
        CheckboxQuestionFragment<? extends QuestionAnswerListener> frag = new CheckboxQuestionFragment<>();
        Bundle args = new Bundle();
        frag.putQuestionKey(args, questionKey);
        frag.putQuestion(args, question);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question3_vertical_list;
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
        // The cast requires question_checkbox_group to be a LinearLayout in the layout.
        ViewGroup radioGroup = (LinearLayout) rootView.findViewById(R.id.question_checkbox_group);
        checkBoxes = new ArrayList<>();
        // Instance state is read only when onDestroyView has not already left a bundle in memory,
        // so the in-memory copy wins.
        if (savedState == null && savedInstanceState != null && savedInstanceState.containsKey("key-selected-state")) {
            savedState = savedInstanceState.getBundle(("key-selected-state"));
        }
        CheckboxAnswer savedAnswer = ((CheckboxAnswer) getAnswer());
        List<String> selectedValues = new ArrayList<>();
        // selectedValues stays empty when nothing was saved, so the else branch below then checks
        // no box.
        if (savedState != null && savedState.containsKey("key-selected-text")) {
            selectedValues = savedState.getStringArrayList("key-selected-text");
        }
        for (Question.Choice choice : getQuestion().getChoices()) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            checkBox.setButtonDrawable(R.drawable.radio_selector);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            checkBox.setText(choice.getDisplayString());
            checkBox.setTextAppearance(R.style.Question_TextAppearance);
            checkBox.setId(View.generateViewId());
            // The listener is attached before the restore below, so restoring a check also runs
            // updateCheckState; at that moment checkBoxes holds only the boxes built earlier in
            // this loop.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateCheckState(buttonView, isChecked);
                }
            });
            // On a first creation the stored answer decides the checks. Otherwise the saved texts
            // do, which also covers a view rebuilt without instance state after onDestroyView kept the texts.
            if (savedAnswer != null && savedInstanceState == null) {
                for (String savedAns: savedAnswer.getValues()) {
                    if (savedAns.equals(choice.getDisplayString())) {
                        checkBox.setChecked(true);
                        break;
                    }
                }
            } else {
                for (String ans: selectedValues) {
                    if (ans.equals(choice.getDisplayString())) {
                        checkBox.setChecked(true);
                        break;
                    }
                }
            }
            checkBoxes.add(checkBox);
            radioGroup.addView(checkBox);
        }
        // The saved texts are used once; clearing them stops onSaveInstanceState from writing old
        // picks while this view is alive.
        savedState = null;
        return rootView;
    }

    @Override
    public TypeToken getTypeToken() {
        return new TypeToken<CheckboxQuestion>() {
        };
    }

    /**
     * Walks the choices in question order and adds each one whose text matches a checked box. For
     * example, with choices A, B and C and boxes C then B checked, the result is [B, C]. The
     * result is an empty list when no box is checked.
     */
    @Override
    protected List getAnswerValue() {
        List<Question.Choice> selections = new ArrayList<>();
        for (Question.Choice choice : getQuestion().getChoices()) {
            for (CheckBox checkBox : checkBoxes) {
                if (checkBox.isChecked() && checkBox.getText().toString().equals(choice.getDisplayString())) {
                    selections.add(choice);
                }
            }
        }
        return selections;
    }

    /**
     * For required questions the next button is enabled when the changed box is now checked or, on
     * an uncheck, when any other box is still checked. Unchecking A while B stays checked keeps it
     * enabled, and unchecking the last one disables it. Non-required questions leave the button
     * alone here.
     */
    private void updateCheckState(CompoundButton buttonView, boolean isChecked) {
        if (getQuestion().isRequired()) {
            boolean hasAnyChecked = isChecked;
            if (!isChecked) {
                for (CheckBox cb : checkBoxes) {
                    if (cb.isChecked()) {
                        hasAnyChecked = true;
                        break;
                    }
                }
            }
            if (hasAnyChecked) {
                enableNextButton();
            } else {
                disableNextButton();
            }
        }
        // Update any mutually exclusive choices
        for (Question.Choice choice : getQuestion().getChoices()) {
            if (choice.getDisplayString().equals(buttonView.getText().toString()) && choice.isMutuallyExclusive()) {
                for (CheckBox box : checkBoxes) {
                    if (!box.getText().toString().equals(buttonView.getText().toString())) {
                        if (isChecked) {
                            box.setChecked(false);
                            box.setEnabled(false);
                        } else {
                            box.setEnabled(true);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Records the checked texts so a rebuilt view can restore them. When nothing is checked,
     * savedState keeps its previous value and checkBoxes is not cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        List<String> selectedItems = new ArrayList<>();
        for (CheckBox cb : checkBoxes) {
            if (cb.isChecked()) {
                selectedItems.add(cb.getText().toString());
            }
        }
        if (!selectedItems.isEmpty()) {
            savedState = new Bundle();
            savedState.putStringArrayList("key-selected-text", (ArrayList<String>) selectedItems);
            checkBoxes.clear();
        }
    }

    /**
     * savedState is non-null only between onDestroyView and the next onCreateView, so the texts
     * are written only in that window.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (savedState != null) {
            outState.putBundle("key-selected-state", savedState);
        }
    }
}
