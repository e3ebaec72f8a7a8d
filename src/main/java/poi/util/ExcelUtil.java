/*
 * Streams a workbook to the HTTP response as a download, choosing the extension from the workbook
 * type.
 */
package poi.util;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel下载（配合easypoi导出的Workbook）
 */
public class ExcelUtil {

    /**
     * 把工作簿作为附件写入响应，文件名为 fileName.xls 或 fileName.xlsx（按工作簿类型）
     */
    public static void downloadExcel(Workbook workbook, String fileName, HttpServletResponse response) throws IOException {
        String ext = workbook instanceof HSSFWorkbook ? ".xls" : ".xlsx";
        response.setContentType("application/vnd.ms-excel");
        response.setHeader("Content-Disposition", "attachment;filename="
                + URLEncoder.encode(fileName + ext, "UTF-8").replace("+", "%20"));
        workbook.write(response.getOutputStream());
        workbook.close();
        response.flushBuffer();
    }
}
