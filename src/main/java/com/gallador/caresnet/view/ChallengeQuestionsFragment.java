/*
 * Shows a screen where the user picks a challenge question, an answer and a hint for each of a
 * fixed number of slots, then hands the registration info to the success screen. onCreateView
 * reads the registration info from the arguments and creates one empty PBCChallengeQuestion per
 * slot. It builds one row per slot straight away if AccountManager already returns a non-empty
 * question list, and otherwise builds the rows after fetching that list. bindQuestionRow ties each
 * row's spinner and two text fields to its question object, so every edit writes into the shared
 * questions list and re-runs updateSaveButton. Save goes ahead only when all chosen question texts
 * differ, and the back key returns to the profile screen with the questions cleared.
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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.claims.AccountManager;
import app.claims.ClaimManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.credential.PBCChallengeQuestion;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ChallengeQuestionsFragment extends BasePBCFragment {

    /**
     * Holds the four views of one inflated challenge_question_row, so bindQuestionRow and the
     * done-key handler can use them without looking them up again.
     */
    public static class QuestionRowHolder {
        Spinner questionSpinner;
        TextView questionLabel;
        EditText answerEdit;
        EditText hintEdit;
    }

    private LinearLayout questionsContainer;
    private PBCRegistrationInfo registrationInfo;
    /**
     * One holder per row, in the same order as questions; it is cleared before each round of row
     * inflation.
     */
    private List questionRows;
    /**
     * The PBCChallengeQuestion objects that the row listeners edit in place and that save hands to
     * registrationInfo; entry i belongs to row i.
     */
    private List questions;
    /**
     * Slot count read from AccountManager in onCreateView; it sets both how many question objects
     * are created and how many rows are inflated.
     */
    private int questionCount;
    private Button saveButton;

    /**
     * Checks the questions in order and disables save at the first one whose hint, question text
     * or expected answer is null or empty. With three slots and only the second hint blank, the
     * loop stops at index 1 and the button stays off. The button is enabled only after every slot
     * passes.
     */
    private void updateSaveButton() {
        for (int i = 0; i < this.questionCount; i++) {
            PBCChallengeQuestion question = (PBCChallengeQuestion) this.questions.get(i);
            boolean question1Empty = false;
            boolean checkQuestion = false;
            boolean checkAnswer = false;
            if (question.getHint() == null || question.getHint().isEmpty()) question1Empty = true;
            if (question.getQuestion() == null || question.getQuestion().isEmpty()) checkQuestion = true;
            if (question.getExpectedResponse() == null || question.getExpectedResponse().isEmpty()) checkAnswer = true;
            if (question1Empty || checkQuestion || checkAnswer) {
                this.saveButton.setEnabled(false);
                return;
            }
        }
        this.saveButton.setEnabled(true);
    }

    /**
     * Stores the registration info in the arguments under REGISTRATION_INFO, the key onCreateView
     * reads back, so it survives re-creation of the fragment.
     */
    public static ChallengeQuestionsFragment newInstance(PBCRegistrationInfo registrationInfo) {
        ChallengeQuestionsFragment challengeQuestionsFragment = new ChallengeQuestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("REGISTRATION_INFO", registrationInfo);
        challengeQuestionsFragment.setArguments(bundle);
        return challengeQuestionsFragment;
    }

    /**
     * Each row gets its own adapter over the full question list. A question with no text yet
     * starts the spinner at position questionIndex, so row 0 shows the first offered question and
     * row 1 the second, which gives each slot a different default. A question that already has
     * text gets its answer, hint and spinner position restored instead.
     */
    private void bindQuestionRow(int questionIndex, final QuestionRowHolder holder) {
        final PBCChallengeQuestion question = (PBCChallengeQuestion) this.questions.get(questionIndex);
        final QuestionAdapter adapter = new QuestionAdapter(this.getActivity(), AccountManager.INSTANCE.getAllChallengeQuestions());
        holder.questionSpinner.setAdapter(adapter);
        // Appends the 1-based slot number to the label, so index 0 is shown as number 1.
        holder.questionLabel.setText(this.getString(R.string.challenge_question_number) + (questionIndex + 1));
        if (question.getQuestion() == null) {
            holder.questionSpinner.setSelection(questionIndex);
        } else {
            holder.answerEdit.setText(question.getExpectedResponse());
            holder.hintEdit.setText(question.getHint());
            holder.questionSpinner.setSelection(adapter.indexOfQuestion(question.getQuestion()));
        }
        // Each edit writes the answer into the shared question object and then rechecks the save
        // button.
        holder.answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* nothing */ }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { /* nothing */ }
            @Override
            public void afterTextChanged(Editable s) {
                question.setExpectedResponse(s.toString());
                ChallengeQuestionsFragment.this.updateSaveButton();
            }
        });
        // Does the same for the hint. Emptying the field disables save again.
        holder.hintEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* nothing */ }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { /* nothing */ }
            @Override
            public void afterTextChanged(Editable s) {
                question.setHint(s.toString());
                ChallengeQuestionsFragment.this.updateSaveButton();
            }
        });
        holder.questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView parentView) { /* nothing */ }
            @Override
            public void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
                // Only a real change of question text clears the answer and hint. When the
                // listener fires for the stored question's own position, the texts match, so
                // answers restored above are not wiped. Clearing the fields fires the text
                // watchers, which write empty strings back into the question and disable save.
                if (!Objects.equals(question.getQuestion(), adapter.getItem(position))) {
                    question.setQuestion((String) adapter.getItem(position));
                    holder.hintEdit.setText("");
                    holder.answerEdit.setText("");
                }
            }
        });
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_register_questions);
    }

    @Override
    protected String getScreenName() {
        return "Create Account - Challenge Questions";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        PBCRegistrationInfo info;
        // If getArguments() is null, the NullPointerException is caught and the screen starts with
        // a fresh PBCRegistrationInfo.
        try {
            info = (PBCRegistrationInfo) this.getArguments().getSerializable("REGISTRATION_INFO");
        } catch (NullPointerException e) {
            info = null;
        }
        if (info == null) {
            this.registrationInfo = new PBCRegistrationInfo();
        } else {
            this.registrationInfo = info;
        }
        final View root = inflater.inflate(R.layout.fragment_challenge_questions, container, false);
        final ScrollView scrollView = root.findViewById(R.id.dialog_scroll_view);
        this.questionsContainer = root.findViewById(R.id.questions_container);
        this.saveButton = root.findViewById(R.id.save_button);
        this.questions = new ArrayList();
        // RegistrationProfileFragment makes sure this count is loaded before it opens this screen.
        this.questionCount = AccountManager.INSTANCE.getNumberOfQuestions();
        for (int i = 0; i < this.questionCount; i++) {
            this.questions.add(new PBCChallengeQuestion());
        }
        this.questionRows = new ArrayList();
        final AccountManager accountManager = AccountManager.INSTANCE;
        List allChallengeQuestions = accountManager.getAllChallengeQuestions();
        // If AccountManager already has the question list, the rows are built here; otherwise they
        // are built in the callback of the fetch below.
        if (allChallengeQuestions != null && !allChallengeQuestions.isEmpty()) {
            this.questionRows.clear();
            for (int i = 0; i < this.questionCount; i++) {
                View rowView = inflater.inflate(R.layout.challenge_question_row, this.questionsContainer, false);
                QuestionRowHolder holder = new QuestionRowHolder();
                holder.questionSpinner = rowView.findViewById(R.id.question_spinner);
                holder.answerEdit = rowView.findViewById(R.id.answer_edit);
                holder.hintEdit = rowView.findViewById(R.id.hint_edit);
                holder.questionLabel = rowView.findViewById(R.id.question_label);
                this.questionRows.add(holder);
                this.questionsContainer.addView(rowView);
                this.bindQuestionRow(i, holder);
                // Only the last row's hint field gets a done-key handler. It scrolls to the bottom
                // so the save button comes into view, and it returns false so the default IME
                // action still runs.
                if (i == this.questionCount - 1) {
                    holder.hintEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            if (i == EditorInfo.IME_ACTION_DONE) {
                                ((ScrollView) root.findViewById(R.id.dialog_scroll_view)).smoothScrollTo(0, root.getBottom());
                            }
                            return false;
                        }
                    });
                }
            }
        } else {
            // Shows a loading indicator until the fetch reports back.
            this.showProgress(this.getString(R.string.loading));
            accountManager.getAllChallengeQuestions(this.getContext(), new ClaimManager.ErrorCallback() {
                @Override
                public void onComplete(PBCError[] errors) {
                    // If the fragment is no longer active when the fetch completes, the result is
                    // dropped so that no views are touched.
                    if (!AppUtils.isFragmentActive(ChallengeQuestionsFragment.this)) {
                        return;
                    }
                    ChallengeQuestionsFragment.this.hideProgress();
                    // A null error array means success. The rows are then built exactly as in the
                    // branch above.
                    if (errors == null) {
                        ChallengeQuestionsFragment.this.questionRows.clear();
                        for (int i = 0; i < ChallengeQuestionsFragment.this.questionCount; i++) {
                            final View rowView = inflater.inflate(R.layout.challenge_question_row, ChallengeQuestionsFragment.this.questionsContainer, false);
                            QuestionRowHolder holder = new QuestionRowHolder();
                            holder.questionSpinner = rowView.findViewById(R.id.question_spinner);
                            holder.answerEdit = rowView.findViewById(R.id.answer_edit);
                            holder.hintEdit = rowView.findViewById(R.id.hint_edit);
                            holder.questionLabel = rowView.findViewById(R.id.question_label);
                            ChallengeQuestionsFragment.this.questionRows.add(holder);
                            ChallengeQuestionsFragment.this.questionsContainer.addView(rowView);
                            ChallengeQuestionsFragment.this.bindQuestionRow(i, holder);
                            if (i == ChallengeQuestionsFragment.this.questionCount - 1) {
                                holder.hintEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                                        if (i == EditorInfo.IME_ACTION_DONE) {
                                            scrollView.smoothScrollTo(0, root.getBottom());
                                        }
                                        return false;
                                    }
                                });
                            }
                        }
                    } else {
                        ChallengeQuestionsFragment.this.showErrors(errors, null);
                    }
                }
            });
        }
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the fragment reports itself busy.
                if (ChallengeQuestionsFragment.this.isBusy()) {
                    return;
                }
                // Collects the chosen question texts into a set. Its size equals the list size
                // only when no two slots share a text. For example, picks A, B, A give a set of
                // size 2, and the duplicate dialog is shown instead.
                Set questionSet = new HashSet();
                Iterator it = ChallengeQuestionsFragment.this.questions.iterator();
                while (it.hasNext()) {
                    PBCChallengeQuestion question = (PBCChallengeQuestion) it.next();
                    questionSet.add(question.getQuestion());
                }
                if (questionSet.size() == ChallengeQuestionsFragment.this.questions.size()) {
                    // Stores the edited list in registrationInfo before passing it to the success
                    // screen, then dismisses this dialog.
                    ChallengeQuestionsFragment.this.registrationInfo.setChallengeQuestions(ChallengeQuestionsFragment.this.questions);
                    ChallengeQuestionsFragment.this.showProgress(ChallengeQuestionsFragment.this.getString(R.string.loading));
                    RegistrationSuccessFragment.newInstance(ChallengeQuestionsFragment.this.registrationInfo).show(ChallengeQuestionsFragment.this.getFragmentManager(), ChallengeQuestionsFragment.this.getString(R.string.tag_sign_in_success));
                    ChallengeQuestionsFragment.this.dismiss();
                    return;
                }
                DialogHelper.showMessageDialog(ChallengeQuestionsFragment.this.getActivity(), R.string.question_duplicate_title, R.string.question_duplicate_message).show();
            }
        });
        // Runs once so the button starts disabled while the new questions are still blank.
        updateSaveButton();
        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle bundle) {
        super.onViewCreated(root, bundle);
        // The dialog setup runs only when the fragment is shown as a dialog. It stops outside
        // touches and cancel from closing it, stretches it to full width and shows the title bar.
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts only on key release. It reopens the profile screen with the same
                    // registration info after clearing its challenge questions. Returning true
                    // consumes the key so the dialog is not cancelled the default way.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        RegistrationProfileFragment registrationProfileFragment = RegistrationProfileFragment.newInstance(ChallengeQuestionsFragment.this.registrationInfo);
                        ChallengeQuestionsFragment.this.registrationInfo.setChallengeQuestions(null);
                        registrationProfileFragment.show(ChallengeQuestionsFragment.this.getFragmentManager(), ChallengeQuestionsFragment.this.getString(R.string.tag_registration_profile));
                        ChallengeQuestionsFragment.this.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            root.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.dialog_title_text)).setText(getTitleText());
            root.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ChallengeQuestionsFragment.this.isBusy()) {
                        return;
                    }
                    // The title bar's back button shows the session-expired dialog rather than
                    // going back a step.
                    ChallengeQuestionsFragment.this.showSessionExpiredDialog();
                }
            });
        }
    }

    /**
     * Spinner adapter over the question strings. Both the closed view and the drop-down rows
     * inflate simple_spinner_item anew and put the item text into text1.
     */
    private class QuestionAdapter extends ArrayAdapter {
        final Context context;
        final int layoutId;
        final List questionList;

        public QuestionAdapter(Context context, List questionList) {
            super(context, R.layout.simple_spinner_item, questionList);
            this.context = context;
            this.layoutId = R.layout.simple_spinner_item;
            this.questionList = questionList;
        }

        /**
         * Linear scan for an exact string match; returns -1 when no entry equals the given text.
         */
        public int indexOfQuestion(String question) {
            for (int i = 0; i < this.questionList.size(); i++) {
                if (((String) this.getItem(i)).equals(question)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Routes position lookups through indexOfQuestion, so positions are found by string
         * equality.
         */
        @Override
        public int getPosition(Object obj) {
            return indexOfQuestion((String) obj);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View rowView = LayoutInflater.from(ChallengeQuestionsFragment.this.getActivity())
                    .inflate(this.layoutId, parent, false);
            ((TextView) rowView.findViewById(android.R.id.text1)).setText((CharSequence) this.getItem(position));
            return rowView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = LayoutInflater.from(ChallengeQuestionsFragment.this.getActivity())
                    .inflate(this.layoutId, parent, false);
            ((TextView) rowView.findViewById(android.R.id.text1)).setText((CharSequence) this.getItem(position));
            return rowView;
        }
    }
}
