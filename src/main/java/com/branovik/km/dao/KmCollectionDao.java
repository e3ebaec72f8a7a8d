package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.km.model.KmCollection;

/**
 * 个人收藏DAO接口
 */
public interface KmCollectionDao extends BaseMapper<KmCollection> {

}
