/*
 * Converts PlanOptionPrice to and from a bare JSON string. Writing uses toString, and reading maps
 * the string back through PlanOptionPrice.fromKey, so a round trip depends on fromKey accepting
 * toString's output.
 */
package com.gallador.caresnet.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.gallador.caresnet.quote.model.PlanOptionPrice;

import java.lang.reflect.Type;

public class PlanOptionPriceTypeAdapter implements JsonSerializer<PlanOptionPrice>, JsonDeserializer<PlanOptionPrice> {

    @Override
    public PlanOptionPrice deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null)
            return null;
        String planOptionPriceKey = json.getAsString();
        // The key is passed to fromKey as is, and its result, whatever it is for an unknown key,
        // goes straight back to Gson.
        return PlanOptionPrice.fromKey(planOptionPriceKey);
    }

    @Override
    public JsonElement serialize(PlanOptionPrice src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
