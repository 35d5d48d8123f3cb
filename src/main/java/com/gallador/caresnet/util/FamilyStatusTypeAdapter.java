/*
 * Serializes FamilyStatus as its toString text and deserializes a JSON string through
 * FamilyStatus.fromKey. This lets Gson treat the value as a plain string instead of an object with
 * fields.
 */
package com.gallador.caresnet.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.gallador.caresnet.quote.model.FamilyStatus;

import java.lang.reflect.Type;

public class FamilyStatusTypeAdapter implements JsonSerializer<FamilyStatus>, JsonDeserializer<FamilyStatus> {

    @Override
    public FamilyStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null)
            return null;
        String familyStatus = json.getAsString();
        // Whatever fromKey returns for an unmatched key is handed back to Gson as is.
        return FamilyStatus.fromKey(familyStatus);
    }

    @Override
    public JsonElement serialize(FamilyStatus src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
