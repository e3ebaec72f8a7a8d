/*
 * Value object for template rows, used both as the API model and as the easypoi Excel row for the
 * "template" target. Each field carries a Swagger description and an Excel column title. Creator
 * name and creation time are hidden and read-only in the API docs but still have Excel columns, so
 * they still appear as columns when rows are exported. The getters and setters only read and write
 * the fields.
 */
package com.branovik.km.model.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.afterturn.easypoi.excel.annotation.ExcelTarget;

import com.branovik.base.entity.BaseModel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;

/**
 * KmTemplate对象
 */
@ApiModel(value = "KmTemplate对象", description = "模板表")
@ExcelTarget("template")
public class TemplateVo extends BaseModel<TemplateVo> {
	
	/**
	 * Shown in the "文件名称" column, so the Excel header differs from the API label.
	 */
	@ApiModelProperty(value = "模板名称")
	@Excel(name = "文件名称")
	private String name;

	@ApiModelProperty(value = "模板分类名称")
	@Excel(name = "所属分类")
	private String categoryName;
	/**
	 * A plain extension string such as docx or xls, kept as text rather than an enum.
	 */
	@ApiModelProperty(value = "模板文件类型，docx,xls等")
	@Excel(name = "文件类型")
	private String templateFileType;
	
	/**
	 * Hidden from the API model, but the Excel annotation still gives it a column.
	 */
	@ApiModelProperty(value = "创建人名称",hidden = true, accessMode = ApiModelProperty.AccessMode.READ_ONLY)
	@Excel(name = "创建人")
	private String creatorName;
	@ApiModelProperty(value = "创建时间",hidden = true, accessMode = ApiModelProperty.AccessMode.READ_ONLY)
	@Excel(name = "创建时间")
	private LocalDateTime createTime;



	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getTemplateFileType() {
		return templateFileType;
	}

	public void setTemplateFileType(String templateFileType) {
		this.templateFileType = templateFileType;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public LocalDateTime getCreateTime() {
		return createTime;
	}

	public void setCreateTime(LocalDateTime createTime) {
		this.createTime = createTime;
	}
	
}
