/*
 * Serves the portal layout REST endpoints under /km/portal/layout/v1, and most handlers forward
 * their request data straight to the injected KmPortalLayoutManager and return its result
 * unchanged. exportDefaultLayout and checkKey call the inherited baseService instead. A few
 * endpoints add their own logic: getSysDefaultLayout narrows the caller's filter, getByAlias
 * merges two lookups, setShareToSub turns errors into a failed result, and exportDefaultLayout
 * builds a timestamped download. The import endpoints accept either an uploaded multipart request
 * or identifiers such as cacheFileId and unZipFilePath, and leave all parsing to the manager.
 */
package com.branovik.km.controller;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.controller.BaseController;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.HttpUtil;
import com.branovik.base.util.time.DateFormatUtil;
import com.branovik.km.manager.KmPortalLayoutManager;
import com.branovik.km.model.KmPortalLayout;

import io.jsonwebtoken.lang.Assert;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 描述：门户布局控制器定义
 */
@RestController
@RequestMapping("/km/portal/layout/v1")
@Api(tags = "门户布局管理")
@ApiGroup(group = "group_km")
public class KmPortalLayoutController extends BaseController<KmPortalLayoutManager, KmPortalLayout> {
    /**
     * Most endpoints call through this field; exportDefaultLayout and checkKey reach their logic
     * through the inherited baseService instead.
     */
    @Resource
    private KmPortalLayoutManager kmPortalLayoutManager;

    @Value("${system.saas.enable:false}")
    Boolean saasEnable;


    /**
     * 描述 : 取得布局管理分页列表
     *
     * @param queryFilter : 通用查询对象
     * @return PageList<KmPortalLayout>
     */
    @RequestMapping(value = "listJson", method = {RequestMethod.POST}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "取得布局管理分页列表", httpMethod = "POST", notes = "取得布局管理分页列表")
    public PageList<KmPortalLayout> listJson(@ApiParam(name = "queryFilter", value = "通用查询对象") @RequestBody QueryFilter<KmPortalLayout> queryFilter) throws Exception {
        // Paging, sorting and filtering are all taken from the posted QueryFilter by the manager;
        // nothing is added here.
        return kmPortalLayoutManager.listJson(queryFilter);
    }

    /**
     * 获取系统默认的布局
     *
     * @param queryFilter 通用查询对象
     * @return PageList<KmPortalLayout>
     * @throws Exception
     */
    @RequestMapping(value = "getSysDefaultLayout", method = {RequestMethod.POST}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "获取系统默认的布局", httpMethod = "POST", notes = "获取系统默认的布局")
    public PageList<KmPortalLayout> getSysDefaultLayout(@ApiParam(name = "queryFilter", value = "通用查询对象") @RequestBody QueryFilter<KmPortalLayout> queryFilter) throws Exception {
        // The caller's conditions are kept and an IS_DEF = KmPortalLayout.SET_DEF equality is
        // added, so only layouts flagged as default can match. The filter then goes to query
        // rather than listJson.
        queryFilter.addFilter("IS_DEF", KmPortalLayout.SET_DEF, QueryOP.EQUAL);
        return kmPortalLayoutManager.query(queryFilter);
    }


