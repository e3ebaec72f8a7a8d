/*
 * Checks two test endpoints against their side effects. One reads the recycle bin duration from
 * the platform and is expected to print it; the test sets a fresh value, captures standard output
 * and restores the old setting afterwards. The other reads a Shift_JIS text file from the upload
 * temp folder and is expected to answer only one of its lines, to fail on a missing name and not
 * to read a path outside that folder.
 */
package com.branovik.km.controller;

import com.branovik.feign.client.KmFeignClient;
import com.branovik.km.KmTestSupport;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Captures standard output so the test can look for the printed setting.
 */
@ExtendWith(OutputCaptureExtension.class)
class TestController2Test extends KmTestSupport {

    @Resource
    KmFeignClient kmFeignClient;

    @Value("${upload.temp.path}")
    String uploadTempPath;

    @Test
    void readsTheRecycleDurationFromThePlatform(CapturedOutput output) throws Exception {
        // Saved to restore the platform setting afterwards.
        String before = kmFeignClient.getByAlias("recycle.delete.duration", "");
        // e.g. a nanoTime ending in 789 gives 1789; the value changes from run to run, so the
        // output check cannot pass on a value left by an earlier run.
        String value = String.valueOf(System.nanoTime() % 1000 + 1000);
        kmFeignClient.setDeleteSetting(value, "recycle.delete.duration", "回收站保存时长");
        try {
            mvc.perform(get("/sys/test/v1/testFeignInterface"));
            assertThat(output.getOut()).contains(value);
        } finally {
            // A null setting is restored as an empty string.
            kmFeignClient.setDeleteSetting(before == null ? "" : before, "recycle.delete.duration", "回收站保存时长");
        }
    }

    @Test
    void importsTheMarkedLinesOfAShiftJisFileInTheUploadTempFolder() throws Exception {
        // Three lines encoded as Shift_JIS; the endpoint is expected to answer only the middle
        // one.
        byte[] text = "first\n大字羽黒新田字下 123\nlast\n".getBytes(Charset.forName("Shift_JIS"));
        // Created in the configured upload temp folder, whose parents may not exist yet.
        File file = new File(uploadTempPath, unique("sjis") + ".txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text);
        // The same bytes in the system temp folder, outside the upload temp folder.
        File outside = File.createTempFile("sjis", ".txt");
        Files.write(outside.toPath(), text);
        try {
            // Only the bare file name is sent; the endpoint resolves it against the upload temp
            // folder.
            mvc.perform(get("/sys/test/v1/testImportFile2").param("pathname", file.getName()).param("charsetName", "Shift_JIS"))
                    .andExpect(jsonPath("$.value").value("大字羽黒新田字下 123"));
            // A name that does not exist makes the request throw; no charset is sent here.
            assertThrows(Exception.class, () -> mvc.perform(get("/sys/test/v1/testImportFile2")
                    .param("pathname", file.getName() + ".missing")));
            // a file outside the folder is not read
            assertThrows(Exception.class, () -> mvc.perform(get("/sys/test/v1/testImportFile2")
                    .param("pathname", outside.getAbsolutePath())));
        } finally {
            // Both files are removed even if an assertion fails.
            file.delete();
            outside.delete();
        }
    }
}
