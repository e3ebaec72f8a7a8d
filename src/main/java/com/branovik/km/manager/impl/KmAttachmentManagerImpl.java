/*
 * Coordinates downloading, uploading, exporting and logical deletion of knowledge-base files and
 * folders by delegating to the file, folder and search-index managers. A download of one file id
 * streams that file directly. Other downloads build a temporary directory tree, creating folder
 * contents first and then loose files, inside a directory handed over by KmFileUtil for zipping. A
 * plain upload either mirrors a directory into folder records or stores one file. A shard upload
 * first picks a storage backend into a shared field, then saves the file record and indexes its
 * bytes only once the final shard completes.
 */
package com.branovik.km.manager.impl;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.branovik.base.attachment.AttachmentService;
import com.branovik.base.attachment.AttachmentServiceFactory;
import com.branovik.base.attachment.MultipartFileParam;
import com.branovik.base.attachment.UploadShardResult;
import com.branovik.base.exception.BaseException;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.util.AppUtil;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.FileUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.file.model.UploadResult;
import com.branovik.file.util.AppFileUtil;
import com.branovik.km.constants.FolderFileConsts;
import com.branovik.km.exception.AuthException;
import com.branovik.km.manager.EsFileManager;
import com.branovik.km.manager.KmAttachmentManager;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmFolder;
import com.branovik.km.model.KmMultipartFileParam;
import com.branovik.km.model.vo.FolderFileVO;
import com.branovik.km.util.KmFileUtil;
import com.branovik.km.util.TreeUtil;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import jodd.io.FileNameUtil;

import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import poi.util.ExcelUtil;

@Service
public class KmAttachmentManagerImpl implements KmAttachmentManager {

    Logger logger = LoggerFactory.getLogger(KmAttachmentManagerImpl.class);

    @Resource
    KmFileManager fileManager;
    @Resource
    KmFolderManager folderManager;
    @Resource
    EsFileManager esFileManager;

    /**
     * Set by initCurrentFileService before uploadByShard uses it; it lives on the service bean
     * between calls, and each call replaces the value that every other caller sees.
     */
    private AttachmentService attachmentService;
    //文件驱动为数据库
    private static final String DATABASE = "database";


    /**
     *
     * Description 获取分片上传文件处理器
     * @param propertiesId 分段上传文件配置文件的id
     * @throws Exception 查找获取存储文件存储方式对应的文件服务类异常
     */
    private void initCurrentFileService(String propertiesId) throws Exception {
        // The factory is looked up from the application context at call time, and the storage
        // backend is chosen by the save type that AppFileUtil derives from propertiesId.
        AttachmentServiceFactory attachmentHandlerFactory = AppUtil.getBean(AttachmentServiceFactory.class);
        //根据saveType，获取用于存储文件的IO流处理方式类
        attachmentService =  attachmentHandlerFactory.getCurrentServices(AppFileUtil.getSaveType(propertiesId));
    }

    /**
     * 下载文件或压缩包文件
     *
     * @param ids      对应传入的id，可能为文件的id或文件夹
     * @param status   文件状态，为空时不过滤
     * @param response response
     */
    @Override
    public void download(List<String> ids,String status, HttpServletResponse response) throws Exception{
        // The archive name is "package" followed by a 17-digit timestamp running from the year
        // down to the milliseconds, so requests in different milliseconds get distinct names.
        String zipName = "package" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        //判断如果前端传入的ids为文件，则直接进行下载操作
        if(BeanUtils.isNotEmpty(ids) && ids.size()==1){
            // A single id is tried as a file first; if one is found it is streamed straight to the
            // response and the zip path is skipped.
            KmFile kmFile = fileManager.get(ids.get(0));
            if(BeanUtils.isNotEmpty(kmFile)){
                fileManager.download(kmFile,response);
                return;
            }
            //校验下载权限
            List<FolderFileVO> failList = fileManager.checkPermissionGe(ids, FolderFileConsts.Permission.LEVEL3);
            // A single id that is not a file is treated as a folder and must pass the level-3
            // check, where any failure entry means denial; requests with several ids skip this
            // check and rely on the permission filters applied while the temp files are built.
            if(!failList.isEmpty()){
                throw new AuthException("您无权限下载该文件");
            }
        }
        // The lambda fills the root directory that KmFileUtil passes in, creating folder trees
        // first and then the selected loose files.
        KmFileUtil.zipAndDownload(zipName, rootPath ->{
            this.createTempFile(ids,status,rootPath);
        },  response);
    }

