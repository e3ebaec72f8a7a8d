/*
 * Drives the search controller end to end against the real search node, using folders and files
 * created through the other controllers. Indexing runs on a background thread, so nothing is
 * asserted right after a write. found polls the search until the hit ids equal the expected list.
 * settled waits for the shared pool to go idle and then refreshes the index. Grants reach the
 * index only through syncData.
 */
package com.branovik.km.controller;

import cn.hutool.core.thread.GlobalThreadPool;
import com.branovik.km.manager.EsFileManager;
import com.branovik.km.model.EsFile;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.client.RequestOptions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * Jobs of EsFileController against the search node, on files the tests upload and deploy.
 */
class EsFileControllerTest extends FolderFileTestSupport {

    private static final String URL = "/km/es-file/v1/";

    @Autowired
    private EsFileManager esFileManager;

    private JsonNode search(String account, String keyword, String folderId) throws Exception {
        // A mutable copy, because folderIds is added only when a folder is given; a pageSize of
        // 500 keeps all the hits of a test folder on one page.
        Map<String, Object> dto = new HashMap<>(Map.of("keyword", keyword, "page", 1, "pageSize", 500));
        if (folderId != null) {
            dto.put("folderIds", List.of(folderId));
        }
        return postJson(account, URL + "search", dto).get("rows");
    }

    /** The first hit once the account's search in the folder finds exactly the ids. */
    private JsonNode found(String account, String keyword, String folderId, String... expected) throws Exception {
        return poll(() -> {
            JsonNode rows = search(account, keyword, folderId);
            // Returning null keeps polling, and the ids must match in order, so an extra or
            // missing hit keeps the loop going until poll times out.
            return ids(rows).equals(List.of(expected)) ? rows.path(0) : null;
        });
    }

    /** Once the background pool, where indexing runs, is idle, with every document searchable. */
    private void settled() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) GlobalThreadPool.getExecutor();
        // Polls until no pool thread is busy; the pool is returned only because poll treats null
        // as not done yet.
        poll(() -> pool.getActiveCount() == 0 ? pool : null);
        // The refresh makes everything indexed so far visible to search without waiting for the
        // periodic refresh.
        es.indices().refresh(new RefreshRequest(index), RequestOptions.DEFAULT);
    }

    @Test
    void searchListByIdsAndSyncData() throws Exception {
        String name = unique("es");
        String folder = folder("admin", "1", EL, name);
        String txt = upload("admin", folder, "纪要.txt", "这份文档讨论量子纠缠实验");
        String docName = unique("年度报告");
        String doc = upload("admin", folder, docName + ".docx", docx("项目预算审批"));
        // Waits until text extraction has filled the attachment field, so the keyword search has
        // content to match.
        indexed(txt, d -> d.has("attachment"));
        indexed(doc, d -> d.has("attachment"));
        postJson("admin", "/km/file/v1/deploy/check", List.of(txt, doc));
        saveAuth(txt, "file", auth("role", "2002", 3));

        JsonNode hit = found("admin", "量子纠缠", folder, txt);
        // The highlighter wraps each matched character separately, so the four-character keyword
        // appears as four spans.
        assertEquals("这份文档讨论<span class=\"highlight\">量</span><span class=\"highlight\">子</span><span class=\"highlight\">"
                + "纠</span><span class=\"highlight\">缠</span>实验", hit.get("highlightFields").get("attachment.content").get(0).asText());
        assertEquals("0.1." + folder + ".", hit.get("folderPath").asText());
        assertEquals("/企业文库/" + name, hit.get("folderPathName").asText());
        // A three-character slice of the unique name finds the .docx, showing that file names are
        // searchable and not only the extracted body.
        found("admin", docName.substring(1, 4), folder, doc);
        assertEquals(Set.of(txt, doc), Set.copyOf(ids(call("admin", get(URL + "listByIds")
                .contentType("application/json").content(mapper.writeValueAsString(List.of(txt, doc)))))));

        // the grant is in the database only: search learns it from syncData, once updateFolder indexed the libraries.
        // syncData fails while an item it writes is missing or being indexed.
        assertEquals(List.of(), ids(search("lisi", "", folder)));
        // updateFolder indexes in the background, so settled must finish before the root folder's
        // document is read and syncData runs.
        getJson("admin", URL + "updateFolder");
        settled();
        assertEquals("企业文库", indexed("1", d -> true).get("fileName").asText());
        assertTrue(getJson("admin", URL + "syncData").get("state").asBoolean());
        found("lisi", "量子纠缠", folder, txt);
        found("lisi", "", folder, txt);
        assertEquals(List.of(), ids(search("wangwu", "量子纠缠", folder)));
    }

    @Test
    void updateDeploysTheFixedDocument() throws Exception {
        EsFile fixed = new EsFile("12312312312");
        fixed.setStatus("draft");
        esFileManager.batchSave(List.of(fixed));
        try {
            getJson("admin", URL + "update");
            // Waits for the status to become deploy; the finally removes the document even if the
            // wait times out.
            indexed(fixed.getId(), d -> "deploy".equals(d.path("status").asText()));
        } finally {
            esFileManager.delete(fixed.getId());
        }
    }

    @Test
    void deleteRemovesTheDocumentOfTheIdOnly() throws Exception {
        String folder = folder("admin", "1", EL, unique("esdel"));
        String gone = upload("admin", folder, "gone.txt", "删除");
        String kept = upload("admin", folder, "kept.txt", "保留");
        call("admin", delete(URL + "delete").param("id", gone));
        assertNull(indexDoc(gone));
        assertNotNull(indexDoc(kept));
    }

    /** Group ids are matched as they are, also where a query parser would escape characters (a UUID's hyphens). */
    @Test
    void searchFindsWhatAGroupWithAUuidIsGranted() throws Exception {
        String org = "5f0c1d2e-7a43-4c1b-9d3e-2b6a8f1e0c55";
        String folder = folder("admin", "1", EL, unique("esorg"));
        String file = upload("admin", folder, "org.txt", "部门文件");
        postJson("admin", "/km/file/v1/deploy/check", List.of(file));
        grant("admin", List.of(folder), auth("org", org, 3));
        // Waits until the document is both deployed and lists the org id in orgIds, so the search
        // runs only after both writes have landed.
        indexed(file, d -> "deploy".equals(d.path("status").asText()) && texts(d.path("orgIds"), null).contains(org));
        found("zhaoliu", "", folder, file);
    }
}
