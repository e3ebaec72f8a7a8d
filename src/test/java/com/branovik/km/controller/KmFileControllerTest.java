/*
 * Tests drive /km/file/v1 endpoints as different accounts and check the results through responses,
 * the km_file status column read over JDBC, the folder listing and the menu. They cover tag and
 * root-type filtering of the page, query and save, template and library creation, per-user file
 * paths, permission levels, new versions stored through the manager, moving and changing owners,
 * the two-step deploy check and save with its cancel, and deploying to the menu. Grants made with
 * auth("user", id, level) set what an account may do, and the tests check the thresholds on both
 * sides.
 */
package com.branovik.km.controller;

import com.branovik.km.manager.KmFileManager;
import com.branovik.km.model.KmFile;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class KmFileControllerTest extends FolderFileTestSupport {

    /**
     * Used to read columns no endpoint returns, such as a file's status_ and a tag's id by name.
     */
    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    KmFileManager kmFileManager;

    /**
     * source says where to look for the id: "library" for library files, "template" for personal
     * templates.
     */
    JsonNode queryFile(String id, String source) throws Exception {
        return call("admin", post("/km/file/v1/queryFile").param("fileId", id).param("source", source));
    }

    String status(String id) {
        return jdbc.queryForObject("SELECT status_ FROM km_file WHERE id_ = ?", String.class, id);
    }

    @Test
    void pageFiltersByTagAndRootTypeAndListsTheTags() throws Exception {
        String folder = folder("zhangsan", "2", "sharedLibrary", unique("f"));
        String a = upload("zhangsan", folder, unique("a") + ".txt", "a");
        String b = upload("zhangsan", folder, unique("b") + ".txt", "b");
        String tagName = unique("t");
        postJson("admin", "/km/tag/v1/save", Map.of("name", tagName));
        // The tag's id is read back by its unique name because the save reply is not used.
        String tag = jdbc.queryForObject("SELECT id_ FROM km_tag WHERE name_ = ?", String.class, tagName);
        // Only file a gets the tag.
        postJson("zhangsan", "/km/folder-file-tag/v1/batch/save", Map.of("folderFileIds", List.of(a), "tagIds", List.of(tag), "type", "file"));

        assertEquals(Set.of(a, b), Set.copyOf(ids(page("zhangsan", "sharedLibrary", folder))));
        // An IN filter whose list holds an unknown id and the tag still returns just the tagged
        // file.
        assertEquals(List.of(a), ids(page("zhangsan", "sharedLibrary", folder,
                Map.of("property", "tag_id_", "value", List.of("none", tag), "operation", "IN"))));
        // Asking for the same folder under the enterprise-library root type returns nothing,
        // because the folder belongs to the shared library.
        assertEquals(0, page("zhangsan", EL, folder).size());
        JsonNode tags = postJson("zhangsan", "/km/file/v1/getTagByParentId?rootType=sharedLibrary",
                Map.of("querys", List.of(Map.of("property", "parent_folder_id_", "value", folder))));
        assertEquals(List.of(tagName), tags.findValuesAsText("name"));
    }

    @Test
    void queryFileSaveCreateLibraryFilePathAndCheckPermission() throws Exception {
        String folder = folder("admin", "1", EL, unique("f"));
        String file = upload("admin", folder, "q.txt", "q");
        // A save with just id and fileName renames the file, and queryFile reads the new name
        // back.
        postJson("admin", "/km/file/v1/save", Map.of("id", file, "fileName", "saved"));
        assertEquals("saved", queryFile(file, "library").get("fileName").asText());

        String tplName = unique("tpl");
        // The template upload reply carries the new id at value.fileId.
        String tpl = call("admin", multipart("/kmTemplate/v1/uploadPersonalTemplate")
                .file(new MockMultipartFile("file", tplName + ".txt", "text/plain", "t".getBytes()))).at("/value/fileId").asText();
        assertEquals(tplName, queryFile(tpl, "template").get("fileName").asText());

        // The new file's extension is taken from the given file name, so "new.docx" gives "docx".
        String created = call("admin", post("/km/file/v1/createLibrary").param("filename", "new.docx")
                .param("forderId", folder).param("rootType", EL)).get("value").asText();
        assertEquals("docx", queryFile(created, "library").get("ext").asText());

        // The account comes from the X-User-Account header, and the body is a plain path string,
        // not JSON.
        String path = mvc.perform(get("/km/file/v1/getFilePath").param("id", file).header("X-User-Account", "zhangsan"))
                .andReturn().getResponse().getContentAsString();
        // The returned path is a directory ending in the caller's account name; the path goes into
        // the failure message.
        assertTrue(path.endsWith(File.separator + "zhangsan") && new File(path).isDirectory(), path);

        assertTrue(getJson("admin", "/km/file/v1/checkPermission?level=1&ids=" + file).asBoolean());
        // An unknown id yields false, not an error.
        assertEquals("false", getJson("admin", "/km/file/v1/checkPermission?level=1&ids=no-such").toString());
        // User "3" gets level 3 on the file, enough for the level-3 check but not for level 5; the
        // other account has no grant and fails even level 1.
        grant("admin", List.of(file), auth("user", "3", 3));
        assertTrue(getJson("lisi", "/km/file/v1/checkPermission?level=3&ids=" + file).asBoolean());
        assertEquals("false", getJson("lisi", "/km/file/v1/checkPermission?level=5&ids=" + file).toString());
        assertEquals("false", getJson("wangwu", "/km/file/v1/checkPermission?level=1&ids=" + file).toString());
    }

    /** A new version of a file, as another user stores it through the manager. */
    @Test
    void aNewVersionKeepsOwnerAndCreationAndReplacesTheStoredContent() throws Exception {
        String file = upload("admin", folder("admin", "1", EL, unique("f")), "v.txt", "v1");
        KmFile before = kmFileManager.get(file);
        // The manager takes the acting user from the current request context, so a request with
        // another account's header is bound to the thread for the upload.
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("X-User-Account", "lisi");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            KmFile version = new KmFile();
            version.setId(file);
            kmFileManager.uploadWithStream(new ByteArrayInputStream("v2".getBytes()), "v.txt", 2L, version);
        } finally {
            // Resetting in finally keeps the bound request from leaking into later code on the
            // same thread if the upload throws.
            RequestContextHolder.resetRequestAttributes();
        }
        KmFile after = kmFileManager.get(file);
        // Owner, creator and creation time all stay those of the first version ("1" being the
        // administrator's user id), although another user stored the new content.
        assertEquals(List.of("1", "1", before.getCreateTime()), List.of(after.getOwnerId(), after.getCreateBy(), after.getCreateTime()));
        // The old stored file is removed and the record now points to a new path holding "v2".
        assertFalse(stored(before.getFilePath()).exists());
        assertEquals("v2", Files.readString(stored(after.getFilePath()).toPath()));
    }

    @Test
    void moveAndModifyOwnerNeedLevelFour() throws Exception {
        String from = folder("admin", "1", EL, unique("f"));
        String to = folder("admin", "1", EL, unique("f"));
        String file = upload("admin", from, unique("m") + ".txt", "m");
        // Level 3 on both folders is below what moving and changing the owner require.
        grant("admin", List.of(from, to), auth("user", "3", 3));
        Map<String, Object> move = Map.of("sourceId", file, "toId", to);
        Map<String, Object> owner = Map.of("folderFileId", file, "ownerId", "3");

        assertEquals("您无权移动该文件", msg(postJson("lisi", "/km/file/v1/move", move)));
        assertEquals("您无权修改该文件", msg(postJson("lisi", "/km/file/v1/owner/modify", owner)));
        postJson("admin", "/km/file/v1/move", move);
        // Only the administrator's move took effect, so the file now lists under the target
        // folder.
        assertEquals(List.of(file), ids(page("admin", EL, to)));

        postJson("admin", "/km/file/v1/owner/modify", owner);
        // Owner id "3" is shown by that user's display name after the change.
        assertEquals("李四", queryFile(file, "library").get("ownerName").asText());
        // the owner has every level
        assertTrue(postJson("lisi", "/km/file/v1/move", Map.of("sourceId", file, "toId", from)).get("state").asBoolean());
    }

    @Test
    void deployCheckKeepsTheRestForTheSaveToConfirm() throws Exception {
        String folder = folder("admin", "1", EL, unique("f"));
        String a = upload("admin", folder, unique("a") + ".txt", "a");
        String bName = unique("b");
        String b = upload("admin", folder, bName + ".txt", bName);
        // User "4" gets level 4 on a and only level 3 on b, so it may deploy a but not b.
        grant("admin", List.of(a), auth("user", "4", 4));
        grant("admin", List.of(b), auth("user", "4", 3));

        // With a refused file in the list the check fails, names that file in brackets, and
        // returns a key under value for the pending deploy.
        JsonNode check = postJson("wangwu", "/km/file/v1/deploy/check", List.of(a, b));
        assertFalse(check.get("state").asBoolean());
        assertTrue(msg(check).contains("[" + bName + "]"));
        // Saving the key with confirm false drops the pending deploy, so a stays draft.
        postJson("wangwu", "/km/file/v1/deploy/save", Map.of("id", check.get("value").asText(), "confirm", false));
        assertEquals("draft", status(a));

        String key = postJson("wangwu", "/km/file/v1/deploy/check", List.of(a, b)).get("value").asText();
        // With confirm true only the permitted file is deployed; b stays draft.
        postJson("wangwu", "/km/file/v1/deploy/save", Map.of("id", key, "confirm", true));
        assertEquals(List.of("deploy", "draft"), List.of(status(a), status(b)));
        // Cancelling works the same two steps and returns a to draft.
        key = postJson("wangwu", "/km/file/v1/deploy/cancelDeployCheck", List.of(a, b)).get("value").asText();
        postJson("wangwu", "/km/file/v1/deploy/cancelDeploySave", Map.of("id", key, "confirm", true));
        assertEquals("draft", status(a));

        // When no file in the list is permitted there is nothing left to confirm, so the check
        // fails at once.
        assertEquals("操作失败！您无权进行该操作", msg(postJson("wangwu", "/km/file/v1/deploy/check", List.of(b))));
        // The administrator passes every check, so the check deploys both files directly with no
        // save step.
        assertEquals("发布成功", msg(postJson("admin", "/km/file/v1/deploy/check", List.of(a, b))));
        assertEquals("deploy", status(b));
    }

    @Test
    void deployToTheMenu() throws Exception {
        String top = folder("admin", "1", EL, unique("f"));
        String file = upload("admin", top, unique("d") + ".txt", "d");
        // Level 1 on the folder lets user "4" see it once deployed but not deploy it.
        grant("admin", List.of(top), auth("user", "4", 1));
        Map<String, Object> deployTop = Map.of("folderFileId", top, "deployChildren", false);

        assertEquals("您无该文件的发布权限", msg(postJson("wangwu", "/km/file/v1/deploy", deployTop)));
        // Deploying the folder without children puts it into the menu of accounts that can see it;
        // the account without a grant does not get it.
        postJson("admin", "/km/file/v1/deploy", deployTop);
        assertTrue(ids(getJson("wangwu", "/km/menu/v1/current")).contains(top));
        assertFalse(ids(getJson("lisi", "/km/menu/v1/current")).contains(top));
        // The file inside is deployed by its own call and its status becomes "deploy".
        assertTrue(postJson("admin", "/km/file/v1/deploy", Map.of("folderFileId", file, "deployChildren", false)).get("state").asBoolean());
        assertEquals("deploy", status(file));
    }
}
