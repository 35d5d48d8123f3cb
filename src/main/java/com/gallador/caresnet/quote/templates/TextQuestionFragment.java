/*
 * Collects a typed code from a text field that accepts only capital letters and digits, and
 * returns it trimmed as the answer. onCreateView fills the field from the stored answer on a first
 * creation, sets the hint from the question, installs the input filter and makes the Done key hide
 * the keyboard. The overridden click listener shows an error dialog when a non-empty entry fails
 * AppUtils.codePattern, and otherwise hands the click to the base class listener.
 */
package com.gallador.caresnet.quote.templates;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;
import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.QuestionAnswerListener;
import com.gallador.caresnet.quote.model.StringAnswer;
import com.gallador.caresnet.quote.model.TextQuestion;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import app.lockscreen.SecureBaseActivity;

public class TextQuestionFragment<L extends QuestionAnswerListener> extends QuestionFragment<TextQuestion, String, L> {

    @BindView(R.id.txt_entry)
    TextInputEditText mTextEntry;

    public static TextQuestionFragment newInstance(String questionKey, TextQuestion question, Class<? extends QuestionAnswerListener> listenerClass) {
        TextQuestionFragment<? extends QuestionAnswerListener> frag = new TextQuestionFragment<>();
        Bundle args = new Bundle();
        frag.putQuestionKey(args, questionKey);
        frag.putQuestion(args, question);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question9_text_entry;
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
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);
        StringAnswer ans = (StringAnswer) getAnswer();
        // Skipped when instance state exists, so a recreated view does not take the stored answer
        // here.
        if (ans != null && savedInstanceState == null) {
            mTextEntry.setText(ans.getDisplayString());
        }
        TextInputLayout layout = (TextInputLayout) rootView.findViewById(R.id.inputLayout);
        layout.setHint(getQuestion().getTextFieldHint());

        // The filter tests each inserted chunk as a whole and keeps it only when it is exactly one
        // character from A-Z or 0-9. Typing "a" inserts nothing, typing "A" inserts it, and
        // pasting "AB" is dropped because the pattern matches a single character. Deletions still
        // work, since their empty source becomes an empty replacement.
        mTextEntry.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                if( source.toString().matches("[A-Z0-9]") ) {
                    return source;
                }
                return "";
            }
        }});

        mTextEntry.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mTextEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;

                // Only Done is consumed; for other actions false lets the default handling run.
                // The host activity must be a SecureBaseActivity for the cast.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                handled = true;
                    if (getActivity() != null && rootView != null) {
                        ((SecureBaseActivity) getActivity()).hideKeyboard(rootView);
                    }
                }
                return handled;
            }
        });

        return rootView;
    }

    @Override
    public TypeToken getTypeToken() {
        return TypeToken.get(TextQuestion.class);
    }

    /**
     * Empty text becomes "", so the result is never null, and surrounding whitespace is trimmed.
     */
    @Override
    protected String getAnswerValue() {
        CharSequence txt = mTextEntry.getText();
        return ( TextUtils.isEmpty(txt) ? "" : txt ).toString().trim();
    }

    @Override
    protected View.OnClickListener createClickListener(final L listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty entry skips the check and goes on, so the code is optional. A non-empty
                // entry must match codePattern as a whole, because matches is used rather than
                // find.
                if ((!AppUtils.codePattern.matcher(mTextEntry.getText().toString().trim()).matches()) && (!mTextEntry.getText().toString().trim().isEmpty())) {
                    DialogHelper.showMessageDialog(getActivity(),
                            R.string.template9_error_promo_code_title,
                            R.string.template9_error_promo_code_msg).show();
                } else {
                    // The base listener is built again on each click and run with the text field
                    // as the clicked view.
                    TextQuestionFragment.super.createClickListener(listener).onClick(mTextEntry);
                }
            }
        };
    }
}
