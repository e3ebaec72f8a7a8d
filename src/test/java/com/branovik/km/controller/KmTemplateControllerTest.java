/*
 * Drives the template endpoints: categories in two levels, grants on them, template upload, edit,
 * copy, move, download, export, use into the library and thumbnails. Helpers build small Word and
 * Excel files in memory, save categories and look their ids up again, and wrap the template calls.
 * Every test builds its own enterprise category tree with unique names, so trees and grants of one
 * test do not reach another. Visibility is checked per account: the same template is expected to
 * be reachable or not depending on a user or position grant on its category.
 */
package com.branovik.km.controller;

import com.branovik.feign.client.KmFeignClient;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;

class KmTemplateControllerTest extends FolderFileTestSupport {

    /**
     * Base paths for the category and the template endpoints.
     */
    private static final String CAT = "/kmTemplateCategory/v1/", TPL = "/kmTemplate/v1/";

    /**
     * Reads the platform's history of a file made from a template.
     */
    @Autowired
    KmFeignClient platform;

    static MockMultipartFile docxFile(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XWPFDocument doc = new XWPFDocument();
        doc.createParagraph().createRun().setText("template " + name);
        doc.write(out);
        // The part is named "file", as the upload endpoints read it; no content type is set.
        return new MockMultipartFile("file", name + ".docx", null, out.toByteArray());
    }

    static MockMultipartFile xlsx(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XSSFWorkbook book = new XSSFWorkbook();
        // One sheet with the name in its first cell.
        book.createSheet().createRow(0).createCell(0).setCellValue(name);
        book.write(out);
        return new MockMultipartFile("file", name + ".xlsx", null, out.toByteArray());
    }

    /** Saves a category and finds its id in the tree of its type (the save answers no id). */
    String category(String account, String type, String parentId) throws Exception {
        String name = unique("category");
        postJson(account, CAT + "save", parentId == null ? Map.of("typeName", name, "categoryType", type)
                : Map.of("typeName", name, "categoryType", type, "parentId", parentId));
        // Enterprise categories are searched by the new name as key; the personal query lists all
        // of the account's personal categories.
        String query = "enterprise".equals(type) ? "queryEnterpriseCategory?key=" + name : "queryPersonalCategory";
        for (JsonNode top : call(account, post(CAT + query)).get("value")) {
            // Only the top node and its first child are checked, so a second-level category is
            // found only when it is the first child in the answer.
            for (JsonNode c : top.path("children").size() > 0 ? List.of(top, top.get("children").get(0)) : List.of(top)) {
                if (name.equals(c.get("typeName").asText())) {
                    return c.get("id").asText();
                }
            }
        }
        throw new AssertionError("category not saved: " + name);
    }

    JsonNode upload(String account, MockMultipartFile file, String... params) throws Exception {
        // With no parameters the personal upload is used, otherwise the enterprise one; params are
        // name and value pairs, e.g. ("categoryId", second) sets one parameter, and an odd count
        // throws at params[i + 1].
        MockHttpServletRequestBuilder request = multipart(TPL + (params.length == 0 ? "uploadPersonalTemplate" : "upload")).file(file);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return call(account, request);
    }

    String uploaded(String account, MockMultipartFile file, String... params) throws Exception {
        // A missing /value/fileId gives a missing node, whose text is empty.
        return upload(account, file, params).at("/value/fileId").asText();
    }

    boolean state(String account, MockHttpServletRequestBuilder request) throws Exception {
        return call(account, request).get("state").asBoolean();
    }

    /** The ids in the value list of the answer */
    List<String> ids(String account, MockHttpServletRequestBuilder request) throws Exception {
        return texts(call(account, request).get("value"), "id");
    }

    /** The templates of that name (listJson) */
    JsonNode named(String name) throws Exception {
        // Filters on the stored name column with no operation given.
        return postJson("admin", TPL + "listJson", Map.of("querys", List.of(Map.of("property", "name_", "value", name)))).get("rows");
    }

    JsonNode detail(String id) throws Exception {
        return getJson("admin", TPL + "getDetail?id=" + id).get("value");
    }

