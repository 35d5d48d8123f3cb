/*
 * Lets the user edit the account's security questions; each one is a pick from a list of question
 * texts plus an answer and a hint. onCreateView fills a working list of entries from the user's
 * saved questions. When AccountManager holds no question texts, it loads them first.
 * buildQuestionViews then inflates one row per required question. bindQuestion ties each row's
 * spinner and two inputs to one working entry, and edits land in those entries until save. Saving
 * rejects repeated question texts and incomplete entries before sending the list with
 * updateUserChallengeQuestion; on success the screen closes. In dialog form, Back leads to the
 * session-expired dialog.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.credential.PBCChallengeQuestion;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.lockscreen.SecureBaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ChangeQuestionsFragment extends BasePBCFragment {

   /**
    * Read again from AccountManager on each save click; the working questions are attached to it
    * before sending.
    */
   private PBCRegistrationInfo registrationInfo;
    private ScrollView scrollView;
    private LinearLayout questionContainer;
    private Button saveButton;
    private View rootView;
    /**
     * Row views in creation order; cleared at the start of every buildQuestionViews run.
     */
    private List<QuestionRow> rowViews;
    /**
     * Number of rows shown, from AccountManager.getNumberOfQuestions; only this many entries are
     * checked for completeness.
     */
    private int questionCount;
    /**
     * Working entries built with PBCChallengeQuestion.getCopy; row listeners write into these and
     * saveChallengeQuestions sends them.
     */
    private List<PBCChallengeQuestion> questions;

    /**
     * Checks only the first questionCount entries and stops at the first one lacking a hint,
     * question or answer; null and empty both count as lacking. With questionCount 0 it returns
     * true.
     */
    private boolean areQuestionsComplete() {

        boolean anyMissing = false;

        for (int i = 0; !anyMissing && i < questionCount; i++) {

            PBCChallengeQuestion question = questions.get(i);

            boolean missingHint = question.getHint() == null || question.getHint().isEmpty();
            boolean missingQuestion = question.getQuestion() == null || question.getQuestion().isEmpty();
            boolean missingAnswer = question.getExpectedResponse() == null || question.getExpectedResponse().isEmpty();

            anyMissing = missingHint || missingQuestion || missingAnswer;
        }

        return !anyMissing;
    }

    private void saveChallengeQuestions() {

        // Every entry in the working list goes into the set. For example, texts A, B, A give a set
        // of 2 against a list of 3, so the duplicate dialog shows and nothing is sent.
        Set<String> questionsSet = new HashSet<>();

        for (PBCChallengeQuestion question : questions)
            questionsSet.add(question.getQuestion());

        if (questionsSet.size() != questions.size()) { // Duplicate question check

            DialogHelper.showMessageDialog(getActivity(), R.string.dialog_title_duplicate_questions, R.string.dialog_msg_duplicate_questions).show();
        } else if (!areQuestionsComplete()) {

            // Completeness is checked only once the duplicate check has passed.
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.dialog_msg_questions_incomplete).show();
        } else {

            // The relationship type comes from the current certificate holder at save time.
            registrationInfo.setRelationshipType(AccountManager.INSTANCE.getCurrentCertificate().getHolder().getRelationshipType().getDescription());
            registrationInfo.setChallengeQuestions(questions);

            showProgress(getString(R.string.progress_msg_saving));

            AccountManager.INSTANCE.updateUserChallengeQuestion(getContext(), registrationInfo, new ClaimManager.ErrorCallback() {
                @Override
                public void onComplete(PBCError[] errors) {

                    // The reply can arrive after the fragment has left the screen; in that case
                    // the callback returns before touching progress, toasts or navigation.
                    if (!AppUtils.isFragmentActive(ChangeQuestionsFragment.this)) {
                        return;
                    }
                    hideProgress();

                    // Only a null errors array counts as success; any other array goes to
                    // showErrors.
                    if (null == errors) {
                        Toast.makeText(getActivity(), getString(R.string.msg_update_complete), Toast.LENGTH_SHORT).show();

                        // Large screens and phones close through different calls.
                        if (AppUtils.isLargeScreen(getActivity()))
                            dismiss();
                        else
                            getFragmentManager().popBackStack();
                    } else
                        showErrors(errors, null);
                }
            });
        }
    }

    /**
     * Each row gets its own QuestionAdapter over the full list of question texts. The label is the
     * label string followed by the 1-based number, so index 0 shows "…1".
     */
    private void bindQuestion(int questionIndex, QuestionRow row) {
        PBCChallengeQuestion question = questions.get(questionIndex);
        final QuestionAdapter adapter = new QuestionAdapter(getActivity(), AccountManager.INSTANCE.getAllChallengeQuestions());
        row.spinner.setAdapter(adapter);

        row.label.setText(getString(R.string.label_reg_question) + (questionIndex + 1));

        // A saved question restores its answer, hint and spinner position. An entry with no text
        // starts the spinner at its own index, so rows 0, 1 and 2 preselect the first three items;
        // this needs more items than the row index.
        if (question.getQuestion() != null) {
            row.responseInput.setText(question.getExpectedResponse());
            row.hintInput.setText(question.getHint());
            row.spinner.setSelection(adapter.indexOfQuestion(question.getQuestion()));
        } else
            row.spinner.setSelection(questionIndex);

        // This watcher and the hint watcher below copy every edit into the row's working entry, so
        // save reads the entries and not the inputs.
        row.responseInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                question.setExpectedResponse(s.toString());
            }
        });

        row.hintInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                question.setHint(s.toString());
            }
        });

        row.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Objects.equals also covers a new entry whose question is null, so its first
                // selection stores the chosen text. A real change clears the hint and answer
                // inputs. Those setText calls fire the watchers above, which empties the entry's
                // hint and answer too.
                if (!Objects.equals(question.getQuestion(), adapter.getItem(position))) {
                    question.setQuestion(adapter.getItem(position));
                    row.hintInput.setText("");
                    row.responseInput.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Wires the save button and builds the rows. It runs either straight from onCreateView or from
     * the callback that loads the question list. The scrollView parameter is cast to ScrollView
     * for scrolling.
     */
    private void buildQuestionViews(View scrollView, LayoutInflater inflater) {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isBusy())
                    return;

                ((SecureBaseActivity) getActivity()).hideKeyboard(rootView);

                // Registration info is read at click time, just before saving.
                registrationInfo = AccountManager.INSTANCE.getRegistrationInfo();

                saveChallengeQuestions();
            }
        });

        rowViews.clear();


        // Keeps at least three entries and at least questionCount, so get(i) for every row stays
        // inside the list.
        while (questions.size() < Math.max(3, questionCount))
            questions.add(new PBCChallengeQuestion());

        // Example: questionCount 2 and one saved question pad the list to 3 entries, but only rows
        // 0 and 1 are built.
        for (int i = 0; i < questionCount; ++i) {
            View rowView = inflater.inflate(R.layout.question_view, questionContainer, false);
            QuestionRow row = new QuestionRow();
            row.spinner = rowView.findViewById(R.id.question_spinner);
            row.responseInput = rowView.findViewById(R.id.response_input);
            row.hintInput = rowView.findViewById(R.id.hint_input);
            row.label = rowView.findViewById(R.id.question_label);

            rowViews.add(row);
            // The row is added to the container before bindQuestion sets its adapter, texts and
            // listeners.
            questionContainer.addView(rowView);

            bindQuestion(i, row);

            // Only the last row's hint field gets an editor listener; Done scrolls to the bottom,
            // and returning false leaves the action unconsumed so default handling still runs.
            if (i == questionCount - 1)
                row.hintInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            ((ScrollView) scrollView).smoothScrollTo(0, scrollView.getBottom());
                        }
                        return false;
                    }
                });
        }
    }

    @Override
    protected String getScreenName() {
        return "Change Challenge Questions";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_change_questions);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.change_questions, container, false);
        scrollView = rootView.findViewById(R.id.scroll_view);
        questionContainer = rootView.findViewById(R.id.question_rows);
        saveButton = rootView.findViewById(R.id.save_button);
        saveButton.setEnabled(true);
        List<PBCChallengeQuestion> challengeQuestions = AccountManager.INSTANCE.getUserChallengeQuestions();
        questionCount = AccountManager.INSTANCE.getNumberOfQuestions();

        // Without saved questions, questionCount blank entries are used, which bindQuestion fills
        // by spinner position.
        if (null == challengeQuestions) {

            challengeQuestions = new ArrayList<>();

            for (int i = 0; i < questionCount; ++i) {

                challengeQuestions.add(new PBCChallengeQuestion());
            }
        }

        rowViews = new ArrayList<>();
        questions = new ArrayList<>();

        for (PBCChallengeQuestion question : challengeQuestions)
            questions.add(PBCChallengeQuestion.getCopy(question));

        List<String> allQuestions = AccountManager.INSTANCE.getAllChallengeQuestions();

        // A null or empty list of question texts is loaded first; rows are built only if that load
        // returns no errors, otherwise the errors show and no rows appear.
        if (null == allQuestions || allQuestions.isEmpty()) {

            showProgress(getString(R.string.progress_msg_loading));

            AccountManager.INSTANCE.getAllChallengeQuestions(getContext(), new ClaimManager.ErrorCallback() {
                @Override
                public void onComplete(PBCError[] errors) {

                    // Same guard as in saving: a reply after the fragment is gone is ignored.
                    if (!AppUtils.isFragmentActive(ChangeQuestionsFragment.this)) {
                        return;
                    }
                    hideProgress();

                    if (errors == null) {

                        buildQuestionViews(scrollView, inflater);
                    } else {

                        showErrors(errors, null);
                    }
                }
            });
        } else {

            buildQuestionViews(scrollView, inflater);
        }

        return rootView;
    }

    /**
     * Goal: Capture back-button press.
     *
     * @param view               View returned from onCreateView.
     * @param savedInstanceState Bundled data.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Only when getDialog() returns a dialog is this screen made non-cancelable and given its own
        // title bar.
        final Dialog dialog = getDialog();

        if (null != dialog) {

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getTitleText());
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey( DialogInterface arg0, int keyCode, KeyEvent event ) {

                    // Consumes only the key-up of Back and shows the session-expired dialog;
                    // key-down and other keys return false.
                    boolean backPressed = false;

                    if (( keyCode == KeyEvent.KEYCODE_BACK ) && ( event.getAction() == KeyEvent.ACTION_UP )) {

                        backPressed = true;
                        showSessionExpiredDialog();
                    }

                    return backPressed;
                }

            } );

            view.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
            ( (TextView) view.findViewById( R.id.title_text_view ) ).setText(getTitleText());

            // The title-bar back button does the same, except while busy.
            view.findViewById( R.id.title_back_button ).setOnClickListener( new View.OnClickListener() {

                public void onClick( View view ) {

                    if (!isBusy())
                        showSessionExpiredDialog();
                }
            } );
        }
    }

    /**
     * Spinner adapter over question texts; the closed view and the drop-down rows both use
     * question_spinner_row, with the text in android.R.id.text1.
     */
    private class QuestionAdapter extends ArrayAdapter<String> {

        final Context context;
        final int layoutResId;
        final List<String> items;

        public QuestionAdapter(Context context, List<String> items) {
            super(context, R.layout.question_spinner_row, items);
            this.context = context;
            this.layoutResId = R.layout.question_spinner_row;
            this.items = items;
        }

        /**
         * Linear search by equals over the items; returns -1 when the text is not in the list.
         */
        public int indexOfQuestion(String questionText) {

            for (int i = 0; i < items.size(); ++i) {

                if (getItem(i).equals(questionText))
                    return i;

            }

            return -1;

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            // A new row is inflated on each call; convertView is not reused.
            View row = inflater.inflate(layoutResId, null, false);

            TextView label = row.findViewById(android.R.id.text1);

            label.setText(getItem(position));

            return row;
        }

        /**
         * Uses the same search, so an unknown text also gives -1.
         */
        @Override
        public int getPosition(String item) {

            return indexOfQuestion(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            View row = inflater.inflate(layoutResId, null, false);

            TextView label = row.findViewById(android.R.id.text1);

            label.setText(getItem(position));

            return row;
        }

    }

    /**
     * Views of one question row, filled in buildQuestionViews and read by bindQuestion.
     */
    public static class QuestionRow {
        TextView label;
        Spinner spinner;
        EditText responseInput;
        EditText hintInput;
    }
}
