/*
 * Replaces the saved layout authorisation rows for each layout id in the given map. For each key
 * it deletes every existing row with that layout id and then batch-inserts the map's list for that
 * key. The whole save runs in one transaction.
 */
package com.branovik.km.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.km.dao.KmPortalLayoutAuthDao;
import com.branovik.km.manager.KmPortalLayoutAuthManager;
import com.branovik.km.model.KmPortalLayoutAuth;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class KmPortalLayoutAuthManagerImpl extends BaseManagerImpl<KmPortalLayoutAuthDao, KmPortalLayoutAuth> implements KmPortalLayoutAuthManager {

    /**
     * Any exception rolls back all layouts, including deletes already done for earlier keys.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(Map<String, List<KmPortalLayoutAuth>> authMap) {
        Iterator<String> layoutIdIt = authMap.keySet().iterator();
        while (layoutIdIt.hasNext()) {
            String layoutId = layoutIdIt.next();
            List<KmPortalLayoutAuth> kmPortalLayoutAuthList = authMap.get(layoutId);
            LambdaQueryWrapper<KmPortalLayoutAuth> queryWrapper = Wrappers.lambdaQuery();
            queryWrapper.eq(KmPortalLayoutAuth::getLayoutId, layoutId);
            // Deleting before saveBatch makes the list replace the layout's old rows rather than
            // add to them.
            this.remove(queryWrapper);
            this.saveBatch(kmPortalLayoutAuthList);
        }
    }
}