    byte[] bytes(String url) throws Exception {
        // Reads raw bytes instead of JSON, as downloads answer files and zips.
        return mvc.perform(get(url).header("X-User-Account", "admin")).andReturn().getResponse().getContentAsByteArray();
    }

    String typeName(String id) throws Exception {
        // Category names make up the folder paths inside a category zip.
        return getJson("admin", CAT + "getDetail?id=" + id).at("/value/typeName").asText();
    }

    @Test
    void categoriesAndGrants() throws Exception {
        // top gets two children, second and moved; top2 starts empty and later receives moved.
        String top = category("admin", "enterprise", null), second = category("admin", "enterprise", top);
        String top2 = category("admin", "enterprise", null), moved = category("admin", "enterprise", top);
        assertEquals(top, getJson("admin", CAT + "getDetail?id=" + second).at("/value/parentId").asText());
        // a save that stores nothing (the name is longer than its column) is no success
        assertThrows(Exception.class, () -> postJson("admin", CAT + "save", Map.of("typeName", "长".repeat(300), "categoryType", "enterprise")));
        String tpl = uploaded("admin", docxFile(unique("granted")), "categoryId", second);
        String tpl2 = uploaded("admin", docxFile(unique("granted")), "categoryId", moved);

        // Moving moved under top2 takes tpl2 along, which the position grant on top2 then covers.
        assertTrue(state("admin", post(CAT + "move").param("secondCategoryIds", moved).param("firstCategoryId", top2)));
        assertEquals(top2, getJson("admin", CAT + "getDetail?id=" + moved).at("/value/parentId").asText());
        // A first-level id that does not exist makes the move fail.
        assertFalse(state("admin", post(CAT + "move").param("secondCategoryIds", moved).param("firstCategoryId", "none")));

        // a user grant on a second-level category, a position grant (from the platform) on a first-level one
        postJson("admin", "/kmTemplateAuth/v1/saveAuthList", Map.of("ids", List.of(second), "idType", "category",
                "authList", List.of(Map.of("userGroupType", "user", "userGroupId", "3", "mode", "category"))));
        postJson("admin", "/kmTemplateAuth/v1/saveAuthList", Map.of("ids", List.of(top2), "idType", "category",
                "authList", List.of(Map.of("userGroupType", "pos", "userGroupId", "3005", "mode", "category"))));
        // The first grant stored on second is read back through its own detail.
        String auth = getJson("admin", "/kmTemplateAuth/v1/auths/" + second).get(0).get("id").asText();
        assertEquals("3", getJson("admin", "/kmTemplateAuth/v1/getDetail?id=" + auth).at("/value/userGroupId").asText());

        // The lisi account is expected to reach top and, within it, only second with tpl, through
        // the user grant.
        assertTrue(ids("lisi", post(CAT + "listTop")).contains(top));
        JsonNode granted = call("lisi", post(CAT + "listTemplate").param("id", top)).get("value");
        assertEquals(List.of(second), texts(granted, "id"));
        assertEquals(List.of(tpl), texts(granted.get(0).get("templates"), "id"));
        assertTrue(getJson("lisi", TPL + "hasTemplateAuth?id=" + tpl).asBoolean());
        assertFalse(getJson("lisi", TPL + "hasTemplateAuth?id=" + tpl2).asBoolean());

        JsonNode byPos = call("wangwu", post(CAT + "listTemplate").param("id", top2)).get("value");
        // The wangwu account sees moved with isAuth "1", inherited from the position grant on its
        // parent.
        assertEquals("1", byPos.get(0).get("isAuth").asText());
        assertEquals(List.of(tpl2), texts(byPos.get(0).get("templates"), "id"));
        assertTrue(getJson("wangwu", TPL + "hasTemplateAuth?id=" + tpl2).asBoolean());

        // An account without either grant sees neither top category and gets no templates.
        List<String> ungranted = ids("zhangsan", post(CAT + "listTop"));
        assertFalse(ungranted.contains(top) || ungranted.contains(top2));
        assertEquals(0, call("zhangsan", post(CAT + "listTemplate").param("id", top)).get("value").size());
        assertFalse(getJson("zhangsan", TPL + "hasTemplateAuth?id=" + tpl).asBoolean());

        // personal categories: one's own and the shared "我的模板"
        String personal = category("lisi", "personal", null);
        // The account's own personal category is listed together with "10001".
        assertTrue(ids("lisi", post(CAT + "queryPersonalCategory")).containsAll(List.of(personal, "10001")));
        assertFalse(ids("zhangsan", post(CAT + "queryPersonalCategory")).contains(personal));
    }

