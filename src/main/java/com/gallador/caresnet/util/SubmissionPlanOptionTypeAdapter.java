/*
 * Writes QuoteSubmission.SubmissionPlanOption as its display string and reads it back with
 * fromDisplayString. The JSON therefore carries the human-readable label rather than a separate
 * key.
 */
package com.gallador.caresnet.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.gallador.caresnet.quote.model.QuoteSubmission;

import java.lang.reflect.Type;

public class SubmissionPlanOptionTypeAdapter implements JsonSerializer<QuoteSubmission.SubmissionPlanOption>, JsonDeserializer<QuoteSubmission.SubmissionPlanOption> {

    @Override
    public QuoteSubmission.SubmissionPlanOption deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null)
            return null;
        String option = json.getAsString();
        // Matching is done on the display text, so changing a label changes which JSON values
        // parse.
        return QuoteSubmission.SubmissionPlanOption.fromDisplayString(option);
    }

    @Override
    public JsonElement serialize(QuoteSubmission.SubmissionPlanOption src, Type typeOfSrc, JsonSerializationContext context) {
        // Serialization uses getDisplayString, the counterpart of the lookup in deserialize.
        return new JsonPrimitive(src.getDisplayString());
    }
}
