/*
 * Second-step request that answers a pending publish check, using the id under which that check
 * was cached.
 */
package com.branovik.km.model.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 发布/取消发布的确认参数：id 为检查步骤缓存下来的发布信息的键，confirm 为是否执行。
 */
@ApiModel("发布确认参数")
public class FolderFileDeployDTO {

    @ApiModelProperty(value = "发布信息ID", required = true)
    @NotBlank(message = "发布信息ID不能为空")
    private String id;

    @ApiModelProperty(value = "是否确认", required = true, allowableValues = "true,false")
    @NotNull(message = "是否确认不能为空")
    private Boolean confirm;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getConfirm() {
        return confirm;
    }

    public void setConfirm(Boolean confirm) {
        this.confirm = confirm;
    }
}
