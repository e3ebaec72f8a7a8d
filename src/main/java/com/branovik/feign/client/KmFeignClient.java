package com.branovik.feign.client;

import java.util.HashMap;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 平台服务（权限、系统属性、文件历史）
 */
@FeignClient(name = "platform", contextId = "kmFeignClient", url = "${km.platform.url:http://127.0.0.1:8089}")
public interface KmFeignClient {

    /**
     * 当前用户的权限map：key 为 user/org/role/pos，值为带单引号、逗号分隔的id，如 'a','b'
     */
    @GetMapping("/uc/api/user/v1/user/getUserRightMapString")
    HashMap<String, String> getUserRightMapString();

    /**
     * 按别名取系统属性，不存在时返回 defaultValue
     */
    @GetMapping("/sys/sysProperties/v1/getByAlias")
    String getByAlias(@RequestParam("alias") String alias, @RequestParam("defaultValue") String defaultValue);

    /**
     * 保存回收站删除时长（系统属性）
     */
    @PostMapping("/sys/sysProperties/v1/setDeleteSetting")
    void setDeleteSetting(@RequestParam("value") String value, @RequestParam("alias") String alias, @RequestParam("desc") String desc);

    /**
     * 保存文件内容，生成新版本
     */
    @PostMapping(value = "/file/v1/createFileWithStream", consumes = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    void createFileWithStream(@RequestParam("id") String id, @RequestParam("source") String source, @RequestBody byte[] bytes);

    /**
     * 为文件记录一个历史版本
     */
    @PostMapping("/file/v1/createHistory")
    void createHistory(@RequestParam("id") String id, @RequestParam("source") String source);

    /**
     * 文件历史，JSON：{"history":[{"version":1,"updateTime":"..","changes":[{"user":{"account":"..","name":".."}}]}]}
     */
    @GetMapping("/file/v1/queryHistory")
    String queryHistory(@RequestParam("id") String id, @RequestParam("source") String source);
}
