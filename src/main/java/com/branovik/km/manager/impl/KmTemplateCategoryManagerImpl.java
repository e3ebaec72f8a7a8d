/*
 * Manages two-level template categories. A category with an empty parentId is top-level, and any
 * other sits under the category its parentId names. Queries read through the DAO and either turn
 * flat rows into a top-level-plus-children tree or, using the current user's info from
 * KmTemplateAuthManager, return permission-filtered lists with their templates attached. Batch
 * download runs createFolder, createFile, zip, stream and delete in that order inside a unique
 * subfolder of TEMP_FOLDER. The attachmentService field is shared across calls, and
 * initCurrentFileService must set it before createFile writes template content through it.
 */
package com.branovik.km.manager.impl;

import cn.hutool.core.util.ZipUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.branovik.base.attachment.AttachmentService;
import com.branovik.base.attachment.AttachmentServiceFactory;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.model.Tree;
import com.branovik.base.util.AppUtil;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.FileUtil;
import com.branovik.base.util.HttpUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.file.util.AppFileUtil;
import com.branovik.km.dao.KmTemplateCategoryDao;
import com.branovik.km.dao.KmTemplateDao;
import com.branovik.km.manager.KmTemplateAuthManager;
import com.branovik.km.manager.KmTemplateCategoryManager;
import com.branovik.km.manager.KmTemplateManager;
import com.branovik.km.model.KmTemplate;
import com.branovik.km.model.KmTemplateCategory;
import com.branovik.km.model.dto.UserInfoDTO;
import com.branovik.km.model.vo.FolderFileVO;
import com.branovik.km.util.TreeUtil;
import com.branovik.uc.api.impl.util.ContextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
* 模板分类管理实现类
 */
@Service
public class KmTemplateCategoryManagerImpl extends BaseManagerImpl<KmTemplateCategoryDao, KmTemplateCategory> implements KmTemplateCategoryManager {
    /**
     * Root for download work folders under the directory FileUtil.getIoTmpdir() returns; each "/"
     * in the joined path is replaced by File.separator.
     */
    public static final String TEMP_FOLDER = (FileUtil.getIoTmpdir() + "attachFiles/modeZip").replace("/", File.separator);
    @Autowired
    private KmTemplateManager kmTemplateManager;
    @Autowired
    private KmTemplateAuthManager kmTemplateAuthManager;
    @Autowired
    private KmTemplateDao kmTemplateDao;
    /**
     * Set by initCurrentFileService on each batch download and read by createFile; as an instance
     * field of the service bean it holds whichever service the latest call chose.
     */
    AttachmentService attachmentService;

    /**
     * 根据附件ID获取附件服务
     * @param propertiesId 附件ID
     * @throws Exception 获取异常
     */
    private void initCurrentFileService(String propertiesId) throws Exception {
        // Looks the factory up from the application context on each call, then picks the storage
        // service for the save type AppFileUtil derives from propertiesId.
        AttachmentServiceFactory attachmentHandlerFactory = AppUtil.getBean(AttachmentServiceFactory.class);
        attachmentService = attachmentHandlerFactory
                .getCurrentServices(AppFileUtil.getSaveType(propertiesId));
    }

    /**
     * 模板分类详情
     * @param id 主键
     * @return 模板分类
     */
    @Override
    public KmTemplateCategory getDetail(String id) {
        return get(id);
    }

    /**
     * 新增、更新模板分类
     * @param kmTemplateCategory 模板分类实体
     */
    @Override
    @Transactional
    public void createOrUpdate(KmTemplateCategory kmTemplateCategory) {
        // saveOrUpdate runs first; the branch below then writes the row again through the mapper,
        // updating when an id is present and otherwise assigning a new unique id and inserting.
        saveOrUpdate(kmTemplateCategory);
        if (StringUtil.isNotEmpty(kmTemplateCategory.getId())) {
            this.baseMapper.updateById(kmTemplateCategory);
        } else {
            kmTemplateCategory.setId(UniqueIdUtil.getSuid());
            this.baseMapper.insert(kmTemplateCategory);
        }
    }


