/*
 * Maps one row of km_template_category and serves as a node in the two-level category tree.
 * children and templates are filled in memory rather than loaded from columns. isAuth is also an
 * in-memory flag, one that marks visibility inherited from a parent grant. Equality and hashing
 * look only at id.
 */
package com.branovik.km.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.AutoFillModelExtend;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 模板分类，两级：一级分类 parentId 为空，模板只挂在二级分类下。
 * 两个分类的 id 相同即视为同一分类（合并多次权限查询的结果时靠它去重）。
 */
@ApiModel(value = "KmTemplateCategory对象", description = "模板分类")
@TableName("km_template_category")
public class KmTemplateCategory extends AutoFillModelExtend<KmTemplateCategory> {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "主键")
    @TableId(value = "id_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    @ApiModelProperty(value = "上级分类id，一级分类为空")
    @TableField("parent_id_")
    @JsonProperty("parentId")
    private String parentId;

    @ApiModelProperty(value = "分类名称")
    @TableField("type_name_")
    @JsonProperty("typeName")
    private String typeName;

    @ApiModelProperty(value = "分类类型（enterprise 企业，personal 个人）", allowableValues = "enterprise,personal")
    @TableField("category_type_")
    @JsonProperty("categoryType")
    private String categoryType;

    /**
     * A text flag, not a boolean: "1" marks visibility inherited from a parent grant, and null or
     * any other value does not.
     */
    @ApiModelProperty(value = "是否因上级分类授权而可见（1 是）", accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    @TableField(exist = false)
    private String isAuth;

    /**
     * Not a column; null until code attaches this category's templates.
     */
    @ApiModelProperty(value = "分类下的模板", accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    @TableField(exist = false)
    private List<KmTemplate> templates;

    /**
     * Not a column; a first-level category lists its second-level categories here.
     */
    @ApiModelProperty(value = "子分类", accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    @TableField(exist = false)
    private List<KmTemplateCategory> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }

    public List<KmTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<KmTemplate> templates) {
        this.templates = templates;
    }

    public List<KmTemplateCategory> getChildren() {
        return children;
    }

    public void setChildren(List<KmTemplateCategory> children) {
        this.children = children;
    }

    @Override
    public boolean equals(Object o) {
        // The same object is always equal to itself; otherwise the other must be a
        // KmTemplateCategory, subclasses included, with a non-null id equal to this one. Two
        // separate objects with null ids are never equal, so unsaved categories are not merged.
        return this == o || o instanceof KmTemplateCategory && id != null && id.equals(((KmTemplateCategory) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: Objects.hashCode gives 0 for a null id and equal hashes for equal ids.
        // Changing id while the object sits in a hash set leaves it in the wrong bucket.
        return Objects.hashCode(id);
    }

    @Override
    protected Serializable pkVal() {
        // Supplies id as the primary key value for MyBatis-Plus record-level operations.
        return this.id;
    }
}
