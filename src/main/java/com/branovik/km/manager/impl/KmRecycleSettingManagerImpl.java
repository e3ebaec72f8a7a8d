/*
 * Resolves how long deleted items stay in the recycle bin. The enterprise library uses the global
 * setting from KmRecycleManager. Other root types use the current user's saved KmRecycleSetting
 * for that type, falling back to FolderFileConsts.defaultDeleteLimit.
 */
package com.branovik.km.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.util.AuthenticationUtil;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.dao.KmRecycleSettingDao;
import com.branovik.km.manager.KmRecycleManager;
import com.branovik.km.manager.KmRecycleSettingManager;
import com.branovik.km.model.DeleteSetting;
import com.branovik.km.model.KmRecycleSetting;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class KmRecycleSettingManagerImpl extends BaseManagerImpl<KmRecycleSettingDao, KmRecycleSetting> implements KmRecycleSettingManager {
	@Resource
	KmRecycleManager kmRecycleManager;

	@Override
	public KmRecycleSetting getCurrentUserSettingByType(String rootType) {
		LambdaQueryWrapper<KmRecycleSetting> queryWrapper = Wrappers.lambdaQuery();
		queryWrapper.eq(KmRecycleSetting::getCreateBy, AuthenticationUtil.getCurrentUserId());
		queryWrapper.eq(KmRecycleSetting::getType, rootType);
		KmRecycleSetting kmRecycleSetting = getOne(queryWrapper);
		// With no row for this user and type, an unsaved setting holding the default limit is
		// returned, so callers never get null.
		if(kmRecycleSetting==null){
			kmRecycleSetting = new KmRecycleSetting();
			kmRecycleSetting.setDeleteDuration(FolderFileConsts.defaultDeleteLimit);
		}
		return kmRecycleSetting;
	}

	@Override
	public int getCurrentUserDeleteDuration(String rootType) {
		// Only this root type reads the global value; a missing global value yields 0 through
		// getDeleteSetting.
		if("enterpriseLibrary".equals(rootType)){
			DeleteSetting deleteSetting = kmRecycleManager.getDeleteSetting();
			return deleteSetting.getSaveDuration();
		}
		KmRecycleSetting kmRecycleSetting = getCurrentUserSettingByType(rootType);
		if(kmRecycleSetting==null){
			return FolderFileConsts.defaultDeleteLimit;
		}
		return kmRecycleSetting.getDeleteDuration();
	}

}
