/*
 * Pins down JsonUtils' readers: typed getters against one object, the defaults for missing keys
 * and malformed text, mapping into College beans and lists, and the status check.
 */
package com.jalribex.limicampus.util;

import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.http.bean.user.College;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class JsonUtilsTest extends AppHarness {

    @Test
    public void valuesReadByKindAndMissingOrBadJsonGiveDefaults() {
        String json = "{\"name\":\"a\",\"num\":5,\"text\":\"5\",\"money\":\"12.5\"}";
        assertEquals("a", JsonUtils.getValue(json, "name"));
        // getValue gives null for a numeric value but "" for an absent key, so there are two
        // different defaults.
        assertNull(JsonUtils.getValue(json, "num"));
        assertEquals("", JsonUtils.getValue(json, "none"));
        assertEquals(5, JsonUtils.getIntValue(json, "num"));
        // getIntValue does not convert the string "5" and gives -1, while getLongValue does
        // convert it.
        assertEquals(-1, JsonUtils.getIntValue(json, "text"));
        assertEquals(5L, JsonUtils.getLongValue(json, "text"));
        assertEquals(12.5, JsonUtils.getDoubleValue(json, "money"), 0);

        // For malformed JSON, strings come back "", ints -1, and the node and the object null.
        assertEquals("", JsonUtils.getValue("{bad", "name"));
        assertEquals(-1, JsonUtils.getIntValue("{bad", "num"));
        assertNull(JsonUtils.getJsonFromNode("{bad", "data"));
        assertNull(JsonUtils.getObject("{bad", College.class));
    }

    @Test
    public void objectsAndListsAreMappedIgnoringUnknownKeys() {
        // "extra" is not a College field, and mapping must still succeed.
        String json = "{\"data\":[{\"coid\":\"7\",\"name\":\"理工\",\"extra\":1}]}";
        List<College> list = JsonUtils.getObjectListFromNode(json, "data", College.class);
        assertEquals(1, list.size());
        assertEquals("理工", list.get(0).getName());
        // a single object reads as a one-element list
        assertEquals(1, JsonUtils.getObjectList("{\"name\":\"x\"}", College.class).size());
        // A missing node gives null, not an empty list.
        assertNull(JsonUtils.getObjectListFromNode(json, "none", College.class));
    }

    @Test
    public void onlyExactSuccessStatusSucceeds() {
        assertTrue(JsonUtils.isSuccess("{\"status\":\"Success\"}", false));
        // The status match is case-sensitive.
        assertFalse(JsonUtils.isSuccess("{\"status\":\"success\"}", false));
        assertFalse(JsonUtils.isSuccess("{\"status\":\"Fail\",\"msg\":\"no\"}"));
    }
}
