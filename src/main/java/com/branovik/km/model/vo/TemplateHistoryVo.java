/*
 * Describes one version of a template for display: its version number, who changed it and when.
 * updaterName and accounts are parallel comma-joined strings in modification order, so the nth
 * name belongs to the nth account. updateTime is already a string, so no date formatting happens
 * here.
 */
package com.branovik.km.model.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 模板的一个历史版本。一个版本可以有多次修改，修改人的账号和姓名按修改顺序用逗号连接。
 */
@ApiModel(value = "TemplateHistoryVo对象", description = "模板历史版本")
public class TemplateHistoryVo {

    @ApiModelProperty(value = "版本号")
    private Integer version;

    @ApiModelProperty(value = "修改人姓名，逗号分隔")
    private String updaterName;

    @ApiModelProperty(value = "修改人账号，逗号分隔")
    private String accounts;

    @ApiModelProperty(value = "修改时间")
    private String updateTime;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getUpdaterName() {
        return updaterName;
    }

    public void setUpdaterName(String updaterName) {
        this.updaterName = updaterName;
    }

    public String getAccounts() {
        return accounts;
    }

    public void setAccounts(String accounts) {
        this.accounts = accounts;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