    /**
     * 企业分类树
     * @param key 分类名称
     * @return 树
     */
    @Override
    public List<KmTemplateCategory> queryEnterpriseCategory(String key) {
        // A null mapper result becomes an empty Optional, which listToTree turns into an empty
        // list; enterprise rows are queried with an empty user id argument.
        return listToTree(Optional.ofNullable(this.baseMapper.queryCategoryList(key, "enterprise", "")));
    }

    /**
     * 个人模板树
     * @param key 分类名称
     * @return 树
     */
    @Override
    public List<KmTemplateCategory> queryPersonalCategory(String key) {
        // Same flow as the enterprise tree, but the mapper receives the current user's id from
        // ContextUtil.
        return listToTree(Optional.ofNullable(this.baseMapper.queryCategoryList(key, "personal", ContextUtil.getCurrentUserId())));
    }

    /**
     * 移动二级分类
     * @param firstCategoryId 一级分类ID
     * @param secondCategoryIds 二级分类ID 多个ID拼接
     * @return 移动结果
     */
    @Override
    public CommonResult<String> move(String firstCategoryId, String secondCategoryIds) {
        // Returns a failure message early when the target first-level category cannot be found.
        KmTemplateCategory firstCategory = get(firstCategoryId);
        if (firstCategory == null) {
            return new CommonResult(false, "一级分类不存在！");
        }
        // Ids arrive comma-joined, e.g. "a,b" gives ["a","b"]; the move goes ahead if at least one
        // of them exists.
        String[] ids = secondCategoryIds.split(",");
        List<KmTemplateCategory> categories = this.listByIds(Arrays.asList(ids));
        if (categories == null || categories.isEmpty()) {
            return new CommonResult(false, "选中的二级分类不存在，请刷新后重试");
        }

        kmTemplateManager.getPath(firstCategory.getCategoryType(), firstCategory.getId());
        // One update sets parentId to the target for every listed id; ids with no row simply match
        // nothing.
        update(new LambdaUpdateWrapper<KmTemplateCategory>()
                .set(KmTemplateCategory::getParentId, firstCategoryId)
        .in(KmTemplateCategory::getId, ids));
        return CommonResult.ok();
    }

    /**
     * 根据Id批量下载该分类下的文件
     * @param ids 分类Id
     * @param response 响应
     * @throws Exception 下载异常
     */
    @Override
    public void batchDownLoad(String ids, HttpServletResponse response) throws Exception {
        // Must run before createFile, which downloads every template through the attachmentService
        // this sets.
        initCurrentFileService("");
        String[] idArr = ids.split(",");
        // The selection may mix top-level and second-level rows, and createFolder and createFile
        // handle each kind differently.
        List<KmTemplateCategory> list = this.list(new LambdaQueryWrapper<KmTemplateCategory>()
                .in(KmTemplateCategory::getId, idArr));
        // Each download works in its own subfolder named by a unique id, so downloads never share
        // a working directory.
        String tempPath = TEMP_FOLDER + File.separator + UniqueIdUtil.getSuid();
        // 生成文件夹目录树
        createFolder(list, tempPath);
        // 生成文件
        createFile(list, tempPath);
        // 生成压缩包
        // Hutool zips the folder into a sibling file named folder + ".zip". That is why the
        // download and delete steps append ".zip" to the same path.
        ZipUtil.zip(tempPath);
        // 返回压缩包
        HttpUtil.downLoadFile(response, tempPath + ".zip", "企业模板.zip");
        // 后端删除目录
        FileUtil.deleteFile(tempPath + ".zip");
        // After streaming, the zip is deleted and then the work folder with the subfolders and
        // files created for this call.
        FileUtil.deleteDir(new File(tempPath));
    }

