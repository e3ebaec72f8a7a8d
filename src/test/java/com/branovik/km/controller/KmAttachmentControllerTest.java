/*
 * Tests drive the attachment endpoints under /km/attachment/v1/ through mock requests made as
 * different test accounts. They cover plain upload, chunked upload, downloading one file or a zip
 * of a folder tree with an optional status filter, photo preview, workbook export, and logical and
 * batch deletion. Each test builds its own folders with unique names under a library root, so
 * listings and zips hold only that test's files. Results are read back through the folder listing,
 * the search index, zip entry names, the recycle bin query and the response headers and bytes.
 */
package com.branovik.km.controller;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Jobs of KmAttachmentController on folders and files the tests make.
 */
class KmAttachmentControllerTest extends FolderFileTestSupport {

    /**
     * Every request in these tests is this prefix plus the endpoint name.
     */
    private static final String URL = "/km/attachment/v1/";

    /**
     * The chunk test uses this directory to check that the per-upload temp folder, named by the
     * identifier, is removed once the chunks are joined.
     */
    @Value("${upload.temp.path}")
    private String uploadTempPath;

    /** The entries of the zip the administrator downloads; status "" filters nothing. */
    private List<String> zipEntries(String status, String... fileIds) throws Exception {
        // Each id becomes one repeated fileIds parameter, and the raw response body goes to the
        // inherited overload that reads the entry names out of the zip bytes.
        return zipEntries(raw("admin", get(URL + "download").param("fileIds", fileIds).param("status", status)).getContentAsByteArray());
    }

    @Test
    void normalUploadStoresAndIndexesText() throws Exception {
        // The folder sits directly under library root "1", so its listing holds only what this
        // test uploads.
        String folder = folder("admin", "1", EL, unique("up"));
        String txt = upload("admin", folder, "notes.txt", "会议纪要 plain");
        String doc = upload("admin", folder, "plan.docx", docx("项目预算 word"));
        // The listing returns files in upload order, so the text file comes before the Word file.
        assertEquals(List.of(txt, doc), ids(page("admin", EL, folder)));
        // The index stores the file name without its extension, so notes.txt is found as "notes",
        // and plain text is indexed as it is.
        assertEquals("notes", indexed(txt, d -> d.path("attachment").path("content").asText().contains("plain"))
                .get("fileName").asText());
        // For a .docx the indexed content is the text taken out of the Word document, not the raw
        // zip bytes.
        indexed(doc, d -> d.path("attachment").path("content").asText().contains("项目预算 word"));

        // a name without an extension makes a folder of that name
        String name = unique("dir");
        // The part has a one-byte body and no content type, and the call still reports state true.
        assertTrue(call("admin", multipart(URL + "normalUpload").file(new MockMultipartFile("file", name, null, new byte[1]))
                .param("folderId", folder)).get("state").asBoolean());
        assertTrue(texts(page("admin", EL, folder), "fileName").contains(name));
    }

    @Test
    void chunkUploadJoinsChunksInOrderOnceAllArrived() throws Exception {
        String folder = folder("admin", "1", EL, unique("chunk"));
        String identifier = unique("id");
        // The length is 2 MiB + 777 = 2,097,929 bytes, which gives chunks of 1 MiB, 1 MiB and 777
        // bytes; the fixed seed 7 makes the content the same on every run.
        byte[] whole = new byte[2 * 1024 * 1024 + 777];
        new java.util.Random(7).nextBytes(whole);
        // the answers are not read: the endpoint presets text/html, which the mock response reports as a header
        for (int n : new int[]{3, 1, 2}) {
            // The chunks are sent as 3, 1, 2, so this check before each send shows that neither
            // the last chunk number nor the first one triggers storage, and only the arrival of
            // all three does.
            assertTrue(ids(page("admin", EL, folder)).isEmpty(), "stored before chunk 2 arrived");
            // Chunk n covers bytes [(n-1)·2^20, min(n·2^20, length)); for n = 3 that is 2,097,152
            // up to 2,097,929, the 777-byte tail.
            byte[] chunk = java.util.Arrays.copyOfRange(whole, (n - 1) << 20, Math.min(n << 20, whole.length));
            raw("admin", multipart(URL + "upload").file(new MockMultipartFile("file", "big.bin", null, chunk))
                    .param("identifier", identifier).param("chunkNumber", "" + n).param("totalChunks", "3")
                    .param("totalSize", "" + whole.length).param("folderId", folder));
        }
        // After the third send exactly one file exists, so the three chunks were joined into a
        // single stored file.
        List<String> stored = ids(page("admin", EL, folder));
        assertEquals(1, stored.size());
        assertFalse(new File(uploadTempPath, identifier).exists());
        // A download of the single id returns the file itself, and it must equal the original
        // bytes in order.
        assertArrayEquals(whole, raw("admin", get(URL + "download").param("fileIds", stored.get(0))).getContentAsByteArray());

        // A plain post with no multipart part is refused, and the failure reaches the test as an
        // exception whose cause carries the form-format message.
        Exception refused = assertThrows(Exception.class, () -> raw("admin", post(URL + "upload").param("folderId", folder)));
        assertEquals("表单格式错误", refused.getCause().getMessage());
    }

