/*
 * Static helpers that turn server JSON into model objects, using a Gson configured from a Context.
 * createGson is the shared builder. fromJsonString and deserializeList each build a new Gson on
 * every call, so each call reads the date format from resources again.
 */
package com.gallador.caresnet.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.gallador.caresnet.PBCCaresnetApplication;
import com.gallador.caresnet.R;

import app.api.FieldNamePrefixStrategy;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class PBCJsonConverter {

    public static String formatDate(Context context, Date date)
    {
        // Uses the same createDateFormat factory as the Date deserializer below, so formatted and
        // parsed dates share one pattern.
        DateFormat format = PBCCaresnetApplication.createDateFormat(context);
        return format.format(date);
    }

    public static Gson createGson(final Context context) {
        // Incoming Date values go through the custom deserializer below. Because only a
        // deserializer is registered, outgoing Date fields still use the setDateFormat pattern
        // from resources.
        return new GsonBuilder()
                .setFieldNamingStrategy(new FieldNamePrefixStrategy())
                .setDateFormat(context.getString(R.string.server_date_format))
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    @Override
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) {
                        try {
                            return PBCCaresnetApplication.createDateFormat(context).parse(json.getAsString());
                        } catch (ParseException e) {
                            return null; // Unparseable dates become null
                        }
                    }
                }).create();
    }

    public static <T> T fromJsonString(Context context, String jsonString, Class<T> cls) {
        // Parses the whole string into a single instance of cls.
        return createGson(context).fromJson(jsonString, cls);
    }

    public static <T> List<T> deserializeList(Context context, JsonElement json, Class<T> cls) {
        Gson gson = createGson(context);
        List list;
        // An array yields one parsed element per entry. Any other element, such as a lone object,
        // is wrapped in a one-item list, so callers get a List either way.
        if (json.isJsonArray()) {
            list = new ArrayList(((JsonArray) json).size());
            for (JsonElement element : (JsonArray) json) {
                list.add(gson.fromJson(element, cls));
            }
        } else {
            list = new ArrayList(1);
            list.add(gson.fromJson(json, cls));
        }

        return list;
    }


}
