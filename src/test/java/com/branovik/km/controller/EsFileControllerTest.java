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
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
            return ids(rows).equals(List.of(expected)) ? rows.path(0) : null;
        });
    }

    /** Once the background pool, where indexing runs, is idle, with every document searchable. */
    private void settled() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) GlobalThreadPool.getExecutor();
        poll(() -> pool.getActiveCount() == 0 ? pool : null);
        es.indices().refresh(new RefreshRequest(index), RequestOptions.DEFAULT);
    }

    @Test
    void searchListByIdsAndSyncData() throws Exception {
        String name = unique("w7es");
        String folder = folder("admin", "1", EL, name);
        String txt = upload("admin", folder, "纪要.txt", "这份文档讨论量子纠缠实验");
        String docName = unique("年度报告");
        String doc = upload("admin", folder, docName + ".docx", docx("项目预算审批"));
        indexed(txt, d -> d.has("attachment"));
        indexed(doc, d -> d.has("attachment"));
        postJson("admin", "/km/file/v1/deploy/check", List.of(txt, doc));
        saveAuth(txt, "file", auth("role", "2002", 3));

        JsonNode hit = found("admin", "量子纠缠", folder, txt);
        assertEquals("这份文档讨论<span class=\"highlight\">量</span><span class=\"highlight\">子</span><span class=\"highlight\">"
                + "纠</span><span class=\"highlight\">缠</span>实验", hit.get("highlightFields").get("attachment.content").get(0).asText());
        assertEquals("0.1." + folder + ".", hit.get("folderPath").asText());
        assertEquals("/企业文库/" + name, hit.get("folderPathName").asText());
        found("admin", docName.substring(1, 4), folder, doc);
        assertEquals(Set.of(txt, doc), Set.copyOf(ids(call("admin", get(URL + "listByIds")
                .contentType("application/json").content(mapper.writeValueAsString(List.of(txt, doc)))))));

        // the grant is in the database only: search learns it from syncData, once updateFolder indexed the libraries.
        // syncData fails while an item it writes is missing or being indexed.
        assertEquals(List.of(), ids(search("lisi", "", folder)));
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
            indexed(fixed.getId(), d -> "deploy".equals(d.path("status").asText()));
        } finally {
            esFileManager.delete(fixed.getId());
        }
    }

    /**
     * delete ignores its id and removes every document the caller's search shows. The whole index is read first and
     * what is missing after is put back as it was: a document that becomes searchable during the call goes too.
     */
    @Test
    void deleteRemovesWhatTheCallerSees() throws Exception {
        String shared = folder("admin", "2", "sharedLibrary", unique("w7esdel"));
        String own = upload("lisi", shared, "own.txt", "自己的");
        postJson("lisi", "/km/file/v1/deploy/check", List.of(own));
        found("lisi", "", shared, own);
        settled();
        SearchHits all = es.search(new SearchRequest(index).source(new SearchSourceBuilder().size(10000)),
                RequestOptions.DEFAULT).getHits();
        try {
            call("lisi", delete(URL + "delete").param("id", own));
            poll(() -> getJson("admin", URL + "get?id=" + own) == null ? own : null);
        } finally {
            BulkRequest restore = new BulkRequest(index);
            all.forEach(hit -> restore.add(new IndexRequest().id(hit.getId()).source(hit.getSourceAsMap()).create(true)));
            es.bulk(restore, RequestOptions.DEFAULT);
        }
    }
}
