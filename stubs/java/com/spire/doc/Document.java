// Stand-in for Spire.Doc's com.spire.doc.Document (commercial, not served here): only the members
// the template thumbnails use. LibreOffice (soffice --headless --convert-to pdf) turns the document
// into a PDF and PDFBox renders its pages.
package com.spire.doc;

import com.spire.doc.documents.ImageType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.springframework.util.FileSystemUtils;

public class Document {

    private Path dir;
    private PDDocument pdf;

    /**
     * 读入文档：写到临时目录，由 LibreOffice 识别格式并转成 PDF
     */
    public void loadFromStream(InputStream input, FileFormat format) throws IOException {
        dir = Files.createTempDirectory("spire-doc");
        Path source = dir.resolve("document");
        Files.copy(input, source);
        // 每次转换用自己的 LibreOffice 配置目录，几个转换可同时进行
        Process process = new ProcessBuilder("soffice", "-env:UserInstallation=" + dir.resolve("profile").toUri(),
                "--headless", "--convert-to", "pdf", "--outdir", dir.toString(), source.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("soffice.log").toFile()).start();
        try {
            if (!process.waitFor(2, TimeUnit.MINUTES)) {
                process.destroyForcibly();
                throw new IOException("soffice timed out");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        File result = dir.resolve("document.pdf").toFile();
        if (!result.isFile()) {
            throw new IOException("soffice could not convert the document: " + Files.readString(dir.resolve("soffice.log")));
        }
        pdf = PDDocument.load(result);
    }

    public int getPageCount() {
        return pdf.getNumberOfPages();
    }

    /**
     * 把从 pageIndex 起的 pageCount 页画成图片（96 DPI）
     */
    public BufferedImage[] saveToImages(int pageIndex, int pageCount, ImageType type) throws IOException {
        PDFRenderer renderer = new PDFRenderer(pdf);
        BufferedImage[] images = new BufferedImage[pageCount];
        for (int i = 0; i < pageCount; i++) {
            images[i] = renderer.renderImageWithDPI(pageIndex + i, 96f);
        }
        return images;
    }

    public void close() {
        try {
            if (pdf != null) {
                pdf.close();
            }
            if (dir != null) {
                FileSystemUtils.deleteRecursively(dir);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        pdf = null;
        dir = null;
    }
}
