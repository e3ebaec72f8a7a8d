/*
 * Holds constants for folders and files: the folder-name pattern, the default recycle-bin limit of
 * 14 and the list of extensions to analyse. Nested groups hold codes for folder, delete, root,
 * status, permission, user-group, tag, menu and item types, along with permission levels and fixed
 * folder ids. The extension list starts and ends with a comma so that every entry is bounded on
 * both sides, and ",doc," therefore cannot match inside ",docx,".
 */
package com.branovik.km.constants;

public class FolderFileConsts {

    /**
     *
     * 文件夹名称命名自定义正则表达式。不能包含 / \ | : * ? < >。
     */
    public static final String folderNamePattern = "^(?!.*[/\\\\\\|:\\*\\?<>]).*$";

    /**
     * 默认回收站删除限期
     */
    public static final int defaultDeleteLimit = 14;

    /**
     * 需要分析的文件类型
     */
    public static final String shouldAnalysisFileExt = ",doc,docx,xls,xlsx,ppt,txt,pptx,ppt,sql,out,log,js,css,java,html,";

    /**
     * 类型
     */
    public static class FolderType {
        public static final String FILE = "file";
        public static final String VIDEO = "video";
    }

    public static class DeleteType {
        public static final String  DIRECT   = "direct";
        public static final String  CASCADE   = "cascade";
    }

    public static class RootType {
        public static final String  ENTERPRISE   = "enterpriseLibrary";
        public static final String  SHARED   = "sharedLibrary";
        public static final String  MY   = "myLibrary";
        public static final String  PHOTO   = "photoLibrary";
    }

    public static class Status {
        public static final String DRAFT = "draft";
        public static final String DEPLOY = "deploy";
    }

    /**
     * White and black list codes are the strings "1" and "2", unlike the int permission levels.
     */
    public static class PermissionType {
        public static final String WHITE_LIST = "1";
        public static final String BLACK_LIST = "2";
    }

    public static class PermissionMode {
        public static final String FOLDER = "folder";
        public static final String FILE = "file";
    }

    public static class UserGroupType {
        public static final String  USER = "user";
        public static final String  ORG = "org";
        public static final String  ROLE = "role";
        public static final String  POS = "pos";
        public static final String  ALL = "all";
    }

    public static class TagType {
        public static final String FOLDER = "folder";
        public static final String FILE = "file";
    }

    /** 知识库菜单id,path和类型 */
    public static class Menu {
        /**
         * PATH ends with this menu's ID, with each id followed by a dot, as in "-1.5.".
         */
        public static final String ID = "5";
        public static final String PATH = "-1.5.";
        public static final String TYPE = "page";
    }

    /**
     * Folder and file are told apart here by the Integer codes 1 and 2, while FolderType and
     * TagType use strings.
     */
    public static class Type {
        public static final Integer FOLDER = 1;
        public static final Integer FILE = 2;
    }
    public static class Permission {
        public static final int LEVEL1 = 1;
        public static final int LEVEL2 = 2;
        public static final int LEVEL3 = 3;
        public static final int LEVEL4 = 4;
        public static final int LEVEL5 = 5;
    }
    /** 企业文库文件夹Id：1 */
    public static String ENTERPRISE_FOLDER_ID = "1";
    /** 企业文库管理员角色Id键值*/
    public static final String ENTERPRISE_ADMIN_PROPERTY_ID = "enterprise.admin.role.id";
    /**
     * The root folder id "0" differs from the enterprise folder id "1".
     */
    public static String ROOT_FOLDER_ID = "0";
}
