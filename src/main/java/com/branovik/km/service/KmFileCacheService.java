/*
 * Keeps deploy and cancel-deploy JSON per file id in two separate cache regions. The method bodies
 * do no storage themselves; the cache annotations do the work. Put methods return the JSON so that
 * value is what gets cached, with a one-hour firstCache expiry.
 */
package com.branovik.km.service;

import com.branovik.base.cache.annotation.CacheEvict;
import com.branovik.base.cache.annotation.CachePut;
import com.branovik.base.cache.annotation.Cacheable;
import com.branovik.base.cache.annotation.FirstCache;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

/**
 * 知识文件发布与取消发布信息的缓存
 */
@Service
public class KmFileCacheService {
	
	@CachePut(value ="km:file:deploy",key = "#id", firstCache = @FirstCache(expireTime = 1, timeUnit = TimeUnit.HOURS))
	public String putDeployInfo(String id, String json) {
		return json;
	}
	@CachePut(value ="km:file:cancelDeploy",key = "#id", firstCache = @FirstCache(expireTime = 1, timeUnit = TimeUnit.HOURS))
	public String putCancelDeployInfo(String id, String json) {
		return json;
	}
	
	/**
	 * On a cache miss the body runs and returns null, so callers get null when nothing was put or
	 * the entry was evicted.
	 */
	@Cacheable(value = "km:file:deploy",key = "#id")
	public String getDeployInfo(String id) {
		return null;
	}
	@Cacheable(value = "km:file:cancelDeploy",key = "#id")
	public String getCancelDeployInfo(String id) {
		return null;
	}
	
	/**
	 * The empty body is intended; only the eviction from the deploy region matters.
	 */
	@CacheEvict(value = "km:file:deploy",key = "#id")
	public void delDeployInfo(String id) {
	}
	@CacheEvict(value = "km:file:cancelDeploy",key = "#id")
	public void delCancelDeployInfo(String id) {
	}
}
