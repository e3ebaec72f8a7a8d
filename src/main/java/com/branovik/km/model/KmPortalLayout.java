/*
 * Stores one portal layout row in km_portal_layout: name, alias, HTML template and design content,
 * rank, default and enable flags, and the terminal it targets. Static constants give the short and
 * string codes that the numeric flag fields and the type field hold, along with the default layout
 * ids for each terminal. A few fields have no column (layoutConfig, adminLayout, pubMenuCount,
 * identifyChange) and carry per-request data with the entity. hashCode and toString are built from
 * the same subset of persisted fields.
 */
package com.branovik.km.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.branovik.base.entity.AutoFillModel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@ApiModel(description = "布局管理 Model对象")
@TableName(value = "km_portal_layout")
@JsonIgnoreProperties("handler")
public class KmPortalLayout extends AutoFillModel<KmPortalLayout> {

    private static final long serialVersionUID = 1L;

    /**
     * 管理端默认ID:0
     */
    public static final String MNG_DEFAULT_ID="0";
    
    /**
     * 手机端默认ID:1
     */
    public static final String MOBILE_DEFAULT_ID="1";
    
    /**
     * 应用端默认ID:2
     */
    public static final String APPLICATION_DEFAULT_ID="2";
    
    public static String INDEX_MANAGE = "indexManage";

    /**
     * These short codes are the values of layoutType: 0 management, 1 mobile, 2 application. The
     * default ids above use the same digits but as Strings, so comparing the two needs a
     * conversion.
     */
    public static final short TYPE_MNG=0;

    public static final short TYPE_MOBILE=1;
    
    public static final short TYPE_APPLICATION=2;

    /**
     * These are the values of enable. Because enable starts at 0, a new layout is disabled until
     * it is set to ENABLE.
     */
    public static final short ENABLE=1;

    public static final short DISABLE=0;

    /**
     * These four strings are the allowed values of type, matching the column, datav, template and
     * unit kinds in its field comment.
     */
    public static final String LAYOUT_TYPE_COLUMN = "column";

    public static final String LAYOUT_TYPE_DATAV = "datav";

    public static final String LAYOUT_TYPE_TEMPLATE = "template";

    public static final String LAYOUT_TYPE_UNIT = "unit";
    /**
     * 主键
     */
    @ApiModelProperty(name = "id", notes="主键")
    @TableId(value="ID")
    protected String id;
    /**
     * 布局名称
     */
    @ApiModelProperty(name = "name", notes="布局名称")
    @TableField(value="NAME")
    protected String name;
    /**
     * 布局别名
     */
    @ApiModelProperty(name = "alias", notes="布局别名")
    @TableField(value="ALIAS")
    protected String alias;
    /**
     * 布局描述
     */
    @ApiModelProperty(name = "memo", notes="布局描述")
    @TableField(value="MEMO")
    protected String memo;
    /**
     * 模版内容
     */
    @ApiModelProperty(name = "templateHtml", notes="模版内容")
    @TableField(value="TEMPLATE_HTML")
    protected String templateHtml;
    /**
     * 设计模版
     */
    @ApiModelProperty(name = "designHtml", notes="设计模版")
    @TableField(value="DESIGN_HTML")
    protected String designHtml;
    /**
     * 优先级（数字递增优先级递减）
     */
    @ApiModelProperty(name = "rank", notes="优先级（数字递增优先级递减）")
    @TableField(value="RANK_")
    protected Short rank;

    /**
     * These are the values of isDef. The field starts at 0 (CANCEL_DEF), so a new layout is not
     * the default unless set.
     */
    public static final short SET_DEF=1;
    public static final short CANCEL_DEF=0;
    /**
     * 是否是系统默认
     */
    @ApiModelProperty(name = "isDef", notes="是否是系统默认")
    @TableField(value="IS_DEF")
    protected Short isDef=0;
    /**
     * 布局类型：column（栏目），datav（大屏），template（大屏模板），unit（组件库）
     */
    @ApiModelProperty(name = "type", notes="布局类型：column（栏目），datav（大屏），template（大屏模板），unit（组件库）")
    @TableField(value="type_")
    protected String type;

    /**
     * 0,1,2
     */
    @ApiModelProperty(name = "layoutType", notes="布局类型(0:管理端  1:手机端 2:应用端)", allowableValues = "0,1")
    @TableField(value="LAYOUT_TYPE")
    protected Short layoutType;

    /**
     * 0,1
     */
    @ApiModelProperty(name = "asTemplate", notes="是否发布为模板(1=是，0=否)", allowableValues = "0,1")
    @TableField(value="AS_TEMPLATE_")
    protected Short asTemplate=0;

    /**
     * 大屏截图文件id
     */
    @ApiModelProperty(name = "screenCaptureId", notes="大屏截图文件id")
    @TableField(value = "SCREEN_CAPTURE_ID_")
    protected String screenCaptureId;

    /**
     * 0,1
     */
    @ApiModelProperty(name = "enable", notes="是否启用（1=启用，0=停用）", allowableValues = "0,1")
    @TableField(value="ENABLE")
    protected Short enable=0;

    /**
     * 0,1
     */
    @ApiModelProperty(name = "enable", notes="是否共享给子部门（1=是，0=否）", allowableValues = "0,1")
    @TableField(value="SHARE_TO_SUB")
    protected Short shareToSub=0;