    /**
     * 在指定目录下生成临时文件
     * @param ids 文件/文件夹的ids
     * @param rootPath 临时文件的根路径
     */
    private void createTempFile(List<String> ids,String status, String rootPath){
        //生成文件夹
        this.createFolder(ids, status,rootPath);
        //生成文件
        this.createFile(ids,status,rootPath);
    }

    /**
     * Handles the selected ids that are themselves files: only rows of type 2 with at least
     * level-3 permission are written, each directly under rootPath as fileName.fileType. The
     * parallel stream means several files may be written at once.
     */
    private void createFile(List<String> ids,String status, String rootPath){
        QueryFilter filter = QueryFilter.build();
        filter.withPage(new PageBean(1, -1));
        filter.addFilter("id_",ids, QueryOP.IN);
        if(StringUtil.isNotEmpty(status)){
            // The status filter is added only when status is non-empty, so a null or "" status
            // exports every status.
            filter.addFilter("status_",status, QueryOP.EQUAL);
        }
        //1.组装当前层级的文件夹或者文件
        PageList<FolderFileVO> pageList = fileManager.queryAuthFiles(filter, null);
        //2.过滤出当前目录下的文件
        pageList.getRows().parallelStream().filter(item -> 2 == item.getType() && item.getFilePermission() >= FolderFileConsts.Permission.LEVEL3)
                .forEach(kmFile -> {
                    //3.获取文件内容
                    this.writeFile(rootPath + File.separator + kmFile.getFileName() + "." + kmFile.getFileType(), kmFile.getId());
                });
    }
    /**
     *
     * @param ids 前端选中文件/文件夹的ID
     */
    private void createFolder(List<String> ids,String status,String rootPath){
        //根据ids构建的wrapper查询得到对应的文件夹列表
        LambdaQueryWrapper<KmFolder> wrapper = Wrappers.<KmFolder>lambdaQuery().in(KmFolder::getId, ids);
        // Only ids that match folder rows come back here; file ids are left to createFile.
        List<KmFolder> folders = folderManager.list(wrapper);
        //遍历文件夹列表
        folders.stream().forEach(folder -> {
            // 构建查询条件查询指定文件夹下需要的文件或文件夹记录
            QueryFilter filter = QueryFilter.build();
            filter.withPage(new PageBean(1,-1));
            // Selects every record that belongs under this folder by matching on its folder path.
            filter.addFilter("folder_path_",folder.getFolderPath(),QueryOP.RIGHT_LIKE);
            if(StringUtil.isNotEmpty(status)){
                filter.addFilter("status_",status,QueryOP.EQUAL);
            }
            // Unlike createFile, which passes null, this passes the folder's own root type to the
            // permission-aware query.
            PageList<FolderFileVO> pageList = fileManager.queryAuthFiles(filter,folder.getRootType());
            // Files need level 3 and folders only level 1, so a visible folder can still be
            // recreated as an empty directory when none of its files are downloadable.
            List<FolderFileVO> folderFiles = pageList.getRows().parallelStream().filter(item -> (item.getType() == 2 && item.getFilePermission() >= FolderFileConsts.Permission.LEVEL3)
                    || (item.getType() == 1 && item.getFilePermission() >= FolderFileConsts.Permission.LEVEL1)).collect(Collectors.toList());
            //如果查询出的FolderFileVO列表为空,则跳过
            if(BeanUtils.isNotEmpty(folderFiles)){
                // 将查询出的folderFiles列表转换为运行FolderFileVO类型的树
                List<FolderFileVO> treeList = TreeUtil.listToTree(folderFiles);
                //生成对应的文件夹和文件
                this.generateFile(treeList,rootPath);
            }
        });

    }


    /**
     * 按树结构递归生成文件夹和文件
     * @param tree FolderFileVO树
     */
    private void generateFile(List tree,String rootPath) {
        // Walks the tree depth-first: a node whose fileType is "folder" becomes a directory and
        // the others become files, and each node's children are processed with that node's path as
        // their root, so a parent directory always exists before its children.
        List<FolderFileVO> folderList = (List<FolderFileVO>) tree;
        //遍历文件夹列表
        folderList.forEach(f -> {
            //组装文件夹路径
            String folderPath = rootPath + File.separator + f.getText();
            //将目录创建
            if ("folder".equals(f.getFileType())) {
                File file = new File(folderPath + File.separator);
                if (!file.exists()) {
                    // mkdir rather than mkdirs is enough because the recursion has already created
                    // every parent directory.
                    file.mkdir();
                }
            } else {
                // For example, with rootPath "/tmp/x" and a node whose text is "report" and whose
                // type is "pdf", the bytes go to /tmp/x/report.pdf.
                writeFile(folderPath + "." + f.getFileType(), f.getId());
            }
            // 递归遍历下层
            generateFile(f.getChildren(), folderPath);
        });
    }


