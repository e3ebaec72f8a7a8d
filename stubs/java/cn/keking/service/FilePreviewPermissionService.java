// Stand-in for the file-preview host's cn.keking.service.FilePreviewPermissionService (not served
// here): the host asks it whether the current user may see a file; the km service implements it.
package cn.keking.service;

public interface FilePreviewPermissionService {

    boolean canPreviewFile(String fileId);

    boolean canDownloadFile(String fileId);
}
