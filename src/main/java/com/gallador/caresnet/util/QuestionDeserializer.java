/*
 * Builds the concrete Question subclass named by question_type from a JSON object. It reads every
 * known key up front and supplies a default for each optional one. It then passes only the fields
 * each subclass uses to that subclass's constructor. An unrecognised type is logged and returned
 * as null instead of failing the surrounding parse.
 */
package com.gallador.caresnet.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gallador.caresnet.quote.model.CheckboxQuestion;
import com.gallador.caresnet.quote.model.DateQuestion;
import com.gallador.caresnet.quote.model.ParagraphQuestion;
import com.gallador.caresnet.quote.model.Question;
import com.gallador.caresnet.quote.model.QuestionType;
import com.gallador.caresnet.quote.model.RadioQuestion;
import com.gallador.caresnet.quote.model.TextQuestion;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class QuestionDeserializer implements JsonDeserializer<Question>
{
  @Override
  public Question deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (json == null) {
      return null;
    }
    // A plain Gson with default field naming, without the app's adapters or naming strategy,
    // parses the choices list.
    Gson gson = new Gson();
    JsonObject obj = json.getAsJsonObject();
    String questionType = obj.get("question_type").getAsString();

    // question_title and question_type have no presence check and throw if absent. Every key read
    // after this has a default.
    String title = obj.get("question_title").getAsString();
    String description = obj.has("description") ? obj.get("description").getAsString(): "";
    // required defaults to true when absent. For example, a missing key gives true, and
    // "required": false gives false.
    boolean required = !obj.has("required") || obj.get("required").getAsBoolean();

    // Without a choices array the list is empty rather than null, so checkbox and radio questions
    // always get a list.
    List<Question.Choice> choices = obj.has("choices") ?
            gson.fromJson(obj.getAsJsonArray("choices"), new TypeToken<List<Question.Choice>>() {}.getType()) :
            new ArrayList<Question.Choice>();
    String nextQuestion = obj.has("next_question") ? obj.get("next_question").getAsString() : "";
    String textFieldHint = obj.has("text_field_hint") ? obj.get("text_field_hint").getAsString() : "";
    // Both day limits default to 0 when their keys are absent.
    int minDaysBeforeNow = obj.has("min_days_before_now") ? obj.get("min_days_before_now").getAsInt() : 0;
    int maxDaysAfterNow = obj.has("max_days_after_now") ? obj.get("max_days_after_now").getAsInt() : 0;
    String datePrompt = obj.has("date_prompt") ? obj.get("date_prompt").getAsString() : "";
    String validationKey = obj.has("validation_key") ? obj.get("validation_key").getAsString() : "";
    // date_relative_to defaults to "now", while the other optional strings default to empty.
    String dateRelativeTo = obj.has("date_relative_to") ? obj.get("date_relative_to").getAsString() : "now";
    String bannerImage = obj.has("banner_image_name") ? obj.get("banner_image_name").getAsString() : "";
    String backButtonText = obj.has("button_text") ? obj.get("button_text").getAsString() : "";

    // analytics_key is the only optional value that defaults to null rather than an empty string,
    // zero or true.
    String analyticsKey = obj.has("analytics_key") ? obj.get("analytics_key").getAsString() : null;

    try {
      QuestionType type = QuestionType.fromString(questionType);
      // Switching on a null type throws NullPointerException, which the catch below turns into a
      // log line and a null result.
      switch (type) {
        case TEXT:
          return new TextQuestion(title, description, validationKey, required, textFieldHint, nextQuestion, backButtonText, analyticsKey);
        case CHECKBOX:
          return new CheckboxQuestion(title, description, validationKey, required, choices, nextQuestion, backButtonText, analyticsKey);
        case PARAGRAPH:
          // Paragraph questions take no required flag or choices, and they are the only type given
          // the banner image.
          return new ParagraphQuestion(title, description, validationKey, nextQuestion, bannerImage, backButtonText, analyticsKey);
        case RADIO:
          // Radio questions receive no next_question value, unlike the text, checkbox, paragraph
          // and date types.
          return new RadioQuestion(title, description, validationKey, required, choices, backButtonText, analyticsKey);
        case DATE:
          return new DateQuestion(title, description, validationKey, required, minDaysBeforeNow, maxDaysAfterNow,
                  datePrompt, nextQuestion, dateRelativeTo, backButtonText, analyticsKey);
        default:
          return null;
      }
    } catch (NullPointerException e) {
      // The raw question_type string is logged so that the unmatched value can be seen.
      Log.e(QuestionDeserializer.class.getName(), "Unrecognized question type: " + questionType);
      return null;
    }

  }
}
