/*
 * Gives the page file operations on paths relative to the install root. Each method first resolves
 * its path through ResourceManager.getResourcePathFromInstallRoot, acts through FileUtil or an
 * Android intent, and returns a ResultUtil success or failure envelope as a string. copyFile and
 * copyFileFromAssets also turn the path into an asset name when the packaged copy is the source.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileTypeUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.File;
import java.io.IOException;

public class EmpFileBridge extends BaseBridge{
	public EmpFileBridge(BaseActivity context) {
		super(context);
	}
	
	/**
	 * 复制 srcFile 到 destFile，srcFile,destFile是相对于路径
	 * 如果源文件不存在，直接把Assets路径下或文件拷贝到destFile文件
	 * 
	 * @param args
	 *            srcFile,destFile
	 * @return 成功则返回{success:true}; 失败则返回{success:false, massage:""}
	 */
	public String copyFile(JSONObject args) {
		String resultRet = null;
		String srcFile = JsonUtil.getJsonString(args, "srcFile");// 被读取文件
		String destFile = JsonUtil.getJsonString(args, "destFile");// 写入文件
		srcFile = ResourceManager.getResourcePathFromInstallRoot(srcFile);
		destFile = ResourceManager.getResourcePathFromInstallRoot(destFile);
		// A missing source is not an error: the same relative name is looked up among packaged
		// assets instead, and success is returned without a check of that copy's outcome.
		if (!FileUtil.isExist(srcFile)) {// 如果源文件不存在，就默认拷贝asset路径下的文件
			Log.e("file", "源文件不存在：" + srcFile);
			srcFile = ResourceManager.convertToAssetPath(srcFile);
			srcFile = srcFile.replace("assets://", "");
			FileUtil.copyFileFromAssets(srcFile, destFile);
			resultRet = ResultUtil.getSuccessResult().toString();
		} else {
			Log.d("file", "源文件：" + srcFile + ",目标文件:" + destFile);
			try {
				FileUtil.copyFile(srcFile, destFile);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("file", "文件copy失败!");
				// A failed copy returns early with a failure envelope, skipping the success log.
				return ResultUtil.getFailureResult("文件copy失败!").toString();
			}
			Log.d("file", "文件copy成功!");
			resultRet = ResultUtil.getSuccessResult().toString();
		}
		return resultRet;

	}

	/**
	 * 不管源文件件是否存在，都从Assets下拷贝文件
	 * 
	 * @param args
	 *            srcFile,destFile
	 * @return 成功结果的JSON字符串
	 */
	public String copyFileFromAssets(JSONObject args) {
		String srcFile = JsonUtil.getJsonString(args, "srcFile");// 被读取文件
		String destFile = JsonUtil.getJsonString(args, "destFile");// 写入文件
		srcFile = ResourceManager.getResourcePathFromInstallRoot(srcFile);
		destFile = ResourceManager.getResourcePathFromInstallRoot(destFile);
		// Unlike copyFile, no existence check is made, so the packaged asset is the source even
		// when the resolved file exists.
		srcFile = ResourceManager.convertToAssetPath(srcFile);
		Log.d("srcFile", srcFile);
		Log.d("destFile", destFile);
		srcFile = srcFile.replace("assets://", "");
		Log.d("srcFile", srcFile);
		FileUtil.copyFileFromAssets(srcFile, destFile);
		return ResultUtil.getSuccessResult().toString();
	}

	/**
	 * 删除文件
	 * 
	 * @param args
	 *            filePath文件路径
	 * @return 成功则返回{success:true}; 失败则返回{success:false, massage:""}
	 */
	public String deleteFile(JSONObject args) {
		String resultRet = null;
		String filePath = JsonUtil.getJsonString(args, "filePath");
		filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
		// Deleting a path that does not exist counts as a failure rather than a no-op.
		if (!FileUtil.isExist(filePath)) {
			Log.e("file", "文件不存在!");
			resultRet = ResultUtil.getFailureResult("文件不存在").toString();

		} else {
			Log.d("file", "删除文件 路径：" + filePath);
			try {
				FileUtil.deleteFile(filePath);
			} catch (IOException e) {
				Log.e("file", "文件删除失败");
				e.printStackTrace();
				return ResultUtil.getFailureResult("文件删除失败").toString();
			}
			Log.d("file", "删除文件成功!");
			resultRet = ResultUtil.getSuccessResult().toString();
		}
		return resultRet;
	}

	/**
	 * 打开文件 调用系统程序打开文件
	 * 
	 * @param args
	 *            filePath文件路径
	 * @return 成功则返回{success:true}; 失败则返回{success:false, massage:""}
	 */
	public String openFile(JSONObject args) {
		String resultRet = null;
		String filePath = JsonUtil.getJsonString(args, "filePath");
		filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
		Log.d("file", "打开文件 路径：" + filePath);
		File f = new File(filePath);
		if (!f.exists()) {
			Log.e("file", "文件不存在！");
			resultRet = ResultUtil.getFailureResult("文件不存在").toString();
		} else {
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// The MIME type from FileTypeUtil decides which installed app can take the intent.
				// If none can, startActivity throws and the catch below returns a failure.
				String type = FileTypeUtil.getMIMEType(f);
				intent.setDataAndType(Uri.fromFile(f), type);
				context.startActivity(intent);
			} catch (Exception e) {
				Log.e("file", "打开文件出错...");
				return ResultUtil.getFailureResult("打开文件出错").toString();
			}
			resultRet = ResultUtil.getSuccessResult().toString();
		}
		return resultRet;
	}

	/**
	 * 读取文件
	 * 
	 * @param args
	 *            filePath文件路径
	 * @return 成功结果，内容为文件内容；读取不到时内容为出错提示
	 */
	public String readFile(JSONObject args) {
		String filePath = JsonUtil.getJsonString(args, "filePath");
		filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
		Log.d("file", "读取文件 路径：" + filePath);
		// FileUtil.read gives null when nothing could be read. Otherwise the bytes are decoded
		// with the platform default charset.
		byte[] data = FileUtil.read(filePath);
		String content = "读取文件出错，文件不存在！";
		if (data != null) {
			content = new String(data);
		}
		// Even a failed read is wrapped as success, with the error text as the content, so callers
		// cannot rely on the success flag alone.
		return ResultUtil.getSuccessResult(content).toString();

	}

	/**
	 * 写文件
	 * 
	 * @param args
	 *            filePath:文件路径 content：文件内容
	 * @return 成功则返回{success:true}; 失败则返回{success:false, massage:""}
	 */
	public String writeFile(JSONObject args) {
		String resultRet = null;
		String filePath = JsonUtil.getJsonString(args, "filePath");
		String content = JsonUtil.getJsonString(args, "content");
		filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
		// The parent directory is everything before the last '/', e.g. "/a/b/c.txt" gives "/a/b".
		// A resolved path with no '/' makes lastIndexOf return -1 and substring throw.
		String dir = filePath.substring(0, filePath.lastIndexOf("/"));
		FileUtil.creatDir(dir);
		Log.d("file", "写入文件路径：" + filePath + ",写入文件内容：" + content);
		// content is encoded with the platform default charset, matching how readFile decodes it.
		boolean success = FileUtil.write(filePath, content.getBytes());
		if (success) {
			Log.d("file", "写入文件成功!");
			resultRet = ResultUtil.getSuccessResult().toString();
		} else {
			Log.e("file", "写入文件失败");
			resultRet = ResultUtil.getFailureResult("写入文件失败").toString();
		}
		return resultRet;
	}
}
