/*
 * Handles attachment endpoints for the knowledge library: download, picture preview, export,
 * logical delete, and normal and chunked upload. Before handing work to KmAttachmentManager, the
 * preview, delete and chunked-upload handlers call kmFileManager.checkPermissionGe. That call
 * returns the files for which the caller lacks the given level, so an empty list means the check
 * passed. The storage service for previews is picked through AttachmentServiceFactory.
 */
package com.branovik.km.controller;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.attachment.AttachmentService;
import com.branovik.base.attachment.AttachmentServiceFactory;
import com.branovik.base.handler.MultiTenantHandler;
import com.branovik.base.handler.MultiTenantIgnoreResult;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.AppUtil;
import com.branovik.base.util.BeanUtils;
import com.branovik.file.util.AppFileUtil;
import com.branovik.km.config.KmPropertyConfig;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.manager.KmAttachmentManager;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmMultipartFileParam;
import com.branovik.km.model.vo.FolderFileVO;
import com.branovik.km.util.KmFileUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.activation.MimetypesFileTypeMap;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.http.fileupload.servlet.ServletFileUpload;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/km/attachment/v1/")
@Api(tags = "附件管理")
@ApiGroup(group = "group_km")
public class KmAttachmentController {

	@Resource
	KmAttachmentManager kmAttachmentManager;

	@Autowired
	KmPropertyConfig kmPropertyConfig;

	@Autowired
	KmFileManager kmFileManager;



	@GetMapping("/download")
	@ApiOperation(value = "下载文件", httpMethod = "POST", notes = "下载文件")
	public void download(HttpServletResponse response,
			String status,
                         @ApiParam(name = "fileIds", value = "文件ID") @RequestParam String... fileIds)
			throws Exception {

		// The ids array is wrapped as a list, and status is passed through unchanged.
		kmAttachmentManager.download(Arrays.asList(fileIds), status, response);
	}

	@GetMapping("/previewPic")
	@ApiOperation(value = "预览图片", httpMethod = "POST", notes = "预览图片")
	public void previewPic(HttpServletResponse response, @ApiParam(name = "fileId", value = "文件ID")@RequestParam String fileId) throws Exception {

		// 获取服务
		AttachmentServiceFactory attachmentHandlerFactory = AppUtil.getBean(AttachmentServiceFactory.class);
		// The storage service is chosen from the save type reported by AppFileUtil.getSaveType.
		AttachmentService attachmentService = attachmentHandlerFactory
				.getCurrentServices(AppFileUtil.getSaveType(""));

		KmFile file = null;
		// The lookup sits in a try-with-resources block, so the tenant-ignore setting opened by
		// setThreadLocalIgnore is closed right after kmFileManager.get.
		try (MultiTenantIgnoreResult ignoreResult = MultiTenantHandler.setThreadLocalIgnore()) {
			file = kmFileManager.get(fileId);
		}

		if (BeanUtils.isEmpty(file)) {
			throw new FileNotFoundException(String.format("未找到fileId为: %s 的文件", fileId));
		}
		// Only files whose root type is photoLibrary, compared without case, can be previewed
		// here. Assert.isTrue throws IllegalArgumentException with the message when the check
		// fails.
		Assert.isTrue(file.getFolderRootType().equalsIgnoreCase("photoLibrary"), "操作失败！");
		// 校验查看权限
		Assert.isTrue(kmFileManager.checkPermissionGe(Arrays.asList(fileId), FolderFileConsts.Permission.LEVEL3).isEmpty(), "您无权限预览该文件");



		// The name is built from name plus extension and URL-encoded as UTF-8, so spaces become
		// '+'. For example, "report 1" and "png" give "report+1.png" in the filename header.
		String fileName = file.getFileName() + "." + file.getExtensionName();
		String fileDisplay = URLEncoder.encode(fileName, "utf-8");
		response.addHeader("filename", fileDisplay);
		response.setHeader("Access-Control-Allow-Origin", "*");
		// 根据路径文件类型
		String type = new MimetypesFileTypeMap().getContentType(new File(file.getFilePath()));
		response.setContentType(type);

		// Headers and content type are set above because they must be in place before bytes are
		// written to the output stream.
		attachmentService.download(file, response.getOutputStream(), "");
	}

