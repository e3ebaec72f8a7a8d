/*
 * Manages document templates: records are stored through the base DAO, and file bytes go to a
 * remote store through kmFeignClient under the record id. Bytes are read back through an
 * AttachmentService that initCurrentFileService picks, so each method that downloads calls it
 * first. Both upload paths resolve a second-level category or the personal category and reject a
 * duplicate name before saving the record and sending the bytes. The use paths download a template
 * into memory and hand it to KmFileManager as a new draft file, then create a remote history
 * entry. Thumbnails copy the file to a temp folder, render its first page and return a 270x270
 * PNG.
 */
package com.branovik.km.manager.impl;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.branovik.base.attachment.Attachment;
import com.branovik.base.attachment.AttachmentService;
import com.branovik.base.attachment.AttachmentServiceFactory;
import com.branovik.base.exception.BaseException;
import com.branovik.base.feign.UCFeignService;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.AppUtil;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.FileUtil;
import com.branovik.base.util.JsonUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.feign.client.KmFeignClient;
import com.branovik.file.model.UploadResult;
import com.branovik.file.util.AppFileUtil;
import com.branovik.km.constants.FileConsts;
import com.branovik.km.dao.KmTemplateCategoryDao;
import com.branovik.km.dao.KmTemplateDao;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmTemplateAuthManager;
import com.branovik.km.manager.KmTemplateCategoryManager;
import com.branovik.km.manager.KmTemplateManager;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmTemplate;
import com.branovik.km.model.KmTemplateAuth;
import com.branovik.km.model.KmTemplateCategory;
import com.branovik.km.model.dto.FileModel;
import com.branovik.km.model.dto.UserInfoDTO;
import com.branovik.km.model.vo.TemplateHistoryVo;
import com.branovik.km.util.ImageUtils;
import com.branovik.km.util.KmFileUtil;
import com.branovik.km.util.PdfConverUtil;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;
import com.spire.doc.Document;
import com.spire.doc.FileFormat;
import com.spire.doc.documents.ImageType;
import com.sun.xml.messaging.saaj.util.ByteOutputStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.activation.MimetypesFileTypeMap;
import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class KmTemplateManagerImpl extends BaseManagerImpl<KmTemplateDao, KmTemplate> implements KmTemplateManager {


    /**
     * Temp folder under the system temp directory, with forward slashes replaced by the platform
     * separator; each thumbnail file in it gets a unique id name, so concurrent calls do not clash
     * on names.
     */
    public static final String TEMP_FOLDER = (FileUtil.getIoTmpdir() + "attachFiles/temp").replace("/", File.separator);

	@Resource
	UCFeignService ucFeignService;
	/**
	 * Remote client used both to store template bytes under a record id and to create or query
	 * version history.
	 */
	@Resource
	KmFeignClient kmFeignClient;
	
	/**
	 * Root folder for enterprise templates; getPath appends the category id to it.
	 */
	@Value("${template.enterprise:'D:\\data\\template\\enterprise'}")
	private String ENTERPRISE_PATH;
	
	/**
	 * Root folder for personal templates; getPath appends the current user id to it.
	 */
	@Value("${template.personal:'D:\\data\\template\\personal'}")
	private String PERSONAL_PATH;
	@Resource
	private KmTemplateCategoryManager kmTemplateCategoryManager;
	@Resource
	KmFileManager fileManager;
	@Resource
	KmTemplateAuthManager kmTemplateAuthManager;
	@Resource
	KmTemplateCategoryDao  kmTemplateCategoryDao;
	/**
	 * Not injected: it is set by initCurrentFileService and kept on this shared bean, so it holds
	 * whichever service the most recent call selected.
	 */
	AttachmentService attachmentService;


	/**
	 * Fetches the factory from the application context and picks the service for the save type
	 * derived from propertiesId; every caller here passes "", so all of them use the same
	 * save-type lookup.
	 */
	private void initCurrentFileService(String propertiesId) throws Exception {
		AttachmentServiceFactory attachmentHandlerFactory = AppUtil.getBean(AttachmentServiceFactory.class);
        this.attachmentService = attachmentHandlerFactory.getCurrentServices(AppFileUtil.getSaveType(propertiesId));
    }
	@Override
    public KmTemplate getDetail(String id) {
        return get(id);

    }

    @Transactional
    @Override
    public void createOrUpdate(KmTemplate kmTemplate) {
        this.saveOrUpdate(kmTemplate);
    }

	@Override
	public List<KmTemplate>  queryTemplate(String categoryId, String templateType) {
		LambdaQueryWrapper<KmTemplate> wrapper = new LambdaQueryWrapper<>();
		if("enterprise".equals(templateType))
			wrapper.eq(KmTemplate::getCategoryId, categoryId);
		wrapper.eq(KmTemplate::getOwnerId, ContextUtil.getCurrentUserId());
		wrapper.eq(KmTemplate::getStatus,"deploy");
		wrapper.eq(KmTemplate::getTemplateType, templateType);

		return this.list(wrapper);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public CommonResult<UploadResult> upload(MultipartFile file, String newCategory, String categoryId, String firstCategoryId) throws IOException {
		KmTemplateCategory category = null;
		// An existing categoryId takes precedence over newCategory; the category must exist and
		// must be second level, meaning its parentId is not empty.
		if(StringUtil.isNotEmpty(categoryId)){
			//选择现有分类
			category = kmTemplateCategoryManager.get(categoryId);
			if(category==null)
				throw new BaseException("categoryId找不到对应的模板分类");
			if(StringUtil.isEmpty(category.getParentId())){
				throw new BaseException("一级分类不允许添加模板");
			}
		}else if(StringUtil.isNotEmpty(newCategory)&&StringUtil.isNotEmpty(firstCategoryId)){
			//新建分类
			KmTemplateCategory firstCategory = kmTemplateCategoryManager.get(firstCategoryId);
			// Looks for a child of firstCategoryId that already has the requested name, so
			// repeated uploads with the same newCategory reuse one category instead of creating
			// siblings.
			KmTemplateCategory sencondCategory = kmTemplateCategoryManager.getOne(new LambdaQueryWrapper<KmTemplateCategory>().eq(KmTemplateCategory::getParentId, firstCategoryId).eq(KmTemplateCategory::getTypeName, newCategory));
			if(sencondCategory==null){
				category = new KmTemplateCategory();
				category.setId(UniqueIdUtil.getSuid());
				// A new category inherits the parent's categoryType, which later becomes the
				// template's templateType.
				category.setCategoryType(firstCategory.getCategoryType());
				category.setParentId(firstCategory.getId());
				category.setTypeName(newCategory);
				kmTemplateCategoryManager.getBaseMapper().insert(category);
			}else{
				category = sencondCategory;
			}

		}else{
			throw new BaseException("模板上传接口:参数异常,应该选择现有分类或上传新的分类");
		}

		// The name is split at its last dot: "report.v2.docx" gives filename "report.v2" and
		// fileExt "docx"; a name with no dot makes substring(0, -1) throw.
		String name = file.getOriginalFilename();
		String filename = name.substring(0, name.lastIndexOf("."));
		String fileExt = name.substring(name.lastIndexOf(".") + 1);

		// The duplicate check compares the base name within the category and type only, so an
		// existing "plan.xlsx" also blocks "plan.docx".
		List<KmTemplate> list = list(new LambdaQueryWrapper<KmTemplate>()
				.eq(KmTemplate::getName, filename)
				.eq(KmTemplate::getCategoryId, category.getId())
				.eq(KmTemplate::getTemplateType,category.getCategoryType()));
		// A duplicate returns a failure result instead of throwing, so the transaction commits,
		// and a category inserted above is kept.
		if(list.size()>0){
			UploadResult result = new UploadResult();
			result.setSuccess(false);
			result.setSize(file.getSize());
			result.setFileName(filename);
			result.setUsername(ContextUtil.getCurrentUser().getUsername());
			String message = "分类‘"+category.getTypeName()+"’下，存在名称为‘" + name + "’的模板";
			result.setMessage(message);
			return new CommonResult<UploadResult>(false,message,result);
		}

		// The same id is the record key and the key under which the remote store keeps the bytes.
		String id = UniqueIdUtil.getSuid();
		KmTemplate template = new KmTemplate();
		template.setId(id);
		template.setOwnerId(ContextUtil.getCurrentUserId());
		template.setStatus("deploy");
		template.setCategoryId(category.getId());
		template.setTemplateType(category.getCategoryType());
		template.setName(filename);
		template.setTemplateFileType(fileExt);
		// The stored filePath uses a second, separate suid plus the extension, under a path built
		// from the user's account.
		template.setFilePath(AppFileUtil.createFilePath(ContextUtil.getCurrentUser().getAccount(), UniqueIdUtil.getSuid()+"."+fileExt));
		template.setStoreType(AppFileUtil.getSaveType(""));
		template.setCategoryName(category.getTypeName());
		template.setOwnerName(ContextUtil.getCurrentUser().getFullname());
		// The record is saved before the file bytes are sent, keyed by the same id the remote
		// store uses; a failed send rolls the record back.
		save(template);

		kmFeignClient.createFileWithStream(id, "template",file.getBytes());

		UploadResult result = new UploadResult();
		result.setSuccess(true);
		result.setFileId(template.getId());
		result.setSize(file.getSize());
		result.setFileName(template.getName());
		result.setUsername(ContextUtil.getCurrentUser().getUsername());
		return CommonResult.success(result);
	}

	@Override
	public void batchDownloadFile(List<KmTemplate> kmTemplates, HttpServletRequest request, HttpServletResponse response) throws Exception {
		initCurrentFileService("");
		if(kmTemplates.size()>1){
			KmFileUtil.batchDownloadFile(kmTemplates, request, response,attachmentService);
		}else{
			KmTemplate kmTemplate = kmTemplates.get(0);
			response.setContentType("APPLICATION/OCTET-STREAM");
			String fileName = kmTemplate.getName()+"."+kmTemplate.getTemplateFileType();
			// The name is URL-encoded so non-ASCII names survive in the header; URLEncoder turns
			// spaces into '+'.
			String fileDisplay = URLEncoder.encode(fileName, "utf-8");
			// Exposing Content-Disposition lets cross-origin browser scripts read the file name;
			// the same encoded name is also sent in a separate "filename" header.
			response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
			response.addHeader("Content-Disposition", "attachment;filename=" + fileDisplay);
			response.addHeader("filename", fileDisplay);
			response.setHeader("Access-Control-Allow-Origin", "*");
			String fullPathName=kmTemplate.getFolderPath()+File.separator+kmTemplate.getName()+"."+kmTemplate.getTemplateFileType();
			// MimetypesFileTypeMap guesses the type from the file name alone, without opening the
			// file, and this replaces the octet-stream type set above. For example "a.png" yields
			// "image/png", and an unknown extension yields "application/octet-stream".
			String type = new MimetypesFileTypeMap().getContentType(new File(fullPathName));
			response.setContentType(type);
			attachmentService.download(kmTemplate, response.getOutputStream(), "");
		}


	}

	@Override
	public void moveTemplate(List<KmTemplate> kmTemplates, String categoryId) {
		KmTemplateCategory category = kmTemplateCategoryManager.get(categoryId);
		if(category==null)
			throw new BaseException("categoryId找不到对应的模板分类");
		if(StringUtil.isEmpty(category.getParentId())){
			throw new BaseException("一级分类不允许添加模板");
		}
		// Ids are collected before the loop for the single bulk update at the end.
		List<String> ids = kmTemplates.stream().map(x -> x.getId()).collect(Collectors.toList());
		for (int i = 0; i < kmTemplates.size(); i++) {
			KmTemplate kmTemplate = kmTemplates.get(i);
			List<KmTemplate> list = list(new LambdaQueryWrapper<KmTemplate>()
					.eq(KmTemplate::getName, kmTemplate.getName())
					.eq(KmTemplate::getCategoryId, category.getId())
					.eq(KmTemplate::getTemplateType,category.getCategoryType()));
			// 检测目标分类下模板名称是否重复
			if (list.size() > 0){
				String message = "分类‘"+category.getTypeName()+"’下，存在名称为‘" + kmTemplate.getName()+"."+kmTemplate.getTemplateFileType() + "’的模板";
				throw new BaseException(message);
			}
			//分类id和文件路径
			kmTemplate.setCategoryId(categoryId);
			kmTemplate.setCategoryName(category.getTypeName());
			// The folder path is recomputed from the template's own type, so a personal template
			// gets the user folder, not the category folder.
			kmTemplate.setFolderPath(getPath(kmTemplate.getTemplateType(),categoryId));
			update(kmTemplate);
		}
		// Sets categoryId on every listed id in one statement, after the per-row updates.
		this.update(new LambdaUpdateWrapper<KmTemplate>()
				.set(KmTemplate::getCategoryId, categoryId)
				.in(KmTemplate::getId, ids));

	}

	@Override
	public String getPath(String templateType,String categoryId) {
		String filedir = "";
		if("personal".equals(templateType)){
			filedir = PERSONAL_PATH + File.separator +ContextUtil.getCurrentUserId();
		}else{
			filedir = ENTERPRISE_PATH + File.separator + categoryId;
		}
		return filedir;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public CommonResult<UploadResult> uploadPersonalTemplate(MultipartFile file) throws IOException {
		String path = getPath("personal",null);
		// createDirectories also creates any missing parent folders.
		if (!Files.exists(Paths.get(path))) {
			Files.createDirectories(Paths.get(path));
		}

		String name = file.getOriginalFilename();
		String filename = name.substring(0, name.lastIndexOf("."));
		String fileExt = name.substring(name.lastIndexOf(".") + 1);

		// Personal duplicates are scoped to owner and type, not category; as in upload, only the
		// base name is compared.
		List<KmTemplate> list = list(new LambdaQueryWrapper<KmTemplate>()
				.eq(KmTemplate::getName, filename)
				.eq(KmTemplate::getTemplateType,"personal")
				.eq(KmTemplate::getOwnerId,ContextUtil.getCurrentUserId()));
		if(list.size()>0){
			UploadResult result = new UploadResult();
			result.setSuccess(false);
			result.setSize(file.getSize());
			result.setFileName(filename);
			result.setUsername(ContextUtil.getCurrentUser().getUsername());
			String message = "我的文库下，存在名称为‘" + name + "’的模板";
			result.setMessage(message);
			return new CommonResult<UploadResult>(false,message,result);
		}

		String id = UniqueIdUtil.getSuid();
		KmTemplate template = new KmTemplate();
		template.setId(id);
		template.setOwnerId(ContextUtil.getCurrentUserId());
		template.setStatus("deploy");
		// All personal templates share one fixed category id, so the real grouping is by owner.
		template.setCategoryId(FileConsts.PERSONAL_TEMPLATE_CATEGORY_ID);//我的模板
		template.setTemplateType("personal");
		template.setName(filename);
		template.setTemplateFileType(fileExt);
		template.setFilePath(AppFileUtil.createFilePath(ContextUtil.getCurrentUser().getAccount(), UniqueIdUtil.getSuid()+"."+fileExt));
		template.setStoreType(AppFileUtil.getSaveType(""));
		// Unlike the category upload, the local folder path is recorded here.
		template.setFolderPath(path);
		template.setCategoryName("我的模板");
		template.setOwnerName(ContextUtil.getCurrentUser().getFullname());
		save(template);

		kmFeignClient.createFileWithStream(id, "template",file.getBytes());

		UploadResult result = new UploadResult();
		result.setSuccess(true);
		result.setFileId(template.getId());
		result.setSize(file.getSize());
		result.setFileName(template.getName());
		result.setUsername(ContextUtil.getCurrentUser().getUsername());
		return CommonResult.success(result);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void copy(String id) throws Exception {
		initCurrentFileService("");
		KmTemplate kmTemplate = get(id);
		if (BeanUtils.isEmpty(kmTemplate)) throw new BaseException("模板不存在，请刷新后重试！");
		String filePath = kmTemplate.getFilePath();
		// ext keeps the dot, for example ".docx", and is appended directly to the new file name.
		String ext = filePath.substring(filePath.lastIndexOf("."));
		try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
			attachmentService.download(kmTemplate, outputStream ,"");
			// The source category is read only for its name, so it must still exist.
			KmTemplateCategory category = kmTemplateCategoryManager.get(kmTemplate.getCategoryId());
			KmTemplate template = new KmTemplate();
			template.setId(UniqueIdUtil.getSuid());
			template.setOwnerId(ContextUtil.getCurrentUserId());
			template.setStatus("deploy");
			template.setCategoryId(kmTemplate.getCategoryId());
			template.setTemplateType(kmTemplate.getTemplateType());
			template.setName(getCorrectName(kmTemplate));
			template.setTemplateFileType(kmTemplate.getTemplateFileType());
			template.setFilePath(AppFileUtil.createFilePath(ContextUtil.getCurrentUser().getAccount(), UniqueIdUtil.getUId()+ext));
			template.setStoreType(AppFileUtil.getSaveType(""));
			template.setCategoryName(category.getTypeName());
			template.setOwnerName(ContextUtil.getCurrentUser().getFullname());
			save(template);

			kmFeignClient.createFileWithStream(template.getId(), "template",outputStream.toByteArray());

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Builds one FileModel per template, whose path is folderPath plus separator plus name.ext,
	 * for example folder "/t/c1" with "a" and "docx" gives "/t/c1/a.docx".
	 */
	private List<FileModel> getDownloadList(List<KmTemplate> kmTemplates) {
		List<FileModel> list = new ArrayList<>();
		kmTemplates.forEach(item -> {
			FileModel model = new FileModel();
			model.setFilename(item.getName() + "." + item.getTemplateFileType());
			model.setPath(item.getFolderPath() + File.separator + model.getFilename());
			list.add(model);
		});
		return list;
	}

	/**
	 * 排除文件夹内重名文件
	 * @param kmTemplate
	 * @return
	 */
	public String getCorrectName(KmTemplate kmTemplate) {
		// Probes the base name, then " (1)", " (2)" and so on with one query each, until no
		// template with that name, type and category exists. For example, with "Plan" and "Plan
		// (1)" taken, it returns "Plan (2)".
		String baseName = kmTemplate.getName();
		String name = baseName;
		int i = 1;
		int count = baseMapper.checkFileNameWithCategoryId(baseName, kmTemplate.getTemplateFileType(), kmTemplate.getCategoryId());
		while (count > 0) {
			name = baseName + " (" + i + ")";
			count = baseMapper.checkFileNameWithCategoryId(name, kmTemplate.getTemplateFileType(), kmTemplate.getCategoryId());
			i++;
		}
		return name;
	}

	@Override
	public CommonResult<String> templateUse(String id, String folderId, String rootType) throws Exception {
		initCurrentFileService("");
		KmTemplate kmTemplate = get(id);
		if (BeanUtils.isEmpty(kmTemplate)) throw new BaseException("模板已经不存在，请刷新后重试");

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		attachmentService.download(kmTemplate, outputStream ,"");
		// The size is taken from the buffered bytes, so it matches the stream passed to the
		// upload.
		long size = outputStream.size();
		InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());

		KmFile kmFile = new KmFile();

		String originalName = kmTemplate.getName()+"."+kmTemplate.getTemplateFileType();
		// When no user is in context, "unknown" stands in for the account in the file path and
		// creator name, and the owner fields stay unset.
		String creatorAccount = "unknown";
		IUser currentUser = ContextUtil.getCurrentUser();
		// 判断当前用户是否为系统用户，若不是，则不做真实用户记录
		if (currentUser != null) {
			kmFile.setCreateBy(currentUser.getUserId());
			kmFile.setCreatorName(currentUser.getFullname());
			kmFile.setOwnerId(currentUser.getUserId());
			kmFile.setOwnerName(currentUser.getFullname());
			creatorAccount = currentUser.getAccount();
		} else {
			kmFile.setCreatorName(creatorAccount);
		}
		kmFile.setFileName(kmTemplate.getName()); // 文件名称

		// originalName always contains the dot added above, so the type is the text after its last
		// dot; "docx" stays "docx".
		kmFile.setFileType(originalName.lastIndexOf('.') == -1 ? "" : originalName.substring(originalName.lastIndexOf('.') + 1)); // 文件类型

		String filePath = AppFileUtil.createFilePath(creatorAccount, originalName);
		kmFile.setFilePath(filePath);
		kmFile.setStatus("draft");
		kmFile.setFolderRootType(rootType);
		kmFile.setFolderId(folderId);
		kmFile.setByteCount(size);

		// The KmFile metadata must be complete before this call, because the upload receives it
		// together with the stream.
		UploadResult tempResult = fileManager.uploadWithStream(inputStream, originalName, size, kmFile);

		kmFeignClient.createHistory(tempResult.getFileId(), "library");
		return new CommonResult<>(true, "成功", tempResult.getFileId());
	}

	@Override
	public PageList<KmTemplate> listJson(QueryFilter<KmTemplate> queryFilter) {
		// Converts the filter's page bean and conditions into a MyBatis-Plus page and wrapper, and
		// wraps the mapper's page in a PageList.
		return new PageList<KmTemplate>(baseMapper.listJson(this.convert2IPage(queryFilter.getPageBean()), this.convert2Wrapper(queryFilter, this.currentModelClass())));
	}
	@Override
	public CommonResult<String> templateBatchUse(String ids, String folderId, String rootType) throws Exception {
		initCurrentFileService("");
		String[] idArr = ids.split(",");
		for (int i = 0; i < idArr.length; i++) {
			String id=idArr[i];
			try {
				KmTemplate kmTemplate = get(id);
				if (BeanUtils.isEmpty(kmTemplate)) throw new BaseException("模板已经不存在，请刷新后重试");

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				attachmentService.download(kmTemplate, outputStream ,"");
				long size = outputStream.size();
				InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());

				KmFile kmFile = new KmFile();

				String originalName = kmTemplate.getName()+"."+kmTemplate.getTemplateFileType();
				String creatorAccount = "unknown";
				IUser currentUser = ContextUtil.getCurrentUser();
				// 判断当前用户是否为系统用户，若不是，则不做真实用户记录
				if (currentUser != null) {
					kmFile.setCreateBy(currentUser.getUserId());
					kmFile.setCreatorName(currentUser.getFullname());
					kmFile.setOwnerId(currentUser.getUserId());
					kmFile.setOwnerName(currentUser.getFullname());
					creatorAccount = currentUser.getAccount();
				} else {
					kmFile.setCreatorName(creatorAccount);
				}
				kmFile.setFileName(kmTemplate.getName()); // 文件名称

				kmFile.setFileType(originalName.lastIndexOf('.') == -1 ? "" : originalName.substring(originalName.lastIndexOf('.') + 1)); // 文件类型

				String filePath = AppFileUtil.createFilePath(creatorAccount, originalName);
				kmFile.setFilePath(filePath);
				kmFile.setStatus("draft");
				kmFile.setFolderRootType(rootType);
				kmFile.setFolderId(folderId);
				kmFile.setByteCount(size);

				UploadResult uploadResult = fileManager.uploadWithStream(inputStream, originalName, size, kmFile);

				kmFeignClient.createHistory(uploadResult.getFileId(), "library");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return new CommonResult<>(true, "成功");
	}

	@Override
	public List<KmTemplate> list(UserInfoDTO userInfoDTO, Wrapper wrapper) {
		// Delegates to the mapper query that applies the user's info together with the given
		// wrapper.
		return baseMapper.queryList(userInfoDTO, wrapper);
	}

    @Override
    public List<KmTemplate> listAuthTemplate(UserInfoDTO userInfoDTO, String catetoryId) {
        return baseMapper.listAuthTemplate(userInfoDTO,catetoryId);
    }

	/**
	 * 校验是否有模板权限
	 * @param id 模板id
	 * @return
	 */
    @Override
	public boolean hasTemplateAuth(String id) {
		KmTemplate template = get(id);
		if(ContextUtil.getCurrentUserId().equals(template.getCreateBy()))
			return true;
		//查看用户
		UserInfoDTO userInfoDTO = kmTemplateAuthManager.getUserInfo();
		List<KmTemplateAuth> auths = kmTemplateAuthManager.list(new LambdaQueryWrapper<KmTemplateAuth>().eq(KmTemplateAuth::getFolderFileId,id));
		if(BeanUtils.isNotEmpty(auths)){
			List<KmTemplate> templates = baseMapper.queryList(userInfoDTO, new LambdaQueryWrapper<KmTemplate>().eq(KmTemplate::getId, id));
			if(BeanUtils.isNotEmpty(templates))
				return true;
		}else{
			// This branch needs the template's category to exist, since its parentId and id are
			// both queried.
			KmTemplateCategory ownCategory = kmTemplateCategoryManager.get(template.getCategoryId());
			List<KmTemplateCategory> categories = kmTemplateCategoryDao.queryList(userInfoDTO, new LambdaQueryWrapper<KmTemplateCategory>().eq(KmTemplateCategory::getId, ownCategory.getParentId()));
			if(BeanUtils.isNotEmpty(categories))
				return true;
			List<KmTemplateCategory> sencodCategories = kmTemplateCategoryDao.queryList(userInfoDTO, new LambdaQueryWrapper<KmTemplateCategory>().eq(KmTemplateCategory::getId, ownCategory.getId()));
			if(BeanUtils.isNotEmpty(sencodCategories))
				return true;
		}
		return false;
	}

	/**
	 * 根据文件生成对应缩略图
	 * @param filePath
	 * @return
	 */
	@Override
	public byte[] createTemplateThumbnail(String filePath){
		String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
		//临时文件处理
		String temp = TEMP_FOLDER + File.separator + UniqueIdUtil.getUId() + "." + ext;
		new File(TEMP_FOLDER).mkdirs();
		File file = new File(temp);
		try (OutputStream outputStream = new FileOutputStream(temp)){
			// A blank KmTemplate with only filePath set serves as the Attachment for download.
			Attachment attachment = new KmTemplate();
			attachment.setFilePath(filePath);
			// Called inside the try, so a failure to select the service is caught and yields null.
			initCurrentFileService("");
            attachmentService.download(attachment, outputStream ,"");
			// 特定大小的文件不生成缩略图
			if("pptx".equals(ext) || "ppt".equals(ext)){
				if (file.length() == FileConsts.TemplateFileSize.PPTX) {
					return null;
				} else {
					return createThumbnail(temp);
				}
			}else if("doc".equals(ext) || "docx".equals(ext)){
				if (file.length() == FileConsts.TemplateFileSize.DOCX) {
					return null;
				} else {
					return createWordThumbnail(temp);
				}
			}else if("xls".equals(ext) || "xlsx".equals(ext)){
				if (file.length() == FileConsts.TemplateFileSize.XLSX) {
					return null;
				} else {
					return createThumbnail(temp);
				}
			}else
				return createThumbnail(temp);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (file != null) {
				file.delete();
			}
		}
		return null;
	}

	@Override
	public List<TemplateHistoryVo> templateHistory(String id) {
		// Parses the remote history JSON and turns each "history" entry into one row; the users of
		// its changes are joined with commas.
		List<TemplateHistoryVo> list = new ArrayList<>();
		String history = kmFeignClient.queryHistory(id, "template");
		try {
			JsonNode jsonNode = JsonUtil.toJsonNode(history);
			ArrayNode nodes = (ArrayNode)jsonNode.get("history");
			nodes.forEach(item -> {
				ArrayNode changes = (ArrayNode) item.get("changes");
				StringBuilder accounts = new StringBuilder();
				StringBuilder names = new StringBuilder();
				if(BeanUtils.isNotEmpty(changes)){
					for (int i = 0; i < changes.size(); i++) {
						JsonNode change = changes.get(i);
						JsonNode changeUser = change.get("user");
						// A change without an account contributes "undefine", so the account list
						// keeps the same positions as the name list.
						accounts.append(BeanUtils.isNotEmpty(changeUser.get("account")) ? changeUser.get("account").asText() : "undefine");
						accounts.append(",");
						names.append(changeUser.get("name").asText());
						names.append(",");
					}

				}

				TemplateHistoryVo vo = new TemplateHistoryVo();
				vo.setVersion(item.get("version").asInt());
				// The trailing comma is dropped: accounts "a," and "b," give "a,b"; with no
				// changes both fields are empty strings.
				vo.setUpdaterName(names.length() > 0 ? names.substring(0,names.length()-1) : "");
				vo.setAccounts(accounts.length() > 0 ? accounts.substring(0,accounts.length()-1) : "");
				vo.setUpdateTime(BeanUtils.isNotEmpty(item.get("updateTime")) ? item.get("updateTime").asText() : "");
				list.add(vo);
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Converts the office file to a temp PDF, renders page 0 at 100 DPI, resizes it to 270x270 and
	 * returns PNG bytes, or null if conversion reports false or an IOException occurs.
	 */
	private byte[] createThumbnail(String filepath){
		File file = new File(TEMP_FOLDER);
		String tempPath = TEMP_FOLDER + File.separator + UniqueIdUtil.getUId() + ".pdf";
		File tempFile = new File(tempPath);
		// The temp folder is created before the output stream is opened there.
		if (!file.exists()) {
			file.mkdirs();
		}
		try (FileOutputStream output = new FileOutputStream(tempPath);) {
			try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
				boolean res = PdfConverUtil.officeToPdf(filepath, output);
				if (!res) {
					return null;
				}
				try (PDDocument doc = PDDocument.load(tempFile)) {
					PDFRenderer renderer = new PDFRenderer(doc);
					// At 100 DPI an A4 page, about 8.27 inches wide, renders to roughly 827 pixels
					// before the resize.
					BufferedImage image = renderer.renderImageWithDPI(0, 100.0f);
					BufferedImage bufferedImage = ImageUtils.resizeImage(image, 270, 270);
					ImageIO.write(bufferedImage, "PNG", byteArrayOutputStream);
					return byteArrayOutputStream.toByteArray();
				}
			}
		}catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The temp PDF is deleted however the rendering ends.
			tempFile.delete();
		}
		return null;
	}


	private byte[] createWordThumbnail(String filepath){
		// Spire.Doc loads the file with format auto-detection and renders it to images, but only
		// the first page image is resized to 270x270 and encoded as PNG.
		Document doc = new Document();

		try (InputStream fileInput= new FileInputStream(new File(filepath))) {
			try (ByteOutputStream outputStream = new ByteOutputStream();){
				doc.loadFromStream(fileInput, FileFormat.Auto);
				Integer pageCount = doc.getPageCount();
				// Renders pageCount pages starting at index 0; only image[0] is used below.
				BufferedImage[] image = doc.saveToImages(0, pageCount , ImageType.Bitmap);
				BufferedImage bufferedImage = ImageUtils.resizeImage(image[0], 270, 270);
				ImageIO.write(bufferedImage, "PNG", outputStream);
				return outputStream.toByteArray();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(doc!=null)
				doc.close();
		}
		return null;
	}
}
