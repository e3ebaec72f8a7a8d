/*
 * Tests check favourites per account through the /kmCollection/v1 endpoints: collecting files and
 * folders in a batch, refusing duplicates and unknown ids, listing, and cancelling. One uploaded
 * file and one shared-library folder are collected by two accounts, and the listing helper keeps
 * only those two ids so favourites left by other tests do not change the result.
 */
package com.branovik.km.controller;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class KmCollectionControllerTest extends FolderFileTestSupport {

    private JsonNode collect(String account, String action, String fileIds) throws Exception {
        // The ids are passed as a single comma-joined fileIds value, so batches are written as
        // "a,b".
        return call(account, post("/kmCollection/v1/" + action).param("fileIds", fileIds));
    }

    /** The account's favourites among the given ids, as "fileId:fileName". */
    private List<String> favourites(String account, List<String> ids) throws Exception {
        List<String> list = new ArrayList<>();
        // The page is queried with an empty filter, and rows are kept only if their fileId is
        // among the test's ids.
        for (JsonNode row : postJson(account, "/kmCollection/v1/page", "{}").path("rows")) {
            if (ids.contains(row.path("fileId").asText())) {
                list.add(row.path("fileId").asText() + ":" + row.path("fileName").asText());
            }
        }
        // Sorting in natural order makes the comparison independent of the order the page returns
        // rows in.
        list.sort(null);
        return list;
    }

    @Test
    void filesAndFoldersAreCollectedListedAndCancelledPerUser() throws Exception {
        String fileName = unique("fav"), folderName = unique("favdir");
        // The file is uploaded into folder "2", the shared-library root, so both accounts can see
        // it.
        String file = upload("admin", "2", fileName + ".txt", "favourite");
        String folder = folder("admin", "2", "sharedLibrary", folderName);
        List<String> ids = List.of(file, folder);

        // One call collects both the file and the folder.
        assertEquals("收藏成功", collect("zhangsan", "collectFile", file + "," + folder).path("message").asText());
        assertEquals("收藏成功", collect("lisi", "collectFile", file).path("message").asText());
        // a batch that fails on a later id keeps none of its favourites
        assertFalse(collect("lisi", "collectFile", folder + "," + file).path("state").asBoolean());
        JsonNode again = collect("zhangsan", "collectFile", file);
        assertFalse(again.path("state").asBoolean());
        assertEquals("收藏失败，文件已经被收藏过", again.path("message").asText());
        // An id that names neither a file nor a folder is refused with its own message.
        assertEquals("收藏失败，文件或文件夹不存在", collect("zhangsan", "collectFile", unique("none")).path("message").asText());
        List<String> both = new ArrayList<>(List.of(file + ":" + fileName, folder + ":" + folderName));
        both.sort(null);
        // A folder favourite is listed under the folder's name, while the file is listed under its
        // name without ".txt".
        assertEquals(both, favourites("zhangsan", ids));

        // cancelling removes the caller's favourite only
        assertTrue(collect("zhangsan", "cancelCollect", file).path("state").asBoolean());
        assertEquals(List.of(folder + ":" + folderName), favourites("zhangsan", ids));
        // The other account's favourite of the same file survives the cancel.
        assertEquals(List.of(file + ":" + fileName), favourites("lisi", ids));
    }
}