    /**
     * 通过别名获取布局信息
     *
     * @param alias
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "getByAlias", method = {RequestMethod.GET}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "通过别名获取布局信息", httpMethod = "GET", notes = "通过别名获取布局信息")
    @ResponseBody
    public List<KmPortalLayout> getByAlias(@ApiParam(name = "alias", value = "布局别名") @RequestParam List<String> alias) throws Exception {
        // An empty or missing alias list fails here with the given message, before either lookup
        // runs.
        Assert.isTrue(BeanUtils.isNotEmpty(alias), "布局别名不能为空");
        // The "default_front" layout is looked up with the flag true, whatever aliases were
        // requested; the requested aliases below use false.
        KmPortalLayout defaultFront = kmPortalLayoutManager.getDataByAlias("default_front", true);
        // 根据别名获取布局集合
        List<KmPortalLayout> layoutByAlias = kmPortalLayoutManager.getDataByAlias(alias, false);
        // 获取布局集合正常，且管理后台设计器布局不为空
        if (BeanUtils.isNotEmpty(defaultFront) && !layoutByAlias.isEmpty()) {
            // Only the first layout in the result gets default_front's layoutConfig as its
            // adminLayout; later entries are left as loaded. If default_front is missing or no
            // layout matched, the list is returned untouched.
            layoutByAlias.get(0).setAdminLayout(defaultFront.getLayoutConfig());
        }
        return layoutByAlias;
    }


    /**
     * 描述 : 通过id取得布局管理分页列表
     *
     * @param id : 主键id
     * @return KmPortalLayout
     */
    @RequestMapping(value = "getJson", method = {RequestMethod.GET}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "通过id取得布局管理分页列表", httpMethod = "GET", notes = "通过id取得布局管理分页列表")
    @ResponseBody
    public KmPortalLayout getJson(@ApiParam(name = "id", value = "主键id") @RequestParam String id) throws Exception {
        // Returns whatever the manager's get yields for this id, with no check or conversion here.
        return kmPortalLayoutManager.get(id);
    }


    /**
     * 根据ids获取别名列表
     *
     * @param ids
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "getLayoutManageAliasByIds", method = {RequestMethod.POST}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "根据ids获取别名列表", httpMethod = "POST", notes = "根据ids获取别名列表")
    public List<String> getLayoutManageAliasByIds(@ApiParam(name = "ids", value = "ids") @RequestBody List<String> ids) throws Exception {
        return kmPortalLayoutManager.getAliasByIds(ids);
    }


    /**
     * 描述 : 删除布局管理
     *
     * @param ids : 主键
     * @return CommonResult<String>
     */
    @RequestMapping(value = "remove", method = {RequestMethod.DELETE}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "删除布局管理", httpMethod = "DELETE", notes = "删除布局管理")
    public CommonResult<String> remove(@ApiParam(name = "ids", value = "主键", required = true) @RequestParam String ids) throws Exception {
        // ids arrives as one request parameter string and is passed to the manager as is; the
        // manager's CommonResult is returned directly.
        return kmPortalLayoutManager.delete(ids);
    }


    /**
     * 设计首页布局
     */

    @RequestMapping(value = "design", method = {RequestMethod.GET}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "设计首页布局", httpMethod = "GET", notes = "设计首页布局")
    public KmPortalLayout design(@ApiParam(name = "id", value = "主键", required = false) @RequestParam String id) throws Exception {
        // The Swagger metadata marks id as optional, but @RequestParam without required = false
        // still makes Spring reject a request that lacks it before this method runs.
        return kmPortalLayoutManager.design(id);
    }


    /**
     * 保存首页布局
     */

    @RequestMapping(value = "saveLayout", method = {RequestMethod.POST}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "保存首页布局", httpMethod = "POST", notes = "保存首页布局")
    public CommonResult<String> saveLayout(@ApiParam(name = "indexLayout", value = "数据源对象", required = true) @RequestBody KmPortalLayout indexLayout) throws Exception {
        return kmPortalLayoutManager.saveLayout(indexLayout);
    }

    /**
     * 设置是否共享给子部门
     *
     * @param id        主键id
     * @param shareToSub 是否共享
     * @return CommonResult<String>
     * @throws Exception
     */
    @RequestMapping(value = "setShareToSub", method = { RequestMethod.GET})
    @ApiOperation(value = "设置是否共享给子部门", httpMethod = "GET", notes = "设置是否共享给子部门")
    public CommonResult<String> setShareToSub(@ApiParam(name = "id", value = "主键", required = true) @RequestParam String id,
                                          @ApiParam(name = "shareToSub", required = true) @RequestParam Short shareToSub) throws Exception {
        // The lookup, the change and the update all sit inside one try, so any exception,
        // including a missing layout, ends as a failed CommonResult whose message ends with the
        // exception text instead of propagating.
        try {
            KmPortalLayout layout = kmPortalLayoutManager.get(id);
            // Only shareToSub changes on the loaded entity, and then the whole entity is written
            // back with update.
            layout.setShareToSub(shareToSub);
            kmPortalLayoutManager.update(layout);
            return new CommonResult<>(true, "操作成功", null);
        } catch (Exception ex) {
            return new CommonResult<>(false, "操作失败" + ex.getMessage(), null);
        }
    }


