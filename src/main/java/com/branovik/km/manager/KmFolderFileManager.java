/*
 * Declares operations that apply to folders and files alike: rename with a type argument, moves,
 * an enterprise-admin test, and deploy or cancel-deploy. Deploy and cancel-deploy can be done
 * directly, or in two steps where a check is followed by a save.
 */
package com.branovik.km.manager;

import com.branovik.base.model.CommonResult;
import com.branovik.km.model.dto.FolderFileMoveDTO;
import com.branovik.km.model.dto.MenuDeployDTO;

import java.io.IOException;
import java.util.List;

/**
 * <pre>
 *  接口。
 * </pre>
 */
public interface KmFolderFileManager {


    CommonResult rename(String id, String name, Integer type);

    /**
     * Returns a CommonResult<String>, and deploySave later takes an id and a confirm flag to
     * finish the deploy.
     */
    CommonResult<String> deployCheck(List<String> folderFileIds);

    /**
     * The confirm flag decides whether the deploy kept by deployCheck under id is carried out.
     */
    void deploySave(String id, boolean confirm) throws IOException;

    void deploy(List<String> folderFileIds);

    CommonResult deploy(MenuDeployDTO deployDTO);

    void cancelDeploy(List<String> folderFileIds);

    /**
     * Uses the same check-then-save pairing as deployCheck and deploySave, this time for
     * cancelling a deploy.
     */
    CommonResult<String> cancelDeployCheck(List<String> folderFileIds);

    void cancelDeploySave(String id, boolean confirm) throws IOException;

    boolean isEnterpriseAdmin();


    void move(FolderFileMoveDTO folderFileMoveDTO)throws Exception;
}
