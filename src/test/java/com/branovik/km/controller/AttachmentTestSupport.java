package com.branovik.km.controller;

import com.branovik.km.KmTestSupport;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.mock.web.MockMultipartFile;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

/**
 * Folders, uploads and index polling of the attachment and search tests, through the controllers.
 */
abstract class AttachmentTestSupport extends KmTestSupport {

    /** A new draft folder of the administrator under parentId ("2": shared library, else enterprise library). */
    protected String folder(String name, String parentId) throws Exception {
        JsonNode result = postJson("admin", "/km/folder/v1/save", Map.of("folderName", name, "parentId", parentId,
                "rootType", "2".equals(parentId) ? "sharedLibrary" : "enterpriseLibrary", "folderType", "file", "status", "draft"));
        assertTrue(result.get("state").asBoolean(), result.toString());
        return result.get("value").asText();
    }

    /** Uploads text (UTF-8) or bytes as fileName into the folder; the new file's id. */
    protected String upload(String account, String folderId, String fileName, Object content) throws Exception {
        byte[] bytes = content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content;
        JsonNode result = call(account, multipart("/km/attachment/v1/normalUpload")
                .file(new MockMultipartFile("file", fileName, null, bytes)).param("folderId", folderId));
        assertTrue(result.get("state").asBoolean(), result.toString());
        return result.get("value").get("fileId").asText();
    }

    /** A .docx holding the text: the three parts Word's format needs. */
    protected static byte[] docx(String text) throws Exception {
        String w = "http://schemas.openxmlformats.org/";
        String[] parts = {"[Content_Types].xml", "<Types xmlns=\"" + w + "package/2006/content-types\"><Default Extension=\"rels\""
                + " ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Override PartName=\"/word/document.xml\""
                + " ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>",
            "_rels/.rels", "<Relationships xmlns=\"" + w + "package/2006/relationships\"><Relationship Id=\"r\" Type=\"" + w
                + "officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>",
            "word/document.xml", "<w:document xmlns:w=\"" + w + "wordprocessingml/2006/main\"><w:body><w:p><w:r><w:t>" + text
                + "</w:t></w:r></w:p></w:body></w:document>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < parts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(parts[i]));
                zip.write(parts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    /** The indexed document of the id once the condition holds (the index is written in the background). */
    protected JsonNode indexed(String id, Predicate<JsonNode> condition) throws Exception {
        return poll(() -> {
            JsonNode doc = getJson("admin", "/km/es-file/v1/get?id=" + id);
            return doc != null && condition.test(doc) ? doc : null;
        });
    }

    /** Repeats the call until it gives a value, for up to 15 s. */
    protected static <T> T poll(Callable<T> call) throws Exception {
        for (int i = 0; i < 75; i++) {
            T value = call.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }
}
