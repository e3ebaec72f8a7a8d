/*
 * Exposes REST endpoints under /kmTemplate/v1/ for template records: paging, detail, create,
 * update, rename, move, copy, delete, upload, batch download, Excel export, use in a folder,
 * permission checks, thumbnails and history. Each handler checks its request input, then loads or
 * changes entities through the inherited baseService and leaves the storage, file and streaming
 * work to it. The multi-id handlers share one pattern: split a comma-joined ids string, load the
 * matching records with listByIds, and throw BaseException when none are found. Download and
 * export write straight to the HTTP response and return void.
 */
package com.branovik.km.controller;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.controller.BaseController;
import com.branovik.base.exception.BaseException;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.file.model.UploadResult;
import com.branovik.km.manager.KmTemplateCategoryManager;
import com.branovik.km.manager.KmTemplateManager;
import com.branovik.km.model.KmTemplate;
import com.branovik.km.model.vo.TemplateHistoryVo;
import com.branovik.km.model.vo.TemplateVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import poi.util.ExcelUtil;

/**
 * 对象功能:企业模板 控制类
 */
@Api(tags = "模板管理")//此注解是Api分组,在页面中展示的内容(即对接口的描述,可中文)
@ApiGroup(group = "group_km")
@RestController
@RequestMapping("/kmTemplate/v1/")
public class KmTemplateController extends BaseController<KmTemplateManager, KmTemplate> {
    @Autowired
    private KmTemplateCategoryManager kmTemplateCategoryManager;

    /**
     * 分页列表查询
     */
    @PostMapping(value = "/listJson", produces = {"application/json; charset=utf-8"})
    @ApiOperation("分页查询结果")
    public PageList<KmTemplate> listJson(@ApiParam(name = "queryFilter", value = "分页查询信息") @RequestBody QueryFilter<KmTemplate> queryFilter) {
        // Paging, sorting and filter conditions from the request body are all applied by the
        // service.
        return baseService.listJson(queryFilter);
    }

