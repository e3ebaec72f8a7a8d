/*
 * Tests the folder-and-file endpoints through HTTP calls made as named accounts. The
 * FolderFileTestSupport helpers build folders, upload files, grant access, and read back folder
 * pages and search-index documents. Each test creates its own uniquely named folders, acts on
 * them, then checks the response message, the listed rows and, where it matters, the index
 * document. In rename, move and deployTo requests a source is typed 1 for a folder and 2 for a
 * file.
 */
package com.branovik.km.controller;

import com.branovik.km.manager.KmFileManager;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** KmFolderFileController and KmFolderFileAuthController. */
class KmFolderFileControllerTest extends FolderFileTestSupport {

    @Autowired
    KmFileManager kmFileManager;

    /**
     * Calls the rename endpoint as the account and returns only the response message, so a refusal
     * can be compared as text. The name goes into the query string unencoded, which works because
     * unique() names are plain.
     */
    String rename(String account, String id, String name, int type) throws Exception {
        return msg(getJson(account, "/km/folderFile/v1/rename?id=" + id + "&name=" + name + "&type=" + type));
    }

    @Test
    void renameFileAndFolder() throws Exception {
        // The parent holds two sibling folders, so the last step can rename one of them to a name
        // the other already has.
        String parent = folder("admin", "1", EL, unique("f"));
        String first = folder("admin", parent, EL, unique("f"));
        String second = folder("admin", parent, EL, unique("f"));
        String file = upload("admin", second, unique("r") + ".txt", "r");
        // Even with this level-3 user grant on the parent, the next line expects lisi's rename of
        // the file to be refused.
        grant("admin", List.of(parent), auth("user", "3", 3));
        String name = unique("n");

        assertEquals("您无权进行该操作！", rename("lisi", file, name, 2));
        rename("admin", file, name, 2);
        rename("admin", second, name, 1);
        // Both renames show in the same row of the second folder's page: fileName carries the
        // file's new name and folderName the folder's.
        JsonNode row = page("admin", EL, second).get(0);
        assertEquals(List.of(name, name), List.of(row.get("fileName").asText(), row.get("folderName").asText()));
        // The folder's index document must carry the new name both as fileName and as the last
        // segment of folderPathName.
        indexed(second, doc -> name.equals(doc.path("fileName").asText()) && doc.path("folderPathName").asText().endsWith("/" + name));
        // Renaming the first folder to the name its sibling now has is refused with the
        // duplicate-name message.
        assertEquals("同级目录下文件夹名不能重复！", rename("admin", first, name, 1));
    }

    @Test
    void onlyAnEnterpriseAdministratorDeploysToTheEnterpriseLibrary() throws Exception {
        // enterprise.admin.role.id is 2001: zhangsan has that role, lisi has not
        assertTrue(getJson("zhangsan", "/km/folderFile/v1/isEnterpriseAdmin").get("value").asBoolean());
        // The deploy below uses both outcomes: zhangsan's request goes through and lisi's is
        // refused.
        assertFalse(getJson("lisi", "/km/folderFile/v1/isEnterpriseAdmin").get("value").asBoolean());
        String shared = folder("zhangsan", "2", "sharedLibrary", unique("f"));
        String name = unique("s");
        String file = upload("zhangsan", shared, name + ".txt", name);
        String target = folder("admin", "1", EL, unique("f"));
        // The request deploys one file and the shared folder that holds it into a fresh
        // enterprise-library folder.
        Map<String, Object> both = Map.of("toId", target, "sourceList", List.of(Map.of("id", file, "type", 2), Map.of("id", shared, "type", 1)));

        // lisi is refused before anything is copied, so zhangsan's deploy on the next line starts
        // from an empty target.
        assertEquals("您无权限进行该操作", msg(postJson("lisi", "/km/folderFile/v1/deployTo", both)));
        postJson("zhangsan", "/km/folderFile/v1/deployTo", both);
        JsonNode rows = page("admin", EL, target);
        // The target lists the deployed folder first (type 1) and then the file (type 2). The file
        // keeps its name and gets the status "deploy".
        assertEquals(List.of(1, 2), List.of(rows.get(0).get("type").asInt(), rows.get(1).get("type").asInt()));
        assertEquals(List.of(name, "deploy"), List.of(rows.get(1).get("fileName").asText(), rows.get(1).get("status").asText()));

        // a folder whose file's content can't be read is not deployed at all
        String broken = folder("zhangsan", "2", "sharedLibrary", unique("f"));
        String lost = upload("zhangsan", broken, unique("s") + ".txt", "s");
        // Deleting the stored content of the only file in the folder makes that file unreadable
        // when the deploy tries to copy it.
        assertTrue(stored(kmFileManager.get(lost).getFilePath()).delete());
        String empty = folder("admin", "1", EL, unique("f"));
        // The failed deploy reports state false, and the next assertion finds no rows in the
        // target, so nothing from the partial folder is left behind.
        assertFalse(postJson("zhangsan", "/km/folderFile/v1/deployTo", Map.of("toId", empty,
                "sourceList", List.of(Map.of("id", broken, "type", 1)))).get("state").asBoolean());
        assertEquals(0, page("admin", EL, empty).size());
    }

