package com.branovik.km.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.km.model.KmRecycleSetting;

/**
 * 回收站设置DAO接口
 */
public interface KmRecycleSettingDao extends BaseMapper<KmRecycleSetting> {

}
