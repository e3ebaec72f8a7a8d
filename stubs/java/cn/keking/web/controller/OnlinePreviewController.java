// Stand-in for the file-preview host's cn.keking.web.controller.OnlinePreviewController (not served
// here): only onlinePreview, which LastOpenAop's pointcut names. It answers with the file's own
// bytes instead of rendering a preview page.
package cn.keking.web.controller;

import cn.keking.model.FileAttribute;
import cn.keking.service.FileInfoService;
import cn.keking.service.FilePreviewPermissionService;

import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OnlinePreviewController {

    @Resource
    FilePreviewPermissionService filePreviewPermissionService;
    @Resource
    FileInfoService fileInfoService;

    /**
     * 预览文件：无权限 403，文件不存在 404，否则返回文件内容（按文件名给出类型）
     */
    @GetMapping("/onlinePreview")
    public ResponseEntity<byte[]> onlinePreview(@RequestParam(name = "fileId") String fileId) {
        if (!filePreviewPermissionService.canPreviewFile(fileId)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        FileAttribute attribute = fileInfoService.getFileAttributeByFileId(fileId);
        if (attribute == null) {
            return ResponseEntity.notFound().build();
        }
        byte[] bytes = fileInfoService.getFileBytesById(fileId);
        return ResponseEntity.ok()
                .contentType(MediaTypeFactory.getMediaType(attribute.getName()).orElse(MediaType.APPLICATION_OCTET_STREAM))
                .header(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.inline().filename(attribute.getName(), StandardCharsets.UTF_8).build().toString())
                .body(bytes);
    }
}
