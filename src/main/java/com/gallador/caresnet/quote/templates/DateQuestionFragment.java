/*
 * Shows a button that opens a date picker bounded by the question's min and max dates, keeps the
 * picked date in selectedDate and returns it as the answer. onCreateView seeds selectedDate from
 * the stored answer on a first creation, and onDateSet replaces it with the user's pick. onResume
 * turns it into the button label and the next button state. The date prompt comes from the
 * question, and the two view fields are bound by ButterKnife.
 */
package com.gallador.caresnet.quote.templates;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.DatePickerFragment;
import com.gallador.caresnet.quote.QuestionAnswerListener;
import com.gallador.caresnet.quote.model.DateAnswer;
import com.gallador.caresnet.quote.model.DateQuestion;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Displays question template that captures and returns a date.
 */
public class DateQuestionFragment<L extends QuestionAnswerListener> extends QuestionFragment<DateQuestion, Date, L>
        implements DatePickerDialog.OnDateSetListener {

    @BindView(R.id.btn_date)
    Button mChooseDateButton;

    @BindView(R.id.template7_date_prompt)
    TextView mDateButtonLabel;
    /**
     * Null until the stored answer or the picker supplies a date; while it is null, onResume keeps
     * the next button disabled.
     */
    private Date selectedDate;

    public static DateQuestionFragment newInstance(String questionKey, DateQuestion question, Class<? extends QuestionAnswerListener> listenerClass) {
        DateQuestionFragment<? extends QuestionAnswerListener> frag = new DateQuestionFragment<>();
        Bundle args = new Bundle();
        frag.putQuestionKey(args, questionKey);
        frag.putQuestion(args, question);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question7_date;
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
        DateAnswer ans = (DateAnswer) getAnswer();
        // Skipped when instance state exists, so a recreated fragment does not take the stored
        // answer here.
        if (ans != null && savedInstanceState == null) {
            selectedDate = ans.getDate();
        }
        mDateButtonLabel.setText(getQuestion().getPrompt());
        mChooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date minDate = getQuestion().getMinDate();
                Date maxDate = getQuestion().getMaxDate();
                // The picker opens on the current pick or, without one, on now. This fragment is
                // passed as the OnDateSetListener, so the user's choice comes back through
                // onDateSet.
                Date defDate = selectedDate != null ? selectedDate : new Date();

                DatePickerFragment.newInstanceWithRange(minDate, maxDate, defDate, DateQuestionFragment.this)
                        .show(getChildFragmentManager(), "date-picker-dialog-fragment");
            }
        });
        return rootView;
    }

    @Override
    public TypeToken getTypeToken() {
        return TypeToken.get(DateQuestion.class);
    }

    /**
     * Null when no date has been chosen yet.
     */
    @Override
    protected Date getAnswerValue() {
        return selectedDate;
    }


    /**
     * Runs after onCreateView, so a date seeded there shows on the button in the default locale's
     * date format.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (selectedDate != null) {
            enableNextButton();
            mChooseDateButton.setText(DateFormat.getDateInstance().format(selectedDate));
        } else {
            disableNextButton();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Calendar.getInstance starts at the current moment, and set changes only year, month and
        // day, so the stored Date keeps the current time of day. The month is zero-based as
        // DatePicker reports it, for example 0 for January.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, dayOfMonth);
        mChooseDateButton.setText(DateFormat.getDateInstance().format(cal.getTime()));
        selectedDate = cal.getTime();
        enableNextButton();
    }
}
