package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.km.model.KmPortalLayoutAuth;

/**
 * 个人网盘首页, 门户布局模板权限DAO接口
 */
public interface KmPortalLayoutAuthDao extends BaseMapper<KmPortalLayoutAuth> {

}
