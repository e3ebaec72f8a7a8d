/*
 * Two diagnostic GET endpoints under /sys/test/v1: one reads a text file inside the configured
 * upload temp folder using a chosen charset and returns the lines that contain a fixed substring,
 * the other looks up a setting through a Feign client and prints it.
 */
package com.branovik.km.controller;

import com.branovik.base.feign.UCFeignService;
import com.branovik.base.model.CommonResult;
import com.branovik.feign.client.KmFeignClient;
import com.branovik.km.config.KmPropertyConfig;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Optional;
import java.util.StringJoiner;

import javax.annotation.Resource;

import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys/test/v1")
@Api(tags = "TestController2")
public class TestController2 {
    @Resource
    KmFeignClient kmFeignClient;

    @Resource
    UCFeignService ucFeignService;

    @Resource
    KmPropertyConfig kmPropertyConfig;

    @RequestMapping(value = "testImportFile2", method = RequestMethod.GET, produces = {"application/json; charset=utf-8"})
    @ApiOperation(value = "测试导入日文是否会乱码", httpMethod = "GET", notes = "测试导入日文是否会乱码")
    public CommonResult<String> testImportFile(
            @ApiParam(name = "pathname", required = false) @RequestParam Optional<String> pathname,
            @ApiParam(name = "charsetName", required = false) @RequestParam Optional<String> charsetName) throws Exception {
        // the file is read from the upload temp folder only
        File folder = new File(kmPropertyConfig.getUploadTempPath());
        // An absent pathname falls back to /home/sampledata, which, as a child of folder, resolves
        // beneath it rather than at the filesystem root.
        File file = new File(folder, pathname.orElse("/home/sampledata"));
        // Canonical paths resolve ".." and links before comparing, and the appended separator
        // rejects both the folder itself and siblings such as tmp2 beside tmp; a failed check
        // throws IllegalArgumentException.
        Assert.isTrue(file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator), "只能读取导入目录内的文件");
        StringJoiner sj = new StringJoiner("\n");
        // Decoding defaults to Shift_JIS; an unknown charset name makes InputStreamReader throw,
        // and try-with-resources closes the file either way.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName.orElse("Shift_JIS")))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Only lines containing this fixed substring are kept, each printed and then
                // joined with newlines.
                if (line.indexOf("大字羽黒新田字下") != -1) {
                    System.out.println(line);
                    sj.add(line);
                }
            }
        }
        return CommonResult.success(sj.toString());
    }

    @RequestMapping(value = "/testFeignInterface", method = RequestMethod.GET, produces = {"application/json; charset=utf-8"})
    @ApiOperation(value = "测试feign接口", httpMethod = "GET", notes = "测试feign接口")
    public void testFeignInterface() throws Exception {
        // Looks the setting up by alias with an empty second argument and only prints it; the
        // endpoint returns nothing.
        String alias = kmFeignClient.getByAlias("recycle.delete.duration", "");
        System.out.println(alias);
    }

}
