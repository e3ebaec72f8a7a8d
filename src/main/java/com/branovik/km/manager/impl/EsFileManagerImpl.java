/*
 * Searches, reads, indexes, updates and deletes file records in an Elasticsearch index. A search
 * builds one NativeSearchQuery in three steps: addFilter adds the permission and criteria filter,
 * addQuery adds the scored keyword query, and addHighlightFields adds highlighting. The query then
 * runs through the Spring Data template and comes back as one page. Single saves go through the
 * low-level client on a background task with the "attachment" ingest pipeline, while batch saves,
 * updates and deletes use the template. The instance keeps no state between calls apart from its
 * injected clients.
 */
package com.branovik.km.manager.impl;

import com.branovik.base.exception.BaseException;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.JsonUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.time.DateFormatUtil;
import com.branovik.feign.client.KmFeignClient;
import com.branovik.km.config.KmPropertyConfig;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.manager.EsFileManager;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.EsPageList;
import com.branovik.km.model.dto.EsFileSearchDTO;
import com.branovik.redis.util.ThreadTaskUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.elasticsearch.xcontent.XContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.SearchHitSupport;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.document.Document;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.data.elasticsearch.core.query.NativeSearchQuery;
import org.springframework.data.elasticsearch.core.query.NativeSearchQueryBuilder;
import org.springframework.data.elasticsearch.core.query.UpdateQuery;
import org.springframework.data.elasticsearch.core.query.UpdateResponse;
import org.springframework.stereotype.Service;

@Service
public class EsFileManagerImpl implements EsFileManager {
    Logger logger = LoggerFactory.getLogger(EsFileManagerImpl.class);
    /**
     * Wraps every highlighted fragment in a span with the highlight class, and all five highlight
     * fields use the same tag pair.
     */
    private static final String PRE_TAG = "<span class=\"highlight\">";
    private static final String POST_TAG = "</span>";
    @Resource
    KmFeignClient kmFeignClient;
    @Resource
    ElasticsearchRestTemplate elasticsearchRestTemplate;
    @Resource
    RestHighLevelClient restHighLevelClient;
    @Resource
    KmPropertyConfig kmPropertyConfig;

    /**
     * Filter clauses restrict the hits without adding to the score, and the keyword query alone
     * supplies the relevance score used by the second sort.
     */
    public EsPageList<EsFile> search(EsFileSearchDTO esFileSearchDTO) {
        NativeSearchQueryBuilder nativeSearchQueryBuilder = new NativeSearchQueryBuilder();
        addFilter(nativeSearchQueryBuilder, esFileSearchDTO);
        addQuery(nativeSearchQueryBuilder, esFileSearchDTO);
        addHighlightFields(nativeSearchQueryBuilder);
        // Callers pass 1-based pages and PageRequest is 0-based, so page 3 becomes index 2 and a
        // null page becomes index 0. Hits sort by type ascending first, so relevance only orders
        // hits within the same type.
        NativeSearchQuery searchQuery = nativeSearchQueryBuilder.withPageable(PageRequest.of((esFileSearchDTO.getPage() == null ? 1 : esFileSearchDTO.getPage().intValue()) - 1, esFileSearchDTO.getPageSize())).withSorts(new SortBuilder[]{SortBuilders.fieldSort("type").order(SortOrder.ASC)}).withSorts(new SortBuilder[]{SortBuilders.scoreSort().order(SortOrder.DESC)}).build();
        this.logger.debug("DSL filter:{}", searchQuery.getFilter());
        this.logger.debug("DSL query:{}", searchQuery.getQuery());
        SearchHits<EsFile> searchHits = this.elasticsearchRestTemplate.search(searchQuery, EsFile.class);
        return new EsPageList<>(SearchHitSupport.searchPageFor(searchHits, searchQuery.getPageable()));
    }

    /**
     * Looks up a single id through listByIds and returns null when nothing matches; if several
     * documents match, the first hit is returned.
     */
    public EsFile get(String fileId) {
        List<EsFile> esFileList = listByIds(Arrays.asList(fileId));
        if (esFileList.isEmpty()) {
            return null;
        }
        return esFileList.get(0);
    }

