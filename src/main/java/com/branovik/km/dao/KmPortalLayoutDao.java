/*
 * MyBatis-Plus mapper for KmPortalLayout that adds lookups by org, layout type, alias and user,
 * plus updates of the default flag. Many methods take an unannotated Map whose keys the SQL reads
 * directly. The others use single values or @Param names.
 */
package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.branovik.km.model.KmPortalLayout;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 个人网盘首页, 门户布局模板DAO接口
 */
public interface KmPortalLayoutDao extends BaseMapper<KmPortalLayout> {

    /**
     * With a single unannotated Map argument, the SQL reads its keys directly by name.
     */
    KmPortalLayout getEnableByOrgIdAndType(Map<String, Object> params);

    List<KmPortalLayout> getByUserIdFilter(Map<String, Object> params);

    List<KmPortalLayout> getManageLayout(Map<String, Object> params);

    /**
     * The sole String argument binds regardless of the placeholder name used in SQL.
     */
    void updateIsDef(String layoutId);

    /**
     * Returns a boxed Integer, so a statement that yields no row gives null rather than 0.
     */
    Integer isExistName(String name);

    List<KmPortalLayout> getByOrgIdAndLayoutType(Map params);

    void cancelOrgIsDef(Map params);

    KmPortalLayout getByOrgIdAndLayoutTypeAndLayoutId(String orgId, short layoutType, String layoutId);

    KmPortalLayout getByIdAndType(Map params);

    List<KmPortalLayout> getSysDefaultLayout(Map<String, List<String>> params);

    KmPortalLayout getSharedByOrgIdAndType(Map<String, Object> params);

    /**
     * layoutType is a boxed Short here, unlike the method above, so null can be passed.
     */
    List<KmPortalLayout> getSharedByOrgIds(@Param("orgIds") List<String> orgIds, @Param("layoutType") Short layoutType);

    List<KmPortalLayout> getByAlias(String alias);

    KmPortalLayout getDatavByAlias(String alias);

    List<KmPortalLayout> getUserLayout(@Param("param") Map params);

    /**
     * Four named bindings are available to the SQL: the wrapper as ew, the map as param, and
     * userId, with the page handled by the interceptor.
     */
    IPage<KmPortalLayout> pageQueryAuthLayout(IPage page, @Param("ew") Wrapper wrapper, @Param("param") Map<String, Object> param, @Param("userId") String userId);
}
