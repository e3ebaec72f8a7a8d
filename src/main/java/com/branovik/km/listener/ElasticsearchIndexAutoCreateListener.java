/*
 * On every context refresh, checks whether the Elasticsearch index for EsFile exists. When it is
 * absent, creates the index and puts the mapping derived from the EsFile class. Because of the
 * existence check, a repeated refresh event does nothing once the index is there.
 */
package com.branovik.km.listener;

import com.branovik.km.model.EsFile;

import javax.annotation.Resource;

import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.IndexOperations;

/**
 * ES索引创建：上下文刷新时，索引不存在则创建索引及映射
 */
@Configuration
public class ElasticsearchIndexAutoCreateListener implements ApplicationListener<ContextRefreshedEvent> {

    @Resource
    ElasticsearchRestTemplate elasticsearchRestTemplate;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // The index name and settings come from the EsFile entity metadata.
        IndexOperations indexOperations = elasticsearchRestTemplate.indexOps(EsFile.class);
        if (!indexOperations.exists()) {
            indexOperations.create();
            // The mapping is put only right after the index is created, so an existing index keeps
            // the mapping it already has.
            indexOperations.putMapping(EsFile.class);
        }
    }
}
