package com.pelvevia.tdd.citylibrary.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON array into a list of T with Gson.
 */
public class GenericJsonParser<T> {
    private final Class<T> type;
    private final Gson gson = new Gson();

    public GenericJsonParser(Class<T> type) {
        this.type = type;
    }

    /**
     * The array as a list of T. Empty or malformed text gives an empty list, never null.
     */
    public List<T> parseList(String json) {
        try {
            List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
            return list == null ? new ArrayList<T>() : list;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }
}