    /**
     * 设置启用/停用
     *
     * @param id     主键id
     * @param enable 是否启用
     * @return CommonResult<String>
     * @throws Exception
     */
    @RequestMapping(value = "enable", method = { RequestMethod.GET})
    @ApiOperation(value = "设置启用/停用", httpMethod = "GET", notes = "设置启用/停用")
    public CommonResult<String> enable(@ApiParam(name = "id", value = "主键", required = true) @RequestParam String id,
                                          @ApiParam(name = "enable", required = true) @RequestParam Short enable) throws Exception {
        // Unlike setShareToSub there is no try/catch here, so manager exceptions propagate and a
        // normal return always reports success.
        kmPortalLayoutManager.setEnable(id,enable);
        return new CommonResult<>(true, "操作成功", null);
    }


    /**
     * 设置是否作为模板
     *
     * @param id     主键id
     * @param asTemplate 是否作为模板
     * @return CommonResult<String>
     * @throws Exception
     */
    @RequestMapping(value = "asTemplate", method = { RequestMethod.GET})
    @ApiOperation(value = "", httpMethod = "GET", notes = "设置启用/停用")
    public CommonResult<String> asTemplate(@ApiParam(name = "id", value = "主键", required = true) @RequestParam String id,
                                          @ApiParam(name = "asTemplate", required = true) @RequestParam Short asTemplate) throws Exception {
        // Same pattern as enable: the flag is passed through, and success is reported whenever
        // setAsTemplate returns without throwing.
        kmPortalLayoutManager.setAsTemplate(id,asTemplate);
        return new CommonResult<>(true, "操作成功", null);
    }



    /**
     * 根据id集合导出布局
     *
     * @param ids
     * @param request
     * @param response
     * @throws Exception
     */
    @PostMapping(value = "exportDefaultLayout", produces = "application/json; charset=utf-8")
    @ApiOperation(value = "根据id集合导出布局", httpMethod = "POST", notes = "根据id集合导出布局")
    public void exportDefaultLayout(@ApiParam(name = "ids", value = "id集合") @RequestBody List<String> ids
            , HttpServletRequest request, HttpServletResponse response, @RequestParam boolean isDefault) throws Exception {
        String filePrefix;
        // isDefault picks the prefix: true gives "defaultLayout" and false gives "orgLayout".
        if (isDefault) {
            filePrefix = "defaultLayout";
        } else {
            filePrefix = "orgLayout";
        }
        // The timestamp has minute precision (yyyy_MM_dd_HHmm), so two exports of the same kind
        // within one minute get the same fileName.
        String fileName = filePrefix + "_" + DateFormatUtil.format(LocalDateTime.now(), "yyyy_MM_dd_HHmm");
        // The manager serialises the chosen layouts to a single JSON string, using the same
        // isDefault flag that picked the prefix.
        String json = baseService.exportDefaultLayout(ids, isDefault);

        // The JSON text, the name prefix + ".json" and the timestamped fileName are handed to
        // HttpUtil, which writes the download to the response; the method itself returns nothing.
        HttpUtil.downLoadFile(request, response, json, filePrefix + ".json", fileName);
    }

    /**
     * 导入布局
     *
     * @param cacheFileId
     * @param isDefault
     * @return
     * @throws Exception
     */
    @PostMapping(value = "importDefaultLayout", produces = "application/json; charset=utf-8")
    @ApiOperation(value = "导入布局", httpMethod = "POST", notes = "导入布局")
    public CommonResult<String> importDefaultLayout(@RequestParam String cacheFileId,
                                                    @RequestParam boolean isDefault) throws Exception {

        // Both parameters are required, and the manager does all the loading and saving for the
        // given cacheFileId.
        return kmPortalLayoutManager.importDefaultLayout(cacheFileId,isDefault);
    }


