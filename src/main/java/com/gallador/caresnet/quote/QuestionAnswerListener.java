/*
 * Defines one callback per question type. Each receives the fragment that asked, the question key,
 * the typed question and the user's answer in its natural form: text, one choice, a list of
 * choices or a date. Paragraph questions carry no input, so their callback only reports that the
 * paragraph was passed.
 */
package com.gallador.caresnet.quote;

import com.gallador.caresnet.quote.model.CheckboxQuestion;
import com.gallador.caresnet.quote.model.DateQuestion;
import com.gallador.caresnet.quote.model.ParagraphQuestion;
import com.gallador.caresnet.quote.model.Question;
import com.gallador.caresnet.quote.model.RadioQuestion;
import com.gallador.caresnet.quote.model.TextQuestion;
import com.gallador.caresnet.quote.templates.QuestionFragment;

import java.util.Date;
import java.util.List;

public interface QuestionAnswerListener {

    void onTextAnswered(QuestionFragment question, String questionKey, TextQuestion textQuestion, String input);
    void onRadioAnswered(QuestionFragment question, String questionKey, RadioQuestion radioQuestion, Question.Choice choice);
    void onCheckboxAnswered(QuestionFragment question, String questionKey, CheckboxQuestion checkboxQuestion, List<Question.Choice> choices);
    void onDateAnswered(QuestionFragment question, String questionKey, DateQuestion dateQuestion, Date date);
    void onParagraphAnswered(QuestionFragment question, String questionKey, ParagraphQuestion paragraphQuestion);

}
