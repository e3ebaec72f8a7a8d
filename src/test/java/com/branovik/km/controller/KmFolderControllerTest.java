/*
 * Tests drive the folder endpoints under /km/folder/v1/ on folders the administrator creates under
 * the enterprise library. They cover saving with paths, the search index and name checks, renaming
 * and moving whole subtrees, listing by user grants and deploy state, owner change, sorting, name
 * lookup, creating folders from relative file paths, and zip download. Helpers save a folder and
 * read it back from the administrator's folder list, whose entries carry the materialised
 * folderPath and the display folderPathName that later checks compare.
 */
package com.branovik.km.controller;

import com.branovik.km.manager.KmFileManager;
import com.branovik.km.model.KmFile;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * Folder jobs of KmFolderController on folders the tests create under the enterprise library ("1").
 */
class KmFolderControllerTest extends FolderFileTestSupport {

    /**
     * Every folder request here is this prefix plus the endpoint.
     */
    private static final String URL = "/km/folder/v1/";

    /**
     * Used to create a file record directly in a folder, so the test can check that a move
     * rewrites the folder paths stored on files.
     */
    @Autowired
    private KmFileManager kmFileManager;

    /**
     * Root type and folder type are fixed, so every folder saved here is a file folder in the
     * enterprise library, and status chooses draft or deploy.
     */
    private JsonNode save(String account, String name, String parentId, String status) throws Exception {
        return postJson(account, URL + "save", Map.of("folderName", name, "parentId", parentId,
                "rootType", "enterpriseLibrary", "folderType", "file", "status", status));
    }

    private String folder(String name, String parentId) throws Exception {
        // Fails at once with the whole reply when the save is refused, so later steps never run on
        // a missing id.
        JsonNode result = save("admin", name, parentId, "draft");
        assertTrue(result.get("state").asBoolean(), result.toString());
        return result.get("value").asText();
    }

    /** The folders the account sees in the list of the url, by id. */
    private List<String> ids(String account, String url) throws Exception {
        List<String> ids = new ArrayList<>();
        // The folder list is the value array of the reply, read in the order the endpoint returns
        // it.
        getJson(account, url).get("value").forEach(f -> ids.add(f.get("id").asText()));
        return ids;
    }

    /** The folder as the administrator's folder list shows it. */
    private JsonNode listed(String id) throws Exception {
        // Returns null when the folder is not in the list, so the caller then fails on its first
        // field access.
        for (JsonNode f : getJson("admin", URL + "current/folders").get("value")) {
            if (f.get("id").asText().equals(id)) {
                return f;
            }
        }
        return null;
    }

    @Test
    void saveBuildsPathsIndexesAndRefusesBadNames() throws Exception {
        String topName = unique("top");
        String top = folder(topName, "1");
        String sub = folder("sub", top);
        JsonNode listed = listed(sub);
        // The materialised path is "0.1." followed by each folder id from the root down, each
        // ending in a dot.
        assertEquals("0.1." + top + "." + sub + ".", listed.get("folderPath").asText());
        // The display path starts with the enterprise library's name and joins folder names with
        // "/".
        assertEquals("/企业文库/" + topName + "/sub", listed.get("folderPathName").asText());
        // The owner is the creating account, the administrator with user id "1".
        assertEquals("1", listed.get("ownerId").asText());

        // A second "sub" under the same parent is refused with the duplicate-name message.
        JsonNode duplicate = save("admin", "sub", top, "draft");
        assertFalse(duplicate.get("state").asBoolean());
        assertEquals("同级目录下文件夹名不能重复！", duplicate.get("message").asText());
        // A name containing "/" is refused, and so is a save by an account without rights on the
        // parent.
        assertFalse(save("admin", "a/b", top, "draft").get("state").asBoolean());
        assertFalse(save("wangwu", "other", top, "draft").get("state").asBoolean());

        indexed(sub, doc -> "sub".equals(doc.path("fileName").asText()));
        // The index keeps the same folderPath the listing shows.
        indexed(sub, doc -> listed.get("folderPath").asText().equals(doc.path("folderPath").asText()));
    }

    @Test
    void renameAndMoveRewriteThePathsOfTheWholeSubTree() throws Exception {
        String p = folder(unique("p"), "1");
        String q = folder("q", p);
        String r = folder("r", q);
        String tName = unique("t");
        String t = folder(tName, "1");
        KmFile file = new KmFile();
        file.setId(unique("file"));
        file.setFileName("f.txt");
        file.setFolderId(r);
        // The file record copies r's materialised path, so after the move its folderPath must
        // change along with r's.
        file.setFolderPath(listed(r).get("folderPath").asText());
        file.setFolderRootType("enterpriseLibrary");
        file.setStatus("draft");
        kmFileManager.create(file);

        String pName = unique("ren");
        // Renaming p rewrites the display path of every folder below it, here r two levels down.
        assertTrue(postJson("admin", URL + "folder/modify", Map.of("id", p, "folderName", pName)).get("state").asBoolean());
        assertEquals("/企业文库/" + pName + "/q/r", listed(r).get("folderPathName").asText());
        indexed(p, doc -> pName.equals(doc.path("fileName").asText()));

        // Moving q under t changes q's parent and rewrites the materialised and display paths of
        // q's subtree and of the files in it.
        assertTrue(postJson("admin", URL + "folder/move", Map.of("sourceId", q, "toId", t)).get("state").asBoolean());
        String rPath = "0.1." + t + "." + q + "." + r + ".";
        assertEquals(t, listed(q).get("parentId").asText());
        assertEquals(rPath, listed(r).get("folderPath").asText());
        assertEquals("/企业文库/" + tName + "/q/r", listed(r).get("folderPathName").asText());
        assertEquals(rPath, kmFileManager.get(file.getId()).getFolderPath());

        // Moving q into itself or into its child r is refused, since either would detach the
        // subtree into a cycle.
        for (String into : Arrays.asList(q, r)) {
            JsonNode refused = postJson("admin", URL + "folder/move", Map.of("sourceId", q, "toId", into));
            assertEquals("文件夹不能移动到本级及下级", refused.get("message").asText());
        }
    }

