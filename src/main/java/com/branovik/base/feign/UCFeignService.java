package com.branovik.base.feign;

import com.branovik.base.model.CommonResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 用户中心服务
 */
@FeignClient(name = "platform", contextId = "ucFeignService", url = "${km.platform.url:http://127.0.0.1:8089}")
public interface UCFeignService {

    /**
     * 按id取用户（id、account、username、fullname …），不存在时 state 为 false
     */
    @GetMapping("/uc/api/user/v1/user/getUserById")
    CommonResult<JsonNode> getUserById(@RequestParam("userId") String userId);

    /**
     * 账号的岗位列表，每项含 id
     */
    @GetMapping("/uc/api/org/v1/orgPost/getPosListByAccount")
    List<ObjectNode> getPosListByAccount(@RequestParam("account") String account);
}
