/*
 * Exposes endpoints under /km/folderFile/v1/ that act on either a folder or a file, chosen by a
 * type value. Rename, move and the admin check go straight to KmFolderFileManager. Publishing
 * (deployTo) coordinates three managers in a fixed order: it checks the caller is an
 * enterprise-library admin, then checks every source folder for a name clash at the target, and
 * only then publishes each item. A clash therefore aborts the request before any item is
 * published.
 */
package com.branovik.km.controller;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.model.CommonResult;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderFileManager;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.model.KmFolder;
import com.branovik.km.model.dto.FolderFileAddDTO;
import com.branovik.km.model.dto.FolderFileMoveDTO;
import com.branovik.km.model.vo.FolderFileVO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件夹/文件控制器并列入口
 *
 */
@RestController
@RequestMapping("/km/folderFile/v1/")
@Api(tags = "文件夹/文件通用接口")
@ApiGroup(group = "group_km")
public class KmFolderFileController {

	/**
	 * Handles rename, move and the enterprise-admin check.
	 */
	@Autowired
	KmFolderFileManager kmFolderFileManager;

	/**
	 * Used only by deployTo, to load source folders, check for duplicate names and publish
	 * folders.
	 */
	@Resource
	KmFolderManager kmFolderManager;

	@Resource
	KmFileManager kmFileManager;

	/**
	 * 重命名文件夹或文件
	 *
	 * @param id
	 * @param name
	 * @param type
	 * @return
	 */
	@GetMapping("/rename")
	@ApiOperation(value = "重命名", httpMethod = "GET", notes = "重命名")
	public CommonResult rename(@ApiParam(value = "id", required = true) @RequestParam String id,
							   @ApiParam(value = "名字", required = true) @RequestParam String name,
							   @ApiParam(value = "类型 1：文件夹 2：文件", required = true) @RequestParam Integer type) {
		// The manager's CommonResult is returned as-is, so the id, name and type are all
		// interpreted there.
		return kmFolderFileManager.rename(id, name, type);
	}

	@PostMapping("/deployTo")
	@ApiOperation(value = "发布添加到某某文件夹下", httpMethod = "POST", notes = "发布添加到企业文库")
	public CommonResult deployTo(@RequestBody FolderFileAddDTO folderFileAddDTO) throws Exception {

		//是否为企业文库管理员
		Assert.isTrue(kmFolderFileManager.isEnterpriseAdmin(), "您无权限进行该操作");

		//检验文件夹名称是否重复
		folderFileAddDTO.getSourceList().forEach(folderFileVO -> {
			// Only folder entries are checked for a name clash; file entries pass through this
			// loop untouched.
			if (FolderFileConsts.Type.FOLDER.equals(folderFileVO.getType())) {
				// The folder's name is read from the stored record, not from the request, and the
				// null third argument goes to checkExistFolder unchanged.
				KmFolder sourceFolder = kmFolderManager.get(folderFileVO.getId());
				Assert.isTrue(!kmFolderManager
							  .checkExistFolder(sourceFolder.getFolderName(), folderFileAddDTO.getToId(), null)
					, "添加失败，目标目录下存在同名文件夹名！");
			}
		});

		// This loop starts only after every folder has passed the duplicate check.
		for (FolderFileVO folderFileVO : folderFileAddDTO.getSourceList()) {
			if (FolderFileConsts.Type.FOLDER.equals(folderFileVO.getType())) {
				//进行文件夹发布
				kmFolderManager.deployFolderTo(folderFileVO.getId(), folderFileAddDTO.getToId());
				// Folders are published and then skipped, so only non-folder entries reach
				// deployFileTo.
				continue;
			}
			//进行文件发布
			kmFileManager.deployFileTo(folderFileVO.getId(), folderFileAddDTO.getToId());
		}
		return CommonResult.ok();
	}

	/**
	 * 检查是否是企业文库管理员
	 *
	 * @return
	 */
	@GetMapping("/isEnterpriseAdmin")
	@ApiOperation(value = "检查是否是企业文库管理员", httpMethod = "GET", notes = "检查是否是企业文库管理员")
	public CommonResult<Boolean> isEnterpriseAdmin() throws Exception {
		// Exposes the same check that guards deployTo, so a client can find out in advance whether
		// publishing is allowed.
		return CommonResult.success(kmFolderFileManager.isEnterpriseAdmin());
	}

	/**
	 * 移动文件夹/文件
	 *
	 * @return
	 */
	@PostMapping("/move")
	@ApiOperation(value = "移动文件夹/文件", httpMethod = "POST", notes = "移动文件夹/文件")
	public CommonResult move(@RequestBody FolderFileMoveDTO folderFileMoveDTO) throws Exception {
		// The whole DTO goes to the manager, which handles both folders and files.
		kmFolderFileManager.move(folderFileMoveDTO);
		return CommonResult.ok();
	}

}