    /**
     * 查询分类列表包含模板分类，如果模板分类有权限就去查它的附属分类和模板
     * @param id 分类 ID
     * @param key 分类名称
     * @return 分类列表
     */
    @Override
    public List<KmTemplateCategory> listTemplate(String id, String key, String ext) {
        List<KmTemplateCategory> list = new ArrayList<>();
        UserInfoDTO userInfoDTO = kmTemplateAuthManager.getUserInfo();
        // Querying the requested category itself through the user's permission filter tells
        // whether the user may see it directly.
        List<KmTemplateCategory> top = this.baseMapper.queryList(userInfoDTO, new LambdaQueryWrapper<KmTemplateCategory>()
                .eq(KmTemplateCategory::getId, id));
        if (BeanUtils.isNotEmpty(top)){
            list = this.list(new LambdaQueryWrapper<KmTemplateCategory>()
                    .eq(KmTemplateCategory::getParentId, id));
            // With access to the parent, all its children are listed without further checks and
            // flagged isAuth "1", which later routes their template lookup to listAuthTemplate.
            list.forEach(x-> x.setIsAuth("1"));
        }else{
            // 获取子分类分类
            List<KmTemplateCategory> sencond = this.baseMapper.queryList(userInfoDTO, new LambdaQueryWrapper<KmTemplateCategory>()
                    .eq(KmTemplateCategory::getParentId, id));
            // 获取有模板权限的分类
            sencond.addAll(this.baseMapper.querySencondCategoryByAuth(userInfoDTO, id));
            // Children visible through the category filter and children reached through template
            // permissions can overlap; collecting into a Set drops duplicates by the entity's
            // equality, and the resulting order is not the query order.
            Set<KmTemplateCategory> collect = sencond.stream().collect(Collectors.toSet());
            list = collect.stream().collect(Collectors.toList());

        }

        // Every returned category gets its templates attached: an empty isAuth uses the
        // user-filtered template list for that category id, and any other value uses
        // listAuthTemplate.
        for (KmTemplateCategory category : list) {
            List<KmTemplate> templates = new ArrayList<>();
            if (StringUtil.isEmpty(category.getIsAuth())){
                templates.addAll(kmTemplateManager.list(userInfoDTO, new LambdaQueryWrapper<KmTemplate>()
                        .eq(KmTemplate::getCategoryId, category.getId())));
            }else{
                templates.addAll(kmTemplateManager.listAuthTemplate(userInfoDTO, category.getId()));
            }
            category.setTemplates(templates);
        }
        return list;
    }

    /**
     * 根据权限查询模板的所属分类有权限的分类
     * @param wrapper 查询器
     * @return 分类列表
     */
    @Override
    public List<KmTemplateCategory> list(UserInfoDTO userInfoDTO, Wrapper wrapper) {
        // Starts from the categories the user passes through the given wrapper filter.
        List<KmTemplateCategory> list = this.baseMapper.queryList(userInfoDTO, wrapper);
        // Adds top-level categories the user reaches through template permissions.
        list.addAll(this.baseMapper.queryTopCategoryByAuth(userInfoDTO));
        // The Set keeps one copy of a category found by both queries, judged by the entity's
        // equals; the returned order is unspecified.
        Set<KmTemplateCategory> set = list.stream().collect(Collectors.toSet());
        return set.stream().collect(Collectors.toList());
    }


    @Override
    public boolean save(KmTemplateCategory entity) {
        // Returns false without writing anything; createOrUpdate inserts through
        // baseMapper.insert.
        return false;
    }

    /**
     * List转成树
     * @param optional list
     */
    private List<KmTemplateCategory> listToTree(Optional<List<KmTemplateCategory>> optional) {
        // An absent list yields an empty tree rather than null.
        if (!optional.isPresent()) {
            return new ArrayList<>();
        }
        List<KmTemplateCategory> kmTemplateCategories = optional.get();
        List<KmTemplateCategory> top = kmTemplateCategories.stream().filter(x -> StringUtil.isEmpty(x.getParentId())).collect(Collectors.toList());
        // Only one level is attached: each root gathers the rows whose parentId equals its id, so
        // deeper rows and rows whose parent is not a root are dropped. Example: A (no parent), B
        // (parent A), C (parent B) gives [A with children [B]], and C is omitted. A root that
        // already carries children has its matches appended to that list.
        top.forEach(item -> kmTemplateCategories.forEach(
                x -> {
                    if (item.getId().equals(x.getParentId())) {
                        if (BeanUtils.isNotEmpty(item.getChildren())) {
                            item.getChildren().add(x);
                        } else {
                            List<KmTemplateCategory> categories = new ArrayList<>();
                            categories.add(x);
                            item.setChildren(categories);
                        }
                    }
                }
        ));
        return top;
    }

