/*
 * Spring REST controller under /km/file/v1/ for library files: it reads file metadata from either
 * library files or templates, lists files visible to the caller with tag filters rewritten,
 * gathers distinct tags, and saves, moves, re-owns, creates, locates and permission-checks files.
 * Calls that are only about files go to the inherited baseService, which is KmFileManager. Deploy
 * and cancel-deploy checks, their confirmations and menu deployment go to kmFolderFileManager.
 * Template lookups use kmTemplateManager. getTagByParentId reuses query, so the tag rewriting and
 * the default root type apply to it as well.
 */
package com.branovik.km.controller;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.controller.BaseController;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.util.StringUtil;
import com.branovik.feign.Dto.FileQueryDto;
import com.branovik.km.enums.FileSource;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderFileManager;
import com.branovik.km.manager.KmTemplateManager;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmTag;
import com.branovik.km.model.KmTemplate;
import com.branovik.km.model.dto.FolderFileDeployDTO;
import com.branovik.km.model.dto.FolderFileMoveDTO;
import com.branovik.km.model.dto.FolderFileOwnerDTO;
import com.branovik.km.model.dto.MenuDeployDTO;
import com.branovik.km.model.vo.FolderFileVO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件管理（文件）
 *
 */
@RestController
@RequestMapping("/km/file/v1/")
@Api(tags = "文件管理")
@ApiGroup(group = "group_km")
public class KmFileController extends BaseController<KmFileManager, KmFile> {
    /**
     * Handles the deploy, cancel-deploy and menu-deploy flows; its results are returned to the
     * client unchanged.
     */
    @Resource
    KmFolderFileManager kmFolderFileManager;
    /**
     * Used only by getTemplate when the requested source is the template source.
     */
    @Resource
    KmTemplateManager kmTemplateManager;
    /**
     * 查询文件数据
     *
     * @param fileId
     * @return
     */
    @SuppressWarnings("rawtypes")
    @PostMapping("/queryFile")
    @ApiOperation(value = "查询文件数据", httpMethod = "POST", notes = "查询文件数据")
    public FileQueryDto queryFile(@ApiParam(name = "fileId", value = "文件id", required = true) @RequestParam String fileId, @ApiParam(name = "source", value = "文件来源") @RequestParam String source) {

        // Starts as an empty DTO, so a source matching neither the LIBRARY nor the TEMPLATE key
        // still returns a DTO, carrying only the source.
        FileQueryDto fileQueryDto = new FileQueryDto();
        if(FileSource.LIBRARY.getKey().equals(source)) {
            fileQueryDto = getLibrary(fileId);
        } else if(FileSource.TEMPLATE.getKey().equals(source)) {
            fileQueryDto = getTemplate(fileId);
        }
        // The source is echoed back in every case, including an unmatched source or an id that was
        // not found.
        fileQueryDto.setFileSource(source);
        return fileQueryDto;
    }

