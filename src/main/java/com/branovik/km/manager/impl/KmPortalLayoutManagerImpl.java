/*
 * Manages portal layout records: enabling, template marking, saving with alias checks, copying,
 * deleting together with their auth rows, and queries filtered by the current user's rights.
 * Layouts are exported as JSON and imported from uploaded zip archives, which are unpacked under
 * the temp directory and kept inside that root by confineToUnZipRoot. General imports check each
 * entry for an existing id or alias; when any clash is found, the JSON is parked in a one-hour
 * cache under a generated id until importDefaultLayout confirms the overwrite. Datav imports
 * insert entries with fresh ids; when an alias clashes, the unpacked folder is kept and its Base64
 * path is handed back for confirmImportData. Calls to this class's own cached or transactional
 * methods go through AppUtil.getBean so the annotations on them take effect.
 */
package com.branovik.km.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.branovik.base.cache.annotation.CacheEvict;
import com.branovik.base.cache.annotation.CachePut;
import com.branovik.base.cache.annotation.Cacheable;
import com.branovik.base.cache.annotation.FirstCache;
import com.branovik.base.context.BaseContext;
import com.branovik.base.exception.BaseException;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.util.AppUtil;
import com.branovik.base.util.Base64;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.FileUtil;
import com.branovik.base.util.JsonUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.ThreadMsgUtil;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.base.util.ZipUtil;
import com.branovik.feign.client.KmFeignClient;
import com.branovik.km.dao.KmPortalLayoutDao;
import com.branovik.km.manager.KmPortalLayoutAuthManager;
import com.branovik.km.manager.KmPortalLayoutManager;
import com.branovik.km.model.KmPortalLayout;
import com.branovik.km.model.KmPortalLayoutAuth;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Service
public class KmPortalLayoutManagerImpl extends BaseManagerImpl<KmPortalLayoutDao, KmPortalLayout>
        implements KmPortalLayoutManager {


    /**
     * Supplies the current user's rights map, which listJson and getCurrentAuthLayout pass to the
     * mapper's permission queries.
     */
    @Resource
    KmFeignClient kmFeignClient;

    @Resource
    KmPortalLayoutAuthManager kmPortalLayoutAuthManager;

    @Resource
    BaseContext baseContext;

    /**
     * Bound from system.saas.enable and false when the property is absent.
     */
    @Value("${system.saas.enable:false}")
    Boolean saasEnable;

    @Override
    @Transactional
    public void setEnable(String id, Short enable) {
        // Load, change one field, then write the whole entity back, all in one transaction.
        KmPortalLayout layout = get(id);
        layout.setEnable(enable);
        update(layout);
    }

    @Override
    @Transactional
    public void setAsTemplate(String id, Short asTemplate) {
        KmPortalLayout layout = get(id);
        layout.setAsTemplate(asTemplate);
        update(layout);
    }

    @Override
    public String exportDefaultLayout(List<String> ids, boolean isDefault) throws Exception {
        if (BeanUtils.isEmpty(ids)) {
            throw new BaseException("请先选择要导出的默认布局");
        }

        // Only rows whose IS_DEF matches the flag are exported: 1 for default layouts, 0
        // otherwise.
        QueryFilter<KmPortalLayout> queryFilter = QueryFilter.build();
        if (isDefault) {
            queryFilter.addFilter("IS_DEF", 1, QueryOP.EQUAL, FieldRelation.AND);
        } else {
            queryFilter.addFilter("IS_DEF", 0, QueryOP.EQUAL, FieldRelation.AND);
        }
        StringBuilder sb = new StringBuilder();
        // Joins the ids with commas for the IN filter, e.g. ["a","b","c"] becomes "a,b,c", with no
        // trailing comma.
        for (int i = 0; i < ids.size(); i++) {
            sb.append(ids.get(i));
            if (i != ids.size() - 1) {
                sb.append(",");
            }
        }
        queryFilter.addFilter("ID", sb.toString(), QueryOP.IN, FieldRelation.AND);
        // Returns the matching rows as a JSON array; if none match, even though ids were given, it
        // fails instead of returning an empty array.
        PageList<KmPortalLayout> query = query(queryFilter);
        if (BeanUtils.isNotEmpty(query.getRows())) {
            return JsonUtil.toJson(query.getRows());
        } else {
            throw new BaseException("未查找到任何记录");
        }
    }

    @Transactional
    public Boolean importDatavFile(String uzPath, boolean isDefault) {
        try {
            // Picks defaultLayout.json or orgLayout.json inside the unpacked folder according to
            // isDefault.
            String fileName = isDefault ? "defaultLayout.json" : "orgLayout.json";
            String fileJson = FileUtil.readFile(uzPath + File.separator + fileName);
            @SuppressWarnings("unchecked")
            List<Object> list = JsonUtil.toBean(fileJson, List.class);
            List<KmPortalLayout> sysIndexLayoutManageList = new ArrayList<>();
            List<KmPortalLayout> checkList = new ArrayList<>();
            for (Object obj : list) {
                // Each element is converted back to JSON and then read as a KmPortalLayout,
                // because the list was parsed with no element type.
                KmPortalLayout layout = JsonUtil.toBean(JsonUtil.toJson(obj), KmPortalLayout.class);
                if (StringUtil.isEmpty(layout.getName())) {
                    throw new BaseException("大屏名称不能为空！");
                }
                if (StringUtil.isEmpty(layout.getAlias())) {
                    throw new BaseException("大屏别名不能为空！");
                }
                if (StringUtil.isEmpty(layout.getType())) {
                    throw new BaseException("布局type不能为空！");
                }
                // Every entry must have a name, an alias and the type "datav"; the first entry
                // that breaks this aborts the whole import.
                if (!StringUtil.equals(layout.getType(), "datav")) {
                    throw new BaseException("布局类型只能为datav！");
                }
                sysIndexLayoutManageList.add(layout);
                KmPortalLayout checkLayout = baseMapper.getDatavByAlias(layout.getAlias());
                if (BeanUtils.isNotEmpty(checkLayout)) {
                    checkList.add(checkLayout);
                }
            }
            // Insertion starts only after all entries have been validated and checked for alias
            // clashes.
            if (checkList.size() > 0) {
                return false;
            }
            for (KmPortalLayout sysIndexLayoutManage : sysIndexLayoutManageList) {
                // Ids from the file are replaced by new ones, so only aliases can collide with
                // existing rows.
                sysIndexLayoutManage.setId(UniqueIdUtil.getSuid());
                sysIndexLayoutManage.setEnable(KmPortalLayout.ENABLE);
                baseMapper.insert(sysIndexLayoutManage);
            }
        } catch (Exception e) {
            // Any failure, including the checks above, is rethrown as a BaseException that keeps
            // only the message.
            throw new BaseException(e.getMessage());
        }
        return true;
    }


    /**
     * 1、根据id是否存在决定是否不导入<br>
     * 2、根据别名是否存在决定是否不导入<br>
     *
     * @param fileJson
     * @param isDefault
     * @throws IOException
     */
    public void isImportFileRepeat(String fileJson, boolean isDefault) throws IOException {
        // Both branches run the same check. Each entry whose id or alias already exists adds a
        // "name [alias]" HTML line under the thread message key sysIndexLayoutRepeat, which
        // importDefaultLayoutCheck reads back. A null name or alias appears as the text "null".
        @SuppressWarnings("unchecked") List<Object> list = JsonUtil.toBean(fileJson, List.class);
        if (isDefault) {
            for (Object obj : list) {
                KmPortalLayout layout = JsonUtil.toBean(JsonUtil.toJson(obj), KmPortalLayout.class);
                // 判断id是否存在
                KmPortalLayout byId = getById(layout.getId());
                //判断别名是否存在
                List<KmPortalLayout> byAlias = getByAlias(layout.getAlias());
                if (BeanUtils.isNotEmpty(byId) || BeanUtils.isNotEmpty(byAlias)) {
                    ThreadMsgUtil.addMapMsg2("sysIndexLayoutRepeat",
                            String.format("<div style='margin-left:12px; margin-top:6px;'>%s [%s]</div>", layout.getName() + "",
                                    layout.getAlias() + ""));
                }
            }
        } else {
            for (Object obj : list) {
                KmPortalLayout orgLayout = JsonUtil.toBean(JsonUtil.toJson(obj), KmPortalLayout.class);
                // 判断id是否存在
                KmPortalLayout byId = getById(orgLayout.getId());
                //判断别名是否存在
                List<KmPortalLayout> byAlias = getByAlias(orgLayout.getAlias());
                if (BeanUtils.isNotEmpty(byId) || BeanUtils.isNotEmpty(byAlias)) {
                    ThreadMsgUtil.addMapMsg2("sysIndexLayoutRepeat", String.format(
                            "<div style='margin-left:12px; margin-top:6px;'>%s [%s]</div>", orgLayout.getName() + "",
                            orgLayout.getAlias() + ""));
                }
            }
        }
    }

    @Override
    @Transactional
    public void importFile(String fileJson, boolean isDefault) throws IOException {
        // Upserts each entry. It updates by id when that id exists; otherwise it updates every row
        // with the same ALIAS; otherwise it inserts with the file's own id and the enabled flag
        // set. The id match takes priority, so an entry whose id exists is updated by id even if
        // its alias matches another row.
        @SuppressWarnings("unchecked") List<Object> list = JsonUtil.toBean(fileJson, List.class);
        if (isDefault) {
            for (Object obj : list) {
                KmPortalLayout layout = JsonUtil.toBean(JsonUtil.toJson(obj), KmPortalLayout.class);
                // 判断id是否存在
                KmPortalLayout byId = getById(layout.getId());
                //判断别名是否存在
                List<KmPortalLayout> byAlias = getByAlias(layout.getAlias());
                if (BeanUtils.isNotEmpty(byId)) {
                    baseMapper.updateById(layout);
                } else if (BeanUtils.isNotEmpty(byAlias)) {
                    QueryWrapper<KmPortalLayout> wrapper = new QueryWrapper<>();
                    wrapper.eq("ALIAS", layout.getAlias());
                    baseMapper.update(layout, wrapper);
                } else {
                    layout.setEnable(KmPortalLayout.ENABLE);
                    baseMapper.insert(layout);
                }
            }
        } else {
            for (Object obj : list) {
                KmPortalLayout orgLayout = JsonUtil.toBean(JsonUtil.toJson(obj), KmPortalLayout.class);
                // 判断id是否存在
                KmPortalLayout byId = getById(orgLayout.getId());
                //判断别名是否存在
                List<KmPortalLayout> byAlias = getByAlias(orgLayout.getAlias());
                if (BeanUtils.isNotEmpty(byId)) {
                    baseMapper.updateById(orgLayout);
                } else if (BeanUtils.isNotEmpty(byAlias)) {
                    QueryWrapper<KmPortalLayout> wrapper = new QueryWrapper<>();
                    wrapper.eq("ALIAS", orgLayout.getAlias());
                    baseMapper.update(orgLayout, wrapper);
                } else {
                    orgLayout.setEnable(KmPortalLayout.ENABLE);
                    baseMapper.insert(orgLayout);
                }
            }
        }
    }

    @Override
    @CachePut(value = "eip:sys_index_layout:importFile", key = "#fileId",
            firstCache = @FirstCache(expireTime = 1, timeUnit = TimeUnit.HOURS))
    public String putImportFileInCache(String fileId, String fileJson) {
        return fileJson;
    }

    @Override
    @Cacheable(value = "eip:sys_index_layout:importFile", key = "#fileId",
            firstCache = @FirstCache(expireTime = 1, timeUnit = TimeUnit.HOURS))
    public String getImportFileFromCache(String fileId) {
        // The body returns null, so a non-null result only comes from the cache entry stored by
        // putImportFileInCache. When the entry has expired or was never stored, callers get null.
        return null;
    }

    @Override
    @CacheEvict(value = "eip:sys_index_layout:importFile", key = "#fileId")
    public void delImportFileFromCache(String fileId) {
    }

    @Override
    public List<KmPortalLayout> getByAlias(String alias) {
        return baseMapper.getByAlias(alias);
    }

    @Override
    public PageList<KmPortalLayout> listJson(QueryFilter<KmPortalLayout> queryFilter) {
        // The current user is required here; its id and the rights map from the feign client
        // restrict the page to layouts that user may see.
        IUser user = ContextUtil.getCurrentUser();
        Map<String, Object> param = new HashMap<>(8);
        param.put("userRightMap", kmFeignClient.getUserRightMapString());
        return new PageList<>(baseMapper.pageQueryAuthLayout(convert2IPage(queryFilter.getPageBean()),
                convert2Wrapper(queryFilter, currentModelClass()), param, user.getUserId()));
    }

    /**
     * Looks up each alias in input order and drops those that resolve to nothing, so the result
     * can be shorter than the input.
     */
    @Override
    public List<KmPortalLayout> getDataByAlias(List<String> alias, Boolean isAdmin) {
        List<KmPortalLayout> list = new ArrayList<>();
        alias.forEach(item -> {
            KmPortalLayout layoutManage = getDataByAlias(item, isAdmin);
            if (layoutManage != null) {
                list.add(layoutManage);
            }
        });
        return list;
    }

    @Override
    public String checkLayoutAuth(String alias) {
        // Returns the alias as given, so getDataByAlias only filters out empty aliases.
        return alias;
    }

    @Override
    public KmPortalLayout getDataByAlias(String alias, Boolean isAdmin) {
        alias = checkLayoutAuth(alias);
        if (StringUtil.isEmpty(alias)) {
            return null;
        }
        List<KmPortalLayout> list = getByAlias(alias);
        // When several layouts share the alias, the first row the mapper returns is used.
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    @Override
    public CommonResult<String> delete(String ids) {
        CommonResult<String> result;
        try {
            String[] aryIds = StringUtil.getStringAryByStr(ids);
            // Auth rows pointing at these layouts are removed before the layouts themselves. Any
            // exception is reported as a failed CommonResult instead of being thrown.
            LambdaQueryWrapper<KmPortalLayoutAuth> queryWrapper = Wrappers.lambdaQuery();
            queryWrapper.in(KmPortalLayoutAuth::getLayoutId, Arrays.asList(aryIds));
            kmPortalLayoutAuthManager.remove(queryWrapper);

            this.removeByIds(aryIds);
            result = new CommonResult<>(true, "删除成功!", null);
        } catch (Exception ex) {
            result = new CommonResult<>(false, "删除失败" + ex.getMessage(), null);
        }
        return result;
    }

    @Override
    public KmPortalLayout design(String id) throws Exception {
        return get(id);
    }

    @Override
    public CommonResult<String> saveLayout(KmPortalLayout indexLayout) {
        CommonResult<String> result;
        try {
            List<KmPortalLayout> list = getByAlias(indexLayout.getAlias());

            // An empty id means a new layout. It is rejected if the alias is already used;
            // otherwise it gets a new id, is enabled and is created, and its id is returned in the
            // result.
            if (BeanUtils.isEmpty(indexLayout.getId())) {
                if (BeanUtils.isNotEmpty(list)) {
                    result = new CommonResult<>(false, "布局别名【" + indexLayout.getAlias() + "】已存在。");
                } else {
                    indexLayout.setId(UniqueIdUtil.getSuid());
                    indexLayout.setEnable(KmPortalLayout.ENABLE);
                    create(indexLayout);
                    result = new CommonResult<>(true, "保存成功", indexLayout.getId());
                }
            } else {
                // An existing layout may keep its own alias. For example, if alias "home" belongs
                // to id A, saving id B with alias "home" is rejected, while saving id A succeeds.
                if (list.size() > 0 && !list.get(0).getId().equals(indexLayout.getId())) {
                    result = new CommonResult<>(false, "布局别名【" + indexLayout.getAlias() + "】已存在。");
                    return result;
                }
                update(indexLayout);
                result = new CommonResult<>(true, "保存成功", indexLayout.getId());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new CommonResult<>(false, e.getMessage(), null);
        }
        return result;
    }

    @Override
    public CommonResult importDefaultLayout(String cacheFileId, boolean isDefault) throws IOException {
        // Fetches the JSON parked by importDefaultLayoutCheck; after the one-hour expiry it is
        // gone and the user must upload again.
        String fileJson = AppUtil.getBean(this.getClass()).getImportFileFromCache(cacheFileId);
        if (BeanUtils.isEmpty(fileJson)) {
            return new CommonResult(false, "导入的文件已经过期，请重新导入。");
        }
        // Imports with overwrite of clashing rows, then evicts the cache entry so the same file id
        // cannot be imported twice.
        AppUtil.getBean(this.getClass()).importFile(fileJson, isDefault);
        // 清除缓存
        AppUtil.getBean(this.getClass()).delImportFileFromCache(cacheFileId);
        return new CommonResult(true, "导入成功！");
    }

    @Override
    public CommonResult<String> importDefaultLayoutCheck(MultipartHttpServletRequest request, boolean isDefault) {
        MultipartFile file = request.getFile("file");
        String uzPath = "";
        if (file == null) {
            return new CommonResult<>(false, "导入失败：导入内容不能为空");
        }
        try {
            // Archives unpack under <tmpdir>/attachFiles/unZip, and the folder is expected to be
            // named after the upload minus its extension, e.g. "layouts.zip" gives "layouts".
            String rootRealPath = (FileUtil.getIoTmpdir() + "/attachFiles/unZip/").replace("/", File.separator);
            FileUtil.createFolder(rootRealPath, true);
            String name = file.getOriginalFilename();
            String fileDir = StringUtil.substringBeforeLast(name, ".");
            ZipUtil.unZipFile(file, rootRealPath);
            uzPath = confineToUnZipRoot(rootRealPath, rootRealPath + File.separator + fileDir);
            String fileJson = "";
            // Tries defaultLayout.json first and falls back to orgLayout.json on a
            // RuntimeException, whatever isDefault is.
            try {
                fileJson = FileUtil.readFile(uzPath + File.separator + "defaultLayout.json");
            } catch (RuntimeException e) {
                fileJson = FileUtil.readFile(uzPath + File.separator + "orgLayout.json");
            }
            isImportFileRepeat(fileJson, isDefault);
            LinkedHashSet<String> sysIndexLayoutRepeat = ThreadMsgUtil.getMapMsg2("sysIndexLayoutRepeat");
            // When clashes were found, nothing is written yet. The failure result carries the HTML
            // list of duplicates and the cache id that importDefaultLayout needs to finish the
            // import.
            if (BeanUtils.isNotEmpty(sysIndexLayoutRepeat)) {
                StringBuilder sb = new StringBuilder();
                sb.append("<div style='font-weight:bold;'>以下布局重复，是否覆盖更新：</div>");
                String msg = String.format("%s", String.join("", sysIndexLayoutRepeat));
                sb.append(msg);
                // 保存文件内容到缓存，引用当前方法类实列可以使spring aop 缓存生效
                String cacheFileId = UniqueIdUtil.getSuid();
                AppUtil.getBean(this.getClass()).putImportFileInCache(cacheFileId, fileJson);
                return new CommonResult(false, sb.toString(), cacheFileId);
            }
            // With no clashes the file is imported at once through the bean, so importFile runs in
            // its transaction.
            AppUtil.getBean(this.getClass()).importFile(fileJson, isDefault);
            return new CommonResult(true, "导入成功！");
        } catch (Exception e) {
            return new CommonResult(false, "导入失败：" + e.getMessage());
        } finally {
            // 删除解压的文件
            if (StringUtil.isNotEmpty(uzPath)) {
                File uzFolder = new File(uzPath);
                if (uzFolder.exists()) {
                    FileUtil.deleteDir(uzFolder);
                }
            }
        }
    }

    @Override
    public CommonResult saveCopy(KmPortalLayout layout) {
        // The source layout is loaded by the id on the incoming object; that id is then replaced
        // with a new one.
        KmPortalLayout oldLayout = get(layout.getId());
        if (StringUtil.isEmpty(layout.getAlias())) {
            throw new RuntimeException("布局别名不能为空。");
        }
        // The copy needs a non-empty alias that no layout uses yet; both checks throw instead of
        // returning a failed result.
        if (BeanUtils.isNotEmpty(getByAlias(layout.getAlias()))) {
            throw new RuntimeException("布局别名已存在:" + layout.getAlias());
        }
        layout.setId(UniqueIdUtil.getSuid());
        // Design, type, layout type, memo, template and enable flag come from the source. The copy
        // is never marked as default.
        layout.setEnable(oldLayout.getEnable());
        layout.setDesignHtml(oldLayout.getDesignHtml());
        layout.setIsDef(KmPortalLayout.CANCEL_DEF);
        layout.setType(oldLayout.getType());
        layout.setLayoutType(oldLayout.getLayoutType());
        layout.setMemo(oldLayout.getMemo());
        layout.setTemplateHtml(oldLayout.getTemplateHtml());

        create(layout);
        return new CommonResult(true, "复制布局成功", null);
    }

    @Override
    public List<KmPortalLayout> getCurrentAuthLayout() {

        // The mapper receives the rights map and the current user's id in one parameter map.
        Map<String, String> userRightMap = kmFeignClient.getUserRightMapString();
        IUser user = ContextUtil.getCurrentUser();
        Map<String, Object> param = new HashMap<>();
        param.put("userRightMap", userRightMap);
        param.put("userId", user.getUserId());
        return baseMapper.getUserLayout(param);
    }

    /**
     * 导入大屏设计，生成新的id
     */
    @Override
    public CommonResult<String> importDatav(MultipartHttpServletRequest request, boolean isDefault) {
        // Unlike importDefaultLayoutCheck, there is no null check on the uploaded file; a missing
        // file ends in the catch as an import failure.
        MultipartFile file = request.getFile("file");
        String uzPath = "";
        try {
            String rootRealPath = (FileUtil.getIoTmpdir() + "/attachFiles/unZip/").replace("/", File.separator);
            FileUtil.createFolder(rootRealPath, true);
            String name = file.getOriginalFilename();
            String fileDir = StringUtil.substringBeforeLast(name, ".");
            ZipUtil.unZipFile(file, rootRealPath);
            uzPath = confineToUnZipRoot(rootRealPath, rootRealPath + File.separator + fileDir);
            // Called through the bean so that importDatavFile's transaction applies.
            Boolean imported = AppUtil.getBean(this.getClass()).importDatavFile(uzPath, isDefault);
            if (!imported) {
                // 别名重复，给前段发送标识confirmUpload；解压的文件留给confirmImportData
                String confirmPath = uzPath;
                // Clearing uzPath keeps the finally block from deleting the folder that
                // confirmImportData will read. The path goes back Base64-encoded with the message
                // "confirmUpload" and a success flag.
                uzPath = "";
                return new CommonResult<>(true, "confirmUpload", Base64.getBase64(confirmPath));
            }
            return new CommonResult<>(true, "导入成功");
        } catch (Exception e) {
            return new CommonResult<>(false, "导入失败：" + e.getMessage());
        } finally {
            // 删除解压的文件
            if (StringUtil.isNotEmpty(uzPath)) {
                File uzFolder = new File(uzPath);
                if (uzFolder.exists()) {
                    FileUtil.deleteDir(uzFolder);
                }
            }
        }
    }

    @Override
    @Transactional
    public CommonResult<String> confirmImportData(String unZipFilePath, String status, boolean isDefault) {
        try {
            String rootRealPath = (FileUtil.getIoTmpdir() + "/attachFiles/unZip/").replace("/", File.separator);
            // The decoded path must still lie under the unzip root before any file is read from
            // it.
            String uzPath = confineToUnZipRoot(rootRealPath, Base64.getFromBase64(unZipFilePath));
            String json = FileUtil.readFile(uzPath + File.separator + (isDefault ? "defaultLayout.json" : "orgLayout.json"));
            @SuppressWarnings("unchecked") List<Object> list = JsonUtil.toBean(json, List.class);
            List<KmPortalLayout> sysIndexLayoutManages = new ArrayList<>();
            for (Object obj : list) {
                KmPortalLayout layout = JsonUtil.toBean(JsonUtil.toJson(obj), KmPortalLayout.class);
                sysIndexLayoutManages.add(layout);
            }
            for (KmPortalLayout sysIndexLayoutManage : sysIndexLayoutManages) {
                KmPortalLayout checkLayout = baseMapper.getDatavByAlias(sysIndexLayoutManage.getAlias());
                if (BeanUtils.isEmpty(checkLayout)) {
                    sysIndexLayoutManage.setId(UniqueIdUtil.getSuid());
                    sysIndexLayoutManage.setEnable(KmPortalLayout.ENABLE);
                    baseMapper.insert(sysIndexLayoutManage);
                } else {
                    if ("cover".equals(status)) {
                        sysIndexLayoutManage.setId(checkLayout.getId());
                        baseMapper.updateById(sysIndexLayoutManage);
                    }
                }
            }
        } catch (Exception e) {
            // Rethrown as a BaseException so the transaction rolls back every insert and update
            // made so far.
            throw new BaseException(e.getMessage());
        }
        return new CommonResult<>(true, "导入成功");
    }

    /**
     * Both paths are made absolute and normalized before comparison. For example, root
     * /tmp/attachFiles/unZip with path /tmp/attachFiles/unZip/../x normalizes to
     * /tmp/attachFiles/x, which is outside the root and is rejected. When it passes, the path is
     * returned as given, not in normalized form.
     */
    private static String confineToUnZipRoot(String rootRealPath, String path) {
        Path root = Paths.get(rootRealPath).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        if (!target.startsWith(root)) {
            throw new BaseException("导入文件路径不合法");
        }
        return path;
    }

    @Override
    public List<String> getAliasByIds(List<String> ids) {
        QueryWrapper<KmPortalLayout> queryWrapper = new QueryWrapper<>();
        // Only the alias column is selected, and aliases come back in the order the database
        // returns the rows, not in the order of ids.
        queryWrapper.select("alias").in("id", ids);
        return baseMapper.selectList(queryWrapper).stream().map(KmPortalLayout::getAlias)
                .collect(Collectors.toList());
    }

}
