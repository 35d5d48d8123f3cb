/*
 * Rebuilds a polymorphic Answer from a JSON object in three steps. First it reads the
 * question_type of the nested question object. Then it parses that nested question with a Gson
 * from AppUtils.createGson, using the type token that QuestionType supplies. Finally it builds a
 * StringAnswer, CheckboxAnswer or DateAnswer from the answer's own fields. The nested question and
 * its question_type string must be present, or the chained get calls throw before any type check.
 */
package com.gallador.caresnet.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallador.caresnet.quote.model.Answer;
import com.gallador.caresnet.quote.model.CheckboxAnswer;
import com.gallador.caresnet.quote.model.DateAnswer;
import com.gallador.caresnet.quote.model.Question;
import com.gallador.caresnet.quote.model.QuestionType;
import com.gallador.caresnet.quote.model.StringAnswer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnswerDeserializer implements JsonDeserializer<Answer>
{
  @Override
  public Answer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (json == null) {
      return null;
    }

    JsonObject object = json.getAsJsonObject();
    QuestionType type = QuestionType.fromString(object.get("question").getAsJsonObject().get("question_type").getAsString());
    // If fromString yields null, the whole answer is dropped as null rather than raising an error.
    if (type == null) {
      return null;
    }

    // The question is parsed into the concrete class the type token names, so the answer holds a
    // full question object.
    Question question = AppUtils.createGson().fromJson(object.get("question"), type.getQuestionTypeToken().getType());

    // A missing question-id or analytics_goal falls back to an empty string. The id, value and
    // date keys read in the branches below have no presence check.
    String questionId = object.has("question-id") ? object.get("question-id").getAsString() : "";
    String analyticsGoal = object.has("analytics_goal") ? object.get("analytics_goal").getAsString() : "";

    switch (type) {
      case TEXT:
      case RADIO: {
        // String answer
        String answerId = object.get("id").getAsString();
        String value = object.get("display_string").getAsString();
        return new StringAnswer(question, questionId, answerId, value, analyticsGoal);
      }
      case CHECKBOX: {
        // List of string answers
        String answerId = object.get("id").getAsString();
        // Each array entry is read as a string, so checked choices keep their JSON order.
        JsonArray checked = object.getAsJsonArray("values");
        List<String> values = new ArrayList<>();
        for (JsonElement e : checked)
        {
          values.add(e.getAsString());
        }
        return new CheckboxAnswer(question, questionId, answerId, values, analyticsGoal);
      }
      case DATE: {
        // Date answer
        String answerId = object.get("id").getAsString();
        // The key-date number is passed to the Date(long) constructor, so it is taken as
        // milliseconds since the epoch.
        Date value = new Date(object.get("key-date").getAsLong());
        return new DateAnswer(question, questionId, answerId, value, analyticsGoal);
      }
      // Question types with no answer branch, such as PARAGRAPH, produce a null answer.
      default:
        return null;
    }
  }
}
