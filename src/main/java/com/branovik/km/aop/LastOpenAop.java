/*
 * Records which files the current user opened. Around each call to the preview controller's
 * onlinePreview, or to any method carrying LastOpen, it reads the target method's
 * RequestParam-annotated arguments to collect file ids. It loads those files through KmFileManager
 * and builds one last-open row per file for the current user. A row reuses the id of an existing
 * row for the same user and file. The target runs next, and only if it returns normally are new
 * rows batch-saved and existing ones batch-updated through KmLastOpenManager.
 */
package com.branovik.km.aop;

import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.km.annotation.LastOpen;
import com.branovik.km.manager.KmFileManager;
import com.branovik.km.manager.KmLastOpenManager;
import com.branovik.km.model.KmFile;
import com.branovik.km.model.KmLastOpen;
import com.branovik.uc.api.impl.util.ContextUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestParam;

@Aspect
@Component
public class LastOpenAop {

    @Resource
    KmFileManager fileManager;
    @Resource
    KmLastOpenManager lastOpenManager;

    @Pointcut("execution(* cn.keking.web.controller.OnlinePreviewController.onlinePreview(..)) || @annotation(com.branovik.km.annotation.LastOpen)")
    private void pointCut() {}

    @Around("pointCut()")
    public Object saveLastOpen(ProceedingJoinPoint joinPoint) throws Throwable {
        // 按名称查找被拦截的方法
        Class<?> targetClass = joinPoint.getTarget().getClass();
        String methodName = joinPoint.getSignature().getName();
        // The first public method with the intercepted name is taken, inherited ones included, and
        // its parameter annotations are matched to the call's arguments by index.
        Method[] methods = targetClass.getMethods();
        Method method = null;
        for (int i = 0;i<methods.length;i++){
            if (methods[i].getName().equals(methodName)){
                method = methods[i];
                break;
            }
        }
        LastOpen lastOpen = method.getAnnotation(LastOpen.class);
        // Without LastOpen, fileIdName stays empty, and empty names are skipped below, so only a
        // parameter named fileId is collected.
        String fileIdName = "";
        if (lastOpen != null) {
            fileIdName = lastOpen.fileIdName();
        }

        Object[] args = joinPoint.getArgs();
        List<String> list = new ArrayList<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        // Walks the parameters by index alongside the actual arguments, and null arguments or
        // parameters with no annotations add nothing.
        for (int i =0;i<annotations.length;i++){
            Object param = args[i];
            Annotation[] paramAnn = annotations[i];
            if (null == param || paramAnn.length == 0){
                continue;
            }
            for (Annotation annotation:paramAnn){
                if (annotation.annotationType().equals(RequestParam.class)){
                    RequestParam requestParam = (RequestParam) annotation;
                    // Only the name attribute is read, and an annotation that sets only value
                    // leaves name empty when read through reflection, so it matches nothing.
                    String name = requestParam.name();
                    // A fileId argument is added through toString, whatever its type.
                    if (BeanUtils.isNotEmpty(name) && name.equals("fileId")){
                        list.add(param.toString());
                    } else if (BeanUtils.isNotEmpty(name) && name.equals(fileIdName)){
                        // An array is joined with commas: {"a","b"} builds "a,b," and the trailing
                        // comma is cut to give "a,b". An empty array builds "" and adds nothing.
                        if (param instanceof String[]){
                            String[] values = (String[])param;
                            String argString = "";
                            for (String s:values){
                                argString += s + ",";
                            }
                            if (!("").equals(argString)){
                                argString = argString.substring(0,argString.length() - 1);
                                list.add(argString);
                            }
                        } else if (param instanceof String){
                            list.add(param.toString());
                        }
                    }
                }
            }
        }
        // The current user's id and full name stamp every row built below.
        String userId = ContextUtil.getCurrentUser().getUserId();
        String userName = ContextUtil.getCurrentUser().getFullname();

        List<KmLastOpen> result = new ArrayList<>();
        List<KmLastOpen> updateResult = new ArrayList<>();
        for (String id:list){
            // Any entry containing a comma is split and handled as a batch, and anything else is
            // looked up as a single id.
            if (id.contains(",")){
                List<String> fileIds = Arrays.asList(id.split(","));
                // Ids that match no file are dropped, because rows are built only from the files
                // returned here.
                List<KmFile> files = fileManager.listByIds(fileIds);
                List<KmLastOpen> lastOpens = lastOpenManager.getByFileIds(fileIds);
                // The key is the owner id and file id concatenated with no separator. Of two rows
                // with the same key, the first is kept.
                Map<String, String> map = lastOpens.stream().collect(Collectors.toMap(item -> item.getOwnerId() + item.getFileId(), KmLastOpen::getId, (first, second) -> first));
                if (BeanUtils.isNotEmpty(files)){
                    for (KmFile file : files){
                        String fileId = file.getId();
                        KmLastOpen kmLastOpen = new KmLastOpen();
                        String suid = UniqueIdUtil.getSuid();
                        kmLastOpen.setOpenTime(LocalDateTime.now());
                        kmLastOpen.setFileId(fileId);
                        kmLastOpen.setFileName(file.getFileName());
                        kmLastOpen.setFileType(file.getFileType());
                        if (file.getRev() != null){
                            kmLastOpen.setVersion(file.getRev().toString());
                        }
                        kmLastOpen.setUpdateTime(file.getUpdateTime());
                        // The byte count is copied from the file's note field.
                        kmLastOpen.setByteCount(file.getNote());
                        kmLastOpen.setOwnerId(userId);
                        kmLastOpen.setOwnerName(userName);
                        kmLastOpen.setRootType(file.getFolderRootType());
                        kmLastOpen.setFolderName(file.getFolderName());
                        // Example: user u1 opening file f9 gives the key "u1f9". A hit reuses that
                        // row's id so the row is updated, and a miss gives it a fresh suid so it
                        // is inserted.
                        String key = userId + file.getId();
                        if (map.containsKey(key)){
                            kmLastOpen.setId(map.get(key));
                            updateResult.add(kmLastOpen);
                            continue;
                        }
                        kmLastOpen.setId(suid);
                        result.add(kmLastOpen);
                    }
                }
            } else {
                KmFile file = fileManager.getById(id);
                // An id with no matching file yields no row.
                if (file != null){
                    String fileId = file.getId();
                    List<String> ids = new ArrayList<>();
                    ids.add(fileId);
                    List<KmLastOpen> lastOpens = lastOpenManager.getByFileIds(ids);
                    Map<String, String> map = lastOpens.stream().collect(Collectors.toMap(item -> item.getOwnerId() + item.getFileId(), KmLastOpen::getId, (first, second) -> first));
                    KmLastOpen kmLastOpen = new KmLastOpen();
                    String suid = UniqueIdUtil.getSuid();
                    kmLastOpen.setFileId(fileId);
                    kmLastOpen.setFileName(file.getFileName());
                    kmLastOpen.setFileType(file.getFileType());
                    if (file.getRev() != null){
                        kmLastOpen.setVersion(file.getRev().toString());
                    }
                    kmLastOpen.setRootType(file.getFolderRootType());
                    kmLastOpen.setFolderName(file.getFolderName());
                    kmLastOpen.setUpdateTime(file.getUpdateTime());
                    kmLastOpen.setByteCount(file.getNote());
                    kmLastOpen.setOwnerId(userId);
                    kmLastOpen.setOwnerName(userName);
                    kmLastOpen.setOpenTime(LocalDateTime.now());
                    String key = userId + fileId;
                    if (map.containsKey(key)){
                        kmLastOpen.setId(map.get(key));
                        updateResult.add(kmLastOpen);
                        // Moves on to the next collected id, skipping the insert steps below.
                        continue;
                    }
                    kmLastOpen.setId(suid);
                    result.add(kmLastOpen);
                }
            }
        }


        // If the target or the saving throws, the Throwable is printed and thrown on to the caller.
        Object proceed = null;
        try {
            // Rows are built before the target runs but written only after it returns normally, so
            // a failing call records no open.
            proceed = joinPoint.proceed();
            if (BeanUtils.isNotEmpty(result)){
                lastOpenManager.saveBatch(result);
            }
            if (BeanUtils.isNotEmpty(updateResult)){
                lastOpenManager.updateBatchById(updateResult);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
        return proceed;
    }


}
