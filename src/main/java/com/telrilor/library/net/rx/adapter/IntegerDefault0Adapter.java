/*
 * Gson adapter for Integer fields that reads an empty string, the text "null", or any value that
 * fails to convert as 0, and writes integers back as plain JSON numbers.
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

public class IntegerDefault0Adapter implements JsonSerializer<Integer>,JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Both string checks run before getAsInt, so a quoted "12" yields 12 while "" or
            // "null" yields 0 without throwing.
            return "".equals(json.getAsString()) || "null".equals(json.getAsString())?0:json.getAsInt();
        } catch (Exception e) {
            // Any conversion failure, such as "abc" raising NumberFormatException, is printed and
            // mapped to 0 instead of aborting the parse.
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
