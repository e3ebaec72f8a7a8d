/*
 * Implements the three cache annotations with one in-memory map shared by every annotated method.
 * A key is the region name, then "::", then either a SpEL result over the named parameters or all
 * arguments rendered as text. Cacheable returns a live entry, or else calls the method and stores
 * the result. CachePut always calls and stores. CacheEvict calls first and removes the key only if
 * the method returns normally. Expired entries are dropped only when a Cacheable lookup finds
 * them.
 */
package com.branovik.base.cache;

import com.branovik.base.cache.annotation.CacheEvict;
import com.branovik.base.cache.annotation.CachePut;
import com.branovik.base.cache.annotation.Cacheable;
import com.branovik.base.cache.annotation.FirstCache;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.stereotype.Component;

/**
 * 让 @Cacheable / @CachePut / @CacheEvict 在进程内生效：缓存按 "区域::键" 存放，到期后视为不存在
 */
@Aspect
@Component
public class CacheAspect {

    /**
     * The parser is reusable, but each key expression is still parsed again on every call.
     */
    private static final SpelExpressionParser PARSER = new SpelExpressionParser();

    private static final ParameterNameDiscoverer NAMES = new DefaultParameterNameDiscoverer();

    /**
     * Entries stay until they are overwritten or evicted, or until a Cacheable read finds them
     * expired; nothing sweeps them.
     */
    private final Map<String, Entry> cache = new ConcurrentHashMap<>();

    @Around(value = "@annotation(cacheable)", argNames = "point,cacheable")
    public Object cacheable(ProceedingJoinPoint point, Cacheable cacheable) throws Throwable {
        String key = key(point, cacheable.value(), cacheable.key());
        Entry entry = cache.get(key);
        // The comparison is strict, so an entry at exactly its expiry millisecond counts as
        // expired.
        if (entry != null && entry.expireAt > System.currentTimeMillis()) {
            return entry.value;
        }
        cache.remove(key);
        Object result = point.proceed();
        // Concurrent misses can each run the method; the last put wins.
        put(key, result, cacheable.firstCache());
        return result;
    }

    @Around(value = "@annotation(cachePut)", argNames = "point,cachePut")
    public Object cachePut(ProceedingJoinPoint point, CachePut cachePut) throws Throwable {
        Object result = point.proceed();
        put(key(point, cachePut.value(), cachePut.key()), result, cachePut.firstCache());
        return result;
    }

    @Around(value = "@annotation(cacheEvict)", argNames = "point,cacheEvict")
    public Object cacheEvict(ProceedingJoinPoint point, CacheEvict cacheEvict) throws Throwable {
        Object result = point.proceed();
        cache.remove(key(point, cacheEvict.value(), cacheEvict.key()));
        return result;
    }

    private void put(String key, Object value, FirstCache firstCache) {
        // Null results are never stored, so a method that returns null runs on every call.
        if (value != null) {
            cache.put(key, new Entry(value, System.currentTimeMillis() + firstCache.timeUnit().toMillis(firstCache.expireTime())));
        }
    }

    private String key(ProceedingJoinPoint point, String region, String keyExpression) {
        Object[] args = point.getArgs();
        if (keyExpression.isEmpty()) {
            // Without a key expression, region user and arguments (7, "a") give the key user::[7,
            // a].
            return region + "::" + Arrays.deepToString(args);
        }
        MethodBasedEvaluationContext context = new MethodBasedEvaluationContext(
                point.getTarget(), ((MethodSignature) point.getSignature()).getMethod(), args, NAMES);
        return region + "::" + PARSER.parseExpression(keyExpression).getValue(context);
    }

    private static class Entry {
        private final Object value;
        private final long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }
}