    /**
     * Loads the stored bytes by id and writes them to the given path, wrapping any exception in
     * the unchecked BaseException so the stream lambdas above can call it.
     */
    private boolean writeFile(String writeFilePath, String fileId) {
        try {
            byte[] fileBytes = fileManager.getFileBytesById(fileId);
            return KmFileUtil.writeToPath(writeFilePath, fileBytes);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BaseException(e.getMessage(), e);
        }
    }

    /**
     * 上传文件或上传压缩包文件
     *
     * @param file file
     * @return CommonResult<String>
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult<String> upload(MultipartFile file, String folderId) throws Exception {
        CommonResult commonResult = CommonResult.ok().message("上传成功");
        KmFolder parentFolder = folderManager.get(folderId);
        // The parent folder must exist before anything is stored; otherwise the upload stops with
        // an exception.
        if(BeanUtils.isEmpty(parentFolder)){
            throw new BaseException("父文件夹不存在");
        }
        String originalFilename = file.getOriginalFilename();
        String baseName = FileNameUtil.getBaseName(originalFilename);
        // A name with no extension is treated as a folder: for example "docs" makes
        // KmFileUtil.TEMP_FOLDER/docs if absent, and that directory is mirrored into folder
        // records under the parent.
        if("".equals(FileNameUtil.getExtension(originalFilename))){
            
            File folder = new File(KmFileUtil.TEMP_FOLDER+File.separator+baseName);
            if(!folder.exists()){
                folder.mkdirs();
            }
            createKmFolder(folder,parentFolder);
        }else {
            KmFile kmFile = new KmFile();
            kmFile.setFolderId(folderId);
            // A name with an extension is stored as one file under folderId, and the manager's
            // upload result becomes the response value.
            UploadResult tempResult = fileManager.upload(file,kmFile);
            commonResult.setValue(tempResult);
        }
        return commonResult;
    }

    /**
     * Mirrors a local directory as folder records: creates a draft folder of type "file" under the
     * parent with the parent's root type, then recurses into subdirectories and uploads regular
     * files into it. Children use topFolder.getId(), so createFolder must assign the id first. A
     * path that does not exist creates nothing.
     */
    private void createKmFolder(File file,KmFolder parentFolder) throws Exception {
        if(file.exists()){
            KmFolder topFolder = new KmFolder();
            topFolder.setParentId(parentFolder.getId());
            topFolder.setFolderName(file.getName());
            topFolder.setFolderType("file");
            topFolder.setRootType(parentFolder.getRootType());
            topFolder.setStatus("draft");
            folderManager.createFolder(topFolder);
            if(BeanUtils.isNotEmpty(file.listFiles())){
                for (File listFile : file.listFiles()) {
                    if(listFile.isDirectory()){
                        createKmFolder(listFile,topFolder);
                    }else{
                        KmFile kmFile = new KmFile();
                        kmFile.setFolderId(topFolder.getId());
                        fileManager.upload(listFile,kmFile);
                    }
                }
            }
        }
    }

