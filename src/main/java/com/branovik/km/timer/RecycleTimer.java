/*
 * Scheduled cleanup that permanently removes enterprise-library folders and files whose
 * recycle-bin retention has run out. Each run reads the delete setting and turns its save duration
 * into a cutoff time. It then queries folders, then files, that are flagged deleted with delete
 * type "direct" and a delete time at or before the cutoff. Each match is passed to the recycle
 * manager one id at a time.
 */
package com.branovik.km.timer;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.km.enums.YesOrNoEnum;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.manager.KmRecycleManager;
import com.branovik.km.model.DeleteSetting;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmFolder;

import java.util.Calendar;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class RecycleTimer {
	private static Logger logger = LoggerFactory.getLogger(RecycleTimer.class);
	@Resource
    KmRecycleManager kmRecycleManager;
	@Resource
	KmFolderManager kmFolderManager;
	@Resource
	KmFileManager kmFileManager;

	// 每5分钟执行一次 ，毫秒
	@Scheduled(fixedRate = 1000*60*5)
	public void refreshDeleteData() {
		DeleteSetting deleteSetting = kmRecycleManager.getDeleteSetting();
		// With no delete setting configured, the run does nothing rather than guessing a retention
		// period.
		if(deleteSetting == null){
			return;
		}
		int expireDay = deleteSetting.getSaveDuration();
		Calendar cal = Calendar.getInstance();
		// Cutoff is now minus the save duration in days. For example, saveDuration 30 at noon
		// today selects items deleted at or before noon thirty days ago.
		cal.add(Calendar.DATE, -expireDay);
		//检查知识文件夹
		LambdaQueryWrapper<KmFolder> folderLambdaQueryWrapper = Wrappers.lambdaQuery();
		folderLambdaQueryWrapper.eq(KmFolder::getIsDeleted, YesOrNoEnum.YES.getValue());
		folderLambdaQueryWrapper.eq(KmFolder::getDeleteType, "direct");
		folderLambdaQueryWrapper.le(KmFolder::getDeleteTime, cal.getTime());
		folderLambdaQueryWrapper.eq(KmFolder::getRootType, "enterpriseLibrary");
		// Only the rows of the returned search result are processed.
		List<KmFolder> kmFolderList = kmFolderManager.queryForSearch(folderLambdaQueryWrapper).getRows();
		for (KmFolder kmFolder : kmFolderList) {
			// Each removal is isolated, so one failing folder is logged and the remaining folders
			// and all files are still processed.
			try {
				kmRecycleManager.removeByIds(kmFolder.getId());
			} catch (Exception e) {
				logger.error("定时器删除文件夹失败", e);
			}
		}
		//检查知识文件
		LambdaQueryWrapper<KmFile> fileLambdaQueryWrapper = Wrappers.lambdaQuery();
		// Same four conditions as the folder query, but files use their folder's root type instead
		// of their own.
		fileLambdaQueryWrapper.eq(KmFile::getIsDeleted, YesOrNoEnum.YES.getValue());
		fileLambdaQueryWrapper.eq(KmFile::getDeleteType, "direct");
		fileLambdaQueryWrapper.le(KmFile::getDeleteTime, cal.getTime());
		fileLambdaQueryWrapper.eq(KmFile::getFolderRootType, "enterpriseLibrary");
		List<KmFile> kmFileList = kmFileManager.queryForSearch(fileLambdaQueryWrapper).getRows();
		for (KmFile kmFile : kmFileList) {
			try {
				kmRecycleManager.removeByIds(kmFile.getId());
			} catch (Exception e) {
				logger.error("定时器删除文件失败", e);
			}
		}
	}
}
