-- KM tables: one per model @TableName (MyBatis-Plus default name when none is given).
-- Runs at every start (spring.sql.init.mode always): only CREATE TABLE IF NOT EXISTS.
-- Common columns of AutoFillModel: create_by_, create_time_, update_by_, update_time_.
-- AutoFillModelExtend adds creator_name_, create_org_id_, updater_name_.

CREATE TABLE IF NOT EXISTS km_folder (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    parent_id_           VARCHAR(64),
    folder_name_         VARCHAR(255),
    folder_type_         VARCHAR(32),
    folder_path_         VARCHAR(1000),
    folder_path_name_    VARCHAR(2000),
    sn_                  INT,
    icon_                VARCHAR(255),
    owner_id_            VARCHAR(64),
    owner_name_          VARCHAR(255),
    tenant_id_           VARCHAR(64),
    root_type_           VARCHAR(64),
    status_              VARCHAR(32),
    is_deleted_          VARCHAR(1)    NOT NULL DEFAULT '0',
    delete_time_         DATETIME,
    delete_type_         VARCHAR(32),
    delete_deadline_time DATETIME,
    create_by_           VARCHAR(64),
    create_time_         DATETIME,
    update_by_           VARCHAR(64),
    update_time_         DATETIME,
    creator_name_        VARCHAR(255),
    create_org_id_       VARCHAR(64),
    updater_name_        VARCHAR(255),
    KEY idx_km_folder_parent (parent_id_),
    KEY idx_km_folder_path (folder_path_(255))
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '文件夹目录';

CREATE TABLE IF NOT EXISTS km_file (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    file_name_           VARCHAR(255),
    file_type_           VARCHAR(64),
    byte_count_          BIGINT,
    folder_id_           VARCHAR(64),
    folder_name_         VARCHAR(255),
    folder_path_         VARCHAR(1000),
    rev_                 DECIMAL(10, 2),
    folder_root_type_    VARCHAR(64),
    summary_             TEXT,
    subject_             VARCHAR(500),
    status_              VARCHAR(32),
    cover_photo_id_      VARCHAR(64),
    owner_id_            VARCHAR(64),
    owner_name_          VARCHAR(255),
    is_deleted_          VARCHAR(1)    NOT NULL DEFAULT '0',
    tenant_id_           VARCHAR(64),
    delete_time_         DATETIME,
    file_content_        LONGTEXT,
    delete_type_         VARCHAR(32),
    delete_deadline_time DATETIME,
    file_id_             VARCHAR(64),
    store_type_          VARCHAR(32),
    file_path_           VARCHAR(1000),
    bytes_               LONGBLOB,
    note_                VARCHAR(255),
    create_by_           VARCHAR(64),
    create_time_         DATETIME,
    update_by_           VARCHAR(64),
    update_time_         DATETIME,
    creator_name_        VARCHAR(255),
    create_org_id_       VARCHAR(64),
    updater_name_        VARCHAR(255),
    KEY idx_km_file_folder (folder_id_),
    KEY idx_km_file_path (folder_path_(255))
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '文库文件';

CREATE TABLE IF NOT EXISTS km_folder_file_auth (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    user_group_name_     VARCHAR(255),
    user_group_type_     VARCHAR(32),
    user_group_id_       VARCHAR(64),
    folder_file_id_      VARCHAR(64),
    permission_level_    INT,
    permission_type_     VARCHAR(8),
    mode_                VARCHAR(32),
    create_by_           VARCHAR(64),
    create_time_         DATETIME,
    update_by_           VARCHAR(64),
    update_time_         DATETIME,
    creator_name_        VARCHAR(255),
    create_org_id_       VARCHAR(64),
    updater_name_        VARCHAR(255),
    KEY idx_km_auth_folder_file (folder_file_id_)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '目录文件授权';

CREATE TABLE IF NOT EXISTS km_folder_file_tag (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    folder_file_id_      VARCHAR(64),
    tag_id_              VARCHAR(64),
    tenant_id_           VARCHAR(64),
    create_by_           VARCHAR(64),
    create_time_         DATETIME,
    update_by_           VARCHAR(64),
    update_time_         DATETIME,
    creator_name_        VARCHAR(255),
    create_org_id_       VARCHAR(64),
    updater_name_        VARCHAR(255),
    KEY idx_km_ff_tag_folder_file (folder_file_id_),
    KEY idx_km_ff_tag_tag (tag_id_)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '文件夹文件标签';

CREATE TABLE IF NOT EXISTS km_last_open (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    file_id_             VARCHAR(64),
    file_name_           VARCHAR(255),
    file_type_           VARCHAR(64),
    owner_id_            VARCHAR(64),
    owner_name_          VARCHAR(255),
    byte_count_          VARCHAR(64),
    version_             VARCHAR(64),
    update_time_         DATETIME,
    tenant_id_           VARCHAR(64),
    root_type_           VARCHAR(64),
    folder_name_         VARCHAR(255),
    open_time_           DATETIME,
    KEY idx_km_last_open_owner (owner_id_)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '最近打开';

CREATE TABLE IF NOT EXISTS km_portal_layout (
    ID                   VARCHAR(64)   NOT NULL PRIMARY KEY,
    NAME                 VARCHAR(255),
    ALIAS                VARCHAR(255),
    MEMO                 VARCHAR(1000),
    TEMPLATE_HTML        LONGTEXT,
    DESIGN_HTML          LONGTEXT,
    RANK_                SMALLINT,
    IS_DEF               SMALLINT      DEFAULT 0,
    type_                VARCHAR(32),
    LAYOUT_TYPE          SMALLINT,
    AS_TEMPLATE_         SMALLINT      DEFAULT 0,
    SCREEN_CAPTURE_ID_   VARCHAR(64),
    ENABLE               SMALLINT      DEFAULT 0,
    SHARE_TO_SUB         SMALLINT      DEFAULT 0,
    VERSION_             INT,
    GUTTER_              INT,
    create_by_           VARCHAR(64),
    create_time_         DATETIME,
    update_by_           VARCHAR(64),
    update_time_         DATETIME,
    KEY idx_km_portal_layout_alias (ALIAS)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '布局管理';

CREATE TABLE IF NOT EXISTS km_portal_layout_auth (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    layout_id_           VARCHAR(64),
    user_group_type_     VARCHAR(32),
    user_group_id_       VARCHAR(64),
    user_group_name_     VARCHAR(255),
    create_by_           VARCHAR(64),
    create_time_         DATETIME,
    update_by_           VARCHAR(64),
    update_time_         DATETIME,
    KEY idx_km_layout_auth_layout (layout_id_)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '布局模板权限';

CREATE TABLE IF NOT EXISTS km_tag (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    name_                VARCHAR(255),
    type_id_             VARCHAR(64),
    type_name_           VARCHAR(255),
    create_by_           VARCHAR(64),
    create_time_         DATETIME,
    update_by_           VARCHAR(64),
    update_time_         DATETIME,
    creator_name_        VARCHAR(255),
    create_org_id_       VARCHAR(64),
    updater_name_        VARCHAR(255)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '标签';

CREATE TABLE IF NOT EXISTS km_collection (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    file_id_             VARCHAR(64),
    file_name_           VARCHAR(255),
    file_type_           VARCHAR(64),
    byte_count_          VARCHAR(64),
    root_type_           VARCHAR(64),
    folder_name_         VARCHAR(255),
    owner_id_            VARCHAR(64),
    owner_name_          VARCHAR(255),
    order_               VARCHAR(32),
    collection_time_     DATETIME,
    create_by_           VARCHAR(64),
    create_name_         VARCHAR(255),
    create_time_         DATETIME,
    KEY idx_km_collection_owner (owner_id_)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '个人收藏';

CREATE TABLE IF NOT EXISTS km_recycle_setting (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    type_                VARCHAR(64),
    delete_duration_     INT,
    create_by_           VARCHAR(64),
    create_time_         DATETIME,
    update_by_           VARCHAR(64),
    update_time_         DATETIME
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '回收站设置';

-- create_org_id_ defaults to '' so that listTop's "create_org_id_ <> '10001'" keeps categories created
-- through the API (MyBatis-Plus leaves null fields out of INSERT), and the personal default category has '10001'.
CREATE TABLE IF NOT EXISTS km_template_category (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    parent_id_           VARCHAR(64),
    type_name_           VARCHAR(255),
    category_type_       VARCHAR(32),
    create_by_           VARCHAR(64),
    create_time_         DATETIME,
    update_by_           VARCHAR(64),
    update_time_         DATETIME,
    creator_name_        VARCHAR(255),
    create_org_id_       VARCHAR(64)   DEFAULT '',
    updater_name_        VARCHAR(255),
    KEY idx_km_template_category_parent (parent_id_)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '模板分类';

CREATE TABLE IF NOT EXISTS km_template (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    name_                VARCHAR(255),
    category_id_         VARCHAR(64),
    category_name_       VARCHAR(255),
    template_type_       VARCHAR(32),
    template_file_type_  VARCHAR(32),
    owner_id_            VARCHAR(64),
    owner_name_          VARCHAR(255),
    status_              VARCHAR(32),
    folder_path_         VARCHAR(1000),
    file_path_           VARCHAR(1000),
    store_type_          VARCHAR(32),
    thumbnail_           LONGBLOB,
    version_             INT,
    create_by_           VARCHAR(64),
    create_time_         DATETIME,
    update_by_           VARCHAR(64),
    update_time_         DATETIME,
    creator_name_        VARCHAR(255),
    create_org_id_       VARCHAR(64),
    updater_name_        VARCHAR(255),
    KEY idx_km_template_category (category_id_)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '模板';

CREATE TABLE IF NOT EXISTS km_template_auth (
    id_                  VARCHAR(64)   NOT NULL PRIMARY KEY,
    folder_file_id_      VARCHAR(64),
    user_group_type_     VARCHAR(32),
    user_group_id_       VARCHAR(64),
    user_group_name_     VARCHAR(255),
    mode_                VARCHAR(32),
    create_by_           VARCHAR(64),
    create_time_         DATETIME,
    update_by_           VARCHAR(64),
    update_time_         DATETIME,
    creator_name_        VARCHAR(255),
    create_org_id_       VARCHAR(64),
    updater_name_        VARCHAR(255),
    KEY idx_km_template_auth_folder_file (folder_file_id_)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '模板、模板分类权限';
