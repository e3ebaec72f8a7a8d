/*
 * REST endpoints for template categories, delegating mostly to baseService, the
 * KmTemplateCategoryManager supplied by BaseController. Save builds its message from the incoming
 * id, then creates or updates. The enterprise, personal, top-level and template listings wrap
 * their lists with CommonResult.success. Move and download pass comma-separated id strings to the
 * manager unsplit, and download writes through the servlet response. Top-level listing first
 * obtains user info from KmTemplateAuthManager, then queries with a MyBatis-Plus lambda wrapper.
 */
package com.branovik.km.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.controller.BaseController;
import com.branovik.base.model.CommonResult;
import com.branovik.base.util.StringUtil;
import com.branovik.km.manager.KmTemplateAuthManager;
import com.branovik.km.manager.KmTemplateCategoryManager;
import com.branovik.km.model.KmTemplateCategory;
import com.branovik.km.model.dto.UserInfoDTO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 描述：模板分类表 控制类
 */
@Api(tags = {"模板分类管理"})
@ApiGroup(group = "group_km")
@RestController
@RequestMapping("/kmTemplateCategory/v1/")
public class KmTemplateCategoryController extends BaseController<KmTemplateCategoryManager, KmTemplateCategory> {
	// Only listTop uses this, to fetch the user info passed into the category query.
	@Autowired
	private KmTemplateAuthManager kmTemplateAuthManager;
	/**
     * 描述：根据id获取模板分类表数据详情
     * @param id 业务对象主键
     * @return CommonResult，BaseException（异常直接抛出）
     */
    @GetMapping("/getDetail")
    @ApiOperation(value = "根据id获取模板分类表数据详情", httpMethod = "GET", notes = "根据id获取模板分类表数据详情")
    public CommonResult<KmTemplateCategory> getDetail(@ApiParam(name = "id", value = "业务对象主键", required = true) @RequestParam(required = true) String id) throws Exception {
        // Any exception from getDetail propagates, and a found entity is wrapped as the value of
        // an ok result.
        return CommonResult.ok().value(baseService.getDetail(id));
    }
    /**
     * 描述：新增,更新模板分类表数据
     * @param kmTemplateCategory 模板分类表对象
     * @return CommonResult
     */
    @PostMapping("/save")
    @ApiOperation(value = "新增,更新模板分类表数据", httpMethod = "POST", notes = "新增,更新模板分类表数据")
    public CommonResult<String> save( @ApiParam(name = "KmTemplateCategory", value = "模板分类表对象", required = true) @RequestBody KmTemplateCategory kmTemplateCategory) throws Exception {
        // The message is fixed from the incoming id before saving. For example, an empty id gives
        // "添加模板分类表成功".
        String msg = StringUtil.isEmpty(kmTemplateCategory.getId()) ? "添加模板分类表成功" : "更新模板分类表成功";
        // An exception from saving is printed and thrown on to the caller.
        try {
			baseService.createOrUpdate(kmTemplateCategory);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
        // This is reached only when createOrUpdate did not throw.
        return CommonResult.ok().message(msg);
    }
    /**
     * 描述：查询企业模板分类
     * @param key 上级模板分类key
     */
    @PostMapping("/queryEnterpriseCategory")
    @ApiOperation(value = "查询企业模板分类", httpMethod = "POST", notes = "查询企业模板分类")
    public CommonResult<List<KmTemplateCategory>> queryEnterpriseCategory(@ApiParam(name = "key", value = "上级模板分类key", required = false) @RequestParam(value = "key",required = false) String key ) throws Exception{
    	// Since key is optional it may be null, and it is passed through unchecked.
    	List<KmTemplateCategory> list = baseService.queryEnterpriseCategory(key);
    	return CommonResult.success(list);
    }
    
    /**
     * 描述：查询个人模板分类
     * @param key 上级模板分类key
     */
    @PostMapping("/queryPersonalCategory")
    @ApiOperation(value = "查询个人模板分类", httpMethod = "POST", notes = "查询个人模板分类")
    public CommonResult<List<KmTemplateCategory>> queryPersonalCategory(@ApiParam(name = "key", value = "上级模板分类key", required = false) @RequestParam(value = "key",required = false) String key) throws Exception{
    	// As with the enterprise query, a null key reaches the manager unchanged.
    	List<KmTemplateCategory> list = baseService.queryPersonalCategory(key);
    	return CommonResult.success(list);
    }

    /**
     * 描述：分类移动
     * @param  secondCategoryIds 二级分类id
     * @param firstCategoryId 一级分类id
     */
    @PostMapping("/move")
    @ApiOperation(value = "分类移动", httpMethod = "POST", notes = "分类移动")
    public CommonResult<String>  move(@ApiParam(name = "secondCategoryIds", value = "二级分类id，多个id用逗号分割") @RequestParam("secondCategoryIds") String secondCategoryIds,
    		@ApiParam(name = "firstCategoryId", value = "一级分类id") @RequestParam("firstCategoryId") String firstCategoryId) throws Exception{
    	// The manager takes the first-level id first and the comma-separated second-level ids
    	// second, the reverse of the request parameter order. Its CommonResult is returned as is.
    	return baseService.move(firstCategoryId,secondCategoryIds);
    }
    /**
     * 描述：批量下载模板
     * @param  ids 分类id','
     */
    @GetMapping("/download")
    @ApiOperation(value = "批量下载模板", httpMethod = "GET", notes = "批量下载模板")
    public void  download(@ApiParam(name = "ids", value = "分类id','") @RequestParam("ids") String ids,HttpServletResponse response) throws Exception{
    	// The method returns void, so the download body comes only from what the manager writes to
    	// the response. The ids string is passed without being split.
    	baseService.batchDownLoad(ids,response);
    	
    }
    /**
     * 描述：查寻所有一级的分类
     */
    @PostMapping("/listTop")
    @ApiOperation(value = "查寻所有一级的分类", httpMethod = "POST", notes = "查寻所有一级的分类")
    public CommonResult<List<KmTemplateCategory>> listTop() throws Exception {
        // The user info is fetched before the query because the manager's list call takes it
        // together with the wrapper.
        UserInfoDTO userInfoDTO = this.kmTemplateAuthManager.getUserInfo();
        // The wrapper ANDs two conditions: parent id IS NULL, which keeps top-level categories,
        // and create org id <> "10001". Under SQL rules a row with a null create org id also fails
        // the <> test and is left out.
        List<KmTemplateCategory> list = baseService.list(userInfoDTO,new LambdaQueryWrapper<KmTemplateCategory>().isNull(KmTemplateCategory::getParentId).ne(KmTemplateCategory::getCreateOrgId,"10001"));
        return CommonResult.success(list);
    }
    
    /**
     * 描述：列举分类和模板
     * @param  id 分类id','
     */
    @PostMapping("/listTemplate")
    @ApiOperation(value = "列举分类和模板", httpMethod = "POST", notes = "列举分类和模板")
    public CommonResult<List<KmTemplateCategory>>  listTemplate(@ApiParam(name = "id", value = "分类id','") @RequestParam("id") String id,
    		@ApiParam(name = "key", value = "查询参数','",required = false) @RequestParam(value = "key",required = false) String key,
    		@ApiParam(name = "ext", value = "模板格式','",required = false) @RequestParam(value = "ext",required = false) String ext) throws Exception{
    	// The optional key and ext may be null, and they are forwarded with the id unchanged.
    	List<KmTemplateCategory> list = baseService.listTemplate(id, key, ext);
    	// CommonResult.success wraps the list, including an empty one.
    	return CommonResult.success(list);
    }


}
