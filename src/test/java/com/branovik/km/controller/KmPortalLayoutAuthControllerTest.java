/*
 * Tests portal layout grants end to end. zhangsan creates a layout, grants it by user and by
 * position, then replaces the grants with one role grant and finally removes the layout. After
 * each step, sees() checks each account's current authorised layouts for the alias. The finally
 * block removes the layout again so a failed assertion leaves nothing behind.
 */
package com.branovik.km.controller;

import com.branovik.km.KmTestSupport;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;

class KmPortalLayoutAuthControllerTest extends KmTestSupport {

    static final String LAYOUT = "/km/portal/layout/v1/";
    static final String AUTH = "/km/portal/layoutauth/v1/";

    /**
     * True when the layout alias is among those returned by getCurrentAuthLayout for the account.
     */
    boolean sees(String account, String alias) throws Exception {
        List<String> list = new ArrayList<>();
        getJson(account, LAYOUT + "getCurrentAuthLayout").forEach(l -> list.add(l.get("alias").asText()));
        return list.contains(alias);
    }

    /**
     * Builds one grant entry in the shape the save endpoint takes in a list.
     */
    Map<String, String> grant(String layoutId, String type, String groupId) {
        return Map.of("layoutId", layoutId, "userGroupType", type, "userGroupId", groupId);
    }

    @Test
    void grantedUsersSeeTheLayoutOthersDoNot() throws Exception {
        String alias = unique("p");
        // zhangsan creates the layout and keeps its id for the grants and the removal.
        String id = postJson("zhangsan", LAYOUT + "saveLayout", Map.of("name", "P", "alias", alias, "type", "column")).get("value").asText();
        try {
            assertFalse(sees("lisi", alias));
            // lisi by user id, wangwu by one of his positions
            assertTrue(postJson("zhangsan", AUTH + "save",
                    List.of(grant(id, "user", "3"), grant(id, "pos", "3005"))).get("state").asBoolean());
            JsonNode auths = getJson("zhangsan", AUTH + "getAuthByLayoutId?layoutId=" + id).get("value");
            assertEquals(2, auths.size());
            assertTrue(sees("zhangsan", alias) && sees("lisi", alias) && sees("wangwu", alias));
            // admin matches neither grant, so the layout stays hidden from admin.
            assertFalse(sees("admin", alias));

            // saving again replaces the layout's grants: now only lisi's role
            postJson("zhangsan", AUTH + "save", List.of(grant(id, "role", "2002")));
            auths = getJson("zhangsan", AUTH + "getAuthByLayoutId?layoutId=" + id).get("value");
            assertEquals(1, auths.size());
            assertEquals("role", auths.get(0).get("userGroupType").asText());
            assertTrue(sees("lisi", alias));
            assertFalse(sees("wangwu", alias));
            // lisi, holding only the role grant, also finds the layout through listJson filtered
            // by its alias.
            assertEquals(alias, postJson("lisi", LAYOUT + "listJson", "{\"querys\":[{\"property\":\"ALIAS\",\"value\":\"" + alias + "\"}]}")
                    .get("rows").get(0).get("alias").asText());

            // removing the layout removes its grants
            call("zhangsan", delete(LAYOUT + "remove").param("ids", id));
            assertEquals(0, getJson("zhangsan", AUTH + "getAuthByLayoutId?layoutId=" + id).get("value").size());
        } finally {
            // This repeats the removal already done in the try block on success. It is here so a
            // layout left by an earlier failed assertion still gets removed.
            call("zhangsan", delete(LAYOUT + "remove").param("ids", id));
        }
    }
}
