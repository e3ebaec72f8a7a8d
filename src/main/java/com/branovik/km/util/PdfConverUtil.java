/*
 * Converts an Office document to PDF by running soffice as a separate process into a fresh
 * temporary directory, then copying the resulting PDF to the caller's stream. The method is
 * synchronized on the class, so conversions run one after another against a single profile
 * directory. Failures are logged and returned as false rather than thrown.
 */
package com.branovik.km.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileSystemUtils;

/**
 * Office 文件转 PDF，交给 LibreOffice：soffice --headless --convert-to pdf --outdir &lt;临时目录&gt; &lt;文件&gt;。
 */
public class PdfConverUtil {

    private static final Logger logger = LoggerFactory.getLogger(PdfConverUtil.class);

    /**
     * 转换等待的最长时间（秒）
     */
    private static final long TIMEOUT_SECONDS = 120;

    /**
     * 本服务专用的 LibreOffice 用户配置目录，避免与同一用户的其他 soffice 进程争用默认配置
     */
    private static final Path PROFILE = Paths.get(System.getProperty("java.io.tmpdir"), "km-soffice-profile");

    /**
     * 把 filePath 指向的 Office 文件转成 PDF 写入 output（output 不关闭）。
     * 同一配置目录同时只能有一个 soffice 进程，所以转换逐个进行。
     *
     * @return 转换成功为 true；soffice 不可用、超时或未生成 PDF 为 false
     */
    public static synchronized boolean officeToPdf(String filePath, OutputStream output) {
        Path outDir = null;
        try {
            outDir = Files.createTempDirectory("km-pdf");
            // Output is merged and discarded so that soffice cannot block on a full pipe.
            Process process = new ProcessBuilder("soffice", "-env:UserInstallation=" + PROFILE.toUri(),
                    "--headless", "--convert-to", "pdf", "--outdir", outDir.toString(), filePath)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // waitFor returns false while the process is still running, so a hung conversion is
            // killed instead of holding the class lock.
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                logger.warn("soffice timed out converting {}", filePath);
                return false;
            }
            String name = new File(filePath).getName();
            int dot = name.lastIndexOf('.');
            // The output is named after the input minus its last extension, so report.v2.docx
            // becomes report.v2.pdf; success is judged by that file existing, not by the exit
            // code.
            Path pdf = outDir.resolve((dot == -1 ? name : name.substring(0, dot)) + ".pdf");
            if (!Files.isRegularFile(pdf)) {
                logger.warn("soffice exited with {} and made no PDF of {}", process.exitValue(), filePath);
                return false;
            }
            Files.copy(pdf, output);
            output.flush();
            return true;
        } catch (IOException e) {
            logger.warn("PDF conversion of {} failed", filePath, e);
            return false;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        } finally {
            if (outDir != null) {
                try {
                    FileSystemUtils.deleteRecursively(outDir);
                } catch (IOException e) {
                    logger.debug("could not delete {}", outDir, e);
                }
            }
        }
    }
}
