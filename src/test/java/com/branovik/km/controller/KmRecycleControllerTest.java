/*
 * Tests the recycle bin. Items are deleted through the attachment logic-delete endpoint, then
 * resumed, removed for good, or purged by RecycleTimer. JdbcTemplate checks the database rows
 * directly, and the search index is checked through indexDoc and indexed. The system-wide keep
 * duration is read and restored through KmFeignClient under KmRecycleManagerImpl.ALIAS, so each
 * test that changes it puts the old value back. Each test also removes the folders and files it
 * created.
 */
package com.branovik.km.controller;

import com.branovik.feign.client.KmFeignClient;
import com.branovik.km.manager.impl.KmRecycleManagerImpl;
import com.branovik.km.timer.RecycleTimer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** The recycle bin: listing, resuming, removing for good, and the keep-duration settings. */
public class KmRecycleControllerTest extends FolderFileTestSupport {

    /**
     * Reads and writes tables directly, so tests can inspect is_deleted_ values, back-date delete
     * times and clean up rows.
     */
    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    KmFeignClient kmFeignClient;

    /**
     * Called directly, so the purge runs at once instead of waiting for its schedule.
     */
    @Autowired
    RecycleTimer recycleTimer;

    /** A text file uploaded by the account into the folder; its id. */
    String upload(String account, String folderId) throws Exception {
        return upload(account, folderId, unique("f") + ".txt", "f");
    }

    /** A shared-library folder of the account, a folder in it and a file in that one. */
    private String[] tree(String account) throws Exception {
        // Parent "2" with the sharedLibrary type puts the tree in the account's shared library.
        String p = folder(account, "2", "sharedLibrary", unique("f"));
        String s = folder(account, p, "sharedLibrary", unique("f"));
        return new String[] {p, s, upload(account, s)};
    }

    protected void deleteLogic(String account, String id) throws Exception {
        // A logical delete through the attachment endpoint is what puts an item in the recycle
        // bin. The call must report success.
        assertTrue(call(account, delete("/km/attachment/v1/logic/" + id)).path("state").asBoolean());
    }

    protected void remove(String account, String... ids) throws Exception {
        assertTrue(call(account, delete("/km/recycle/v1/remove").param("ids", ids)).path("state").asBoolean());
    }

    /** The recycle bin rows the account sees for the library type, by id. */
    private Map<String, JsonNode> recycled(String account, String rootType) throws Exception {
        // The library type is sent both as a request param and as a filter on folder_root_type_.
        // The rows are keyed by id so tests can look items up directly.
        JsonNode rows = postJson(account, "/km/recycle/v1/query", Map.of("params", Map.of("rootType", rootType),
                "querys", List.of(Map.of("property", "folder_root_type_", "value", rootType)))).path("rows");
        Map<String, JsonNode> byId = new HashMap<>();
        rows.forEach(row -> byId.put(row.path("id").asText(), row));
        return byId;
    }

    /** Whether the search index holds no document of the id. */
    private boolean unindexed(String id) throws Exception {
        return indexDoc(id) == null;
    }

    /** The index document of id once its isDeleted is the value. */
    private void indexedAs(String isDeleted, String... ids) throws Exception {
        for (String id : ids) {
            indexed(id, doc -> isDeleted.equals(doc.path("isDeleted").asText()));
        }
    }

    private String deleted(String table, String id) {
        // MAX gives null when no row has the id. Later tests use that null to show a row was
        // removed for good, and "1" or "0" to show the deleted state.
        return jdbc.queryForObject("SELECT MAX(is_deleted_) FROM " + table + " WHERE id_ = ?", String.class, id);
    }

    @Test
    void queryListsDirectlyDeletedItemsOfTheUserAndType() throws Exception {
        String p = folder("zhangsan", "2", "sharedLibrary", unique("f"));
        String f1 = upload("zhangsan", p);
        String f2 = upload("zhangsan", p);
        // f1 is deleted on its own and then its folder p. f2 goes only as part of the folder
        // delete.
        deleteLogic("zhangsan", f1);
        deleteLogic("zhangsan", p);

        Map<String, JsonNode> rows = recycled("zhangsan", "sharedLibrary");
        assertTrue(rows.containsKey(p) && rows.containsKey(f1));
        assertEquals("direct", rows.get(p).path("deleteType").asText());
        assertFalse(rows.containsKey(f2), "deleted with its folder: not listed on its own");
        assertFalse(recycled("lisi", "sharedLibrary").containsKey(p), "another user's items are not shown");
        assertFalse(recycled("zhangsan", "myLibrary").containsKey(p), "other library type");
        remove("zhangsan", p, f1);
    }

