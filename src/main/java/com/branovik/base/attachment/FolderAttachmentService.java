/*
 * Keeps attachments as plain files under the attachment directory, addressed by each record's
 * relative filePath. Whole uploads are written in one step. Chunked uploads collect numbered
 * pieces in a per-task temp folder, and the call that finds every piece present merges them in
 * order and deletes the folder. Download and byte reads share one existence check, so a missing
 * file raises FileNotFoundException. propertiesId is not used here.
 */
package com.branovik.base.attachment;

import com.branovik.file.util.AppFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;

/**
 * 存储类型 folder：文件存放在附件目录（file.attachment.path）下的 filePath 处
 */
@Service
public class FolderAttachmentService implements AttachmentService {

    /**
     * Root of the per-task chunk folders; a relative default resolves against the working
     * directory.
     */
    @Value("${upload.temp.path:data/temp/}")
    private String uploadTempPath;

    /**
     * Joins the two parts by plain string concatenation, so any separator between them must come
     * from one of the parts.
     */
    private File fileOf(Attachment attachment) {
        return new File(AppFileUtil.getAttachPath() + attachment.getFilePath());
    }

    @Override
    public void upload(Attachment attachment, InputStream inputStream, String propertiesId) throws Exception {
        File file = fileOf(attachment);
        file.getParentFile().mkdirs();
        if (inputStream == null) {
            Files.write(file.toPath(), attachment.getBytes());
        } else {
            // REPLACE_EXISTING lets a repeated upload overwrite the file at the same path.
            Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * 分片存于 upload.temp.path/taskId/分片序号，可乱序到达；全部到齐时按序号合并到附件路径，
     * 该路径已有文件时改存为 "随机id_文件名" 并写回 filePath
     */
    @Override
    public UploadShardResult uploadByShard(MultipartFileParam param, Attachment attachment, String propertiesId) throws Exception {
        Path dir = new File(uploadTempPath, param.getTaskId()).toPath();
        Files.createDirectories(dir);
        // Missing chunk fields mean a single-chunk upload. For example, no numbers gives chunk 1
        // of 1, and that chunk is merged at once.
        int chunkNumber = param.getChunkNumber() == null ? 1 : param.getChunkNumber();
        int totalChunks = param.getTotalChunks() == null ? 1 : param.getTotalChunks();
        // Writes under a .part name first and then renames atomically. The completeness count
        // below therefore never counts a half-written chunk.
        Path part = dir.resolve(chunkNumber + ".part");
        try (InputStream in = param.getFile().getInputStream()) {
            Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(part, dir.resolve(String.valueOf(chunkNumber)), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        // Locks on the singleton service so counting and merging happen as one step. Two final
        // chunks that arrive together cannot both merge.
        synchronized (this) {
            String[] chunks = dir.toFile().list((d, name) -> !name.endsWith(".part"));
            // For example, totalChunks 3 with chunks 1 and 3 present returns an incomplete result.
            if (chunks == null || chunks.length < totalChunks) {
                return new UploadShardResult(false);
            }
            // Sorts numerically, because text order would put 10 before 2.
            Arrays.sort(chunks, Comparator.comparingInt(Integer::parseInt));
            File file = fileOf(attachment);
            // On a clash, a dash-free UUID is prefixed to the file name. For example, a/b.pdf
            // becomes a/<uuid>_b.pdf, and the new path is written back to the record.
            if (file.exists()) {
                String path = attachment.getFilePath();
                int slash = path.lastIndexOf('/') + 1;
                attachment.setFilePath(path.substring(0, slash) + UUID.randomUUID().toString().replace("-", "") + "_" + path.substring(slash));
                file = fileOf(attachment);
            }
            file.getParentFile().mkdirs();
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                for (String chunk : chunks) {
                    Files.copy(dir.resolve(chunk), out);
                }
            }
            // After the folder is removed, a repeated chunk for the same task starts a new,
            // incomplete set.
            FileSystemUtils.deleteRecursively(dir);
            return new UploadShardResult(true);
        }
    }

    @Override
    public void download(Attachment attachment, OutputStream outputStream, String propertiesId) throws Exception {
        Files.copy(existing(attachment), outputStream);
    }

    @Override
    public byte[] getFileBytes(Attachment attachment) throws Exception {
        return Files.readAllBytes(existing(attachment));
    }

    private Path existing(Attachment attachment) throws FileNotFoundException {
        File file = fileOf(attachment);
        // isFile also rejects directories, such as an empty filePath that resolves to the
        // attachment root.
        if (!file.isFile()) {
            throw new FileNotFoundException("附件不存在：" + attachment.getFilePath());
        }
        return file.toPath();
    }

    /**
     * 删除附件的文件；filePath 为空或不是文件时不做任何事
     */
    @Override
    public void remove(Attachment attachment, String propertiesId) throws Exception {
        if (attachment != null && attachment.getFilePath() != null && !attachment.getFilePath().isEmpty()) {
            File file = fileOf(attachment);
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