    /**
     * 检查导入布局是否重复
     *
     * @param request
     */
    @PostMapping(value = "importDefaultLayoutCheck", produces = "application/json; charset=utf-8")
    @ApiOperation(value = "检查导入布局是否重复", httpMethod = "POST", notes = "检查导入布局是否重复")
    public CommonResult<String> importDefaultLayoutCheck(MultipartHttpServletRequest request, @RequestParam boolean isDefault) {
        // The multipart request goes to the manager unchanged, and the manager alone decides
        // whether the upload counts as a duplicate.
        return kmPortalLayoutManager.importDefaultLayoutCheck(request,isDefault);
    }

    /**
     * 检查别名是否存在
     *
     * @param key
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "checkKey", method = {RequestMethod.GET}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "检查别名是否存在", httpMethod = "GET", notes = "检查别名是否存在")
    public boolean checkKey(@ApiParam(name = "key", value = "表单key") @RequestParam String key) throws Exception {

        // Matching is done by alias alone; the list holds every layout with this key.
        List<KmPortalLayout> layouts = baseService.getByAlias(key);
        // Returns true when at least one layout already uses the alias, and false for an empty
        // list.
        return layouts.size() > 0;

    }

    /**
     * 复制布局信息
     *
     * @param layout 布局数据对象
     * @return CommonResult<String>
     * @throws Exception
     */
    @RequestMapping(value = "saveCopy", method = {RequestMethod.POST}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "复制布局信息", httpMethod = "POST", notes = "复制布局信息")
    public CommonResult saveCopy(@ApiParam(name = "layout", value = "布局数据对象") @RequestBody KmPortalLayout layout) throws Exception {
        // The manager performs the copy, and its untyped CommonResult is returned as is.
        return kmPortalLayoutManager.saveCopy(layout);
    }


    /**
     * 获取当前用户有权限门户
     *
     * @return List<KmPortalLayout>
     */
    @RequestMapping(value = "getCurrentAuthLayout", method = {RequestMethod.GET}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "获取当前用户有权限门户(包含系统默认门户)", httpMethod = "GET", notes = "获取当前用户有权限门户(包含系统默认门户)")
    public List<KmPortalLayout> getCurrentAuthLayout() {
        // Takes no parameters; the manager works out the current user's layouts on its own.
        return kmPortalLayoutManager.getCurrentAuthLayout();
    }


    /**
     * 导入大屏
     *
     * @param request
     * @param isDefault
     * @return
     * @throws Exception
     */
    @PostMapping(value = "importDatav", produces = "application/json; charset=utf-8")
    @ApiOperation(value = "导入大屏", httpMethod = "POST", notes = "导入大屏")
    public CommonResult importDatav(MultipartHttpServletRequest request, @RequestParam boolean isDefault) throws Exception {
        // The uploaded file and the isDefault flag go to the manager unchanged.
        return kmPortalLayoutManager.importDatav(request, isDefault);
    }


    /**
     * 导入大屏
     *
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "confirmImportData", method = {RequestMethod.POST}, produces = "application/json; charset=utf-8")
    @ApiOperation(value = "导入大屏", httpMethod = "POST", notes = "导入大屏")
    public CommonResult<String> confirmImportData(@ApiParam(name = "unZipFilePath", value = "unZipFilePath", required = true) @RequestParam String unZipFilePath,
                                   @ApiParam(name = "status", value = "status", required = true) @RequestParam String status,
                                   @ApiParam(name = "isDefault", value = "是否系统默认布局") @RequestParam(defaultValue = "false") boolean isDefault) throws Exception {
        // isDefault defaults to false here when omitted, whereas the other import endpoints
        // require it.
        return kmPortalLayoutManager.confirmImportData(unZipFilePath, status, isDefault);
    }
}
