/*
 * Gson adapter for Long that returns 0 instead of failing on blank text, "null", unparsable text
 * or elements that cannot be read as a string; serialization writes the value as a JSON number
 * primitive.
 */
package com.telrilor.library.net.rx.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LongDefault0Adapter implements JsonSerializer<Long>, JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Blank or literal "null" text becomes 0 instead of throwing.
            if ("".equals(json.getAsString()) || "null".equals(json.getAsString())) {
                return 0L;
            }
            // A quoted "12" parses to 12, while a quoted "1.5" throws NumberFormatException and
            // yields 0.
            return json.getAsLong();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    @Override
    public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
