-- Fixed rows the code expects. Runs at every start, so only INSERT IGNORE (existing rows are kept as they are).

-- Folder tree: root "0" (FolderFileConsts.ROOT_FOLDER_ID) and one root folder per library under it,
-- enterprise library "1" (FolderFileConsts.ENTERPRISE_FOLDER_ID). folder_path_ is the "."-ended id path.
INSERT IGNORE INTO km_folder (id_, parent_id_, folder_name_, folder_type_, folder_path_, folder_path_name_, sn_,
                              root_type_, status_, is_deleted_, create_time_, update_time_)
VALUES ('0', NULL, '根目录', 'file', '0.', '', 0, NULL, 'deploy', '0', NOW(), NOW()),
       ('1', '0', '企业文库', 'file', '0.1.', '/企业文库', 1, 'enterpriseLibrary', 'deploy', '0', NOW(), NOW()),
       ('2', '0', '共享文库', 'file', '0.2.', '/共享文库', 2, 'sharedLibrary', 'deploy', '0', NOW(), NOW()),
       ('3', '0', '我的文库', 'file', '0.3.', '/我的文库', 3, 'myLibrary', 'deploy', '0', NOW(), NOW()),
       ('4', '0', '图片库', 'file', '0.4.', '/图片库', 4, 'photoLibrary', 'deploy', '0', NOW(), NOW());

-- Everyone may add to the shared and personal libraries (level 4), items are then their owner's (level 5),
-- and personal items stay private to their owner.
INSERT IGNORE INTO km_folder_file_auth (id_, user_group_name_, user_group_type_, user_group_id_, folder_file_id_,
                                        permission_level_, permission_type_, mode_, create_time_, update_time_)
VALUES ('2-all', '所有人', 'all', NULL, '2', 4, '1', 'folder', NOW(), NOW()),
       ('3-all', '所有人', 'all', NULL, '3', 4, '1', 'folder', NOW(), NOW());

-- Personal template category (FileConsts.PERSONAL_TEMPLATE_CATEGORY_ID / _NAME): no creator, so every user's
-- personal tree shows it, and create_org_id_ '10001' keeps it out of the enterprise top-level list (listTop).
INSERT IGNORE INTO km_template_category (id_, parent_id_, type_name_, category_type_, create_org_id_, create_time_, update_time_)
VALUES ('10001', NULL, '我的模板', 'personal', '10001', NOW(), NOW());
