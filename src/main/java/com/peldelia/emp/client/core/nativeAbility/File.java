/*
 * Carries out single file operations for bridge calls. Each one reads "filename" from the JSON
 * argument, resolves it against the install root through ResourceManager, acts on a java.io.File,
 * and returns a ResultUtil success result as a string. Booleans and sizes are returned as strings
 * such as "true" or "1024". The boolean results of delete, mkdir and mkdirs are not reported.
 * exists also looks inside the packaged assets when the file is not on disk.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.DateUtil;

import java.io.IOException;
import java.util.Date;

public class File {
    public static String createFile(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        // 先创建父目录，再创建文件
        try {
            // Everything before the last slash is the parent: for /root/a/b.txt it is /root/a. A
            // path with no slash makes lastIndexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException, which this catch does not cover.
            String parentPath = fileUrl.substring(0, fileUrl.lastIndexOf("/"));
            new java.io.File(parentPath).mkdirs();
            // Leaves an existing file untouched; the booleans from createNewFile and mkdirs are
            // ignored.
            new java.io.File(fileUrl).createNewFile();

        } catch (IOException e) {
            // Rethrown unchecked so the method needs no throws clause.
            throw new RuntimeException(e);
        }
        return ResultUtil.getSuccessResult().toString();
    }
    
    public static String deleteFile(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        // The boolean from delete is ignored, so a missing file or a non-empty directory still
        // gets a success result.
        new java.io.File(fileUrl).delete();
        return ResultUtil.getSuccessResult().toString();
    }
    
    public static String exists(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        String result = new java.io.File(fileUrl).exists()+"";
        if (!"true".equals(result)) {
            fileUrl = ResourceManager.convertToAssetPath(fileUrl);
            try {
                AppManager.getApp().getAssets().open(fileUrl.replace("assets://", ""));
                result = "true";
            } catch (IOException e) {
                e.printStackTrace();
                result = "false";
            }
        }

        // The result is the string "true" or "false", not a JSON boolean.
        return ResultUtil.getSuccessResult(result).toString();
    }
    
    public static String getFileName(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        String name = new java.io.File(fileUrl).getName();
        return ResultUtil.getSuccessResult(name).toString();
    }
    
    public static String getFilePath(JSONObject json) throws Throwable{
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        // getCanonicalPath resolves "." and ".." segments and symbolic links; its IOException
        // propagates through the throws clause.
        String path = new java.io.File(fileUrl).getCanonicalPath();
        return ResultUtil.getSuccessResult(path).toString();
    }
    
    public static String getModifiedDate(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        // lastModified returns 0 for a missing file, so the result is the epoch date rather than
        // an error.
        Date date = new Date(new java.io.File(fileUrl).lastModified());

        String dateResult = DateUtil.getDate(date);
        String timeResult = DateUtil.getTime(date);
        // The date and time parts are joined by one space, each in DateUtil's format.
        return ResultUtil.getSuccessResult(dateResult + " " + timeResult).toString();
    }
    
    public static String getParent(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        String path = new java.io.File(fileUrl).getParent();
        return ResultUtil.getSuccessResult(path).toString();
    }
    
    /**
     * Return SDCardRoot
     */
    public static String getSDRoot(JSONObject json) {
        String path = com.peldelia.emp.client.uitl.FileUtil.SDCardRoot;
        return ResultUtil.getSuccessResult(path).toString();
    }
    
    public static String isFolder(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        String result = new java.io.File(fileUrl).isDirectory()+"";
        return ResultUtil.getSuccessResult(result).toString();
    }
    
    public static String length(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        // length returns 0 for a missing file, so that case reports "0".
        String result = new java.io.File(fileUrl).length()+"";
        return ResultUtil.getSuccessResult(result).toString();
    }
    
    public static String list(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        String[] names = new java.io.File(fileUrl).list();
        
        JSONArray array = JSONArray.parseArray("[]");
        // Entries are built from the raw filename argument, not the resolved path, so callers get
        // paths in the form they passed: for "docs" and entry a.txt the element is "docs/a.txt".
        String paramName = json.getString("filename");
        
        if (!paramName.endsWith(java.io.File.separator)) {
            paramName += java.io.File.separator;
        }
        int count = names.length;
        for (int i=0; i<count; i++) {
            String name = names[i];
            array.add(paramName+name);
        }
        return ResultUtil.getSuccessResult(array).toString();
    }
    
    public static String listFiles(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        java.io.File[] files = new java.io.File(fileUrl).listFiles();

        JSONArray array = JSONArray.parseArray("[]");
        for (java.io.File file : files) {
            // Unlike list, this returns absolute paths under the resolved install-root location.
            String path = file.getAbsolutePath();
            array.add(path);
        }
        return ResultUtil.getSuccessResult(array).toString();
    }
    
    public static String mkdir(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));

        // mkdir creates only the last path segment and returns false when a parent is missing;
        // mkdirs below creates the whole chain.
        new java.io.File(fileUrl).mkdir();
        return ResultUtil.getSuccessResult().toString();
    }
    public static String mkdirs(JSONObject json) {
        String fileUrl = ResourceManager.getResourcePathFromInstallRoot(json.getString("filename"));
        new java.io.File(fileUrl).mkdirs();
        return ResultUtil.getSuccessResult().toString();
    }
}
