package com.branovik.km.controller;

import com.branovik.km.KmTestSupport;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.mock.web.MockMultipartFile;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

/** Files and folders made through the controllers, and the search index entry they get. */
abstract class UploadTestSupport extends KmTestSupport {

    /** Uploads a text file as admin into the folder and waits until the search index holds it. */
    protected String upload(String folderId, String name, String content) throws Exception {
        MockMultipartFile file = new MockMultipartFile("file", name + ".txt", "text/plain", content.getBytes(StandardCharsets.UTF_8));
        String id = call("admin", multipart("/km/attachment/v1/normalUpload").file(file).param("folderId", folderId))
                .path("value").path("fileId").asText();
        await(() -> indexed(id) != null);
        return id;
    }

    /** Creates a folder in the shared library as admin and waits until the search index holds it. */
    protected String sharedFolder(String name) throws Exception {
        String id = postJson("admin", "/km/folder/v1/save", Map.of("folderName", name, "parentId", "2",
                "folderType", "file", "rootType", "sharedLibrary")).path("value").asText();
        await(() -> indexed(id) != null);
        return id;
    }

    /** The indexed document's source, or null while it is not indexed. */
    protected JsonNode indexed(String id) throws Exception {
        try {
            return mapper.readTree(new URL("http://127.0.0.1:9200/kmfile/_doc/" + id)).path("_source");
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** The field of each element (null: the element itself) as text. */
    protected static List<String> texts(JsonNode array, String field) {
        List<String> list = new ArrayList<>();
        array.forEach(node -> list.add(field == null ? node.asText() : node.path(field).asText()));
        return list;
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call(), "not reached within 10 s");
    }
}