	/**
	 * 导出文件。
	 *
	 * @throws Exception
	 */
	@PostMapping("/export")
	@ApiOperation(value = "导出文件", httpMethod = "POST", notes = "导出列表")
	public void export(HttpServletResponse response,
                       @ApiParam(name = "queryFilter", value = "查询条件") @RequestBody QueryFilter queryFilter,
                       @ApiParam(name = "rootType", value = "文库类型") @RequestParam Optional<String> rootType)
			throws Exception {

		// When rootType is absent from the request, export runs against "enterpriseLibrary".
		kmAttachmentManager.export(queryFilter, rootType.orElse("enterpriseLibrary"), response);
	}

	@DeleteMapping("/logic/{id}")
	@ApiOperation("删除文件")
	public CommonResult<String> removeById(@ApiParam(name = "id", value = "文件ID", required = true) @PathVariable String id) {
		// Deleting needs LEVEL4 on the file; the single id is wrapped as a one-element list for
		// the shared check.
		List<FolderFileVO> noPermisionList = kmFileManager.checkPermissionGe(Arrays.asList(id), FolderFileConsts.Permission.LEVEL4);
		Assert.isTrue(noPermisionList.isEmpty(), "您无权进行该操作");

		kmAttachmentManager.removeByIdLogic(id);
		return CommonResult.ok().message("删除成功");

	}

	@DeleteMapping(value = "/batchRemoveById")
	@ApiOperation("批量删除文件")
	public CommonResult<String> batchRemoveById(@ApiParam(name = "ids", value = "文件ID", required = true) @RequestParam String... ids) {
		List<String> idList = Arrays.asList(ids);
		List<FolderFileVO> noPermisionList = kmFileManager.checkPermissionGe(idList, FolderFileConsts.Permission.LEVEL4);
		// The denied files are keyed by id so the filter below can test each requested id quickly.
		Map<String, FolderFileVO> noPermisionMap = noPermisionList.stream().collect(Collectors.toMap(FolderFileVO::getId, folderFileVO -> folderFileVO));
		// Request order is kept. For example, ids a, b, c with b denied leave a and c to delete,
		// and b is named in the message.
		List<String> hasPermisionIdList = idList.stream().filter(folderFileId -> !noPermisionMap.containsKey(folderFileId)).collect(Collectors.toList());
		if (hasPermisionIdList.isEmpty()) {
			// Fails only when every requested id was denied; partial denial still deletes the
			// allowed ids.
			Assert.isTrue(!hasPermisionIdList.isEmpty(), "操作失败！您无权进行该操作");
		}

		kmAttachmentManager.batchRemoveById(hasPermisionIdList.toArray(new String[hasPermisionIdList.size()]));
		// The success text is extended with a message built from the denied list.
		return CommonResult.ok().message("批量删除成功" + KmFileUtil.getNoPermissionMsg(noPermisionList));

	}


	/**
	 *
	 * 普通的文件上传方式，适用于文件较小的情况
	 */
	@PostMapping("normalUpload")
	@ApiOperation(value = "普通上传文件", httpMethod = "POST", notes = "上传文件")
	public CommonResult<String> normalUpload(@ApiParam(name = "file", value = "上传的文件流") @RequestBody MultipartFile file,
											 @ApiParam(name = "folderId", value = "文件夹ID") @RequestParam String folderId) throws Exception {
		// The whole file arrives in one request and is stored under the given folder by the
		// manager.
		return kmAttachmentManager.upload(file, folderId);
	}

	/**
	 * 分片上传方式，适用于文件较大的情况
	 *
	 * @param param 接收分片参数
	 */
	@PostMapping("upload")
	public CommonResult chunkUpload(KmMultipartFileParam param, HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setContentType("text/html;charset=UTF-8");
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);


		// Non-multipart requests are rejected before any permission check runs.
		Assert.isTrue(isMultipart, "表单格式错误");
		// Uploading needs LEVEL4 on the target folder.
		List<FolderFileVO> noPermisionList = kmFileManager.checkPermissionGe(Arrays.asList(param.getFolderId()), FolderFileConsts.Permission.LEVEL4);
		Assert.isTrue(noPermisionList.isEmpty(), "您无权进行该操作");
		// The task id is taken from the upload identifier, so all chunks carrying the same
		// identifier share one task. Chunks are staged under the configured temp path.
		param.setTaskId(param.getIdentifier());
		return kmAttachmentManager.uploadByShard(param, kmPropertyConfig.getUploadTempPath());

	}


}
