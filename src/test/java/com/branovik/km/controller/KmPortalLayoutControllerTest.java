/*
 * Tests the portal layout endpoints as the account zhangsan, with lisi as an account that owns
 * nothing. Layouts are saved and read back, copied, flagged, exported and re-imported, and
 * imported from zip files built in memory by zip(). Most tests use try/finally to remove the
 * layouts they create. The import tests follow a two-step flow: the first call either imports at
 * once or reports a conflict and returns a key, and a second call with that key finishes the
 * import.
 */
package com.branovik.km.controller;

import com.branovik.km.KmTestSupport;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class KmPortalLayoutControllerTest extends KmTestSupport {

    static final String URL = "/km/portal/layout/v1/";

    /** Saves a new layout as the account and returns its id. */
    String save(String account, Map<String, Object> layout) throws Exception {
        JsonNode res = postJson(account, URL + "saveLayout", layout);
        // The response is passed as the failure message, so a failed save shows the server's
        // reply.
        assertTrue(res.get("state").asBoolean(), res.toString());
        return res.get("value").asText();
    }

    /**
     * Keeps the rows' order, so callers can compare against an ordered list.
     */
    List<String> aliases(JsonNode rows) {
        List<String> list = new ArrayList<>();
        rows.forEach(r -> list.add(r.get("alias").asText()));
        return list;
    }

    @Test
    void saveCheckCopyReadAndRemove() throws Exception {
        String alias = unique("s");
        String id = save("zhangsan", Map.of("name", "L", "alias", alias, "type", "column", "designHtml", "<p/>"));
        // A new layout with an alias that is already used is refused, and the message quotes the
        // alias.
        JsonNode dup = postJson("zhangsan", URL + "saveLayout", Map.of("name", "X", "alias", alias));
        assertEquals("布局别名【" + alias + "】已存在。", dup.get("message").asText());
        // With the layout's own id, saving the same alias is an update and succeeds.
        assertTrue(postJson("zhangsan", URL + "saveLayout", Map.of("id", id, "name", "L2", "alias", alias)).get("state").asBoolean());
        JsonNode got = getJson("zhangsan", URL + "getJson?id=" + id);
        assertEquals("L2", got.get("name").asText());
        // The update did not send designHtml, yet the saved value is still there.
        assertEquals("<p/>", got.get("designHtml").asText());
        assertEquals(id, getJson("zhangsan", URL + "design?id=" + id).get("id").asText());

        // checkKey returns true when the alias is already taken and false for an unused one.
        assertTrue(getJson("zhangsan", URL + "checkKey?key=" + alias).asBoolean());
        assertFalse(getJson("zhangsan", URL + "checkKey?key=" + alias + "n").asBoolean());

        String copy = alias + "c";
        // The copy gets its own name and alias. The next lines check that it carries the
        // original's designHtml and has isDef 0.
        assertTrue(postJson("zhangsan", URL + "saveCopy", Map.of("id", id, "name", "C", "alias", copy)).get("state").asBoolean());
        // Aliases are passed comma-separated, and the rows come back in that order, original
        // first.
        JsonNode both = getJson("zhangsan", URL + "getByAlias?alias=" + alias + "," + copy);
        assertEquals(List.of(alias, copy), aliases(both));
        assertEquals("<p/>", both.get(1).get("designHtml").asText());
        assertEquals(0, both.get(1).get("isDef").asInt());
        assertEquals(alias, postJson("zhangsan", URL + "getLayoutManageAliasByIds", List.of(id)).get(0).asText());

        String copyId = both.get(1).get("id").asText();
        // Both layouts are removed in one call with comma-separated ids. Afterwards getJson finds
        // nothing, and the copy's alias is free again.
        assertTrue(call("zhangsan", delete(URL + "remove").param("ids", id + "," + copyId)).get("state").asBoolean());
        assertNull(getJson("zhangsan", URL + "getJson?id=" + id));
        assertFalse(getJson("zhangsan", URL + "checkKey?key=" + copy).asBoolean());
    }

    @Test
    void flagsAndTheListsFollow() throws Exception {
        String alias = unique("f"), defAlias = unique("d");
        String id = save("zhangsan", Map.of("name", "F", "alias", alias, "type", "column"));
        // isDef 1 marks this layout as a system default, which the list endpoints below treat
        // differently.
        String defId = save("zhangsan", Map.of("name", "D", "alias", defAlias, "type", "column", "isDef", 1));
        try {
            // listJson: the layouts the user owns or is granted (not others' system defaults), filtered and paged by the QueryFilter
            String mine = "{\"pageBean\":{\"page\":1,\"pageSize\":50},\"querys\":[{\"property\":\"ALIAS\",\"value\":\"" + alias + "\"}]}";
            assertEquals(List.of(alias), aliases(postJson("zhangsan", URL + "listJson", mine).get("rows")));
            // The same query run by lisi returns nothing, because lisi neither owns nor is granted
            // the layout.
            assertTrue(aliases(postJson("lisi", URL + "listJson", mine).get("rows")).isEmpty());
            String all = "{\"querys\":[{\"property\":\"ALIAS\",\"value\":\"" + defAlias + "\"}]}";
            assertTrue(aliases(postJson("lisi", URL + "listJson", all).get("rows")).isEmpty());
            // lisi's listJson leaves out the system default, but getSysDefaultLayout returns it
            // for the same query.
            assertEquals(List.of(defAlias), aliases(postJson("lisi", URL + "getSysDefaultLayout", all).get("rows")));

            // getCurrentAuthLayout: own enabled layouts plus the enabled system defaults
            List<String> current = aliases(getJson("zhangsan", URL + "getCurrentAuthLayout"));
            assertTrue(current.contains(alias) && current.contains(defAlias));
            current = aliases(getJson("lisi", URL + "getCurrentAuthLayout"));
            assertTrue(!current.contains(alias) && current.contains(defAlias));

            // Disabling the layout removes it from getCurrentAuthLayout. The share and template
            // flags are set here only so the listed row can show all three values.
            assertTrue(getJson("zhangsan", URL + "enable?id=" + id + "&enable=0").get("state").asBoolean());
            getJson("zhangsan", URL + "setShareToSub?id=" + id + "&shareToSub=1");
            getJson("zhangsan", URL + "asTemplate?id=" + id + "&asTemplate=1");
            assertFalse(aliases(getJson("zhangsan", URL + "getCurrentAuthLayout")).contains(alias));
            JsonNode row = postJson("zhangsan", URL + "listJson", mine).get("rows").get(0);
            assertEquals(List.of(0, 1, 1), List.of(row.get("enable").asInt(), row.get("shareToSub").asInt(), row.get("asTemplate").asInt()));
        } finally {
            call("zhangsan", delete(URL + "remove").param("ids", id + "," + defId));
        }
    }

    @Test
    void exportThenImportThroughTheCache() throws Exception {
        String alias = unique("e");
        String id = save("zhangsan", Map.of("name", "E", "alias", alias, "type", "column", "memo", "m1"));
        try {
            // The export is a file download, not JSON, so the raw MockMvc response is used to read
            // its header and bytes.
            MockHttpServletResponse export = mvc.perform(post(URL + "exportDefaultLayout").param("isDefault", "false")
                    .header("X-User-Account", "zhangsan").contentType(MediaType.APPLICATION_JSON)
                    .content(mapper.writeValueAsString(List.of(id)))).andReturn().getResponse();
            // Keeps only what follows "filename=" in Content-Disposition, so the file can be
            // uploaded back under the exported name.
            String fileName = export.getHeader("Content-Disposition").replaceAll(".*filename=", "");
            assertTrue(fileName.startsWith("orgLayout_"), fileName);
            MockMultipartFile file = new MockMultipartFile("file", fileName, "application/zip", export.getContentAsByteArray());
            // memo is changed to m2 after the export, so restoring m1 later shows that the import
            // wrote the exported data.
            postJson("zhangsan", URL + "saveLayout", Map.of("id", id, "alias", alias, "memo", "m2"));

            // the layout still exists: the check reports it and keeps the file in the cache
            JsonNode check = call("zhangsan", multipart(URL + "importDefaultLayoutCheck").file(file).param("isDefault", "false"));
            assertFalse(check.get("state").asBoolean());
            assertTrue(check.get("message").asText().contains("[" + alias + "]"));
            // The failed check's value is the key of the cached file, which the confirming import
            // reads.
            String cacheId = check.get("value").asText();
            JsonNode imported = call("zhangsan", post(URL + "importDefaultLayout").param("cacheFileId", cacheId).param("isDefault", "false"));
            assertEquals("导入成功！", imported.get("message").asText());
            assertEquals("m1", getJson("zhangsan", URL + "getJson?id=" + id).get("memo").asText());

            // the cached file is used once; an unknown id is expired too
            for (String cid : List.of(cacheId, "unknown")) {
                JsonNode again = call("zhangsan", post(URL + "importDefaultLayout").param("cacheFileId", cid).param("isDefault", "false"));
                assertEquals("导入的文件已经过期，请重新导入。", again.get("message").asText());
            }

            // once removed, the check imports the file at once
            call("zhangsan", delete(URL + "remove").param("ids", id));
            check = call("zhangsan", multipart(URL + "importDefaultLayoutCheck").file(file).param("isDefault", "false"));
            assertEquals("导入成功！", check.get("message").asText());
            // The import brings the layout back under its original id, since reading by that id
            // finds the alias.
            assertEquals(alias, getJson("zhangsan", URL + "getJson?id=" + id).get("alias").asText());
        } finally {
            call("zhangsan", delete(URL + "remove").param("ids", id));
        }
    }

    @Test
    void importDatavThenConfirm() throws Exception {
        String alias = unique("v");
        MockMultipartFile file = datavZip(alias, "v1");
        // The first import of a new alias goes straight through.
        JsonNode first = call("zhangsan", multipart(URL + "importDatav").file(file).param("isDefault", "false"));
        assertEquals("导入成功", first.get("message").asText());
        String id = getJson("zhangsan", URL + "getByAlias?alias=" + alias).get(0).get("id").asText();

        // Importing the same alias again is held back: the message is "confirmUpload" and the
        // value is the path of the unpacked file.
        JsonNode repeat = call("zhangsan", multipart(URL + "importDatav").file(datavZip(alias, "v2")).param("isDefault", "false"));
        assertEquals("confirmUpload", repeat.get("message").asText());
        String path = repeat.get("value").asText();
        // The same path is confirmed twice. "skip" leaves v1 in place, and the path still works
        // for the "cover" call that writes v2.
        call("zhangsan", post(URL + "confirmImportData").param("unZipFilePath", path).param("status", "skip"));
        assertEquals("v1", getJson("zhangsan", URL + "getJson?id=" + id).get("designHtml").asText());
        JsonNode done = call("zhangsan", post(URL + "confirmImportData").param("unZipFilePath", path).param("status", "cover"));
        assertTrue(done.get("state").asBoolean());
        assertEquals("v2", getJson("zhangsan", URL + "getJson?id=" + id).get("designHtml").asText());
        call("zhangsan", delete(URL + "remove").param("ids", id));

        // a default layout's import is confirmed from its own file
        for (String html : List.of("d1", "d2")) {
            repeat = call("zhangsan", multipart(URL + "importDatav").file(zip(alias, "defaultLayout.json",
                    List.of(Map.of("name", "D", "alias", alias, "type", "datav", "designHtml", html)))).param("isDefault", "true"));
        }
        // isDefault must also be passed on confirmation so that defaultLayout.json is read from
        // the unpacked folder. Covering then gives d2.
        call("zhangsan", post(URL + "confirmImportData").param("unZipFilePath", repeat.get("value").asText())
                .param("status", "cover").param("isDefault", "true"));
        JsonNode def = getJson("zhangsan", URL + "getByAlias?alias=" + alias).get(0);
        assertEquals("d2", def.get("designHtml").asText());
        call("zhangsan", delete(URL + "remove").param("ids", def.get("id").asText()));
    }

    MockMultipartFile datavZip(String alias, String html) throws Exception {
        return zip(alias, "orgLayout.json", List.of(Map.of("name", "V", "alias", alias, "type", "datav", "designHtml", html)));
    }

    /** name.zip holding name/file, the layouts as JSON: what the imports unpack and read. */
    MockMultipartFile zip(String name, String file, List<?> layouts) throws Exception {
        // The one entry is stored under the folder name/ inside the archive, and its content is
        // the layouts list serialised as JSON.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + "/" + file));
            zip.write(mapper.writeValueAsBytes(layouts));
        }
        // Uploaded as part "file" named name.zip, as the import endpoints expect.
        return new MockMultipartFile("file", name + ".zip", "application/zip", bytes.toByteArray());
    }

    @Test
    void anImportWhoseLaterRecordFailsWritesNothing() throws Exception {
        String alias = unique("p");
        // the second name is longer than its column
        List<?> layouts = List.of(Map.of("id", alias, "name", "P", "alias", alias, "type", "datav"),
                Map.of("id", alias + "x", "name", "长".repeat(300), "alias", alias + "x", "type", "datav"));
        // The same two-record zip is sent through both import routes.
        for (String url : List.of("importDefaultLayoutCheck", "importDatav")) {
            assertFalse(call("zhangsan", multipart(URL + url).file(zip(alias, "orgLayout.json", layouts))
                    .param("isDefault", "false")).get("state").asBoolean());
            // The first record was valid, yet no layout with its alias exists afterwards, so
            // neither route kept part of the batch. The route is given as the failure message.
            assertEquals(0, getJson("zhangsan", URL + "getByAlias?alias=" + alias).size(), url);
        }
    }
}