    @Test
    void downloadGivesOneFileOrZipOfFolderTree() throws Exception {
        String top = unique("dl");
        String folder = folder("admin", "1", EL, top);
        String sub = folder("admin", folder, EL, "sub");
        String txt = upload("admin", folder, "a.txt", "第一个文件");
        upload("admin", sub, "b.docx", docx("第二个"));

        MockHttpServletResponse one = raw("admin", get(URL + "download").param("fileIds", txt));
        assertEquals("第一个文件", one.getContentAsString(StandardCharsets.UTF_8));
        // A single file id gives the file's bytes with an attachment header, not a zip.
        assertEquals("attachment;filename=a.txt", one.getHeader("Content-Disposition"));

        // Folder entries end with "/" and come before their contents, so the tree is the top
        // folder, its file, the subfolder, then the subfolder's file.
        assertEquals(List.of(top + "/", top + "/a.txt", top + "/sub/", top + "/sub/b.docx"), zipEntries("", folder));
        // When a folder and its own subfolder are both requested, the subfolder appears inside the
        // parent's tree and again at the root of the zip.
        assertTrue(zipEntries("", folder, sub).containsAll(List.of(top + "/sub/b.docx", "sub/", "sub/b.docx")));
        // status filter: only the deployed file, without its draft folders
        postJson("admin", "/km/file/v1/deploy/check", List.of(txt));
        // After the deploy check publishes the text file, the "deploy" filter leaves only that
        // file, placed at the root of the zip.
        assertEquals(List.of("a.txt"), zipEntries("deploy", folder));

        // The second account has no grant on the folder, so the download returns an error body
        // instead of bytes.
        assertEquals("您无权限下载该文件", msg(call("lisi", get(URL + "download").param("fileIds", txt))));
    }

    @Test
    void previewPicOnlyForPhotoLibrary() throws Exception {
        // These six bytes are only the head of the PNG signature, and the preview must return them
        // unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n'};
        // Folder "4" is the library the preview endpoint serves.
        String pic = upload("admin", "4", unique("pic") + ".png", png);
        MockHttpServletResponse response = raw("admin", get(URL + "previewPic").param("fileId", pic));
        assertEquals("image/png", response.getContentType());
        assertArrayEquals(png, response.getContentAsByteArray());
        assertEquals("您无权限预览该文件", msg(call("wangwu", get(URL + "previewPic").param("fileId", pic))));

        String txt = upload("admin", folder("admin", "1", EL, unique("nopic")), "x.txt", "x");
        // A file outside that library gets the generic failure message rather than a permission
        // message.
        assertEquals("操作失败！", msg(call("admin", get(URL + "previewPic").param("fileId", txt))));
    }

    @Test
    void exportWritesTheFilteredFilesAsWorkbook() throws Exception {
        String name = unique("exp");
        String folder = folder("admin", "1", EL, name);
        upload("admin", folder, "exported.txt", "导出");
        // The filter matches records whose folder_path_ is taken relative to "0.1.<folder>.", the
        // materialised path of the new folder under root "1".
        MockHttpServletResponse response = raw("admin", post(URL + "export").contentType("application/json")
                .content(mapper.writeValueAsString(Map.of("querys", List.of(Map.of("property", "folder_path_",
                        "value", "0.1." + folder + ".", "operation", "RIGHT_LIKE"))))));
        List<String> names = new ArrayList<>();
        // The first cell of each row on the first sheet is read, header row included.
        for (Row row : WorkbookFactory.create(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0)) {
            names.add(row.getCell(0).getStringCellValue());
        }
        // Only the last two rows are compared: the folder's name, then the file's name without its
        // extension.
        assertEquals(List.of(name, "exported"), names.subList(names.size() - 2, names.size()));
    }

    @Test
    void deleteMovesToRecycleBinAndReportsRefusedIds() throws Exception {
        String folder = folder("admin", "1", EL, unique("del"));
        String draft = upload("admin", folder, "gone.txt", "删除");
        // A logical delete hides the file from the folder listing but keeps it in the recycle bin,
        // where a query by id finds exactly one row.
        assertEquals("删除成功", msg(call("admin", delete(URL + "logic/" + draft))));
        assertFalse(ids(page("admin", EL, folder)).contains(draft));
        assertEquals(1, postJson("admin", "/km/recycle/v1/query", Map.of("querys",
                List.of(Map.of("property", "id_", "value", draft)))).get("rows").size());

        String adminName = unique("admin");
        String adminFile = upload("admin", folder, adminName + ".txt", "管理员的");
        String shared = folder("admin", "2", "sharedLibrary", unique("shared"));
        // This account uploads into a shared-library folder, so it owns this file but not the
        // administrator's file.
        String own = upload("lisi", shared, "mine.txt", "李四的");
        // The batch deletes what the caller may delete and lists the refused files by name without
        // extension, so the reply is partial success rather than failure.
        assertEquals("批量删除成功，无权限操作：[" + adminName + "]",
                msg(call("lisi", delete(URL + "batchRemoveById").param("ids", own, adminFile))));
        assertFalse(ids(page("admin", "sharedLibrary", shared)).contains(own));
        assertTrue(ids(page("admin", EL, folder)).contains(adminFile));
        // Deleting the same refused file alone fails outright with the permission message.
        assertEquals("您无权进行该操作", msg(call("lisi", delete(URL + "logic/" + adminFile))));
    }
}
