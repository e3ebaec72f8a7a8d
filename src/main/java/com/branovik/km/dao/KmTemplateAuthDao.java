package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.km.model.KmTemplateAuth;

/**
 * 模板、模板分类权限DAO接口
 */
public interface KmTemplateAuthDao extends BaseMapper<KmTemplateAuth> {

}
