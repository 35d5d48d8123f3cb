/*
 * Maps QuoteSubmission.DependentType to a bare JSON string. Writing uses getType, and reading goes
 * back through DependentType.fromKey. A value survives a round trip only if fromKey recognises the
 * string that getType returns.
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

public class DependentTypeTypeAdapter implements JsonSerializer<QuoteSubmission.DependentType>, JsonDeserializer<QuoteSubmission.DependentType> {

    @Override
    public QuoteSubmission.DependentType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null)
            return null;
        // The raw string goes to fromKey unchanged, with no trimming or case folding here.
        String gender = json.getAsString();
        return QuoteSubmission.DependentType.fromKey(gender);
    }

    @Override
    public JsonElement serialize(QuoteSubmission.DependentType src, Type typeOfSrc, JsonSerializationContext context) {
        // Writing uses getType rather than toString, unlike most of the other enum-style adapters
        // in this package.
        return new JsonPrimitive(src.getType());
    }
}
