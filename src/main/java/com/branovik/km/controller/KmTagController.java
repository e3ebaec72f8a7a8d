/*
 * REST endpoints under /km/tag/v1/ for tag management, each handing its work to the injected
 * KmTagManager. Saving checks for a duplicate name and for a comma before it creates or updates
 * the tag. Single and batch deletes both go through removeTagAndLinkByIds, and a false result
 * becomes a BaseException. The collapse, selected and query endpoints return the manager's result
 * as it is, without a CommonResult wrapper.
 */
package com.branovik.km.controller;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.enums.ResponseErrorEnums;
import com.branovik.base.exception.BaseException;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.StringUtil;
import com.branovik.km.manager.KmTagManager;
import com.branovik.km.model.KmTag;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Arrays;
import java.util.List;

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

/**
 * 描述：标签管理 控制类
 */
@RestController
@RequestMapping("/km/tag/v1/")
@Api(tags = {"标签管理"})
@ApiGroup(group = "group_km")
public class KmTagController {

    // Spring injects this manager, and it is the only collaborator: every endpoint here delegates
    // to it.
    @Autowired
    private KmTagManager kmTagManager;

    /**
     * 描述：新增,更新标签数据
     * @param kmTag: KmTag information
     * @return: CommonResult<String>
     */
    @PostMapping("/save")
    @ApiOperation(value = "新增,更新标签数据", httpMethod = "POST", notes = "新增,更新标签数据")
    public CommonResult<String> save( @ApiParam(name = "KmTag", value = "标签对象", required = true) @RequestBody KmTag kmTag) {
        // The message depends on the incoming id and is chosen before saving. For example, a null
        // or empty id gives "添加标签成功" and id "t1" gives "更新标签成功".
        String msg = StringUtil.isEmpty(kmTag.getId()) ? "添加标签成功" : "更新标签成功";
        // Assert.isTrue throws IllegalArgumentException with the given message when the condition
        // is false. The duplicate check runs before the comma check, so a duplicate name is
        // reported first, and nothing is saved if either check fails.
        Assert.isTrue(!kmTagManager.checkExistTag(kmTag), "不能存在标签名称相同的标签");
        // A name such as "a,b" is rejected here, before createOrUpdate is reached.
        Assert.isTrue(!kmTag.getName().contains(","), "标签名不能包含,");

        // This runs only after both assertions pass, so a rejected tag never reaches the manager.
        kmTagManager.createOrUpdate(kmTag);
        return CommonResult.ok().message(msg);
    }

    /**
     * 描述：获取分类下的标签
     * @return: List<KmTag>
     */
    @GetMapping("/collapse/tags")
    @ApiOperation(value = "获取分类下的标签", httpMethod = "POST", notes = "获取分类下的标签")
    public List<KmTag> getCollapseTags() {
        // The list is returned bare, so the JSON response is an array rather than a CommonResult.
        return kmTagManager.getCollapseTags();
    }

    /**
     * 描述：获取选中的标签
     * @param: fileId: 文件ID
     * @return: List<KmTag>
     */
    @GetMapping("/selected/tags/{fileId}")
    @ApiOperation(value = "新增,更新标签数据", httpMethod = "POST", notes = "新增,更新标签数据")
    public List<KmTag> getSelectedTags(@ApiParam(name = "fileId", value = "文件ID") @PathVariable String fileId) {
        // The fileId path segment is passed to the manager unchanged.
        return kmTagManager.getSelectedTags(fileId);
    }

    /**
     * 描述：分页查询结果
     * @param queryFilter 分页查询信息
     * @return PageList<KmTag>
     */
    @PostMapping(value = "/query", produces = "application/json; charset=utf-8")
    @ApiOperation("分页查询结果")
    public PageList<KmTag> query(@ApiParam(name = "queryFilter", value = "分页查询信息") @RequestBody QueryFilter<KmTag> queryFilter) {
        return kmTagManager.query(queryFilter);
    }

    /**
     * 描述：根据id删除
     * @param id 实体id
     * @return CommonResult，BaseException（异常直接抛出）
     */
    @DeleteMapping("/{id}")
    @ApiOperation("根据id删除")
    public CommonResult<String> deleteById(@ApiParam(name = "id", value = "实体id") @PathVariable String id) {
        // The single id is wrapped in a one-element list, so single and batch deletes share the
        // same manager call.
        boolean result = kmTagManager.removeTagAndLinkByIds(Arrays.asList(id));
        if (!result) {
            // Instead of returning normally, a false result from the manager becomes a
            // BaseException carrying FAIL_DELETE.
            throw new BaseException(ResponseErrorEnums.FAIL_DELETE);
        }
        // An empty CommonResult is the success response, with no message or value set.
        return new CommonResult<>();
    }

    /**
     * 描述：根据id集合批量删除
     * @param ids 实体集合
     * @return CommonResult，BaseException（异常直接抛出）
     */
    @DeleteMapping("/")
    @ApiOperation("根据id集合批量删除")
    public CommonResult<String> deleteByIds(@ApiParam(name = "ids", value = "实体集合")@RequestParam String... ids){
        // Spring binds repeated or comma-separated parameters to the array. For example,
        // "?ids=a,b" becomes ["a","b"], which is then passed as a list.
        boolean result = kmTagManager.removeTagAndLinkByIds(Arrays.asList(ids));
        if (!result) {
            throw new BaseException(ResponseErrorEnums.FAIL_DELETE);
        }
        return new CommonResult<>();
    }
}
