/*
 * Lets Gson store QuestionType as a bare JSON string. Writing uses toString, and reading resolves
 * the string with QuestionType.fromString, the same lookup the question and answer deserializers
 * use.
 */
package com.gallador.caresnet.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.gallador.caresnet.quote.model.QuestionType;

import java.lang.reflect.Type;

/**
 * Helper class to serialize/deserialize QuestionType Enums
 */
public class QuestionTypeSerializer implements JsonDeserializer<QuestionType>, JsonSerializer<QuestionType> {

    @Override
    public QuestionType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null)
            return null;
        String questionType = json.getAsString();
        // A string fromString does not recognise passes through as its result, which can then
        // reach fields typed QuestionType.
        return QuestionType.fromString(questionType);
    }

    @Override
    public JsonElement serialize(QuestionType src, Type typeOfSrc, JsonSerializationContext context) {
        // The written form is toString, so fromString must accept that text for the value to read
        // back.
        return new JsonPrimitive(src.toString());
    }

}
