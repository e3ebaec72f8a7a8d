// Stand-in for Spire.Doc's com.spire.doc.Document (commercial, not served here): only the members
// the template thumbnails use. The service's own PdfConverUtil (LibreOffice) turns the document
// into a PDF and PDFBox renders its pages.
package com.spire.doc;

import com.branovik.km.util.PdfConverUtil;
import com.spire.doc.documents.ImageType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class Document {

    private PDDocument pdf;

    /**
     * 读入文档：写到临时文件，由 LibreOffice（PdfConverUtil）识别格式并转成 PDF
     */
    public void loadFromStream(InputStream input, FileFormat format) throws IOException {
        Path source = Files.createTempFile("spire-doc", "");
        try {
            Files.copy(input, source, StandardCopyOption.REPLACE_EXISTING);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!PdfConverUtil.officeToPdf(source.toString(), out)) {
                throw new IOException("soffice could not convert the document");
            }
            pdf = PDDocument.load(out.toByteArray());
        } finally {
            Files.delete(source);
        }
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
        } catch (IOException e) {
            e.printStackTrace();
        }
        pdf = null;
    }
}
