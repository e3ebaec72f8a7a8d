/*
 * Groups string and numeric constants for file handling: the personal and enterprise space kinds,
 * the personal template category id and name, Office extensions, per-type template sizes and file
 * source kinds.
 */
package com.branovik.km.constants;

public class FileConsts {

    /**
     * 个人空间默认模板库分类Id: 10001
     */
    public static final String PERSONAL_TEMPLATE_CATEGORY_ID = "10001";
    /**
     * 个人空间默认模板库分类名称: 我的模板
     */
    public static final String PERSONAL_TEMPLATE_CATEGORY_NAME = "我的模板";

    /**
     * 个人空间
     */
    public static final String PERSONAL = "personal";

    /**
     * 企业空间
     */
    public static final String ENTERPRISE = "enterprise";

    public static class FileExt {
        public static final String XLSX = "xlsx";
        public static final String XLS = "xls";
        public static final String DOC = "doc";
        public static final String DOCX = "docx";
        public static final String PPT = "ppt";
        public static final String PPTX = "pptx";
    }

    /**
     * Sizes pair with FileExt by name, and the old and new format of each type share one value,
     * for example XLS and XLSX are both 6352.
     */
    public static class TemplateFileSize {
        public static final long XLSX = 6352;
        public static final long XLS = 6352;
        public static final long DOC = 6940;
        public static final long DOCX = 6940;
        public static final long PPT = 34699;
        public static final long PPTX = 34699;
    }

    public static class Source {
        public static final String SOURCE_TEMPLATE = "template";

        public static final String SOURCE_LIBRARY = "library";
    }




}
