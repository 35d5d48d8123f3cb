/*
 * Maps QuoteSubmission.SubmissionPlanType to and from a single JSON string for Gson. serialize
 * writes getType() as a primitive, and deserialize reads the element as a string and looks it up
 * through fromKey.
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

/**
 * A Gson serializer and deserializer for
 * the {@link QuoteSubmission.SubmissionPlanType} enumeration.
 */
public class SubmissionPlanTypeTypeAdapter
    implements JsonSerializer<QuoteSubmission.SubmissionPlanType>,
    JsonDeserializer<QuoteSubmission.SubmissionPlanType> {

    @Override
    public QuoteSubmission.SubmissionPlanType deserialize(JsonElement json,
                                                          Type typeOfT,
                                                          JsonDeserializationContext context) {
        // A null element gives a null plan type without calling fromKey.
        if (json == null) {
            return null;
        } else {
            return QuoteSubmission.SubmissionPlanType.fromKey(json.getAsString());
        }
    }

    @Override
    public JsonElement serialize(QuoteSubmission.SubmissionPlanType src,
                                 Type typeOfSrc,
                                 JsonSerializationContext context) {
        // Writes the value from getType() rather than the enum constant's name, so JSON readers
        // see that string.
        return new JsonPrimitive(src.getType());
    }
}
