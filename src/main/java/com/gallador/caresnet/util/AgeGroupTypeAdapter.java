/*
 * Converts AgeGroup values to and from bare JSON strings for Gson. Reading passes the string to
 * AgeGroup.getFromKey, and writing emits the value's toString, so a value only survives a round
 * trip if getFromKey accepts what toString produces.
 */
package com.gallador.caresnet.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.gallador.caresnet.quote.model.AgeGroup;

import java.lang.reflect.Type;

public class AgeGroupTypeAdapter implements JsonSerializer<AgeGroup>, JsonDeserializer<AgeGroup> {

    @Override
    public AgeGroup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Only a Java null reference returns early; any other element, including a JsonNull, goes
        // on to getAsString.
        if (json == null)
            return null;
        String ageGroup = json.getAsString();
        return AgeGroup.getFromKey(ageGroup);
    }

    @Override
    public JsonElement serialize(AgeGroup src, Type typeOfSrc, JsonSerializationContext context) {
        // The result is a JSON string primitive, not an object, matching what deserialize expects
        // to read.
        return new JsonPrimitive(src.toString());
    }
}
