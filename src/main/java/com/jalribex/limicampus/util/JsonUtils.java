/*
 * Reads values and typed objects out of JSON strings with Jackson, creating a new ObjectMapper on
 * every call. IOExceptions from parsing are caught and logged rather than thrown; scalar getters
 * then fall back to "" or -1, and object and list getters to null. The FromNode methods first cut
 * one top-level field out as JSON text via getJsonFromNode and then parse that text again.
 * isSuccess builds on getValue: it checks the "status" field and shows the "msg" field as a toast.
 */
package com.jalribex.limicampus.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    /**
     * Only a top-level field is read. A missing field gives "", but a present non-text field gives
     * textValue's null: {"status":1} returns null, while {"status":"ok"} returns "ok".
     */
    public static String getValue(String jsonStr, String node) {
        JsonNode jsonNode = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            jsonNode = mapper.readTree(jsonStr);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }

        if (jsonNode == null) {
            return "";
        }

        jsonNode = jsonNode.get(node);
        return jsonNode == null ? "" : jsonNode.textValue();
    }

    public static int getIntValue(String jsonStr, String node) {
        JsonNode jsonNode = null;
        ObjectMapper mapper = new ObjectMapper();

        try {
            jsonNode = mapper.readTree(jsonStr);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }

        // -1 stands for a missing or unparsable value, so it cannot be told apart from a real -1.
        int value = -1;
        if (jsonNode != null) {
            jsonNode = jsonNode.get(node);
            if(jsonNode != null && !"".equals(jsonNode)) {
                try {
                    // Parses the node's JSON text. {"n":5} gives 5, but {"n":"5"} yields the text
                    // with its quotes and {"n":5.0} yields "5.0"; both fail in the empty catch and
                    // leave -1.
                    value = Integer.valueOf(jsonNode.toString());
                } catch (Exception e) {

                }

            }
        }
        return value;
    }

    public static long getLongValue(String jsonStr, String node) {
        JsonNode jsonNode = null;
        ObjectMapper mapper = new ObjectMapper();

        try {
            jsonNode = mapper.readTree(jsonStr);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }

        if (jsonNode == null) {
            return -1;
        }

        jsonNode = jsonNode.get(node);
        // -1 only when the JSON is unreadable or the field is missing. asLong converts numbers and
        // numeric text ({"t":"12"} gives 12) and gives 0 for non-numeric text.
        return jsonNode == null ? -1 : jsonNode.asLong();
    }

    public static double getDoubleValue(String jsonStr, String node) {
        JsonNode jsonNode = null;
        ObjectMapper mapper = new ObjectMapper();

        try {
            jsonNode = mapper.readTree(jsonStr);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }
        if (jsonNode == null) {
            return -1;
        }
        jsonNode = jsonNode.get(node);
        // Same rules as getLongValue, using asDouble.
        return jsonNode == null ? -1 : jsonNode.asDouble();
    }

    /**
     * Returns the field's subtree serialized again: {"data":{"a":1}} with node "data" gives
     * {"a":1}, and a string field comes back with its quotes. Returns null for a missing field or
     * unreadable JSON, and the error is only printed, not sent to LogUtils.
     */
    public static String getJsonFromNode(String jsonStr, String node) {
        JsonNode nodes = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            nodes = mapper.readTree(jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (nodes != null) {
            nodes = nodes.get(node);
            return nodes == null ? null : nodes.toString();
        }

        return null;
    }

    public static <T> T getObject(String jsonStr, Class<T> tClass) {
        ObjectMapper mapper = new ObjectMapper();
        // Unknown properties are ignored, so extra fields in the JSON do not fail the mapping.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        T obj = null;

        try {
            obj = mapper.readValue(jsonStr, tClass);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }

        return obj;
    }

    public static <T> T getObjectFromNode(String jsonStr, String property, Class<T> tClass) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A missing property makes subJson null; readValue is then skipped and null is returned.
        String subJson = getJsonFromNode(jsonStr, property);
        T obj = null;

        try {
            if (subJson != null) {
                obj = mapper.readValue(subJson, tClass);
            }
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }

        return obj;
    }

    public static <T> List<T> getObjectList(String jsonStr, Class<T> tClass) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A lone object is wrapped as a one-element list, so {"a":1} maps to a list of size 1
        // instead of failing.
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        List<T> objList = null;

        // Builds the ArrayList<tClass> type at runtime, because T is erased and a plain List class
        // would map the elements as maps.
        JavaType javaType = mapper.getTypeFactory().constructParametricType(ArrayList.class, tClass);
        try {
            objList = mapper.readValue(jsonStr, javaType);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }

        return objList;
    }

    public static <T> List<T> getObjectListFromNode(String jsonStr, String node, Class<T> tClass) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        JsonNode jsonNode = null;
        List<T> objList = null;

        // This mapper's settings only affect readTree; getObjectList builds its own mapper with
        // the same two features. The subtree is serialized, parsed and serialized again before
        // mapping.
        String subJson = getJsonFromNode(jsonStr, node);
        if (subJson != null) {
            try {
                jsonNode = mapper.readTree(subJson);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (jsonNode != null) {
                objList = getObjectList(jsonNode.toString(), tClass);
            }
        }

        return objList;
    }

    /**
     * Exact, case-sensitive comparison with "Success", so a missing status or "success" counts as
     * failure. On failure the JSON is parsed again for msg, and a missing msg shows an empty
     * toast.
     */
    public static boolean isSuccess(String jsonStr, boolean showMsg) {
        String status = getValue(jsonStr, "status");
        if ("Success".equals(status)) {
            return true;
        } else {
            if (showMsg) {
                DialogUtils.showShortToast(JsonUtils.getValue(jsonStr, "msg"));
            }
            return false;
        }
    }

    /**
     * Behaves like isSuccess(jsonStr, true): every failure shows the msg toast.
     */
    public static boolean isSuccess(String jsonStr) {
        String status = getValue(jsonStr, "status");
        if ("Success".equals(status)) {
            return true;
        } else {
            DialogUtils.showShortToast(JsonUtils.getValue(jsonStr, "msg"));
            return false;
        }
    }
}