    @Test
    void resumeBringsBackTheFolderChainWithItsFiles() throws Exception {
        String[] tree = tree("zhangsan");
        String p = tree[0], s = tree[1], f = tree[2];
        deleteLogic("zhangsan", p);
        // Deleting the folder also marks the file inside as deleted in the index, two levels down.
        indexedAs("1", f);

        // a file inside the deleted folder: the folder deleted directly comes back with all below it
        postJson("zhangsan", "/km/recycle/v1/resume", List.of(f));
        assertEquals("0", deleted("km_folder", p));
        assertEquals("0", deleted("km_folder", s));
        assertEquals("0", deleted("km_file", f));
        indexedAs("0", p, s, f);
        assertTrue(ids(page("zhangsan", "sharedLibrary", p)).contains(s) && ids(page("zhangsan", "sharedLibrary", s)).contains(f));

        // a live folder of the same name under the same parent blocks the resume
        deleteLogic("zhangsan", p);
        // The deleted folder's name is read from the database so a live twin can be created with
        // the same name under the same parent.
        String name = jdbc.queryForObject("SELECT folder_name_ FROM km_folder WHERE id_ = ?", String.class, p);
        String twin = postJson("zhangsan", "/km/folder/v1/save", Map.of("folderName", name, "parentId", "2",
                "rootType", "sharedLibrary", "status", "draft")).path("value").asText();
        JsonNode refused = postJson("zhangsan", "/km/recycle/v1/resume", List.of(p));
        assertFalse(refused.path("state").asBoolean());
        assertTrue(msg(refused).contains("同名"));
        // The refused resume leaves both the folder and its file deleted.
        assertEquals("1", deleted("km_folder", p));
        assertEquals("1", deleted("km_file", f));
        remove("zhangsan", p, twin);
    }

