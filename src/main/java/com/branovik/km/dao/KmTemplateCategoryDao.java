/*
 * MyBatis-Plus mapper for KmTemplateCategory that adds category listing by key, type and creator,
 * and lookups of categories granted to a user at the top and second level. The user DTO is bound
 * as user so the SQL can read its fields.
 */
package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.km.model.KmTemplateCategory;
import com.branovik.km.model.dto.UserInfoDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 模板分类DAO接口
 */
public interface KmTemplateCategoryDao extends BaseMapper<KmTemplateCategory> {

    /**
     * The three filters are bound as separate named values, not through a wrapper.
     */
    List<KmTemplateCategory> queryCategoryList(@Param("key") String key, @Param("type") String type, @Param("creator") String creator);

    /**
     * Both the caller's UserInfoDTO (as user) and the wrapper conditions (as ew) are available to
     * the same statement.
     */
    List<KmTemplateCategory> queryList(@Param("user") UserInfoDTO userDetail, @Param("ew") Wrapper<KmTemplateCategory> wrapper);

    /**
     * 查询授权给用户的一级分类
     *
     * @param userDetail
     * @return
     */
    List<KmTemplateCategory> queryTopCategoryByAuth(@Param("user") UserInfoDTO userDetail);

    /**
     * 查询授权给用户的二级分类
     *
     * @param id
     * @param userDetail
     * @return
     */
    List<KmTemplateCategory> querySencondCategoryByAuth(@Param("user") UserInfoDTO userDetail, @Param("parentId") String id);

    /**
     * Takes only an id, with no user argument, unlike the two auth queries above it.
     */
    List<KmTemplateCategory> sencondAuth(@Param("id") String id);
}
