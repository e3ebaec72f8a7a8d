/*
 * Stores template authorization rows keyed by folderFileId and gathers the current user's identity
 * data. saveAuthList replaces the rows of each listed id with copies of one shared auth list.
 * getUserInfo combines the user id, the role and org ids from KmFeignClient, and the position ids
 * from UCFeignService.
 */
package com.branovik.km.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.branovik.base.feign.UCFeignService;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.feign.client.KmFeignClient;
import com.branovik.km.dao.KmTemplateAuthDao;
import com.branovik.km.manager.KmTemplateAuthManager;
import com.branovik.km.model.KmTemplateAuth;
import com.branovik.km.model.dto.TemplateAuthDTO;
import com.branovik.km.model.dto.UserInfoDTO;
import com.branovik.uc.api.impl.util.ContextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 模板授权表管理接口实现类
 *
 */
@Service
public class KmTemplateAuthManagerImpl extends BaseManagerImpl<KmTemplateAuthDao, KmTemplateAuth> implements KmTemplateAuthManager {

    @Autowired
    private UCFeignService ucFeignService;
    @Autowired
    private KmFeignClient kmFeignClient;


    @Override
    public KmTemplateAuth getDetail(String id) {
        return get(id);
    }

    @Override
    @Transactional
    public void createOrUpdate(KmTemplateAuth kmTemplateAuth) {
        saveOrUpdate(kmTemplateAuth);
    }

    @Override
    public CommonResult<String> saveAuthList(TemplateAuthDTO dto) {
        List<String> ids = dto.getIds();
        List<KmTemplateAuth> authList = dto.getAuthList();
        // All existing rows for the ids are removed first, so the save below replaces rather than
        // adds.
        remove(new LambdaQueryWrapper<KmTemplateAuth>().in(KmTemplateAuth::getFolderFileId, ids));
        ids.forEach(id -> {
            List<KmTemplateAuth> list=new ArrayList<>();
            // The same auth objects are reused for every id: each pass overwrites their id with a
            // fresh one and sets their folderFileId, and saveBatch stores them before the next
            // pass changes them. For ids A and B and two auth items, four rows are written, two
            // per id.
            authList.forEach(item->{
                item.setId(UniqueIdUtil.getSuid());
                item.setFolderFileId(id);
                list.add(item);
            });
            saveBatch(list);
        });
        // Reports success whenever no exception was thrown.
        return new CommonResult<>(true, "授权成功");
    }

    @Override
    public UserInfoDTO getUserInfo() {
        UserInfoDTO userInfoDTO = new UserInfoDTO();
        userInfoDTO.setUserId(ContextUtil.getCurrentUserId());
        HashMap<String, String> userRightMap = kmFeignClient.getUserRightMapString();
        // Role and org arrive as comma-separated strings; each is split into ids, and left unset
        // when empty.
        String role = userRightMap.get("role");
        String org = userRightMap.get("org");
        if (StringUtil.isNotEmpty(role)) {
            userInfoDTO.setRoleIds(Arrays.asList(role.split(",")));
        }
        if (StringUtil.isNotEmpty(org)) {
            userInfoDTO.setOrgIds(Arrays.asList(org.split(",")));
        }
        // Positions are looked up by the current account and the "id" field of each returned node
        // is taken; without positions, postIds is an empty list.
        List<ObjectNode> posList = ucFeignService.getPosListByAccount(ContextUtil.getCurrentUser().getAccount());
        List<String> posIds = new ArrayList<>();
        if (BeanUtils.isNotEmpty(posList)) {
            posIds = posList.stream().map(x -> x.get("id").asText()).collect(Collectors.toList());
        }
        userInfoDTO.setPostIds(posIds);
        return userInfoDTO;
    }

    @Override
    public List<KmTemplateAuth> getAuthList(String id) {
        // Returns every auth row stored for the given folderFileId.
        return list(new LambdaQueryWrapper<KmTemplateAuth>().eq(KmTemplateAuth::getFolderFileId, id));
    }
}