    /**
     * Each id becomes a should term clause on the "id" field, so a document matches if it carries
     * any of the ids. An empty list leaves the bool without clauses, which Elasticsearch treats as
     * match-all.
     */
    public List<EsFile> listByIds(List<String> fileIds) {
        NativeSearchQueryBuilder queryBuilder = new NativeSearchQueryBuilder();
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        fileIds.stream().forEach(fileId -> {
            boolQueryBuilder.should(QueryBuilders.termQuery("id", fileId));
        });
        queryBuilder.withFilter(boolQueryBuilder);
        NativeSearchQuery searchQuery = queryBuilder.build();
        SearchHits<EsFile> searchHits = this.elasticsearchRestTemplate.search(searchQuery, EsFile.class);
        return searchHits.get().map((hit) -> {
            return hit.getContent();
        }).collect(Collectors.toList());
    }

    private void addQuery(NativeSearchQueryBuilder nativeSearchQueryBuilder, EsFileSearchDTO esFileSearchDTO) {
        // Without a keyword every filtered document matches with the same score, so the order
        // comes from the type sort alone.
        if (StringUtil.isEmpty(esFileSearchDTO.getKeyword())) {
            nativeSearchQueryBuilder.withQuery(QueryBuilders.matchAllQuery());
            return;
        }
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        // Any one of the five clauses can match, and documents that match more fields score
        // higher. fileName is searched with the keyword wrapped in wildcards, so "plan" also
        // matches a stored term like "budget_plan_v2".
        boolQueryBuilder.should(QueryBuilders.matchQuery("attachment.content", esFileSearchDTO.getKeyword())).should(QueryBuilders.matchQuery("subject", esFileSearchDTO.getKeyword())).should(QueryBuilders.wildcardQuery("fileName", "*" + esFileSearchDTO.getKeyword() + "*")).should(QueryBuilders.matchQuery("summary", esFileSearchDTO.getKeyword())).should(QueryBuilders.matchQuery("ownerName", esFileSearchDTO.getKeyword()));
        nativeSearchQueryBuilder.withQuery(boolQueryBuilder);
    }

    private void addFilter(NativeSearchQueryBuilder nativeSearchQueryBuilder, EsFileSearchDTO esFileSearchDTO) {
        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
        // Only documents that are not deleted and have the status "deploy" can be returned.
        boolQueryBuilder.must(QueryBuilders.termQuery("isDeleted", "0"));
        boolQueryBuilder.must(QueryBuilders.termQuery("status", "deploy"));
        // The map goes from group name to a comma-separated list of quoted ids; its "user" entry
        // is also read below, so it must be present.
        Map<String, String> userAuthMap = this.kmFeignClient.getUserRightMapString();
        BoolQueryBuilder authQueryBuilder = QueryBuilders.boolQuery();
        Iterator<String> groupIt = userAuthMap.keySet().iterator();
        while (groupIt.hasNext()) {
            String group = groupIt.next();
            String ids = userAuthMap.get(group);
            // For example, a "role" entry of "'r1','r2'" has its quotes stripped and is split into
            // [r1, r2], giving a terms clause on "roleIds".
            List<String> idList = Arrays.asList(ids.replaceAll("'", "").split(","));
            authQueryBuilder.should(QueryBuilders.termsQuery(group + "Ids", idList));
        }
        // The access bool holds only should clauses and sits in a must, so a document passes if at
        // least one matches: a group grant, authAll set to "1", or the current user as owner.
        authQueryBuilder.should(QueryBuilders.termsQuery("authAll", new String[]{"1"}));
        authQueryBuilder.should(QueryBuilders.termsQuery("ownerId", new String[]{userAuthMap.get("user").replaceAll("'", "")}));
        boolQueryBuilder.must(authQueryBuilder);
        if (BeanUtils.isNotEmpty(esFileSearchDTO.getFolderRootType())) {
            boolQueryBuilder.must(QueryBuilders.termQuery("folderRootType", esFileSearchDTO.getFolderRootType()));
        }
        if (BeanUtils.isNotEmpty(esFileSearchDTO.getFolderIds())) {
            boolQueryBuilder.must(QueryBuilders.termsQuery("folderId", esFileSearchDTO.getFolderIds()));
        }
        if (BeanUtils.isNotEmpty(esFileSearchDTO.getOwnerIds())) {
            boolQueryBuilder.must(QueryBuilders.termsQuery("ownerId", esFileSearchDTO.getOwnerIds()));
        }
        if (BeanUtils.isNotEmpty(esFileSearchDTO.getTagIds())) {
            boolQueryBuilder.must(QueryBuilders.termsQuery("tagIds", esFileSearchDTO.getTagIds()));
        }
        // A one-element list sets only a lower bound on updateTime, and a two-element list sets
        // both the lower and the upper bound.
        if (BeanUtils.isNotEmpty(esFileSearchDTO.getUpdateTime())) {
            RangeQueryBuilder updateTimeQueryBuilder = QueryBuilders.rangeQuery("updateTime");
            if (esFileSearchDTO.getUpdateTime().size() >= 1) {
                updateTimeQueryBuilder.from(DateFormatUtil.formaDateTime(esFileSearchDTO.getUpdateTime().get(0)));
            }
            if (esFileSearchDTO.getUpdateTime().size() == 2) {
                updateTimeQueryBuilder.to(DateFormatUtil.formaDateTime(esFileSearchDTO.getUpdateTime().get(1)));
            }
            boolQueryBuilder.must(updateTimeQueryBuilder);
        }
        nativeSearchQueryBuilder.withFilter(boolQueryBuilder);
    }