    /**
     * Not a column. It carries a user's own layout configuration as a string, next to adminLayout,
     * which carries the administrator's setting, so both can be returned together.
     */
    @ApiModelProperty(name = "layoutConfig", notes="用户布局配置")
    @TableField(exist=false)
    protected String layoutConfig;

    @ApiModelProperty(name = "adminLayout", notes="管理员布局设置")
    @TableField(exist=false)
    protected String adminLayout;
    /**
     * 版本号
     */
    @ApiModelProperty(name = "version", notes="版本号")
    @TableField(value="VERSION_")
    protected Integer version;

    /**
     * 栏目间隔
     */
    @ApiModelProperty(name = "gutter", notes="栏目间隔")
    @TableField(value = "GUTTER_")
    protected Integer gutter;

    /**
     * 发布到菜单的数量
     */
    @ApiModelProperty(name = "pubMenuCount", notes="发布到菜单的数量")
    @TableField(exist=false)
    protected Integer pubMenuCount;

    /**
     * 用户更新布局标识
     * 0.前台后台无变化
     * 1.前台更新后，后台未更新，可恢复
     * 2.前台更新之后，后台进行更新，可以拉取最新
     */
    @ApiModelProperty(name = "identifyChange", notes="用户更新布局标识 0.前台后台无变化  1.前台更新后，后台未更新，可恢复  2.前台更新之后，后台进行更新，可以拉取最新")
    @TableField(exist=false)
    protected int identifyChange = 0;

    /**
     * identifyChange is a primitive with no column, so it reads 0 until code sets it to 1 or 2 as
     * described on the field.
     */
    public int getIdentifyChange() {
        return identifyChange;
    }

    public void setIdentifyChange(int identifyChange) {
        this.identifyChange = identifyChange;
    }

    public Integer getGutter() {
        return gutter;
    }

    public void setGutter(Integer gutter) {
        this.gutter = gutter;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getLayoutConfig() {
        return layoutConfig;
    }

    public void setLayoutConfig(String layoutConfig) {
        this.layoutConfig = layoutConfig;
    }

    public Integer getPubMenuCount() {
        return pubMenuCount;
    }

    public void setPubMenuCount(Integer pubMenuCount) {
        this.pubMenuCount = pubMenuCount;
    }
    
    
    
    /**
     * Exposes the inherited update time under a second name. Because Jackson serializes public
     * getters, JSON also gains an updateDate property with the same value.
     */
    public LocalDateTime getUpdateDate() {
		return super.getUpdateTime();
	}


    /**
     * The field initializers still run, so a new instance starts with isDef, asTemplate, enable,
     * shareToSub and identifyChange at 0, and every other field null.
     */
    public KmPortalLayout() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMemo() {
        return memo;
    }

    public void setTemplateHtml(String templateHtml) {
        this.templateHtml = templateHtml;
    }

    public String getTemplateHtml() {
        return templateHtml;
    }

    public void setDesignHtml(String designHtml) {
        this.designHtml = designHtml;
    }

    public String getDesignHtml() {
        return designHtml;
    }

    /**
     * A null argument replaces the default 0, so isDef can become null after construction.
     */
    public void setIsDef(Short isDef) {
        this.isDef = isDef;
    }

    public Short getIsDef() {
        return isDef;
    }

    public Short getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(Short layoutType) {
        this.layoutType = layoutType;
    }

    public Short getEnable() {
        return enable;
    }

    public void setEnable(Short enable) {
        this.enable = enable;
    }

    public Short getShareToSub() {
        return shareToSub;
    }

    public void setShareToSub(Short shareToSub) {
        this.shareToSub = shareToSub;
    }

    public Short getRank() {
        return rank;
    }

    public void setRank(Short rank) {
        this.rank = rank;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Short getAsTemplate() {
        return asTemplate;
    }

    public void setAsTemplate(Short asTemplate) {
        this.asTemplate = asTemplate;
    }

    public String getScreenCaptureId() {
        return screenCaptureId;
    }

    public void setScreenCaptureId(String screenCaptureId) {
        this.screenCaptureId = screenCaptureId;
    }

    public String getAdminLayout() {
        return adminLayout;
    }

    public void setAdminLayout(String adminLayout) {
        this.adminLayout = adminLayout;
    }

    /**
     * HashCodeBuilder needs odd, non-zero seeds, and it throws otherwise. Only the fields listed
     * here count: enable, shareToSub, version, gutter, the non-column fields and inherited fields
     * are left out, so layouts differing only in those get the same hash.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(-82280557, -700257973)
                .append(id)
                .append(name)
                .append(alias)
                .append(memo)
                .append(templateHtml)
                .append(designHtml)
                .append(isDef)
                .append(layoutType)
                .append(type)
                .append(asTemplate)
                .append(rank)
                .append(screenCaptureId)
                .toHashCode();
    }

    /**
     * Lists the same fields as hashCode, and the template and design HTML are printed in full,
     * which can make log lines very long.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", id)
                .append("name", name)
                .append("alias", alias)
                .append("memo", memo)
                .append("templateHtml", templateHtml)
                .append("designHtml", designHtml)
                .append("isDef", isDef)
                .append("layoutType", layoutType)
                .append("type", type)
                .append("asTemplate", asTemplate)
                .append("rank", rank)
                .append("screenCaptureId", screenCaptureId)
                .toString();
    }


}
