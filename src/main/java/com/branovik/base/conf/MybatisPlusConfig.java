/*
 * Registers MyBatis-Plus pagination for MariaDB and a handler that stamps audit columns. Insert
 * fill sets both timestamps from one shared instant. When a user is in context, it also sets
 * creator and updater ids and names. Update fill refreshes only the update time and the updater
 * fields.
 */
package com.branovik.base.conf;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

import java.time.LocalDateTime;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * MyBatis-Plus：分页插件（MariaDB方言）与创建人/更新人、时间的自动填充
 */
@Configuration
public class MybatisPlusConfig {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The paged selectPage calls in BaseManagerImpl rely on this interceptor to add row
        // limits.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }

    /**
     * 插入时只填充为空的字段（调用方显式设置的值保留）；更新时总是刷新更新人和更新时间。
     * 没有当前用户时不填充人员字段。
     */
    @Bean
    public MetaObjectHandler autoFillMetaObjectHandler() {
        return new MetaObjectHandler() {
            @Override
            public void insertFill(MetaObject metaObject) {
                IUser user = ContextUtil.getCurrentUser();
                // One instant is used for both fields, so a new row has equal create and update
                // times.
                LocalDateTime now = LocalDateTime.now();
                // Strict fill writes only when the entity has this property with this type and its
                // value is still null.
                strictInsertFill(metaObject, "createTime", LocalDateTime.class, now);
                strictInsertFill(metaObject, "updateTime", LocalDateTime.class, now);
                if (user != null) {
                    strictInsertFill(metaObject, "createBy", String.class, user.getUserId());
                    strictInsertFill(metaObject, "creatorName", String.class, user.getFullname());
                    strictInsertFill(metaObject, "updateBy", String.class, user.getUserId());
                    strictInsertFill(metaObject, "updaterName", String.class, user.getFullname());
                }
            }

            @Override
            public void updateFill(MetaObject metaObject) {
                IUser user = ContextUtil.getCurrentUser();
                // Set unconditionally, which replaces any value the caller placed on the entity.
                setFieldValByName("updateTime", LocalDateTime.now(), metaObject);
                if (user != null) {
                    setFieldValByName("updateBy", user.getUserId(), metaObject);
                    setFieldValByName("updaterName", user.getFullname(), metaObject);
                }
            }
        };
    }
}