    @Test
    void listsOnlyTheFoldersTheUserMaySee() throws Exception {
        String x = folder(unique("x"), "1");
        String child = folder("child", x);
        JsonNode deployed = save("admin", unique("dep"), "1", "deploy");
        String dep = deployed.get("value").asText();

        // User "3" gets level 2 on x and level 1 on the deployed folder; the third account gets no
        // grant.
        saveAuth(x, "folder", auth("user", "3", 2));
        saveAuth(dep, "folder", auth("user", "3", 1));
        List<String> none = ids("wangwu", URL + "current/folders");
        assertFalse(none.contains(x) || none.contains(child) || none.contains(dep));
        assertTrue(ids("admin", URL + "current/folders").containsAll(Arrays.asList(x, child, dep)));
        // The grant on x also makes its child visible, although the child has no grant of its own.
        assertTrue(ids("lisi", URL + "current/folders").containsAll(Arrays.asList(x, child, dep)));

        // The deploy list under root "1" shows only deployed folders, so the draft folder x is
        // missing even though this user may see it.
        List<String> deploy = ids("lisi", URL + "current/folders/deploy?parentId=1");
        assertTrue(deploy.contains(dep));
        assertFalse(deploy.contains(x));
        assertFalse(ids("wangwu", URL + "current/folders/deploy?parentId=1").contains(dep));

        // With listToTree=true the reply nests folders under children; x's only child must come
        // first there.
        for (JsonNode root : getJson("lisi", URL + "current/folders?listToTree=true").get("value")) {
            if (root.get("id").asText().equals(x)) {
                assertEquals(child, root.get("children").get(0).get("id").asText());
                // Returning here ends the test once x is found; falling out of the loop means x
                // was missing from the tree.
                return;
            }
        }
        throw new AssertionError("folder not in the tree");
    }

    @Test
    void ownerSortAndCheckFolder() throws Exception {
        String parent = folder(unique("s"), "1");
        String c1 = folder("c1", parent);
        String c2 = folder("c2", parent);

        // Owner id "3" is shown by that user's display name and also written to the index.
        assertTrue(postJson("admin", URL + "owner/modify", Map.of("folderFileId", c1, "ownerId", "3")).get("state").asBoolean());
        assertEquals("李四", listed(c1).get("ownerName").asText());
        indexed(c1, doc -> "3".equals(doc.path("ownerId").asText()));
        // An owner id with no matching user is refused with a message.
        assertEquals("不存在该用户", postJson("admin", URL + "owner/modify",
                Map.of("folderFileId", c1, "ownerId", "no-such-user")).get("message").asText());

        // folderIds gives the new order of the children of parent.
        assertTrue(postJson("admin", URL + "sort", Map.of("parentId", parent, "folderIds", List.of(c2, c1))).get("state").asBoolean());
        List<String> order = new ArrayList<>(ids("admin", URL + "current/folders"));
        // retainAll keeps the list's order, so only the relative order of c1 and c2 is compared.
        order.retainAll(List.of(c1, c2));
        assertEquals(List.of(c2, c1), order);

        // checkFolder finds a folder by name under the given parent and returns a null value when
        // none exists.
        assertEquals(c2, getJson("admin", URL + "checkFolder?name=c2&parentFolderId=" + parent).get("value").get("id").asText());
        assertTrue(getJson("admin", URL + "checkFolder?name=c3&parentFolderId=" + parent).get("value").isNull());
    }

    @Test
    void saveFilePathAndDownload() throws Exception {
        String parent = folder(unique("u"), "1");
        Map<String, Object> dto = Map.of("parentId", parent, "paths", List.of("d1/d2/a.txt", "d1/d2/b.txt", "d1/c.txt"));
        // The reply maps each given path to the id of the folder that holds the file, creating the
        // folders as needed.
        JsonNode made = postJson("admin", URL + "saveFilePath", dto).get("value");
        String d2 = made.get("d1/d2/a.txt").asText();
        assertEquals(d2, made.get("d1/d2/b.txt").asText());
        // c.txt sits in d1, the parent of d2.
        assertEquals(listed(d2).get("parentId").asText(), made.get("d1/c.txt").asText());
        // A second identical call returns the same ids, so existing folders are reused rather than
        // duplicated.
        assertEquals(made, postJson("admin", URL + "saveFilePath", dto).get("value"));
        assertEquals("您无权进行该操作", postJson("wangwu", URL + "saveFilePath", dto).get("message").asText());

        String qName = unique("q");
        String q = folder(qName, parent);
        upload("admin", q, "one.txt", "一 one");
        upload("admin", folder("r", q), "two.txt", "二 two");
        // The folder download zips the tree with q's own name as the top path, so nested files sit
        // under qName/r/.
        Map<String, String> zip = zipTexts(raw("admin", get(URL + "download/" + q)).getContentAsByteArray());
        assertEquals("一 one", zip.get(qName + "/one.txt"));
        assertEquals("二 two", zip.get(qName + "/r/two.txt"));
        // The account without a grant is refused with a message naming the folder.
        assertEquals("您没有文件夹[" + qName + "]的下载权限", msg(call("wangwu", get(URL + "download/" + q))));
        // An unknown folder id gives the not-found message.
        assertEquals("不存在该文件夹", call("admin", get(URL + "download/" + unique("none"))).get("message").asText());
    }
}
