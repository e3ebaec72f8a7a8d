/*
 * A component-scan TypeFilter whose match always returns false, so when used as an exclude filter
 * it removes no candidate class.
 */
package com.branovik.base.typefilter;

import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.TypeFilter;

/**
 * 组件扫描的排除过滤器。本服务的所有类都需要装配，因此不排除任何类。
 */
public class CustomTypeFilter implements TypeFilter {

    @Override
    public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory) {
        return false;
    }
}
