/*
 * Collects the form fields and file entries of a POST request in LinkedHashMaps, so keys keep the
 * order of their first put and each key can hold several values. genParams and the int overload
 * both go through put(String, String).
 */
package com.telvebex.core.net;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;

/**
 * Form fields and files of a POST request, in the order they were put.
 */
public class HttpParams {

    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<FileParam>> fileParamsMap = new LinkedHashMap<>();

    /**
     * Builds params from alternating keys and values.
     */
    public static HttpParams genParams(String... keysAndValues) {
        HttpParams params = new HttpParams();
        // The i + 1 bound drops a trailing key that has no value, e.g. ("a", "1", "b") gives only
        // a=1.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, String value) {
        List<String> values = urlParamsMap.get(key);
        if (values == null) {
            values = new ArrayList<>();
            urlParamsMap.put(key, values);
        }
        // A null value is stored as an empty string, and a repeated key appends to its list
        // instead of replacing it.
        values.add(value == null ? "" : value);
    }

    public static class FileParam {
        public File file;
        public String fileName;
        public MediaType mediaType;
    }
}
