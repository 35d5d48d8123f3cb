/*
 * Lets Gson read and write PlanType as a plain string. Writing uses toString, and reading resolves
 * the string through PlanType.fromKey.
 */
package com.gallador.caresnet.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.gallador.caresnet.quote.model.PlanType;

import java.lang.reflect.Type;

public class PlanTypeSerializer implements JsonSerializer<PlanType>, JsonDeserializer<PlanType> {

    @Override
    public PlanType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null)
            return null;
        String planType = json.getAsString();
        // No defaulting happens here; an unmatched key yields whatever fromKey returns.
        return PlanType.fromKey(planType);
    }

    @Override
    public JsonElement serialize(PlanType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