    private void addHighlightFields(NativeSearchQueryBuilder nativeSearchQueryBuilder) {
        // Highlights the same five fields that addQuery searches, so any field that produced a
        // match can show its marked fragment.
        HighlightBuilder.Field[] fields = {new HighlightBuilder.Field("attachment.content").preTags(new String[]{PRE_TAG}).postTags(new String[]{POST_TAG}), new HighlightBuilder.Field("subject").preTags(new String[]{PRE_TAG}).postTags(new String[]{POST_TAG}), new HighlightBuilder.Field("fileName").preTags(new String[]{PRE_TAG}).postTags(new String[]{POST_TAG}), new HighlightBuilder.Field("summary").preTags(new String[]{PRE_TAG}).postTags(new String[]{POST_TAG}), new HighlightBuilder.Field("ownerName").preTags(new String[]{PRE_TAG}).postTags(new String[]{POST_TAG})};
        nativeSearchQueryBuilder.withHighlightFields(fields);
    }

    public void save(EsFile esFile) throws IOException {
        // Indexing runs on a separate task, so the method returns before the document is written.
        // An IOException from the client is only logged and never reaches the caller.
        ThreadTaskUtils.run(() -> {
            IndexRequest request = new IndexRequest(this.kmPropertyConfig.getEsIndexName());
            request.setPipeline("attachment");
            request.source(JsonUtil.toJsonString(esFile), XContentType.JSON);
            // The id is set explicitly, so saving again with the same id replaces the existing
            // document.
            request.id(esFile.getId());
            IndexResponse response = null;
            try {
                response = this.restHighLevelClient.index(request, RequestOptions.DEFAULT);
            } catch (IOException e) {
                this.logger.error("es save fail!", e);
            }
            this.logger.debug("Save Response:{}", response);
        });
    }

    public void batchSave(List<EsFile> esFileList) {
        // Unlike save, this goes through the template with no ingest pipeline, and the index comes
        // from the EsFile mapping, not from the configured name.
        this.elasticsearchRestTemplate.save(esFileList);
    }

    public void update(EsFile esFile) {
        // The partial update is built by EsFile itself, after getUpdateQuery has checked that the
        // id is present.
        UpdateQuery updateQuery = getUpdateQuery(esFile);
        UpdateResponse response = this.elasticsearchRestTemplate.update(updateQuery, IndexCoordinates.of(new String[]{this.kmPropertyConfig.getEsIndexName()}));
        this.logger.debug("Update response: {}", response);
    }

    public void bulkUpdate(List<EsFile> esFileList) {
        if (esFileList == null || esFileList.isEmpty()) {
            return;
        }
        // Stops with a BaseException if any element lacks an id, before a bulk request is sent.
        List<UpdateQuery> queries = esFileList.parallelStream().map(this::getUpdateQuery).collect(Collectors.toList());
        this.elasticsearchRestTemplate.bulkUpdate(queries, IndexCoordinates.of(new String[]{this.kmPropertyConfig.getEsIndexName()}));
    }

