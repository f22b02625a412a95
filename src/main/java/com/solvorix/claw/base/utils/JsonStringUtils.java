/*
 * Produces a canonical JSON tree for signing by rebuilding every object with its keys in sorted
 * order. sortJsonObject parses the string, and sort walks the tree recursively.
 */
package com.solvorix.claw.base.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.TreeMap;

public class JsonStringUtils {

    /**
     * 按 key 排序（逐层递归），toString() 得到紧凑的 JSON 串，用于签名
     */
    public static JsonElement sortJsonObject(String json) {
        // Any JSON value is accepted, not just objects; malformed text makes the parser throw.
        return sort(JsonParser.parseString(json));
    }

    private static JsonElement sort(JsonElement element) {
        if (element.isJsonObject()) {
            // TreeMap orders keys by String.compareTo, so {"b":1,"a":{"d":2,"c":3}} becomes
            // {"a":{"c":3,"d":2},"b":1}.
            TreeMap<String, JsonElement> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                sorted.put(entry.getKey(), sort(entry.getValue()));
            }
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : sorted.entrySet()) {
                object.add(entry.getKey(), entry.getValue());
            }
            return object;
        }
        // Arrays keep their element order; only objects inside them are re-sorted.
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(sort(item));
            }
            return array;
        }
        // Primitives and JSON null are returned unchanged.
        return element;
    }
}