    @Override
    public void export(QueryFilter filter, String rootType, HttpServletResponse response) throws Exception {
        PageList<FolderFileVO> pageList = fileManager.queryAuthFiles(filter, rootType);
        // The title and the sheet name are both the same fixed label, and the columns come from
        // FolderFileVO's easypoi export mapping.
        Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams("企业文库", null, "企业文库"), FolderFileVO.class, pageList.getRows());
        ExcelUtil.downloadExcel(workbook,"企业文库",response);
    }

    /**
     * 根据文件夹或文件的id进行逻辑删除
     *
     * @param id，文件夹或文件row的主键id
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void removeByIdLogic(String id) {
        //文件和文件夹都按同一id进行逻辑删除
        fileManager.removeByIdLogic(id);
        // The same id goes to both managers because the caller does not say whether it names a
        // file or a folder.
        folderManager.removeByIdLogic(id);
    }

    /**
     * 批量逻辑删除文件或文件夹
     *
     * @param ids，文件夹或文件row的主键id，可以直接使用ID集合！
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchRemoveById(String... ids) {
        //循环遍历ids，并分别调用removeByIdLogic方法逻辑删除对应的记录
        for (String id : ids) {
            // A self-call does not pass through the Spring proxy, so every removal runs inside
            // this method's one transaction and a single failure rolls them all back.
            this.removeByIdLogic(id);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult uploadByShard(KmMultipartFileParam multipartFileParam, String uploadTempPath) throws Exception {
        // An empty properties id selects the storage backend of the default configuration.
        initCurrentFileService("");
        // A request without a task id is given a new random UUID as its task id.
        if (multipartFileParam.getTaskId() == null || "".equals(multipartFileParam.getTaskId())) {
            multipartFileParam.setTaskId(UUID.randomUUID().toString());
        }
        KmFile kmFile = new KmFile();
        String originalName = multipartFileParam.getFile().getOriginalFilename();
        // With no logged-in user, "unknown" is used both as the account for the storage path and
        // as the creator name.
        String creatorAccount = "unknown";
        IUser currentUser = ContextUtil.getCurrentUser();
        if (currentUser != null) {
            kmFile.setCreateBy(currentUser.getUserId());
            kmFile.setCreatorName(currentUser.getFullname());
            kmFile.setOwnerId(currentUser.getUserId());
            kmFile.setOwnerName(currentUser.getFullname());
            creatorAccount =  currentUser.getAccount();
        }else{
            kmFile.setCreatorName(creatorAccount);
        }
        // Splits at the last dot: "a.b.pdf" gives name "a.b" and type "pdf", while "README" gives
        // name "README" and an empty type; fillKmFile later resets the type from getExtensionName.
        kmFile.setFileName(originalName.lastIndexOf('.') == -1 ? originalName :originalName.substring(0,originalName.lastIndexOf('.')));
        kmFile.setFileType(originalName.lastIndexOf('.') == -1 ? "" :originalName.substring(originalName.lastIndexOf('.') + 1));
        //创建文件路径
        String filePath = AppFileUtil.createFilePath(creatorAccount, originalName);
        kmFile.setFilePath(filePath);
        UploadShardResult uploadResult = attachmentService.uploadByShard(multipartFileParam,kmFile,"");
        // Every shard goes to the backend, but records are saved and indexed only when the backend
        // reports the file complete; until then a plain ok is returned.
        if (uploadResult.isComplete()){
            //文件保存到数据库
            KmFolder parentFolder = folderManager.get(multipartFileParam.getFolderId());
            if(BeanUtils.isEmpty(parentFolder)){
                throw new BaseException("父文件夹不存在");
            }
            //完善KmFile属性
            fillKmFile(multipartFileParam,kmFile,parentFolder);
            //判断状态  父文件夹为共享库 文件状态直接为发布
            if("sharedLibrary".equals(parentFolder.getRootType())){
                // fillKmFile always sets draft, so this override for the shared library root must
                // come after it.
                kmFile.setStatus("deploy");
            }
            //插入文件数据到数据库
            fileManager.create(kmFile);
            //保存Elastic 相关问题
            byte[] bytes = attachmentService.getFileBytes(kmFile);
            // Runs after fileManager.create, so the record exists and its id can be used; the
            // parent's search-index entry is looked up by the folder id.
            EsFile parentEsFolder = esFileManager.get(kmFile.getFolderId());
            fileManager.saveEsFile(bytes,kmFile,parentEsFolder);
            UploadResult result = new UploadResult();
            result.setSuccess(true);
            result.setFileId(kmFile.getId());
            result.setFileName(kmFile.getFileName());
            result.setSize(kmFile.getByteCount());
            result.setUsername(kmFile.getCreatorName());
            return CommonResult.success(result);
        }
        return CommonResult.ok();
    }

    /**
     * Copies folder placement from the parent and sets status draft, equal create and update
     * times, the total shard size as the byte count, and a readable form of that size as the note.
     * The store type uses the default save type, the same empty id that initCurrentFileService is
     * given.
     */
    private void fillKmFile(MultipartFileParam multipartFileParam, KmFile kmFile, KmFolder parentFolder) {
        LocalDateTime now = LocalDateTime.now();
        kmFile.setFolderId(parentFolder.getId());
        kmFile.setFolderName(parentFolder.getFolderName());
        kmFile.setFolderPath(parentFolder.getFolderPath());
        kmFile.setFolderRootType(parentFolder.getRootType());
        kmFile.setStatus("draft");
        kmFile.setUpdateTime(now);
        kmFile.setCreateTime(now);
        kmFile.setFileType(kmFile.getExtensionName());
        kmFile.setByteCount(multipartFileParam.getTotalSize());
        kmFile.setIsDeleted("0");
        kmFile.setNote(FileUtil.getSize(multipartFileParam.getTotalSize()));
        String saveType = AppFileUtil.getSaveType("");
        kmFile.setStoreType(saveType);
    }
}