    public void bulkFullFieldUpdate(List<EsFile> esFileList) {
        if (esFileList == null || esFileList.isEmpty()) {
            return;
        }
        List<UpdateQuery> queries = esFileList.parallelStream().map(this::getFullUpdateQuery).collect(Collectors.toList());
        this.elasticsearchRestTemplate.bulkUpdate(queries, IndexCoordinates.of(new String[]{this.kmPropertyConfig.getEsIndexName()}));
    }

    /**
     * Serialises the whole entity into the update document, so every field present in its JSON
     * form overwrites the stored value. There is no id check here, unlike getUpdateQuery.
     */
    private UpdateQuery getFullUpdateQuery(EsFile esFile) {
        Document document = Document.create();
        document.fromJson(JsonUtil.toJsonString(esFile));
        return UpdateQuery.builder(esFile.getId()).withDocument(document).build();
    }

    private UpdateQuery getUpdateQuery(EsFile esFile) {
        if (StringUtil.isEmpty(esFile.getId())) {
            // The message says that the id must not be empty when updating.
            throw new BaseException("更新时id不能为空");
        }
        return esFile.buildEsUpdateQuery();
    }

    public void deleteByIds(List<String> ids) {
        // Sends one delete request per id, in list order.
        ids.forEach(this::delete);
    }

    public void delete(String fileId) {
        String response = this.elasticsearchRestTemplate.delete(fileId, IndexCoordinates.of(new String[]{this.kmPropertyConfig.getEsIndexName()}));
        this.logger.debug("Delete response: {}", response);
    }

    public void deleteAll() {
        // Fetches up to 50 matching documents at a time and deletes them. The loop ends only when
        // a search returns no hits, so it depends on the deleted documents no longer matching
        // later searches.
        while (true) {
            NativeSearchQueryBuilder queryBuilder = new NativeSearchQueryBuilder();
            BoolQueryBuilder mainBoolQueryBuilder = QueryBuilders.boolQuery();
            BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
            // Matches enterprise-library documents of the file type, plus every document in
            // my-library and shared-library; the type constant is turned into a string for the
            // terms clause.
            boolQueryBuilder.must(QueryBuilders.termsQuery("folderRootType", new String[]{"enterpriseLibrary"})).must(QueryBuilders.termsQuery("type", new String[]{FolderFileConsts.Type.FILE + ""}));
            mainBoolQueryBuilder.should(boolQueryBuilder);
            BoolQueryBuilder boolQueryBuilder2 = QueryBuilders.boolQuery();
            boolQueryBuilder2.must(QueryBuilders.termsQuery("folderRootType", new String[]{"myLibrary"}));
            mainBoolQueryBuilder.should(boolQueryBuilder2);
            BoolQueryBuilder boolQueryBuilder3 = QueryBuilders.boolQuery();
            boolQueryBuilder3.must(QueryBuilders.termsQuery("folderRootType", new String[]{"sharedLibrary"}));
            mainBoolQueryBuilder.should(boolQueryBuilder3);
            queryBuilder.withFilter(mainBoolQueryBuilder);
            NativeSearchQuery searchQuery = queryBuilder.withPageable(PageRequest.of(0, 50)).build();
            SearchHits<EsFile> searchHits = this.elasticsearchRestTemplate.search(searchQuery, EsFile.class);
            List<EsFile> esFileList = searchHits.get().map((hit) -> {
                return hit.getContent();
            }).collect(Collectors.toList());
            if (esFileList.isEmpty()) {
                return;
            }
            for (EsFile esFile : esFileList) {
                // folders of the enterprise library are kept
                if ("enterpriseLibrary".equals(esFile.getFolderRootType()) && FolderFileConsts.Type.FOLDER.equals(esFile.getType())) {
                    continue;
                }
                delete(esFile.getId());
            }
        }
    }

    public EsFile getById(EsFile esFile) {
        // Fetches by document id straight from the index mapped for EsFile, whereas listByIds
        // matches the "id" field with a search filter.
        return this.elasticsearchRestTemplate.get(esFile.getId(), EsFile.class);
    }
}
