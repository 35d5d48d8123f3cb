package app.api;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

/**
 * Maps each Java field to a JSON name by dropping the field name's first character.
 */
public class FieldNamePrefixStrategy implements FieldNamingStrategy {

    @Override
    public String translateName(Field field) {

        String name = field.getName();

        // A field named mName maps to "Name"; a one-letter name maps to "".
        return name.substring(1);
    }
}
