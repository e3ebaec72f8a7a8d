/*
 * Serves full-text search over files held in the search index and keeps the index documents in
 * step with folder and permission data. search runs the index query, then looks up the hit ids
 * through kmFileManager.queryAuthFiles and copies folder path and path name onto the matching
 * hits. syncData reads the auth records and rewrites the org, user, position, role and all-flag
 * fields of the matching index documents. The remaining endpoints hand their work to EsFileManager
 * or KmFolderManager.
 */
package com.branovik.km.controller;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.util.StringUtil;
import com.branovik.km.manager.EsFileManager;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmFolderFileAuthManager;
import com.branovik.km.manager.KmFolderFileTagManager;
import com.branovik.km.manager.KmFolderManager;
import com.branovik.km.model.EsFile;
import com.branovik.km.model.EsPageList;
import com.branovik.km.model.KmFolder;
import com.branovik.km.model.dto.EsFileSearchDTO;
import com.branovik.km.model.vo.FolderFileAuthVO;
import com.branovik.km.model.vo.FolderFileVO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/km/es-file/v1/")
@Api(tags = "文件全文检索")
@ApiGroup(group = "group_km")
public class EsFileController {

	@Resource
	EsFileManager esFileManager;

	@Autowired
	private KmFolderManager kmFolderManager;

	@Autowired
	private KmFileManager kmFileManager;

	@Autowired
	private KmFolderFileTagManager kmFolderFileTagManager;

	@Resource
	private KmFolderFileAuthManager kmFolderFileAuthManager;

	@PostMapping(value = "/search")
	@ApiOperation(value = "全文检索文件", httpMethod = "POST", notes = "全文检索文件")
	public EsPageList<EsFile> search(@RequestBody EsFileSearchDTO esFileSearchDTO) {
		// The index query returns the page of hits; the same row objects are enriched below and
		// returned, so the page totals come from the index alone.
		EsPageList<EsFile> esPageList = esFileManager.search(esFileSearchDTO);
		List<EsFile> esFileList = esPageList.getRows();
		List<String> idList = esFileList.stream().map(EsFile::getId).collect(Collectors.toList());
		QueryFilter queryFilter = QueryFilter.build();
		queryFilter.addQueryField(new QueryField("id_", idList, QueryOP.IN));
		// Page 1 with a page size of -1 is passed as given to the paged lookup; the loop below can
		// only fill paths for rows this lookup returns.
		queryFilter.setPageBean(new PageBean(1, -1));
		// queryAuthFiles is called with a null second argument; hits whose ids it does not return
		// keep their folder path fields unset.
		List<FolderFileVO> folderFileVOList = kmFileManager.queryAuthFiles(queryFilter, null).getRows();
		// Matching is a nested scan by id, about rows × hits comparisons. For example, with 10
		// hits and 8 returned rows, 2 hits go back without a path.
		folderFileVOList.forEach(folderFileVO -> esFileList.forEach(esFile -> {
			if (folderFileVO.getId().equals(esFile.getId())) {
				esFile.setFolderPath(folderFileVO.getFolderPath());
				esFile.setFolderPathName(folderFileVO.getFolderPathName());
			}
		}));
		return esPageList;
	}

	@GetMapping(value = "/get")
	@ApiOperation(value = "根据id查找", httpMethod = "GET", notes = "根据id查找")
	public EsFile get(@RequestParam String id) {
		return esFileManager.get(id);
	}

	@GetMapping(value = "/listByIds")
	@ApiOperation(value = "根据ids查找", httpMethod = "GET", notes = "根据ids查找")
	public List<EsFile> listByIds(@RequestBody List<String> ids) {
		return esFileManager.listByIds(ids);
	}

	@GetMapping(value = "/update")
	public void update() {
		EsFile esFile = new EsFile();
		esFile.setId("12312312312");
		esFile.setStatus("deploy");
		esFileManager.update(esFile);
	}

	@DeleteMapping(value = "/delete")
	public void delete(@RequestParam String id) {
		esFileManager.delete(id);
	}

	@GetMapping(value = "/updateFolder")
	public void updateFolder() {
		// Each folder is written to the index separately, so the work grows with the total folder
		// count.
		List<KmFolder> folderList = kmFolderManager.list();
		folderList.forEach(folder -> {
			try {
				kmFolderManager.saveEsFolder(folder, null);
			} catch (Exception e) {
				// A failing folder only prints its stack trace and the loop moves on, so one bad
				// folder does not stop the rest.
				e.printStackTrace();
			}
		});
	}

	@GetMapping(value = "/syncData")
	public CommonResult syncData() {
		// Each auth record is turned into per-type id lists that replace the permission fields on
		// the index documents it covers.
		List<FolderFileAuthVO> allAuth = kmFolderFileAuthManager.getAllAuth();
		for (FolderFileAuthVO folderFileAuthVO : allAuth) {
			List<String> orgAuth = getDistinctAuthArray(folderFileAuthVO.getOrg());
			List<String> userAuth = getDistinctAuthArray(folderFileAuthVO.getUser());
			List<String> posAuth = getDistinctAuthArray(folderFileAuthVO.getPos());
			List<String> roleAuth = getDistinctAuthArray(folderFileAuthVO.getRole());
			// The all flag becomes "1" when getAll holds any text and "0" when it is null or
			// empty.
			String all = StringUtil.isNotEmpty(folderFileAuthVO.getAll()) ? "1" : "0";
			// With a parent id, the same lists go to every file returned by getExtendFolderFile
			// for this record, sent in one bulkUpdate; without one, only the record's own document
			// is updated.
			if (StringUtil.isNotEmpty(folderFileAuthVO.getParentId())) {
				List<FolderFileVO> folderFileVOList = kmFileManager
						.getExtendFolderFile(folderFileAuthVO.getFolderFileId());
				List<EsFile> esFileList = new ArrayList<>();
				folderFileVOList.forEach(folderFileVO -> {
					EsFile esFile = new EsFile(folderFileVO.getId());
					esFile.setOrgIds(orgAuth);
					esFile.setUserIds(userAuth);
					esFile.setPosIds(posAuth);
					esFile.setRoleIds(roleAuth);
					esFile.setAuthAll(all);
					esFileList.add(esFile);
				});
				esFileManager.bulkUpdate(esFileList);
			} else {
				EsFile esFile = new EsFile(folderFileAuthVO.getFolderFileId());
				esFile.setOrgIds(orgAuth);
				esFile.setUserIds(userAuth);
				esFile.setPosIds(posAuth);
				esFile.setRoleIds(roleAuth);
				esFile.setAuthAll(all);
				esFileManager.update(esFile);
			}
		}
		return CommonResult.ok();
	}

	/**
	 * Splits a comma-separated id string, dropping empty pieces and duplicates; a null or empty
	 * input gives an empty list. For example, "a,,b,a" gives a and b. Because the ids pass through
	 * a set, the returned order is not that of the input.
	 */
	private List<String> getDistinctAuthArray(String auth) {
		if (StringUtil.isEmpty(auth)) {
			return new ArrayList<>();
		}
		Set<String> idSet = Arrays.asList(auth.split(",")).stream().filter(StringUtil::isNotEmpty)
				.collect(Collectors.toSet());
		return new ArrayList<>(idSet);
	}

}
