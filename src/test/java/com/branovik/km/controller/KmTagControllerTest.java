/*
 * Exercises the tag endpoints end to end: tags are created and renamed per type, linked to files
 * and folders one by one or in batches, and removed. Each test makes fresh tags, files and folders
 * with unique names, so tests never share rows. Tag links are checked in two places, the
 * selected-tags answer and the search index entry, and both must agree after a link, an unlink or
 * a tag deletion. Batch calls by an account without write rights are expected to partly succeed or
 * fail with a message.
 */
package com.branovik.km.controller;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;

class KmTagControllerTest extends FolderFileTestSupport {

    private JsonNode save(Map<String, String> tag) throws Exception {
        return postJson("admin", "/km/tag/v1/save", tag);
    }

    /** Creates a tag of the type and answers its id. */
    private String tag(String type, String name) throws Exception {
        // The save answers no id, so the id is found by the name's position in the type's listing:
        // the id and name lists are read from the same rows and so line up. A missing name gives
        // indexOf -1, and get(-1) throws.
        assertTrue(save(Map.of("name", name, "typeId", type, "typeName", type + "名")).path("state").asBoolean());
        JsonNode rows = tagsOfType(type).path("rows");
        return texts(rows, "id").get(texts(rows, "name").indexOf(name));
    }

    private JsonNode tagsOfType(String type) throws Exception {
        // Filters tags on the stored type column with an EQUAL condition, so only this test's
        // unique type is listed.
        return postJson("admin", "/km/tag/v1/query", "{\"querys\":[{\"property\":\"type_id_\",\"value\":\"" + type + "\",\"operation\":\"EQUAL\"}]}");
    }

    private List<String> selected(String folderFileId) throws Exception {
        return texts(getJson("admin", "/km/tag/v1/selected/tags/" + folderFileId), "id");
    }

    /** Sorted: ids made one after another sort in that order. */
    private List<String> indexedTagIds(String id) throws Exception {
        List<String> ids = texts(indexDoc(id).path("tagIds"), null);
        // A null comparator sorts the strings in natural order, so the comparison does not depend
        // on the order the index stores them in.
        ids.sort(null);
        return ids;
    }

    @Test
    void tagsAreCreatedRenamedListedAndDuplicateOrCommaNamesRefused() throws Exception {
        String type = unique("type");
        String name = unique("tag");
        String id = tag(type, name);

        // No typeName is sent, and the duplicate is still refused on name and type alone.
        JsonNode duplicate = save(Map.of("name", name, "typeId", type));
        assertFalse(duplicate.path("state").asBoolean());
        assertEquals("不能存在标签名称相同的标签", duplicate.path("message").asText());
        // A comma in the name is refused with its own message before any save.
        assertEquals("标签名不能包含,", save(Map.of("name", "a," + name, "typeId", type)).path("message").asText());
        // the duplicate check skips the tag's own row, so a rename may keep or change the name
        assertTrue(save(Map.of("id", id, "name", name, "typeId", type)).path("state").asBoolean());
        assertEquals("更新标签成功", save(Map.of("id", id, "name", name + "x", "typeId", type, "typeName", type + "名")).path("message").asText());
        // The old name is gone from the listing: the type has exactly one tag, now under the new
        // name.
        assertEquals(List.of(name + "x"), texts(tagsOfType(type).path("rows"), "name"));

        JsonNode group = null;
        for (JsonNode node : getJson("admin", "/km/tag/v1/collapse/tags")) {
            // Keeps the group whose id equals the type; group stays null if the collapse listing
            // has no such group.
            group = type.equals(node.path("id").asText()) ? node : group;
        }
        // The group shows the typeName sent at creation in tag(), not the type id.
        assertEquals(type + "名", group.path("name").asText());
        assertEquals(List.of(id), texts(group.path("tags"), "id"));
    }

    @Test
    void taggingFilesAndFoldersFollowsInListIndexAndTagDeletion() throws Exception {
        String type = unique("type");
        String t1 = tag(type, unique("a")), t2 = tag(type, unique("b")), t3 = tag(type, unique("c"));
        String file = upload("admin", "2", unique("tagged") + ".txt", "tagged");
        String folder = folder("admin", "2", "sharedLibrary", unique("tagged"));

        JsonNode saved = postJson("admin", "/km/folder-file-tag/v1/batch/save",
                Map.of("folderFileIds", List.of(file, folder), "tagIds", List.of(t1, t2), "type", "file"));
        assertEquals("批量添加成功", saved.path("message").asText());
        assertEquals(List.of(t1, t2), selected(file));
        // The folder's index entry carries the same tags as its link rows.
        assertEquals(List.of(t1, t2), indexedTagIds(folder));
        JsonNode page = postJson("admin", "/km/file/v1/page?rootType=sharedLibrary",
                "{\"querys\":[{\"property\":\"tag_id_\",\"value\":[\"" + t2 + "\"],\"operation\":\"IN\"}]}");
        // Paging with an IN filter on the tag column finds both the file and the folder, since
        // both carry t2.
        assertTrue(texts(page.path("rows"), "id").containsAll(List.of(file, folder)));

        postJson("admin", "/km/folder-file-tag/v1/batch/cancel", Map.of("folderFileIds", List.of(file), "tagIds", List.of(t1)));
        assertEquals(List.of(t2), selected(file));
        assertEquals(List.of(t2), indexedTagIds(file));
        postJson("admin", "/km/folder-file-tag/v1/save", Map.of("folderFileId", folder, "tagId", t3));
        // A single save adds t3 next to the two batch links, giving three.
        assertEquals(List.of(t1, t2, t3), selected(folder));

        // deleting a tag takes its links with it and rewrites the index entries of what carried it
        assertTrue(call("admin", delete("/km/tag/v1/" + t2)).path("state").asBoolean());
        assertEquals(List.of(), selected(file));
        assertEquals(List.of(), indexedTagIds(file));
        assertEquals(List.of(t1, t3), indexedTagIds(folder));
        // Several tags go in one call, as a comma-joined ids parameter on the bare path.
        call("admin", delete("/km/tag/v1/").param("ids", t1 + "," + t3));
        assertEquals(List.of(), selected(folder));
        assertEquals(List.of(), indexedTagIds(folder));
        // All three tags of the type are gone, so its listing total is 0.
        assertEquals(0, tagsOfType(type).path("total").asInt());
    }

    @Test
    void taggingReportsWhatTheUserMayNotWrite() throws Exception {
        String t = tag(unique("type"), unique("p"));
        String shared = upload("admin", "2", unique("shared") + ".txt", "shared");
        String enterpriseName = unique("ent");
        String enterprise = upload("admin", "1", enterpriseName + ".txt", "enterprise");

        // The file uploaded with "2" is writable for this account and the one uploaded with "1" is
        // not, so the batch saves one link and names the other file.
        JsonNode partly = postJson("zhangsan", "/km/folder-file-tag/v1/batch/save",
                Map.of("folderFileIds", List.of(shared, enterprise), "tagIds", List.of(t)));
        assertEquals("批量添加成功，无权限操作：[" + enterpriseName + "]", partly.path("message").asText());
        assertEquals(List.of(t), selected(shared));
        assertEquals(List.of(), selected(enterprise));
        JsonNode none = postJson("zhangsan", "/km/folder-file-tag/v1/batch/cancel",
                Map.of("folderFileIds", List.of(enterprise), "tagIds", List.of(t)));
        // When every target is unwritable, the whole call fails instead of reporting a partial
        // success.
        assertFalse(none.path("state").asBoolean());
        assertEquals("操作失败！您无权进行该操作", none.path("message").asText());
    }
}