    @Test
    void uploadEditMoveCopyDownloadRemove() throws Exception {
        String top = category("admin", "enterprise", null), second = category("admin", "enterprise", top);
        String other = category("admin", "enterprise", top);
        MockMultipartFile doc = docxFile(unique("doc"));
        String id = uploaded("admin", doc, "categoryId", second);
        String newName = unique("newCategory");
        // With newCategory and firstCategoryId instead of a categoryId, the upload makes a new
        // second-level category under top and files the sheet there.
        String sheet = uploaded("admin", xlsx(unique("sheet")), "newCategory", newName, "firstCategoryId", top);
        assertEquals(newName, detail(sheet).get("categoryName").asText());

        JsonNode dup = upload("admin", doc, "categoryId", second);
        // Uploading the same file into the same category again is refused, either through state or
        // through value.success.
        assertFalse(dup.get("state").asBoolean() || dup.at("/value/success").asBoolean());
        // An empty file, an upload with no category and an upload into a first-level category are
        // each refused.
        assertFalse(upload("admin", new MockMultipartFile("file", "e.txt", null, new byte[0]), "categoryId", second).get("state").asBoolean());
        assertFalse(call("admin", multipart(TPL + "upload").file(docxFile(unique("rejected")))).get("state").asBoolean());
        assertFalse(upload("admin", docxFile(unique("rejected")), "categoryId", top).get("state").asBoolean());

        String mine = uploaded("lisi", new MockMultipartFile("file", unique("mine") + ".txt", null, "mine".getBytes()));
        // With no category the upload goes to "10001" and is listed only for its owner.
        assertEquals("10001", detail(mine).get("categoryId").asText());
        assertTrue(ids("lisi", post(TPL + "queryTemplate")).contains(mine));
        assertFalse(ids("zhangsan", post(TPL + "queryTemplate")).contains(mine));
        // A single id downloads the stored bytes unzipped.
        assertArrayEquals("mine".getBytes(), bytes(TPL + "download?ids=" + mine));

        // The category id is sent as the raw request body.
        assertEquals(List.of(id), ids("admin", post(TPL + "queryEnterpriseTemplate").content(second)));
        // Only id and status are sent; the detail shows the new status.
        call("admin", put(TPL + "update").contentType("application/json").content("{\"id\":\"" + id + "\",\"status\":\"draft\"}"));
        assertEquals("draft", detail(id).get("status").asText());
        String renamed = unique("renamed");
        call("admin", post(TPL + "rename").param("id", id).param("name", renamed));
        assertEquals(renamed, detail(id).get("name").asText());
        assertEquals(List.of(id), texts(named(renamed), "id"));

        call("admin", post(TPL + "copy").param("id", id));
        // The copy is named after the source with " (1)" appended and keeps its bytes.
        String copy = named(renamed + " (1)").get(0).get("id").asText();
        assertArrayEquals(doc.getBytes(), bytes(TPL + "download?ids=" + copy));
        // A copy starts with one history entry of its own.
        assertEquals(1, getJson("admin", TPL + "templateHistory?id=" + copy).size());
        assertEquals("admin", getJson("admin", TPL + "templateHistory?id=" + id).get(0).get("accounts").asText());
        // a source whose stored content is gone is not copied
        String lost = uploaded("lisi", new MockMultipartFile("file", unique("lost") + ".txt", null, "lost".getBytes()));
        // Deleting the stored file of the source makes the copy fail.
        assertTrue(stored(detail(lost).get("filePath").asText()).delete());
        assertThrows(Exception.class, () -> call("lisi", post(TPL + "copy").param("id", lost)));

        // A template cannot be moved into a first-level category but can be moved into a
        // second-level one.
        assertFalse(state("admin", post(TPL + "move").param("ids", copy).param("categoryId", top)));
        assertTrue(state("admin", post(TPL + "move").param("ids", copy).param("categoryId", other)));
        assertEquals(other, detail(copy).get("categoryId").asText());

        // Two ids download as a zip with one entry each.
        assertEquals(2, zipEntries(bytes(TPL + "download?ids=" + id + "," + sheet)).size());
        List<String> zipped = zipEntries(bytes(CAT + "download?ids=" + top));
        // The category zip nests folders by category name: top, then other, holding the copy.
        assertTrue(zipped.contains(typeName(top) + "/" + typeName(other) + "/" + renamed + " (1).docx"), zipped.toString());
        // Directory entries end in "/"; the three files are the renamed template in second, its
        // copy in other and the sheet in the new category.
        assertEquals(3, zipped.stream().filter(n -> !n.endsWith("/")).count());

        byte[] excel = mvc.perform(post(TPL + "export").header("X-User-Account", "admin").contentType("application/json")
                .content(mapper.writeValueAsString(Map.of("querys", List.of(Map.of("property", "name_", "value", renamed))))))
                .andReturn().getResponse().getContentAsByteArray();
        // Only the renamed template matches the export filter, and it is expected in the first
        // cell of the third row.
        assertTrue(WorkbookFactory.create(new ByteArrayInputStream(excel)).getSheetAt(0).getRow(2).getCell(0).getStringCellValue().equals(renamed));

        call("admin", delete(TPL + "remove").param("ids", id + "," + copy));
        // After removal the detail value is JSON null for both ids.
        assertTrue(detail(id).isNull() && detail(copy).isNull());
    }

