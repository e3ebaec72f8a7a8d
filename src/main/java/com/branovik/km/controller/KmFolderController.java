/*
 * Exposes the REST endpoints under /km/folder/v1/ for folder records, and each handler unpacks its
 * request parameters or DTO, makes one or two manager calls and wraps the outcome in a
 * CommonResult with a fixed message. Most work goes to baseService, which the BaseController
 * parent supplies for KmFolder. The two injected managers serve single endpoints: file permissions
 * before a path is saved, and attachment streaming for downloads. Handlers share no mutable state,
 * so endpoints can be called in any order. Two handlers depend on step order: download runs the
 * folder-manager step before streaming, and saveFilePath checks permission before it saves.
 */
package com.branovik.km.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.controller.BaseController;
import com.branovik.base.model.CommonResult;
import com.branovik.base.util.StringUtil;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.manager.KmAttachmentManager;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.model.KmFolder;
import com.branovik.km.model.dto.FilePathDTO;
import com.branovik.km.model.dto.FolderFileMoveDTO;
import com.branovik.km.model.dto.FolderFileOwnerDTO;
import com.branovik.km.model.dto.FolderNameDTO;
import com.branovik.km.model.dto.FolderSortDTO;
import com.branovik.km.model.vo.FolderFileVO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 描述：KmFolderController 控制器定义
 * </pre>
 */
@RestController
@RequestMapping("/km/folder/v1/")
@Api(tags = "文件夹管理")
@ApiGroup(group = "group_km")
public class KmFolderController extends BaseController<KmFolderManager, KmFolder> {
    private static Logger logger = LoggerFactory.getLogger(KmFolderController.class);

    /**
     * Used here only by saveFilePath, to check permission on the parent folder before anything is
     * stored.
     */
    @Resource
    KmFileManager kmFileManager;

    /**
     * Used here only by the download endpoint, which writes its output straight to the servlet
     * response.
     */
    @Resource
    KmAttachmentManager kmAttachmentManager;

	/**
	 * 新增或更新文件夹目录
	 *
	 * @param kmFolder
	 * @return
	 * @throws Exception
	 */
	@PostMapping("/save")
	@ApiOperation(value = "新增,更新文件夹目录数据", httpMethod = "POST", notes = "新增,更新文件夹目录数据")
	public CommonResult<String> save(@ApiParam(name = "KmFolder", value = "文件夹目录对象", required = true) @RequestBody @Validated KmFolder kmFolder) throws Exception {
		// The message is chosen before the save, so it reports whether the incoming id was empty
		// (add) or present (update). The returned value reads the id after createOrUpdate, so a
		// new folder's id comes back only if that call sets it on the object.
		String msg = StringUtil.isEmpty(kmFolder.getId()) ? "添加文件夹目录成功" : "更新文件夹目录成功";
		baseService.createOrUpdate(kmFolder);
		return CommonResult.ok().message(msg).value(kmFolder.getId());
	}

	/**
	 * 文件夹修改名称
	 *
	 * @param folderNameDTO
	 * @return
	 * @throws Exception
	 */
	@PostMapping("/folder/modify")
	@ApiOperation(value = "文件夹内容修改", httpMethod = "POST", notes = "文件夹内容修改")
	public CommonResult<String> modifyFolder(@ApiParam(name = "FolderDTO", value = "文件夹内容修改", required = true)
											 @RequestBody @Validated FolderNameDTO folderNameDTO) throws Exception {
		// Only the id and the new name reach the manager; any other fields in the DTO are ignored
		// here.
		baseService.modifyFolderName(folderNameDTO.getId(), folderNameDTO.getFolderName());
		return CommonResult.ok().message("文件夹名称修改成功");
	}

	/**
	 * 文件夹移动
	 *
	 * @param folderMoveDTO
	 * @return
	 * @throws Exception
	 */
	@PostMapping("/folder/move")
	@ApiOperation(value = "文件夹移动", httpMethod = "POST", notes = "文件夹移动")
	public CommonResult<String> moveFolder(@ApiParam(name = "FolderDTO", value = "文件夹内容修改", required = true)
										   @RequestBody @Validated FolderFileMoveDTO folderMoveDTO) throws Exception {
		// The DTO's sourceId is the folder being moved and toId is the destination folder.
		baseService.moveFolder(folderMoveDTO.getSourceId(), folderMoveDTO.getToId());
		return CommonResult.ok().message("文件夹位置修改成功");
	}

	/**
	 * 获取文件夹
	 *
	 * @param listToTree 返回树形数据
	 * @param rootType   文库类型
	 * @return
	 */
	@GetMapping("/current/folders")
	@ApiOperation(value = "获取文件夹", httpMethod = "GET", notes = "获取文件夹")
	public CommonResult<List<KmFolder>> getFolders(@ApiParam(name = "listToTree", value = "是否树形") @RequestParam Optional<Boolean> listToTree,
												   @ApiParam(name = "rootType", value = "文库类型") @RequestParam Optional<String> rootType) {
		// A missing parameter falls back to a default: for example, a request with neither
		// parameter becomes getFolders(false, "enterpriseLibrary"), a flat list of the enterprise
		// library.
		List<KmFolder> folders = baseService.getFolders(listToTree.orElse(false), rootType.orElse("enterpriseLibrary"));
		return CommonResult.ok().value(folders);
	}

