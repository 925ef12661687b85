package com.pelvevia.tdd.util.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the backend's answers into the app's data classes with Gson. A missing key or text that is
 * not JSON gives null (a list: an empty list).
 */
public class JsonParser<T> {
    private final Class<T> type;
    private final Gson gson = new Gson();

    public JsonParser(Class<T> type) {
        this.type = type;
    }

    private JsonElement field(String json, String key) {
        try {
            JsonElement root = com.google.gson.JsonParser.parseString(json);
            // A root that is not an object gives null, and so does a missing key.
            return root.isJsonObject() ? root.getAsJsonObject().get(key) : null;
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    /**
     * The value under key (the answer's "data") as T.
     */
    public T parse(String json, String key) {
        JsonElement value = field(json, key);
        try {
            // A JSON null under the key also gives null, as does a value Gson cannot turn into T.
            return value == null || value.isJsonNull() ? null : gson.fromJson(value, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The object under "data" when the answer has one, else the whole text, as T.
     */
    public T parse(String json) {
        JsonElement data = field(json, "data");
        // Only an object under "data" is used. A "data" array or plain value falls through to
        // reading the whole text as T.
        if (data != null && data.isJsonObject()) {
            return gson.fromJson(data, type);
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The array under key as a list of T.
     */
    public List<T> parseList(String json, String key) {
        List<T> list = new ArrayList<>();
        JsonElement value = field(json, key);
        // A missing key or a value that is not an array gives an empty list, never null.
        if (value != null && value.isJsonArray()) {
            for (JsonElement each : value.getAsJsonArray()) {
                list.add(gson.fromJson(each, type));
            }
        }
        return list;
    }
}
