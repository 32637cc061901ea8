/*
 * Hands class e a fixture object with one key per JSON value kind and checks each value it
 * returns. It first checks keys that fit, then missing keys, values of another kind, an index out
 * of range and malformed text. The second test puts values into an empty object and compares the
 * resulting map.
 */
package com.netease.nimlib.r;

import com.jalribex.limicampus.AppHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ETest extends AppHarness {

    @Test
    public void gettersGiveDefaultsForMissingOrWrongValues() {
        // "n" is a numeric string, "big" exceeds Integer.MAX_VALUE (2,147,483,647) and so needs a
        // long, and "l" mixes a number with a string so both index reads are covered.
        JSONObject o = e.a("{\"on\":true,\"n\":\"7\",\"big\":5000000000,\"x\":1.5,\"s\":\"t\",\"o\":{},\"l\":[3,\"w\"]}");
        assertTrue(e.c(o, "on"));
        assertEquals(7, e.a(o, "n"));
        assertEquals(5000000000L, e.b(o, "big"));
        assertEquals(1.5, e.d(o, "x"), 0);
        assertEquals("t", e.e(o, "s"));
        assertEquals(0, e.f(o, "o").length());
        assertEquals(3L, e.b(e.g(o, "l"), 0));
        assertEquals("w", e.a(e.g(o, "l"), 1));

        // The same calls again, now on absent keys, on values of another kind and on index 9 past
        // the end of the two-element array.
        assertFalse(e.c(o, "none"));
        assertFalse(e.c(o, "s"));
        assertEquals(0, e.a(o, "none"));
        assertEquals(0, e.a(o, "s"));
        assertEquals(0L, e.b(o, "none"));
        assertEquals(0, e.d(o, "none"), 0);
        assertNull(e.e(o, "none"));
        assertNull(e.f(o, "s"));
        assertNull(e.g(o, "none"));
        assertEquals(0L, e.b(e.g(o, "l"), 1));
        assertNull(e.a(e.g(o, "l"), 9));
        // Malformed text for both the object parse and the array parse, then a null object.
        assertNull(e.a("{bad"));
        assertNull(e.b("[bad"));
        assertNull(e.a((JSONObject) null));
    }

    @Test
    public void settersPutOrLeaveTheObjectAsItWas() {
        JSONObject o = new JSONObject();
        e.a(o, "i", 1);
        e.a(o, "l", 2L);
        e.a(o, "s", "v");
        // The put with a null key must leave the object as it was, so the expected map has just
        // three entries, with every value as a string.
        e.a(o, null, 3);
        Map<String, String> expected = new HashMap<>();
        expected.put("i", "1");
        expected.put("l", "2");
        expected.put("s", "v");
        assertEquals(expected, e.a(o));
        assertEquals(1, new JSONArray().put(o).length());
    }
}