	/**
	 * 获取发布的文件夹树
	 *
	 * @param listToTree 返回树形数据
	 * @param rootType   文库类型
	 * @param parentId   父文件夹id
	 * @return
	 */
	@GetMapping("/current/folders/deploy")
	@ApiOperation(value = "获取发布的文件夹树", httpMethod = "GET", notes = "获取发布的文件夹树")
	public CommonResult<List<KmFolder>> getDeployFolders(@ApiParam(name = "listToTree", value = "是否树形") @RequestParam Optional<Boolean> listToTree,
														 @ApiParam(name = "rootType", value = "文库类型") @RequestParam Optional<String> rootType,
														 @ApiParam(name = "parentId", value = "父文件夹id") @RequestParam Optional<String> parentId) {
		//是否树形
		Boolean tree = listToTree.orElse(false);
		//文库类型
		String type = rootType.orElse("enterpriseLibrary");
		//父级id
		String parent = parentId.orElse(FolderFileConsts.ROOT_FOLDER_ID);
		// With no parameters the call becomes getDeployFolders(false, "enterpriseLibrary",
		// ROOT_FOLDER_ID), so the listing starts from the root folder.
		List<KmFolder> folders = baseService.getDeployFolders(tree, type, parent);
		return CommonResult.ok().value(folders);
	}

	/**
	 * 下载
	 *
	 * @param id
	 * @param response
	 * @throws IOException
	 */
	@GetMapping("/download/{id}")
	@ApiOperation(value = "下载文件夹", httpMethod = "GET", notes = "下载文件夹")
	public void downloadFolders(@ApiParam(name = "id", value = "文件ID") @PathVariable String id, HttpServletResponse response) throws Exception {
		// The single path id is wrapped in a one-element list for both calls, and the
		// folder-manager step runs before the attachment manager streams the content into the
		// response. This method returns nothing because the body is written directly to the
		// response.
		baseService.downloadFolders(Arrays.asList(id));
		kmAttachmentManager.download(Arrays.asList(id), null, response);
	}

	@PostMapping("/owner/modify")
	@ApiOperation(value = "修改所有者", httpMethod = "POST", notes = "修改所有者")
	public CommonResult<String> modifyOwner(@ApiParam(name = "dto", value = "文件拥有者参数") @RequestBody @Valid FolderFileOwnerDTO dto) {
		baseService.modifyOwner(dto);
		return CommonResult.ok().message("修改成功");
	}

	@PostMapping("/sort")
	@ApiOperation(value = "排序", httpMethod = "POST", notes = "排序")
	public CommonResult<String> sort(@RequestBody @Valid FolderSortDTO folderSortDTO) {
		// The DTO passes unchanged to the manager, which decides the new order.
		baseService.sortFolder(folderSortDTO);
		return CommonResult.ok().message("排序成功");
	}
	@GetMapping("/checkFolder")
	@ApiOperation(value = "检查文件夹是否存在", httpMethod = "GET", notes = "排序")
	public CommonResult<KmFolder> checkFolder(@RequestParam String name,@RequestParam String parentFolderId) {
		// The two eq conditions are joined with AND, so only a folder with exactly this name
		// directly under this parent matches, and names are compared as stored.
		LambdaQueryWrapper<KmFolder> queryWrapper = Wrappers.<KmFolder>lambdaQuery()
				.eq(KmFolder::getParentId, parentFolderId)
				.eq(KmFolder::getFolderName, name)
				;
		List<KmFolder> kmFolderList=baseService.list(queryWrapper);
		// A missing folder is not an error: success is true either way, and the value is null when
		// nothing matches or the first match when there is one.
		return new CommonResult(true,"查询成功",kmFolderList.isEmpty()?null:kmFolderList.get(0));
	}

	/**
	 * 保存文件路径（权限）
	 *
	 * @param filePathDTO
	 * @return
	 * @throws Exception
	 */
	@PostMapping("/saveFilePath")
	@ApiOperation(value = "保存文件路径", httpMethod = "POST", notes = "保存文件路径")
	public CommonResult<String> saveFilePath(@RequestBody FilePathDTO filePathDTO) throws Exception {
		// Only the parent folder id is checked against Permission.LEVEL4. Any entry in the
		// returned list counts as lacking that permission.
		List<FolderFileVO> noPermisionList = kmFileManager.checkPermissionGe(Arrays.asList(filePathDTO.getParentId()), FolderFileConsts.Permission.LEVEL4);
		// Spring's Assert throws IllegalArgumentException with this message when the list is
		// non-empty, so saveFilePath is never reached without permission.
		Assert.isTrue(noPermisionList.isEmpty(), "您无权进行该操作");
		return baseService.saveFilePath(filePathDTO);
	}
}