    /**
     * 递归获取分类对应的模板路径
     * @param list 分类
     */
    private List<String> getSourceFiles(List<KmTemplateCategory> list) {
        List<String> sourceFiles = new ArrayList<>();
        list.forEach(item -> {
            // Top-level entries expand into their children, fetched from the database, and
            // recurse; second-level entries add the path getPath returns for their type and id.
            // Each fetched child's parentId is the parent's id, so the recursion goes only one
            // level down.
            if (StringUtil.isEmpty(item.getParentId())) {
                List<KmTemplateCategory> arr = this.list(new LambdaQueryWrapper<KmTemplateCategory>()
                        .eq(KmTemplateCategory::getParentId, item.getId()));
                sourceFiles.addAll(getSourceFiles(arr));
            } else {
                sourceFiles.add(kmTemplateManager.getPath(item.getCategoryType(), item.getId()));
            }

        });
        return sourceFiles;
    }

    /**
     * 创建文件
     *
     * @param list     分类
     * @param rootPath zip根目录
     */
    private void createFile(List<KmTemplateCategory> list, String rootPath) {
        // Each template is written to rootPath/topFolderName/template categoryName/name.ext, e.g.
        // "Contract" of type "docx" becomes Contract.docx. FileOutputStream needs that folder to
        // exist, so createFolder must have run first.
        list.forEach(item -> {
            if (StringUtil.isEmpty(item.getParentId())) {
                List<KmTemplateCategory> children = this.list(new LambdaQueryWrapper<KmTemplateCategory>()
                        .eq(KmTemplateCategory::getParentId, item.getId()));
                // A top-level selection covers the templates of all its children, fetched in one
                // IN query over their ids.
                if (children != null && children.size() > 0) {
                    List<String> ids = children.stream().map(x -> x.getId()).collect(Collectors.toList());
                    List<KmTemplate> data = kmTemplateDao.list(new LambdaQueryWrapper<KmTemplate>()
                            .in(KmTemplate::getCategoryId, ids));
                    if (BeanUtils.isNotEmpty(data)) {
                        data.forEach(x -> {
                            String fullname = x.getName() + "." + x.getTemplateFileType();
                            // 保存文件
                            String to = getTempFolder(rootPath, item.getTypeName(), x.getCategoryName(), fullname);
                            try {
                                // try-with-resources closes the stream even when download throws;
                                // the outer catch prints the error and moves on to the next
                                // template, so one failed file does not stop the others.
                                try (OutputStream outputStream = new FileOutputStream(to);) {
                                    attachmentService.download(x, outputStream, "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }else {
                // A second-level selection writes under its parent's typeName folder, so the
                // parent row is loaded to get that name.
                KmTemplateCategory category = get(item.getParentId());
                List<KmTemplate> data = kmTemplateDao.list(new LambdaQueryWrapper<KmTemplate>()
                        .eq(KmTemplate::getCategoryId, item.getId()));
                if (BeanUtils.isNotEmpty(data)) {
                    data.forEach(x -> {
                        String fullname = x.getName() + "." + x.getTemplateFileType();
                        // 保存文件
                        String to = getTempFolder(rootPath, category.getTypeName(), x.getCategoryName(),fullname);
                        try {
                            try (OutputStream outputStream = new FileOutputStream(to);) {
                                attachmentService.download(x, outputStream, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }            }
        });
    }

    /**
     * 创建文件夹
     *
     * @param list     分类的实体类
     * @param rootPath 生成的根目录地址
     */
    private void createFolder(List<KmTemplateCategory> list, String rootPath) {
        // Builds FolderFileVO nodes, one per top-level folder with a child node per second-level
        // folder, then hands the flat list to TreeUtil and creates directories from the result.
        List<FolderFileVO> folderFiles = new ArrayList<>();
        // 按层级生成表单VO
        for (KmTemplateCategory item : list) {
            FolderFileVO fileVO = new FolderFileVO();
            if (StringUtil.isEmpty(item.getParentId())) {
                // Reuses a node already built for this top-level id, e.g. when one of its children
                // was handled earlier; otherwise creates a folder node named by typeName.
                List<FolderFileVO> fileVOS = folderFiles.stream().filter(x -> x.getId().equals(item.getId())).collect(Collectors.toList());
                if (BeanUtils.isNotEmpty(fileVOS)) {
                    fileVO = fileVOS.get(0);
                }else{
                    fileVO.setFileName(item.getTypeName());
                    fileVO.setFileType("folder");
                    fileVO.setId(item.getId());
                }
                // 获取二级分类
                List<KmTemplateCategory> arr = this.list(new LambdaQueryWrapper<KmTemplateCategory>()
                        .eq(KmTemplateCategory::getParentId, item.getId()));
                List<Tree> children = new ArrayList<>();
                // Keeps children gathered from earlier entries so new ones are appended rather
                // than replacing them.
                if (BeanUtils.isNotEmpty(fileVO.getChildren())){
                    children = fileVO.getChildren();
                }
                // Every child of a selected top-level category gets a folder node, so selecting a
                // top-level category creates all its subfolders.
                for (KmTemplateCategory x : arr) {
                    FolderFileVO child = new FolderFileVO();
                    child.setFileName(x.getTypeName());
                    child.setFileType("folder");
                    child.setParentFolderId(item.getId());
                    child.setParentFolderName(fileVO.getFolderName());
                    children.add(child);
                }
                fileVO.setChildren(children);
            } else {
                // For a second-level entry the node to extend is its parent's: reused if already
                // present, otherwise built from the parent row loaded by id.
                List<FolderFileVO> fileVOS = folderFiles.stream().filter(x -> x.getId().equals(item.getParentId())).collect(Collectors.toList());
                if (BeanUtils.isNotEmpty(fileVOS)) {
                    fileVO = fileVOS.get(0);
                }else{
                    KmTemplateCategory category = get(item.getParentId());
                    fileVO.setFileName(category.getTypeName());
                    fileVO.setFileType("folder");
                    fileVO.setId(category.getId());
                }
                List<Tree> children = new ArrayList<>();
                if (BeanUtils.isNotEmpty(fileVO.getChildren())){
                    children = fileVO.getChildren();
                }
                    // Adds only this entry's own folder under the parent node.
                    FolderFileVO child = new FolderFileVO();
                    child.setFileName(item.getTypeName());
                    child.setFileType("folder");
                    child.setParentFolderId(item.getId());
                    child.setParentFolderName(fileVO.getFileName());
                    children.add(child);
                fileVO.setChildren(children);
            }
            // 将新的表单目录加入到filelist中
            folderFiles.add(fileVO);
        }
        // 创建目录
        if (BeanUtils.isNotEmpty(folderFiles)) {
            // TreeUtil arranges the flat nodes into a tree before the directories are created
            // depth first.
            List<FolderFileVO> treeList = TreeUtil.listToTree(folderFiles);
            generateFolder(treeList, rootPath);
        }
    }

    /**
     * 递归生成文件目录
     *
     * @param rootPath 上级目录的位置
     */
    private void generateFolder(List list, String rootPath) {
        // Treats the raw list as FolderFileVO nodes. Each node's path is its parent's path plus
        // its getText(), only nodes of type "folder" create a directory, and recursion descends
        // into every node's children.
        List<FolderFileVO> tree = list;
        tree.forEach(folder -> {
            String folderPath = rootPath + File.separator + folder.getText();
            if ("folder".equals(folder.getFileType())) {
                File file = new File(folderPath + File.separator);
                if (!file.exists()) {
                    // mkdirs also creates any missing parent directories, including rootPath
                    // itself when it does not exist yet.
                    file.mkdirs();
                }
            }
            generateFolder(folder.getChildren(), folderPath);
        });
    }

    /**
     * Joins rootPath and each name with File.separator, e.g. ("/tmp/w", "Legal", "Forms",
     * "a.docx") gives "/tmp/w/Legal/Forms/a.docx" on Unix; with no names it returns rootPath
     * unchanged.
     */
    public String getTempFolder(String rootPath, String... categoryNames){
        String tempFolder = rootPath;
        for (int i = 0; i < categoryNames.length; i++) {
            String categoryName = categoryNames[i];
            tempFolder += File.separator + categoryName;
        }
        return tempFolder;
    }

}