    @Test
    void moveFoldersAndFiles() throws Exception {
        String a = folder("admin", "1", EL, unique("f"));
        String b = folder("admin", "1", EL, unique("f"));
        String sub = folder("admin", a, EL, unique("f"));
        String file = upload("admin", sub, unique("v") + ".txt", "v");
        String loose = upload("admin", a, unique("l") + ".txt", "l");

        // Moving folder a into its own subfolder sub is refused.
        assertEquals("文件夹不能移动到本级及下级", msg(postJson("admin", "/km/folderFile/v1/move",
                Map.of("toId", sub, "sourceList", List.of(Map.of("id", a, "type", 1))))));
        // One request moves a folder and a loose file out of a together.
        postJson("admin", "/km/folderFile/v1/move", Map.of("toId", b,
                "sourceList", List.of(Map.of("id", sub, "type", 1), Map.of("id", loose, "type", 2))));
        // b lists the moved folder before the moved file, and the moved folder still holds its
        // file.
        assertEquals(List.of(sub, loose), ids(page("admin", EL, b)));
        assertEquals(List.of(file), ids(page("admin", EL, sub)));
    }

    @Test
    void grantsDecideWhoSeesWhatAndReachTheIndex() throws Exception {
        String folder = folder("admin", "1", EL, unique("f"));
        String file = upload("admin", folder, unique("g") + ".txt", "g");
        // These are two single grants on the folder: user 3 at level 1 and position 3004 at level
        // 4. The two page reads show each account's filePermission from its matching grant.
        saveAuth(folder, "folder", auth("user", "3", 1));
        saveAuth(folder, "folder", auth("pos", "3004", 4));
        assertEquals(1, page("lisi", EL, folder).get(0).get("filePermission").asInt());
        assertEquals(4, page("wangwu", EL, folder).get(0).get("filePermission").asInt());

        // a batch save replaces the grants; the highest matching level counts
        assertEquals("授权成功", grant("admin", List.of(folder), auth("org", "1003", 2), auth("role", "2003", 1)));
        // After the batch save only the two new grants are stored, so the earlier user and
        // position grants are gone.
        assertEquals(2, getJson("admin", "/km/folder-file-auth/v1/auths/" + folder).size());
        // The user-3 grant was replaced, so lisi no longer sees the folder at all.
        assertEquals(0, page("lisi", EL, folder).size());
        assertEquals(2, page("wangwu", EL, folder).get(0).get("filePermission").asInt());
        // The grant reaches the index for the folder and for the file inside it. Each index
        // document lists exactly org 1003 and role 2003.
        for (String id : List.of(folder, file)) {
            indexed(id, doc -> List.of("1003").equals(texts(doc.path("orgIds"), null))
                    && List.of("2003").equals(texts(doc.path("roleIds"), null)));
        }
        // wangwu, whose permission on the folder is now 2, is refused when trying to grant.
        assertEquals("授权失败！您无权进行该操作", grant("wangwu", List.of(folder), auth("user", "4", 5)));
        // An "all" grant at level 3 gives zhangsan that level and sets authAll to "1" in the
        // file's index document.
        grant("admin", List.of(folder), auth("all", "all", 3));
        assertEquals(3, page("zhangsan", EL, folder).get(0).get("filePermission").asInt());
        indexed(file, doc -> "1".equals(doc.path("authAll").asText()));
    }
}
