/*
 * MyBatis-Plus mapper for KmTemplate that adds wrapper-driven listing, paged JSON listing,
 * per-user listing and a name check within a category.
 */
package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.branovik.km.model.KmTemplate;
import com.branovik.km.model.dto.UserInfoDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 模板DAO接口
 */
public interface KmTemplateDao extends BaseMapper<KmTemplate> {

    /**
     * Named list, so it sits beside BaseMapper's own selectList and runs the custom statement
     * under ew.
     */
    List<KmTemplate> list(@Param("ew") Wrapper<KmTemplate> wrapper);
    /**
     * The IPage argument makes this the paged form of the listing.
     */
    IPage<KmTemplate> listJson(IPage<KmTemplate> page, @Param("ew") Wrapper<KmTemplate> wrapper);

    List<KmTemplate> queryList(@Param("user") UserInfoDTO userDetail, @Param("ew") Wrapper wrapper);

    List<KmTemplate> listAuthTemplate(@Param("user") UserInfoDTO userinfo, @Param("categoryId") String categoryId);

    /**
     * Name and extension are bound separately, together with categoryId, and the result is an int
     * rather than rows.
     */
    int checkFileNameWithCategoryId(@Param("name") String name, @Param("ext")  String ext, @Param("categoryId") String categoryId);
}
