/*
 * Serializes and parses JSON with Gson, adding Joda-Time support. Every call builds a fresh Gson
 * from newGsonInstance with two converters registered. Instant travels as a number of epoch
 * milliseconds, and DateTime as an ISO-8601 string parsed back with the ISO date-time parser.
 * toJson logs and returns null on any exception, while fromJson lets parse errors propagate to the
 * caller.
 */
package com.bratarel.loginlib.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.ISODateTimeFormat;

public class JSONParser {

    public static String toJson(Object object) {
        String ret = null;
        try {
            ret = newGsonInstance().toJson(object);
        } catch (Exception e) {
            DebugLog.w(Log.getStackTraceString(e));
        }
        return ret;
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws Throwable {
        Gson gson = newGsonInstance();
        return gson.fromJson(json, clazz);
    }

    private static Gson newGsonInstance() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(DateTime.class, new DateTimeTypeConverter());
        builder.registerTypeAdapter(Instant.class, new InstantTypeConverter());
        return builder.create();
    }

    private static class InstantTypeConverter
            implements JsonSerializer<Instant>, JsonDeserializer<Instant> {

        @Override
        public JsonElement serialize(Instant instant, Type type, JsonSerializationContext jsonSerializationContext) {
            // An Instant 1000 ms after the epoch is written as the plain number 1000.
            return new JsonPrimitive(instant.getMillis());
        }

        @Override
        public Instant deserialize(JsonElement jsonElement,
                                   Type type,
                                   JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // Expects a JSON number; getAsLong reads it back as epoch milliseconds.
            return new Instant(jsonElement.getAsLong());
        }
    }

    private static class DateTimeTypeConverter
            implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

        @Override
        public JsonElement serialize(DateTime src, Type srcType, JsonSerializationContext context) {
            // DateTime.toString produces ISO-8601 text including the zone offset, which the
            // deserializer below can read.
            return new JsonPrimitive(src.toString());
        }

        @Override
        public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            // dateTimeParser accepts the common ISO-8601 date and date-time forms, with or without
            // time and offset parts.
            DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                    .append(ISODateTimeFormat.dateTimeParser())
                    .toFormatter();
            return DateTime.parse(json.getAsString(), formatter);
        }
    }
}