    @PutMapping("/update")
    @ApiOperation("更新实体")
    @Override
    public CommonResult<String> updateById(@ApiParam(name = "model", value = "实体信息") @RequestBody KmTemplate t) {
        // The stored record is loaded first so that only the non-null fields of the body overwrite
        // it and omitted fields keep their stored values; a body with just id and name changes
        // only the name. An error result is returned only when no record has that id.
        KmTemplate template = baseService.get(t.getId());
        if (null != template) {
            try {
                BeanUtils.copyNotNullProperties(template, t);
                baseService.update(template);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return CommonResult.ok();
        }
        return CommonResult.error();
    }

    @GetMapping(value = "/getDetail")
    @ApiOperation(value = "根据id获取模板表数据详情", httpMethod = "GET", notes = "根据id获取模板表数据详情")
    public CommonResult<KmTemplate> getDetail(@ApiParam(name = "id", value = "业务对象主键", required = true) @RequestParam(required = true) String id) throws Exception {
        // The id is required; the lookup and any exception it raises come straight from the
        // service.
        return CommonResult.ok().value(baseService.getDetail(id));
    }

    @PostMapping(value = {"/save"})
    @ApiOperation(value = "保存模板表数据", httpMethod = "POST", notes = "保存模板表数据")
    public CommonResult<String> save(@ApiParam(name = "KmTemplate", value = "模板表对象", required = true) @RequestBody KmTemplate kmTemplate) throws Exception {
        // Validation runs before the thumbnail is built, so a request missing a required field
        // writes nothing and gets the failed result back as it is.
        CommonResult<String> check = this.checkTemplateData(kmTemplate);
        if (!check.getState()) return check;
        // The thumbnail is derived from the file at filePath and set on the entity before save, so
        // the saved record already carries it.
        kmTemplate.setThumbnail(baseService.createTemplateThumbnail(kmTemplate.getFilePath()));
        baseService.save(kmTemplate);
        return CommonResult.ok().message("创建模板文件成功");
    }

    @PostMapping(value = {"/queryTemplate"})
    @ApiOperation(value = "查询个人模板数据", httpMethod = "POST", notes = "查询个人模板数据")
    public CommonResult<List<KmTemplate>> queryTemplate() throws Exception {
        // Passes a null category with scope "personal"; the enterprise variant below passes a
        // category id with scope "enterprise".
        List<KmTemplate> list = baseService.queryTemplate(null,"personal");
        CommonResult.ok();
        return CommonResult.success(list);
    }

    @PostMapping(value = {"/queryEnterpriseTemplate"})
    @ApiOperation(value = "查询企业模板数据", httpMethod = "POST", notes = "查询企业模板数据")
    public CommonResult<List<KmTemplate>> queryEnterpriseTemplate(@ApiParam(name = "categoryId", value = "模板分类ID", required = true)  @RequestBody String categoryId) throws Exception {
        // The whole request body text is taken as the category id, not a field of a JSON object.
        List<KmTemplate> list = baseService.queryTemplate(categoryId,"enterprise");
        CommonResult.ok();
        return CommonResult.success(list);
    }

    /**
     * Checks the three fields save needs in the order templateFileType, categoryId, templateType
     * and returns a failed result for the first empty one, so the client sees only that message.
     * When all three are present it returns an ok result, which save tests through getState.
     */
    private CommonResult<String> checkTemplateData(KmTemplate kmTemplate) {
        if (StringUtil.isEmpty(kmTemplate.getTemplateFileType())) {
            return new CommonResult<String>(false, "templateFileType (模板文件类型)参数不能为空！");
        }
        if (StringUtil.isEmpty(kmTemplate.getCategoryId())) {
            return new CommonResult<String>(false, "categoryId (模板分类ID) 参数不能为空！");
        }
        if (StringUtil.isEmpty(kmTemplate.getTemplateType())) {
            return new CommonResult<String>(false, "templateType (模板类型) 参数不能为空！");
        }
        return CommonResult.ok();
    }

    /**
     * 移除模板
     *
     * @param ids 多个模板id,用逗号分割
     */
    @DeleteMapping("/remove")
    @ApiOperation(value = "移除模板", httpMethod = "POST", notes = "移除模板")
    public CommonResult<String> deleteById(@ApiParam(name = "ids", value = "多个模板id用逗号分割','") @RequestParam(value = "ids") String ids) {
        // "a,b" yields two ids; String.split drops trailing empty strings, so "a,b," also yields
        // two.
        String[] idArr = ids.split(",");
        List<KmTemplate> kmTemplates = baseService.listByIds(Arrays.asList(idArr));
        if (BeanUtils.isEmpty(kmTemplates))
            throw new BaseException("模板不存在，请刷新后重试！");
        kmTemplates.forEach(item ->
        {
            // With folderPath /data/tpl/x, name report and type docx this builds
            // /data/tpl/x/report.docx.
            String fullpath = item.getFolderPath() + File.separator + item.getName() + "." + item.getTemplateFileType();
            Path path = Paths.get(fullpath).toAbsolutePath().normalize();
            // Both paths are normalized first, so ".." segments collapse before the test, and
            // Path.startsWith compares whole name elements, so /t/ab does not count as inside
            // /t/a. A file is deleted only when it lies inside the folder the service maps the
            // template's type and category to, and it exists.
            Path folder = Paths.get(baseService.getPath(item.getTemplateType(), item.getCategoryId())).toAbsolutePath().normalize();
            if (path.startsWith(folder) && Files.exists(path)) {
                //模板目录内的文件存在则删除
                FileSystemUtils.deleteRecursively(path.toFile());
            }
            // The record is removed whether or not a file was deleted, so rows whose file is
            // missing or lies outside the folder are still removed.
            baseService.removeById(item.getId());
        });
        return CommonResult.ok();
    }

    /**
     * 模板重命名
     */
    @PostMapping("/rename")
    @ApiOperation(value = "模板重命名", httpMethod = "POST", notes = "模板重命名")
    public CommonResult<String> rename(@ApiParam(name = "id", value = "实体id") @RequestParam("id") String id,
                                       @ApiParam(name = "name", value = "name") @RequestParam("name") String name) {
        // getById is the inherited lookup; afterwards only the name column is set for that id,
        // leaving every other field untouched.
        KmTemplate template = getById(id);
        if (BeanUtils.isEmpty(template))
            throw new BaseException("模板不存在，请刷新后重试！");
        baseService.update(new LambdaUpdateWrapper<KmTemplate>().eq(KmTemplate::getId, id).set(KmTemplate::getName, name));
        return CommonResult.ok();
    }

    /**
     * 模板上传
     */
    @PostMapping(value = {"/upload"})
    @ApiOperation(value = "模板上传", httpMethod = "POST", notes = "模板上传")
    public CommonResult<UploadResult> upload(@RequestBody MultipartFile file, @ApiParam(name = "newCategory", value = "新模板分类") @RequestParam(value = "newCategory", required = false) String newCategory
            , @ApiParam(name = "categoryId", value = "二级分类Id") @RequestParam(value = "categoryId", required = false) String categoryId
            , @ApiParam(name = "firstCategoryId", value = "一级分类id") @RequestParam(value = "firstCategoryId", required = false) String firstCategoryId) throws IOException {
        // At least one of newCategory or categoryId must be given; firstCategoryId stays optional,
        // and all three pass to the service.
        if (StringUtil.isEmpty(newCategory) && StringUtil.isEmpty(categoryId))
            throw new BaseException("newCategory和categoryId不能同时为空!");
        // Either check rejects a zero-byte upload before anything reaches the service.
        if (file.isEmpty() || file.getSize() == 0)
            throw new BaseException("上传的模板文件不能为空!");
        return baseService.upload(file, newCategory, categoryId, firstCategoryId);
    }

    /**
     * 批量下载模板
     *
     * @param ids 用逗号链接
     */
    @GetMapping(value = {"/download"})
    @ApiOperation(value = "批量下载模板", httpMethod = "GET", notes = "批量下载模板")
    public void download(@ApiParam(name = "ids", value = "多个模板id用逗号分割','") @RequestParam(value = "ids") String ids,
                         HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Same id parsing and existence check as remove; the service writes the files to the
        // response, so nothing is returned.
        String[] idArr = ids.split(",");
        List<KmTemplate> kmTemplates = baseService.listByIds(Arrays.asList(idArr));
        if (BeanUtils.isEmpty(kmTemplates))
            throw new BaseException("模板不存在，请刷新后重试！");
        baseService.batchDownloadFile(kmTemplates, request, response);
    }

    /**
     * 模板移动
     *
     * @param ids 用逗号链接
     */
    @PostMapping("/move")
    @ApiOperation(value = "模板移动", httpMethod = "POST", notes = "模板移动")
    public CommonResult<String> move(@ApiParam(name = "ids", value = "多个模板id用逗号分割','") @RequestParam(value = "ids") String ids,
                                         @ApiParam(name = "categoryId", value = "分类id") @RequestParam("categoryId") String categoryId) {
        // Ids with no record drop out of the list listByIds returns; the move goes ahead as long
        // as at least one record is found.
        String[] idArr = ids.split(",");
        List<KmTemplate> kmTemplates = baseService.listByIds(Arrays.asList(idArr));
        if (BeanUtils.isEmpty(kmTemplates))
            throw new BaseException("模板不存在，请刷新后重试！");
        baseService.moveTemplate(kmTemplates,categoryId);
        return CommonResult.ok();
    }

    @PostMapping("/export")
    @ApiOperation(value = "导出文件", httpMethod = "POST", notes = "导出列表")
    public void export(HttpServletResponse response,
                       @ApiParam(name = "queryFilter", value = "查询条件") @RequestBody QueryFilter<KmTemplate> queryFilter) throws Exception {

        // Rows come from the inherited query using the request's filter; an empty result still
        // builds and sends a workbook.
        PageList<KmTemplate> pageList = this.query(queryFilter);
        List<KmTemplate> rows = pageList.getRows();
        List<TemplateVo> data = new ArrayList<>();
        if (BeanUtils.isNotEmpty(rows)) {

            // Each row is copied into a TemplateVo; a row whose copy throws is left out of the
            // export instead of aborting it.
            rows.forEach(item -> {
                TemplateVo vo = new TemplateVo();
                try {
                    BeanUtils.copyNotNullProperties(vo, item);
                    data.add(vo);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            });
        }
        //创建参数对象（用来设定excel得sheet得内容等信息）
        ExportParams params = new ExportParams("企业模板导出列表", null, "企业模板导出列表");
        // ExcelExportUtil builds the sheet columns from TemplateVo's field annotations, and
        // ExcelUtil streams the workbook to the response under the given file name.
        Workbook workbook = ExcelExportUtil.exportExcel(params, TemplateVo.class, data);
        ExcelUtil.downloadExcel(workbook, "企业模板导出列表", response);
    }

    /**
     * 个人模板上传
     */
    @PostMapping(value = {"/uploadPersonalTemplate"})
    @ApiOperation(value = "我的模板上传", httpMethod = "POST", notes = "我的模板上传")
    public CommonResult<UploadResult> uploadPersonalTemplate(@RequestBody MultipartFile file) throws IOException {
        // Unlike upload, no category parameters are taken; only the empty-file check is done here.
        if (file.isEmpty() || file.getSize() == 0)
            throw new BaseException("上传的模板文件不能为空!");
        return baseService.uploadPersonalTemplate(file);
    }

    /**
     * @param id 模板表id
     */
    @PostMapping("/copy")
    @ApiOperation(value = "模板复制", httpMethod = "POST", notes = "模板复制")
    public CommonResult<String> copy(@ApiParam(name = "id", value = "主键") @RequestParam("id") String id) throws Exception {
        baseService.copy(id);
        return CommonResult.ok();
    }


    /**
     * @param id       模板表id
     * @param folderId 文件夹Id
     */
    @PostMapping("/use")
    @ApiOperation(value = "模板使用", httpMethod = "POST", notes = "模板使用")
    public CommonResult<String> use(@ApiParam(name = "id", value = "模板表id") @RequestParam("id") String id,
                                    @ApiParam(name = "folderId", value = "文件夹Id") @RequestParam("folderId") String folderId,
                                    @ApiParam(name = "rootType", value = "文库类型") @RequestParam(value = "rootType", required = false, defaultValue = "myLibrary") String rootType) throws Exception {
        // rootType falls back to "myLibrary" when absent; the service's result is returned
        // unchanged.
        return baseService.templateUse(id, folderId,rootType);
    }

    /**
     * @param ids（用逗号链接）（模板表id集合）
     * @param folderId            文件夹Id
     */
    @PostMapping("/batchUse")
    @ApiOperation(value = "模板批量使用", httpMethod = "POST", notes = "模板批量使用")
    public CommonResult<String> batchUse(@ApiParam(name = "ids", value = "模板表id集合用逗号‘,’隔开") @RequestParam("ids") String ids,
                                         @ApiParam(name = "folderId", value = "文件夹Id") @RequestParam("folderId") String folderId,
                                         @ApiParam(name = "rootType", value = "文库类型") @RequestParam(value = "rootType", required = false, defaultValue = "myLibrary") String rootType) throws Exception {
        // The ids stay one comma-joined string here; splitting is left to the service.
        return baseService.templateBatchUse(ids, folderId,rootType);
    }

    /**
     * @param id（模板表id）
     */
    @GetMapping("/hasTemplateAuth")
    @ApiOperation(value = "判断用户是否有模板权限", httpMethod = "GET", notes = "判断用户是否有模板权限")
    public boolean hasTemplateAuth(@ApiParam(name = "id", value = "模板表id") @RequestParam("id") String id) {
        // Returns a bare boolean rather than a CommonResult.
        return baseService.hasTemplateAuth(id);
    }

    /**
     * @param id（模板表id）
     */
    @GetMapping("/createTemplateThumbnail")
    @ApiOperation(value = "模板图片创建", httpMethod = "GET", notes = "模板批量使用")
    public void createTemplateThumbnail(@ApiParam(name = "id", value = "模板表id") @RequestParam("id") String id) {
        // Regenerates the thumbnail from the stored file path and saves it; an unknown id returns
        // silently with an empty response.
        KmTemplate template = baseService.get(id);
        if (null == template)
            return;
        template.setThumbnail(baseService.createTemplateThumbnail(template.getFilePath()));
        baseService.update(template);
    }

    /**
     * @param id 模板表id
     */
    @GetMapping("/templateHistory")
    @ApiOperation(value = "查询模板历史", httpMethod = "GET", notes = "查询模板历史")
    public List<TemplateHistoryVo> templateHistory(@ApiParam(name = "id", value = "模板表id") @RequestParam("id") String id) {
        // An unknown id gives an empty list instead of an error.
        KmTemplate template = baseService.get(id);
        if (null == template)
            return new ArrayList<>();
        return baseService.templateHistory(id);
    }
}
