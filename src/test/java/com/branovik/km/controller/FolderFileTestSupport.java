package com.branovik.km.controller;

import com.branovik.file.util.AppFileUtil;
import com.branovik.km.KmTestSupport;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

/** Folders and files made through the controllers, their search index documents, and small JSON helpers. */
abstract class FolderFileTestSupport extends KmTestSupport {

    /**
     * The root type of the enterprise library, whose root folder id is "1".
     */
    static final String EL = "enterpriseLibrary";

    @Autowired
    RestHighLevelClient es;

    @Value("${elasticsearch.index.name}")
    String index;

    /** A new draft folder of the account, once the search index holds it. */
    String folder(String account, String parentId, String rootType, String name) throws Exception {
        // Every folder is made as a draft file folder.
        return created(postJson(account, "/km/folder/v1/save", Map.of("folderName", name, "parentId", parentId,
                "rootType", rootType, "status", "draft", "folderType", "file")), "/value");
    }

    /** Uploads text (UTF-8) or bytes as fileName into the folder; the new file's id, once the search index holds it. */
    String upload(String account, String folderId, String fileName, Object content) throws Exception {
        // content must be a String or byte[]; anything else throws ClassCastException.
        byte[] bytes = content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content;
        // No content type is sent with the part.
        return created(call(account, multipart("/km/attachment/v1/normalUpload")
                .file(new MockMultipartFile("file", fileName, null, bytes)).param("folderId", folderId)), "/value/fileId");
    }

    private String created(JsonNode result, String idPointer) throws Exception {
        // The whole answer becomes the failure message.
        assertTrue(result.get("state").asBoolean(), result.toString());
        String id = result.at(idPointer).asText();
        // Waits for the index document so later searches and grants can find the item.
        indexed(id, doc -> true);
        return id;
    }

    /** The search index document of the id, or null while there is none. */
    JsonNode indexDoc(String id) throws Exception {
        GetResponse response = es.get(new GetRequest(index, id), RequestOptions.DEFAULT);
        // A missing document gives null instead of throwing.
        return response.isExists() ? mapper.readTree(response.getSourceAsString()) : null;
    }

    /** The index document of the id once the condition holds: indexing runs on another thread. */
    JsonNode indexed(String id, Predicate<JsonNode> until) throws Exception {
        return poll(() -> {
            JsonNode doc = indexDoc(id);
            return doc != null && until.test(doc) ? doc : null;
        });
    }

    /** Repeats the call until it gives a value, for up to 15 s. */
    static <T> T poll(Callable<T> call) throws Exception {
        // 75 tries, 200 ms apart, is 15 s of sleep plus the time of the calls.
        for (int i = 0; i < 75; i++) {
            T value = call.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(200);
        }
        // An AssertionError fails the test instead of erroring it.
        throw new AssertionError("timed out");
    }

    /** A .docx holding the text: the three parts Word's format needs. */
    static byte[] docx(String text) throws Exception {
        String w = "http://schemas.openxmlformats.org/";
        // Name and content pairs in one array, which is why the loop below steps by two. text goes
        // into the XML unescaped, so it must not hold < or &.
        String[] parts = {"[Content_Types].xml", "<Types xmlns=\"" + w + "package/2006/content-types\"><Default Extension=\"rels\""
                + " ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Override PartName=\"/word/document.xml\""
                + " ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>",
            "_rels/.rels", "<Relationships xmlns=\"" + w + "package/2006/relationships\"><Relationship Id=\"r\" Type=\"" + w
                + "officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>",
            "word/document.xml", "<w:document xmlns:w=\"" + w + "wordprocessingml/2006/main\"><w:body><w:p><w:r><w:t>" + text
                + "</w:t></w:r></w:p></w:body></w:document>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The zip must be closed before toByteArray, or the central directory is missing.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < parts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(parts[i]));
                zip.write(parts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    /** The entry names of a zip. */
    static List<String> zipEntries(byte[] zip) throws Exception {
        // In zip order, but duplicate names collapse into one.
        return new ArrayList<>(zipTexts(zip).keySet());
    }

    /** The entries of a zip, by name, with their contents as UTF-8 text. */
    static Map<String, String> zipTexts(byte[] zip) throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // readAllBytes reads only up to the end of the current entry.
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    /** The stored content of a file or template path, in the attachment folder. */
    static File stored(String filePath) {
        // Plain string concatenation, with no separator added between the parts.
        return new File(AppFileUtil.getAttachPath() + filePath);
    }

    /**
     * For answers that aren't JSON, such as downloads, or where headers matter.
     */
    MockHttpServletResponse raw(String account, MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.header("X-User-Account", account)).andReturn().getResponse();
    }

    /** The rows of the account's file list in the folder, with the further query fields. */
    JsonNode page(String account, String rootType, String parentId, Object... querys) throws Exception {
        List<Object> fields = new ArrayList<>(List.of(querys));
        // The parent filter always comes after the given query fields.
        fields.add(Map.of("property", "parent_folder_id_", "value", parentId));
        return postJson(account, "/km/file/v1/page?rootType=" + rootType, Map.of("querys", fields)).get("rows");
    }

    static Map<String, Object> auth(String type, String id, int level) {
        // userGroupName is just type and id, for example "role2002".
        return Map.of("userGroupName", type + id, "userGroupType", type, "userGroupId", id, "permissionLevel", level);
    }

    /** The administrator saves one grant on the folder or file (mode "folder" or "file") through the single save. */
    void saveAuth(String folderFileId, String mode, Map<String, Object> auth) throws Exception {
        Map<String, Object> body = new HashMap<>(auth);
        // Put last so these keys override any in auth.
        body.putAll(Map.of("folderFileId", folderFileId, "permissionType", "1", "mode", mode));
        JsonNode result = postJson("admin", "/km/folder-file-auth/v1/save", body);
        assertTrue(result.get("state").asBoolean(), result.toString());
    }

    String grant(String account, List<String> ids, Object... auths) throws Exception {
        // Returns only the message. Unlike saveAuth, the state is not checked, so callers can
        // assert partial results.
        return msg(postJson(account, "/km/folder-file-auth/v1/batch/save", Map.of("folderFileIds", ids, "authList", List.of(auths))));
    }

    static String msg(JsonNode result) {
        return result.get("message").asText();
    }

    static List<String> ids(JsonNode rows) {
        return texts(rows, "id");
    }

    /** The field of each element (null: the element itself) as text. */
    static List<String> texts(JsonNode array, String field) {
        List<String> list = new ArrayList<>();
        // A missing field reads as "", not null.
        array.forEach(node -> list.add(field == null ? node.asText() : node.path(field).asText()));
        return list;
    }
}