    @Test
    void removeDeletesRowsStoredFilesTagsGrantsAndIndexDocuments() throws Exception {
        String[] tree = tree("admin");
        String p = tree[0], s = tree[1], f = tree[2];
        // A live folder holds g, so one file is deleted on its own while p's tree is deleted
        // through its folder.
        String live = folder("admin", "2", "sharedLibrary", unique("f"));
        String g = upload("admin", live);
        String tag = unique("tag");
        postJson("admin", "/km/tag/v1/save", Map.of("name", tag));
        String tagId = jdbc.queryForObject("SELECT id_ FROM km_tag WHERE name_ = ?", String.class, tag);
        // Both files are linked to the same tag, and s gets a user grant. The removal below must
        // clear both kinds of link.
        for (String id : List.of(f, g)) {
            postJson("admin", "/km/folder-file-tag/v1/save", Map.of("folderFileId", id, "tagId", tagId));
        }
        saveAuth(s, "folder", auth("user", "3", 3));
        List<File> stored = new ArrayList<>();
        for (String id : List.of(f, g)) {
            // The stored content of each file is located now, while the km_file rows still hold
            // the path.
            stored.add(stored(jdbc.queryForObject("SELECT file_path_ FROM km_file WHERE id_ = ?", String.class, id)));
        }
        assertTrue(stored.get(0).isFile() && stored.get(1).isFile());
        deleteLogic("admin", p);
        deleteLogic("admin", g);

        // Removing p must also remove s and f, which went into the bin with p, as well as the
        // separately deleted g.
        remove("admin", p, g);
        List<String> all = List.of(p, s, f, g);
        // Builds the literal IN list of the four ids for the count queries below.
        String in = "('" + String.join("','", all) + "')";
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM km_folder WHERE id_ IN " + in, Integer.class));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM km_file WHERE id_ IN " + in, Integer.class));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM km_folder_file_tag WHERE folder_file_id_ IN " + in, Integer.class));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM km_folder_file_auth WHERE folder_file_id_ IN " + in, Integer.class));
        for (String id : all) {
            assertTrue(unindexed(id), id);
        }
        assertFalse(stored.get(0).exists() || stored.get(1).exists());
        // the tag itself stays and, with no links left behind, can be deleted
        assertTrue(call("admin", delete("/km/tag/v1/" + tagId)).path("state").asBoolean());
        remove("admin", live);
    }

    @Test
    void deleteSettingIsTheSystemProperty() throws Exception {
        int old = getJson("admin", "/km/recycle/v1/delete/setting").path("saveDuration").asInt();
        try {
            // A blank stored value is read back as a saveDuration of 0.
            kmFeignClient.setDeleteSetting("", KmRecycleManagerImpl.ALIAS, "");
            assertEquals(0, getJson("admin", "/km/recycle/v1/delete/setting").path("saveDuration").asInt());
            assertTrue(postJson("admin", "/km/recycle/v1/delete/setting", Map.of("saveDuration", 3)).path("state").asBoolean());
            // The saved duration is stored under the alias as the text "3".
            assertEquals("3", kmFeignClient.getByAlias(KmRecycleManagerImpl.ALIAS, ""));
            assertEquals(3, getJson("admin", "/km/recycle/v1/delete/setting").path("saveDuration").asInt());
            // The raw MockMvc call is used to read the HTTP status: a saveDuration of 0 is
            // rejected with 400.
            int status = mvc.perform(post("/km/recycle/v1/delete/setting").header("X-User-Account", "admin")
                    .contentType("application/json").content("{\"saveDuration\":0}")).andReturn().getResponse().getStatus();
            assertEquals(400, status);
        } finally {
            // Restores the value read at the start. A value of 0 means nothing usable was set, so
            // it is written back as blank.
            kmFeignClient.setDeleteSetting(old > 0 ? String.valueOf(old) : "", KmRecycleManagerImpl.ALIAS, "");
        }
    }

    @Test
    void eachUserKeepsADurationPerLibraryType() throws Exception {
        String url = "/km/recycle/v1/saveDeleteSetting";
        // wangwu saves 7, and first keeps the row as it was then. Its id is used to check that the
        // second save updates that row and to delete the row at the end.
        postJson("wangwu", url, Map.of("type", "myLibrary", "deleteDuration", 7));
        JsonNode first = getJson("wangwu", "/km/recycle/v1/getDeleteSettingByType?rootType=myLibrary").path("value");
        try {
            postJson("wangwu", url, Map.of("type", "myLibrary", "deleteDuration", 9));
            JsonNode second = getJson("wangwu", "/km/recycle/v1/getDeleteSettingByType?rootType=myLibrary").path("value");
            assertEquals(7, first.path("deleteDuration").asInt());
            assertEquals(9, second.path("deleteDuration").asInt());
            assertEquals(first.path("id").asText(), second.path("id").asText(), "saved again: the same row");
            assertNotEquals(first.path("id").asText(), getJson("lisi",
                    "/km/recycle/v1/getDeleteSettingByType?rootType=myLibrary").path("value").path("id").asText());
            // A type with no saved row for the user gives a deleteDuration of 14.
            assertEquals(14, getJson("wangwu", "/km/recycle/v1/getDeleteSettingByType?rootType=" + unique("t"))
                    .path("value").path("deleteDuration").asInt());

            // a file deleted from the user's library is kept for the user's duration
            String p = folder("wangwu", "3", "myLibrary", unique("f"));
            String f = upload("wangwu", p);
            deleteLogic("wangwu", f);
            JsonNode row = recycled("wangwu", "myLibrary").get(f);
            // The deadline minus the delete time is 9 days, the value from the latest save, not
            // the 7 saved first.
            Duration kept = Duration.between(LocalDateTime.parse(row.path("deleteTime").asText()),
                    LocalDateTime.parse(row.path("deleteDeadlineTime").asText()));
            assertEquals(9, kept.toDays());
            remove("wangwu", f, p);
        } finally {
            jdbc.update("DELETE FROM km_recycle_setting WHERE id_ = ?", first.path("id").asText());
        }
    }

    @Test
    void recycleTimerRemovesWhatWasDeletedDirectlyLongerAgoThanTheDuration() throws Exception {
        // The raw stored value may be null, so the restore below falls back to blank.
        String old = kmFeignClient.getByAlias(KmRecycleManagerImpl.ALIAS, "");
        String oldFolder = folder("admin", "1", "enterpriseLibrary", unique("f"));
        String oldFile = upload("admin", oldFolder);
        String newFolder = folder("admin", "1", "enterpriseLibrary", unique("f"));
        String cascaded = upload("admin", newFolder);
        deleteLogic("admin", oldFolder);
        deleteLogic("admin", newFolder);
        LocalDateTime threeDaysAgo = LocalDateTime.now().minusDays(3);
        jdbc.update("UPDATE km_folder SET delete_time_ = ? WHERE id_ = ?", threeDaysAgo, oldFolder);
        // oldFolder and both files are back-dated three days, but newFolder keeps its current
        // delete time. cascaded is back-dated too, which shows that its own old time does not get
        // it purged.
        jdbc.update("UPDATE km_file SET delete_time_ = ? WHERE id_ IN (?, ?)", threeDaysAgo, oldFile, cascaded);
        try {
            // A duration of 2 days means the three-day-old direct delete of oldFolder is due and
            // newFolder is not.
            postJson("admin", "/km/recycle/v1/delete/setting", Map.of("saveDuration", 2));
            recycleTimer.refreshDeleteData();
        } finally {
            // The old setting is restored before the assertions run, so a failing check cannot
            // leave the duration at 2.
            kmFeignClient.setDeleteSetting(old == null ? "" : old, KmRecycleManagerImpl.ALIAS, "");
        }
        assertEquals(null, deleted("km_folder", oldFolder), "older than the duration: removed for good");
        assertEquals(null, deleted("km_file", oldFile));
        assertTrue(unindexed(oldFolder));
        assertEquals("1", deleted("km_folder", newFolder), "newer: kept");
        assertEquals("1", deleted("km_file", cascaded), "old, but deleted by cascade: kept");
        remove("admin", newFolder);
    }
}
