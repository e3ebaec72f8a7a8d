package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.km.model.KmLastOpen;

/**
 * 最近打开DAO接口
 */
public interface KmLastOpenDao extends BaseMapper<KmLastOpen> {

}