    @Test
    void useAndBatchUseMakeLibraryFiles() throws Exception {
        String second = category("admin", "enterprise", category("admin", "enterprise", null));
        // The folder save answers the new folder's id as its value.
        String folder = postJson("admin", "/km/folder/v1/save", Map.of("folderName", unique("folder"), "parentId", "3",
                "rootType", "myLibrary", "status", "draft", "folderType", "file")).get("value").asText();
        String a = uploaded("admin", docxFile(unique("used")), "categoryId", second);
        String b = uploaded("admin", xlsx(unique("used")), "categoryId", second);
        String used = call("admin", post(TPL + "use").param("id", a).param("folderId", folder)).get("value").asText();
        // use makes one library file from a, batchUse one each from a and b, so the folder ends up
        // with three.
        call("admin", post(TPL + "batchUse").param("ids", a + "," + b).param("folderId", folder));

        JsonNode rows = postJson("admin", "/km/file/v1/page?rootType=myLibrary",
                Map.of("querys", List.of(Map.of("property", "parent_folder_id_", "value", folder)))).get("rows");
        assertEquals(3, rows.size());
        assertTrue(texts(rows, "id").contains(used));
        // The file made by use is expected to reach the search index.
        indexed(used, doc -> true);
        // A file made from a template starts with one history entry in the library.
        assertEquals(1, mapper.readTree(platform.queryHistory(used, "library")).get("history").size());
    }

    @Test
    void thumbnailsAreRealPngs() throws Exception {
        String second = category("admin", "enterprise", category("admin", "enterprise", null));
        String doc = uploaded("admin", docxFile(unique("thumb")), "categoryId", second);
        String sheet = uploaded("admin", xlsx(unique("thumb")), "categoryId", second);
        // a .docx through save (the Word renderer), a .xlsx through createTemplateThumbnail (LibreOffice to PDF)
        String name = unique("saved");
        // Saving with the file path of an uploaded template registers a new template under the
        // given name.
        postJson("admin", TPL + "save", Map.of("name", name, "categoryId", second, "templateType", "enterprise",
                "templateFileType", "docx", "filePath", detail(doc).get("filePath").asText()));
        call("admin", get(TPL + "createTemplateThumbnail?id=" + sheet));
        for (JsonNode template : List.of(named(name).get(0), detail(sheet))) {
            // The thumbnail comes back as base64 text, which binaryValue decodes; ImageIO reads
            // the PNG bytes and answers null if they are not an image.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(template.get("thumbnail").binaryValue()));
            assertEquals(270, image.getWidth());
            assertEquals(270, image.getHeight());
        }
    }
}
