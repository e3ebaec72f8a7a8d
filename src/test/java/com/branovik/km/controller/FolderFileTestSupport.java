package com.branovik.km.controller;

import com.branovik.km.KmTestSupport;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockMultipartFile;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

abstract class FolderFileTestSupport extends KmTestSupport {

    static final String EL = "enterpriseLibrary";

    @Autowired
    RestHighLevelClient es;

    @Value("${elasticsearch.index.name}")
    String index;

    String folder(String account, String parentId, String rootType) throws Exception {
        String id = postJson(account, "/km/folder/v1/save", Map.of("folderName", unique("w6f"), "parentId", parentId,
                "rootType", rootType, "status", "draft", "folderType", "file")).get("value").asText();
        indexed(id, doc -> true);
        return id;
    }

    String upload(String account, String folderId, String name) throws Exception {
        String id = call(account, multipart("/km/attachment/v1/normalUpload")
                .file(new MockMultipartFile("file", name + ".txt", "text/plain", name.getBytes())).param("folderId", folderId)).at("/value/fileId").asText();
        indexed(id, doc -> true);
        return id;
    }

    /** The index document of id once it matches: indexing runs on another thread. */
    Map<String, Object> indexed(String id, Predicate<Map<String, Object>> until) throws Exception {
        for (int i = 0; i < 100; i++) {
            GetResponse response = es.get(new GetRequest(index, id), RequestOptions.DEFAULT);
            if (response.isExists() && until.test(response.getSourceAsMap())) {
                return response.getSourceAsMap();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("index document not as expected: " + id);
    }

    JsonNode page(String account, String rootType, String parentId, Object... querys) throws Exception {
        List<Object> fields = new ArrayList<>(List.of(querys));
        fields.add(Map.of("property", "parent_folder_id_", "value", parentId));
        return postJson(account, "/km/file/v1/page?rootType=" + rootType, Map.of("querys", fields)).get("rows");
    }

    static Map<String, Object> auth(String type, String id, int level) {
        return Map.of("userGroupName", type + id, "userGroupType", type, "userGroupId", id, "permissionLevel", level);
    }

    String grant(String account, List<String> ids, Object... auths) throws Exception {
        return msg(postJson(account, "/km/folder-file-auth/v1/batch/save", Map.of("folderFileIds", ids, "authList", List.of(auths))));
    }

    static String msg(JsonNode result) {
        return result.get("message").asText();
    }

    static List<String> ids(JsonNode rows) {
        List<String> ids = new ArrayList<>();
        rows.forEach(row -> ids.add(row.get("id").asText()));
        return ids;
    }
}
