package com.branovik.km.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.km.model.KmFolderFileAuth;
import com.branovik.km.model.dto.FolderFileAuthDTO;
import com.branovik.km.model.vo.FolderFileAuthVO;

import java.util.List;

/**
 * <pre>
 *  接口。
 * </pre>
 *
 */
public interface KmFolderFileAuthManager extends BaseManager<KmFolderFileAuth> {

     void createOrUpdate(KmFolderFileAuth auth);

    /**
     * Initialises access rights of a new folder or file (mode) for the current user.
     */
    void initAccess(String folderFileId, String mode);

    /**
     * Saves the whole authority list described by the DTO.
     */
    CommonResult saveAuthList(FolderFileAuthDTO folderFileAuth);

    List<KmFolderFileAuth> getAuthList(String folderFileId);

    List<FolderFileAuthVO> getAllAuth();
}
