/*
 * Tests the recently opened list and the QueryFilter rules the base manager applies to it. Before
 * each test, four KmLastOpen rows are written straight through the manager, all tagged with a
 * folder name unique to that test. The first test reads them over HTTP as zhangsan. The second
 * builds QueryFilter objects and runs them through lastOpenManager.query, checking the file names
 * returned. Every filter starts from filter(), so only this test's rows are seen and the results
 * come back in file-name order.
 */
package com.branovik.km.controller;

import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.km.KmTestSupport;
import com.branovik.km.manager.KmLastOpenManager;
import com.branovik.km.model.KmLastOpen;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The recently opened list, and the query rules of the base manager that every list rests on.
 */
class KmLastOpenControllerTest extends KmTestSupport {

    @Resource
    KmLastOpenManager lastOpenManager;

    /**
     * Reset to a fresh unique value before each test. Every query filters on it, so rows left by
     * earlier runs never match.
     */
    private String folder;

    @BeforeEach
    void rows() {
        folder = unique("lo");
        LocalDateTime now = LocalDateTime.now();
        // Owner "2" has a.txt, b.docx and c.txt, opened two days ago, one day ago and now. Owner
        // "3" has d.txt. Only b.docx has a null version.
        lastOpenManager.saveBatch(Arrays.asList(
                row("a.txt", "2", now.minusDays(2), "v1"),
                row("b.docx", "2", now.minusDays(1), null),
                row("c.txt", "2", now, "v3"),
                row("d.txt", "3", now, "v4")));
    }

    @Test
    void listsOnlyTheCurrentUsersFilesPagedFilteredAndSorted() throws Exception {
        // As zhangsan with page size 1, the ".txt" LIKE filter matches a.txt and c.txt but not
        // d.txt, which belongs to owner "3". So total is 2, and the DESC open-time sort puts
        // c.txt, opened most recently, in the single row.
        JsonNode page = postJson("zhangsan", "/kmLastOpen/v1/page", "{\"pageBean\":{\"page\":1,\"pageSize\":1},"
                + "\"querys\":[{\"property\":\"folder_name_\",\"value\":\"" + folder + "\",\"operation\":\"EQUAL\"},"
                + "{\"property\":\"file_name_\",\"value\":\".txt\",\"operation\":\"LIKE\"}],"
                + "\"sorter\":[{\"property\":\"open_time_\",\"direction\":\"DESC\"}]}");
        assertThat(page.path("total").asInt()).isEqualTo(2);
        assertThat(page.path("rows")).hasSize(1);
        assertThat(page.path("rows").get(0).path("fileName").asText()).isEqualTo("c.txt");
    }

    @Test
    void appliesEachOperationOrGroupsAllRowsAndSorting() {
        // A page size of -1 returns all four rows, in the default file-name ascending order.
        assertThat(names(filter().withPage(new PageBean(1, -1)))).containsExactly("a.txt", "b.docx", "c.txt", "d.txt");

        QueryFilter<KmLastOpen> in = filter();
        // IN with "3" and "9" matches only d.txt. The absent owner "9" matches nothing.
        in.addFilter("owner_id_", Arrays.asList("3", "9"), QueryOP.IN);
        assertThat(names(in)).containsExactly("d.txt");

        QueryFilter<KmLastOpen> rightLike = filter();
        rightLike.addFilter("file_name_", "b.", QueryOP.RIGHT_LIKE);
        assertThat(names(rightLike)).containsExactly("b.docx");

        QueryFilter<KmLastOpen> notNull = filter();
        // NOTNULL takes no value and drops b.docx, the one row with a null version.
        notNull.addFilter("version_", null, QueryOP.NOTNULL);
        assertThat(names(notNull)).containsExactly("a.txt", "c.txt", "d.txt");

        QueryFilter<KmLastOpen> or = filter();
        // The two conditions share the group "names", and the second is joined with OR. The group
        // matches a.txt or d.txt, while the folder condition still applies to both.
        or.addFilter("file_name_", "a.txt", QueryOP.EQUAL, FieldRelation.AND, "names");
        or.addFilter("file_name_", "d.txt", QueryOP.EQUAL, FieldRelation.OR, "names");
        assertThat(names(or)).containsExactly("a.txt", "d.txt");

        // Page 2 of size 3 skips the first three sorted rows and leaves d.txt. The total still
        // counts all 4 matches.
        QueryFilter<KmLastOpen> paged = filter().withPage(new PageBean(2, 3));
        PageList<KmLastOpen> second = lastOpenManager.query(paged);
        assertThat(second.getTotal()).isEqualTo(4);
        assertThat(second.getRows()).extracting(KmLastOpen::getFileName).containsExactly("d.txt");
    }

    /**
     * This is the base filter for every case in the second test: this test's folder only, with
     * file_name_ ascending as the default sort.
     */
    private QueryFilter<KmLastOpen> filter() {
        QueryFilter<KmLastOpen> filter = QueryFilter.build();
        filter.addFilter("folder_name_", folder, QueryOP.EQUAL);
        filter.setDefaultSort("file_name_", com.branovik.base.query.Direction.ASC);
        return filter;
    }

    private List<String> names(QueryFilter<KmLastOpen> filter) {
        return lastOpenManager.query(filter).getRows().stream().map(KmLastOpen::getFileName).collect(Collectors.toList());
    }

    /**
     * Gives each row a unique file id and this test's folder name. Owner, open time and version
     * are set to the given values.
     */
    private KmLastOpen row(String name, String owner, LocalDateTime openTime, String version) {
        KmLastOpen row = new KmLastOpen();
        row.setFileId(unique("f"));
        row.setFileName(name);
        row.setOwnerId(owner);
        row.setOpenTime(openTime);
        row.setVersion(version);
        row.setFolderName(folder);
        return row;
    }
}
