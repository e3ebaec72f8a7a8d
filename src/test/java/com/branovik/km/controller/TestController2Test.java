package com.branovik.km.controller;

import com.branovik.base.feign.UCFeignService;
import com.branovik.feign.client.KmFeignClient;
import com.branovik.km.KmTestSupport;
import com.branovik.uc.api.impl.util.ContextUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@ExtendWith(OutputCaptureExtension.class)
class TestController2Test extends KmTestSupport {

    @Resource
    KmFeignClient kmFeignClient;

    @Resource
    UCFeignService ucFeignService;

    @AfterEach
    void clearRequest() {
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void readsTheRecycleDurationFromThePlatform(CapturedOutput output) throws Exception {
        String before = kmFeignClient.getByAlias("recycle.delete.duration", "");
        String value = String.valueOf(System.nanoTime() % 1000 + 1000);
        kmFeignClient.setDeleteSetting(value, "recycle.delete.duration", "回收站保存时长");
        try {
            mvc.perform(get("/sys/test/v1/testFeignInterface"));
            assertThat(output.getOut()).contains(value);
        } finally {
            kmFeignClient.setDeleteSetting(before == null ? "" : before, "recycle.delete.duration", "回收站保存时长");
        }
    }

    @Test
    void importsTheMarkedLinesOfAShiftJisFile() throws Exception {
        File file = File.createTempFile("sjis", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "first\n大字羽黒新田字下 123\nlast\n".getBytes(Charset.forName("Shift_JIS")));
        mvc.perform(get("/sys/test/v1/testImportFile2").param("pathname", file.getPath()).param("charsetName", "Shift_JIS"))
                .andExpect(jsonPath("$.value").value("大字羽黒新田字下 123"));
        assertThrows(Exception.class, () -> mvc.perform(get("/sys/test/v1/testImportFile2")
                .param("pathname", file.getPath() + ".missing")));
    }

    @Test
    void rightsAndUserFollowTheAccountInTheHeader() {
        signIn("zhangsan");
        assertThat(ContextUtil.getCurrentUserId()).isEqualTo("2");
        Map<String, String> rights = kmFeignClient.getUserRightMapString();
        assertThat(rights.get("user")).isEqualTo("'2'");
        assertThat(rights.get("role")).contains("'2001'");
        assertThat(ucFeignService.getUserById("3").getValue().path("account").asText()).isEqualTo("lisi");

        signIn("lisi");
        assertThat(kmFeignClient.getUserRightMapString().get("user")).isEqualTo("'3'");

        signIn("nobody");
        assertThat(ContextUtil.getCurrentUser()).isNull();
        assertThat(kmFeignClient.getUserRightMapString()).isEmpty();
    }

    private static void signIn(String account) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("X-User-Account", account);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }
}
