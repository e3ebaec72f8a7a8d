/*
 * Holds two settings bound from properties: the upload temp path, which defaults to /kmTemp/, and
 * the Elasticsearch index name, which defaults to kmfile. Both have setters for overriding.
 */
package com.branovik.km.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class KmPropertyConfig {
    @Value("${upload.temp.path:/kmTemp/}")
    private String uploadTempPath;

    @Value("${elasticsearch.index.name:kmfile}")
    public String esIndexName;

    public String getUploadTempPath() {
        return uploadTempPath;
    }

    public void setUploadTempPath(String uploadTempPath) {
        this.uploadTempPath = uploadTempPath;
    }

    public String getEsIndexName() {
        return esIndexName;
    }

    public void setEsIndexName(String esIndexName) {
        this.esIndexName = esIndexName;
    }
}