    /**
     * Maps a library KmFile to the DTO; an unknown id gives an empty DTO rather than null.
     */
    private FileQueryDto getLibrary(String id) {
        FileQueryDto dto = new FileQueryDto();
        KmFile kmFile = baseService.get(id);
        if(kmFile == null) {return dto;}
        dto.setId(kmFile.getId());
        dto.setFileName(kmFile.getFileName());
        dto.setExt(kmFile.getExtensionName());
        dto.setFilePath(kmFile.getFilePath());
        dto.setOwnerId(kmFile.getOwnerId());
        dto.setOwnerName(kmFile.getOwnerName());
        // Creator fields fall back to the owner when empty; for example createBy "" and ownerId
        // "u1" give createBy "u1".
        dto.setCreateBy(StringUtil.isNotEmpty(kmFile.getCreateBy()) ? kmFile.getCreateBy() : kmFile.getOwnerId());
        dto.setCreatorName(StringUtil.isNotEmpty(kmFile.getCreatorName()) ? kmFile.getCreatorName() : kmFile.getOwnerName());
        // Library files always report version 1, whereas templates report their own stored
        // version.
        dto.setVersion(1);
        // Formatted as yyyy-MM-dd HH:mm:ss, for example 2-digit month and day with a 24-hour
        // clock.
        dto.setCreateTime(kmFile.getCreateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        dto.setStoreType(kmFile.getStoreType());
        return dto;
    }
    /**
     * Template mapping; unlike the library path it adds templateType and categoryId, and its
     * creator fields have no owner fallback.
     */
    private FileQueryDto getTemplate(String id) {
        FileQueryDto dto = new FileQueryDto();
        KmTemplate template = kmTemplateManager.get(id);
        if(template == null) {return dto;}
        dto.setId(template.getId());
        dto.setFileName(template.getName());
        dto.setExt(template.getTemplateFileType());
        dto.setFilePath(template.getFilePath());
        dto.setTemplateType(template.getTemplateType());
        dto.setOwnerId(template.getOwnerId());
        dto.setOwnerName(template.getOwnerName());
        dto.setCreateBy(template.getCreateBy());
        dto.setCreatorName(template.getCreatorName());
        dto.setCategoryId(template.getCategoryId());
        dto.setCreatorName(template.getCreatorName());
        dto.setVersion(template.getVersion());
        dto.setCreateTime(template.getCreateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        dto.setStoreType(template.getStoreType());
        return dto;
    }

    @SuppressWarnings("rawtypes")
    @PostMapping("/page")
    @ApiOperation(value = "查询文件数据", httpMethod = "POST", notes = "查询文件数据")
    public PageList<FolderFileVO> query(
            @ApiParam(name = "KmFile", value = "文库管理;文库管理对象", required = true) @RequestBody QueryFilter queryFilter,
            @ApiParam(name = "rootType", value = "文库类型") @RequestParam Optional<String> rootType) {
        //处理特殊的QueryField
        List<QueryField> queryFieldList = new ArrayList<>();
        // The querys list is replaced rather than edited, and the rebuilt list keeps the original
        // order of the other fields.
        List<QueryField> oldQuerys = queryFilter.getQuerys();
        String tagIdField="tag_id_";
        for (QueryField temp : oldQuerys) {
            // Only an IN condition on tag_id_ (property matched case-insensitively) is rewritten;
            // all other fields pass through unchanged.
            if(tagIdField.equalsIgnoreCase(temp.getProperty())&&temp.getOperation().equals(QueryOP.IN)){
                // The value of such an IN condition must be a List of String, or this cast fails
                // when the list is read.
                List<String> values= (List<String>) temp.getValue();
                values.forEach(value -> {
                    // Each tag id becomes its own LIKE condition joined by OR; for example IN [a,
                    // b] becomes tag_id_ LIKE a OR tag_id_ LIKE b, so a row matches when its tag
                    // column contains any requested id.
                    queryFieldList.add(new QueryField(tagIdField,value,QueryOP.LIKE, FieldRelation.OR,tagIdField));
                });
            }else{
                queryFieldList.add(temp);
            }
        }
        // The caller's filter object is modified in place before it is passed on.
        queryFilter.setQuerys(queryFieldList);
        // The root type defaults to "enterpriseLibrary" when the request omits it.
        return baseService.queryAuthFiles(queryFilter, rootType.orElse("enterpriseLibrary"));
    }

    @SuppressWarnings("rawtypes")
    @PostMapping("/getTagByParentId")
    @ApiOperation(value = "获取下级所有的标签", httpMethod = "POST", notes = "获取下级所有的标签")
    public List<KmTag> getTagByParentId(
            @ApiParam(name = "KmFile", value = "文库管理;文库管理对象", required = true) @RequestBody QueryFilter queryFilter,
            @ApiParam(name = "rootType", value = "文库类型") @RequestParam Optional<String> rootType) {
        // Overrides any paging the client sent with page 1 and size -1; the tags are gathered only
        // from the rows this call returns.
        queryFilter.setPageBean(new PageBean(1,-1));
        // A NOTNULL condition on tag_id_ is appended so only tagged files come back. It is not an
        // IN condition, so query's rewriting leaves it alone.
        queryFilter.addQueryField(new QueryField("tag_id_",null,QueryOP.NOTNULL));
        // Goes through query, so IN conditions on tag_id_ in the incoming filter are split into
        // LIKE conditions here as well.
        List<FolderFileVO> folderFileVOList = this.query(queryFilter, rootType).getRows();
        //获取文件下的标签，去重
        Map<String,String> tagMap =new HashMap<>();
        folderFileVOList.forEach(folderFileVO -> {
            if(StringUtil.isNotEmpty(folderFileVO.getTagId())){
                // Ids and names are paired by position; for example tagId "t1,t2" with tagName
                // "A,B" gives t1→A and t2→B.
                String[] tagIds =folderFileVO.getTagId().split(",");
                String[] tagNames=folderFileVO.getTagName().split(",");
                for(int i=0;i<tagIds.length;i++){
                    tagMap.put(tagIds[i],tagNames[i]);
                }
            }
        });
        // Each KmTag carries only an id and a name, and the list order follows HashMap iteration,
        // not the order of the files.
        Iterator<String> keyIt=tagMap.keySet().iterator();
        List<KmTag> kmTagList=new ArrayList<>();
        while(keyIt.hasNext()){
            String key=keyIt.next();
            KmTag kmTag=new KmTag();
            kmTag.setId(key);
            kmTag.setName(tagMap.get(key));
            kmTagList.add(kmTag);
        }
        return  kmTagList;
    }

    /**
     * 新增,更新文库管理;文库管理数据
     *
     * @param kmFile
     * @return
     */
    @SuppressWarnings("rawtypes")
    @PostMapping("/save")
    @ApiOperation(value = "新增,更新文库管理;文库管理数据", httpMethod = "POST", notes = "新增,更新文库管理;文库管理数据")
    public CommonResult<String> save(@ApiParam(name = "KmFile", value = "文库管理;文库管理对象", required = true) @RequestBody KmFile kmFile) {
        // The message is chosen from the id as received: an empty id reports an add, any other id
        // reports an update.
        String msg = StringUtil.isEmpty(kmFile.getId()) ? "添加文库管理;文库管理成功" : "更新文库管理;文库管理成功";
        baseService.createOrUpdate(kmFile);
        return CommonResult.ok().message(msg);
    }

    /**
     * 发布检查
     * @param fileIds
     * @return
     */
    @PostMapping("/deploy/check")
    @ApiOperation("发布文件检查")
    public CommonResult<String> deployCheck(@ApiParam(name="fileIds",value = "发布文件id",required = true)@RequestBody List<String> fileIds){
       // The check result from the manager is returned as-is.
       return kmFolderFileManager.deployCheck(fileIds);
    }

    /**
     * 发布确认
     */
    @PostMapping("/deploy/save")
    @ApiOperation("发布文件保存")
    public CommonResult<String> deploySave(
            @ApiParam(name = "folderFileDeploy", value = "发布确认参数", required = true )@RequestBody @Validated FolderFileDeployDTO folderFileDeploy) throws IOException {
        // @Validated runs bean validation on the DTO before this call; only its id and confirm
        // flag are forwarded.
        kmFolderFileManager.deploySave(folderFileDeploy.getId(),folderFileDeploy.getConfirm());
        return CommonResult.ok().message("确认成功");
    }

    /**
     * 取消发布文件检查
     * @param fileIds
     * @return
     */
    @PostMapping("/deploy/cancelDeployCheck")
    @ApiOperation("取消发布文件检查")
    public CommonResult<String> cancelDeployCheck(@ApiParam(name="fileIds",value = "发布文件id",required = true)@RequestBody List<String> fileIds){
       // The cancel check mirrors deployCheck and returns the manager's result unchanged.
       return kmFolderFileManager.cancelDeployCheck(fileIds);
    }

    /**
     * 取消发布确认
     */
    @PostMapping("/deploy/cancelDeploySave")
    @ApiOperation("取消发布文件保存")
    public CommonResult<String> cancelDeploySave(
            @ApiParam(name = "folderFileDeploy", value = "发布确认参数", required = true )@RequestBody @Validated FolderFileDeployDTO folderFileDeploy) throws IOException {
        // Takes the same DTO and fields as deploySave but confirms the cancel instead.
        kmFolderFileManager.cancelDeploySave(folderFileDeploy.getId(),folderFileDeploy.getConfirm());
        return CommonResult.ok().message("确认成功");
    }

    /**
     * 发布到菜单
     */
    @PostMapping("deploy")
    @ApiOperation(value = "发布到菜单", httpMethod = "POST", notes = "发布到菜单")
    public CommonResult deploy(
            @ApiParam(name = "deployDTO", value = "发布菜单参数") @RequestBody @Validated MenuDeployDTO deployDTO) {
        // The DTO is validated by @Validated, and the manager's CommonResult is returned directly.
        return kmFolderFileManager.deploy(deployDTO);
    }

    /**
     * 移动文件
     * @param folderFileMoveDTO
     * @return
     */
    @PostMapping("/move")
    @ApiOperation(value = "移动文件", httpMethod = "POST", notes = "移动文件")
    public CommonResult<String> move(
            @ApiParam(name = "fileId", value = "文件ID") @RequestBody FolderFileMoveDTO folderFileMoveDTO) {
        // Moves the item identified by sourceId under toId.
        baseService.move(folderFileMoveDTO.getSourceId(), folderFileMoveDTO.getToId());
        return CommonResult.ok().message("文件夹位置修改成功");
    }

    /**
     * 修改拥有者
     * @param dto
     * @return
     */
    @PostMapping("/owner/modify")
    @ApiOperation(value = "修改所有者", httpMethod = "POST", notes = "修改所有者")
    public CommonResult<String> modifyOwner(
            @ApiParam(name = "dto", value = "文件拥有者参数") @RequestBody @Valid FolderFileOwnerDTO dto) {
        // @Valid validates the owner DTO before the manager changes the owner.
        baseService.modifyOwner(dto);
        return CommonResult.ok().message("修改成功");
    }

    /**
     * 文库文件创建
     * @param filename
     * @param forderId
     * @param rootType
     * @return
     */
    @SuppressWarnings("rawtypes")
    @PostMapping("/createLibrary")
    @ApiOperation(value = "文库文件创建", httpMethod = "POST", notes = "文库文件创建")
    public CommonResult<String>  createLibrary(@ApiParam(name = "filename", value = "文件名称") @RequestParam String filename,
                                                @ApiParam(name = "foderId", value = "文件") @RequestParam String forderId,
                                                @ApiParam(name = "rootType", value = "根文件夹类型（企业文库，共享文库，我的文库）") @RequestParam String rootType,
                                                @ApiParam(name = "id", value = "主键id") @RequestParam(value = "id", required = false)String id) throws IOException {
        // The id parameter is optional and is forwarded as null when absent; the manager's string
        // result is wrapped in a success result.
        String result = baseService.createLibrary(filename, forderId, rootType, id);
        return CommonResult.success(result);
    }

    /**
     * 获取文件路径
     * @param id
     * @return
     * @throws IOException
     */
    @SuppressWarnings("rawtypes")
    @GetMapping("/getFilePath")
    @ApiOperation(value = "获取文件路径", httpMethod = "GET", notes = "获取文件路径")
    public String getFilePath(
            @ApiParam(name = "id", value = "文件id") @RequestParam String id) throws IOException {
        // Returns the manager's path string directly, not wrapped in a CommonResult.
        return baseService.getFilePath(id);
    }

    /**
     * 校验权限
     * @param ids
     * @param level
     * @return
     */
    @SuppressWarnings("rawtypes")
    @GetMapping("/checkPermission")
    @ApiOperation(value = "检查权限", httpMethod = "GET", notes = "检查权限")
    public boolean checkPermission(
            @ApiParam(name = "id", value = "文件id集合用逗号‘，’隔开") String ids,
            @ApiParam(name = "id", value = "文件id集合用逗号‘，’隔开") Integer level) {
        // Both parameters are plain query parameters; ids is split on commas, so "a,b" is checked
        // as the list [a, b] at the given level.
        String[] split = ids.split(",");
        return baseService.checkPermission(Arrays.asList(split), level);
    }
}
