/*
 * Reads recent-open records through the inherited base manager; the one added query selects
 * records by file id.
 */
package com.branovik.km.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.km.dao.KmLastOpenDao;
import com.branovik.km.manager.KmLastOpenManager;
import com.branovik.km.model.KmLastOpen;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：最近打开文件记录 处理实现类
 * </pre>
 */
@Service
public class KmLastOpenManagerImpl extends BaseManagerImpl<KmLastOpenDao, KmLastOpen> implements KmLastOpenManager {

    /**
     * Matches on the file_id_ column with an IN clause over the given ids.
     */
    @Override
    public List<KmLastOpen> getByFileIds(List<String> fileIds) {
        QueryWrapper<KmLastOpen> queryWrapper = new QueryWrapper<>();
        queryWrapper.in("file_id_", fileIds);
        return this.list(queryWrapper);
    }

}
