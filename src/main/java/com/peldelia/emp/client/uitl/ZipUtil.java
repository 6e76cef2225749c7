package com.peldelia.emp.client.uitl;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * 文件压缩解压工具类
 *
 */

public class ZipUtil {

	/**
	 * Builds the destination zip file path
	 */
	private static String buildDestinationZipFilePath(File srcFile, String destParam) {
		// With no destParam the zip goes next to the source: "/data/res" gives "/data/res.zip" and
		// "/data/a.b.txt" gives "/data/a.b.zip". A destParam ending in the separator is a folder
		// that receives the zip under that same base name.
		String fileName = "";
		if (Tools.isStrEmpty(destParam)) {
			if (srcFile.isDirectory()) {
				fileName = srcFile.getParent() + File.separator + srcFile.getName() + ".zip";
			} else {
				fileName = stripExtension(srcFile.getName());
				fileName = srcFile.getParent() + File.separator + fileName + ".zip";
			}
		} else {
			createDestDirectoryIfNecessary(destParam); // Create the directory if
			// not present
			if (destParam.endsWith(File.separator)) {
				String baseName = "";
				if (srcFile.isDirectory()) {
					baseName = srcFile.getName();
				} else {
					baseName = stripExtension(srcFile.getName());
				}
				fileName = destParam + baseName + ".zip";
			} else {

				// Any other destParam is taken as the full zip path as given, with no ".zip"
				// added.
				fileName = destParam;
			}
		}
		return fileName;
	}

	/**
	 * Returns the file name without its last extension, or the whole name if it
	 * has none.
	 */
	private static String stripExtension(String name) {
		// Only the last dot counts, so "a.tar.gz" gives "a.tar". A leading dot gives an empty
		// name: ".profile" gives "".
		int dot = name.lastIndexOf(".");
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * Create the directory if not present
	 */
	private static void createDestDirectoryIfNecessary(String destParam) {
		File destDir = null;
		if (destParam.endsWith(File.separator)) {
			destDir = new File(destParam);
		} else {
			int separatorIndex = destParam.lastIndexOf(File.separator);
			// A bare file name has no parent part and resolves against the working directory.
			if (separatorIndex < 0) {
				// no parent directory given, nothing to create
				return;
			}
			destDir = new File(destParam.substring(0, separatorIndex));
		}
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}

	/**
	 * Gets the input stream from a zip file from the given file path and file
	 * name.
	 */
	public static InputStream getStreamFromZipFile(String strSrcFile, String strFileName) throws IOException {
		ZipFile zipFile = new ZipFile(strSrcFile);
		// Entry names must match exactly as stored, including any folder prefix, such as
		// "conf/app.json".
		return zipFile.getInputStream(zipFile.getEntry(strFileName));
	}

	/**
	 * Gets the string from a zip file from the given file path and file name.
	 * 
	 * @param strSrcFile The source zip file path.
	 * @param strFileName The name of the file to get from the zip file.
	 * @return The string read from the file in the zip file. If error, return
	 *         null.
	 */
	public static String getStringFromZipFile(String strSrcFile, String strFileName) {
		String strFromZip = null;
		try {
			InputStream is = getStreamFromZipFile(strSrcFile, strFileName);
			// writeToString closes the stream. Only IOException is caught here, and it results in
			// null.
			strFromZip = writeToString(is);
		} catch (IOException e) {
			Log.e("ZipUtil", "文件解压错误", e);
		}
		return strFromZip;
	}

	/**
	 * Unzip helper.
	 * 
	 * @param zipFile The zip file path.
	 * @param extractDir The extracted file directory.
	 * @throws EmpException if the zip file is invalid or cannot be extracted
	 */
	public static void unzip(String zipFile, String extractDir) throws EmpException {
		try {
			net.lingala.zip4j.core.ZipFile _zipFile = new net.lingala.zip4j.core.ZipFile(zipFile);
			// Validity is checked before the extract directory is created, so a rejected archive
			// leaves no new folder behind.
			if (!_zipFile.isValidZipFile()) { // 验证.zip文件是否合法，包括文件是否存在、是否为zip文件、是否被损坏等
				throw new EmpException("", "压缩文件不合法,可能被损坏.");
			} else {
				FileUtil.creatDir(extractDir);
				_zipFile.extractAll(extractDir); // 将文件抽出到解压目录(解压)
			}
		} catch (ZipException e) {
			Log.e("ZipUtil", "文件解压错误", e);
			throw new EmpException("", "文件解压错误", e);
		}

	}

	
	
	/**
	 * Unzip helper.
	 * @param zipFile The zip file.
	 * @param extractDir The extracted file directory.
	 * @param password The password used if the zip file is encrypted.
	 * @return The extracted files, directories excluded.
	 * @throws ZipException if the zip file is invalid or cannot be extracted
	 */
	public static File[] unzip(File zipFile, String extractDir, String password) throws ZipException {
		net.lingala.zip4j.core.ZipFile _zipFile = new net.lingala.zip4j.core.ZipFile(zipFile);
		// Set before isValidZipFile or any other call that reads the headers, so entry names
		// decode as UTF-8.
		_zipFile.setFileNameCharset("UTF8"); // 按UTF-8读取ZIP包中的文件名
		if (!_zipFile.isValidZipFile()) {
			throw new ZipException("压缩文件不合法,可能被损坏.");
		}
		File destDir = new File(extractDir);
		if (destDir.isDirectory() && !destDir.exists()) {
			destDir.mkdir();
		}
		// The password is applied only to encrypted archives. It is ignored otherwise.
		if (_zipFile.isEncrypted()) {
			_zipFile.setPassword(password.toCharArray());
		}
		_zipFile.extractAll(extractDir);
		// The result comes from the archive headers, not from a listing of extractDir. Directory
		// entries are skipped, and each path is resolved under extractDir.
		List<FileHeader> headerList = _zipFile.getFileHeaders();
		List<File> extractedFileList = new ArrayList<File>();
		for (FileHeader fileHeader : headerList) {
			if (!fileHeader.isDirectory()) {
				extractedFileList.add(new File(destDir, fileHeader.getFileName()));
			}
		}
		File[] extractedFiles = new File[extractedFileList.size()];
		extractedFileList.toArray(extractedFiles);
		return extractedFiles;
	}

	public static File[] unzip(String zipFile, String extractDir, String password) throws ZipException {
		return unzip(new File(zipFile), extractDir, password);
	}

	/**
	 * Writes the file to the output via the written stream.
	 */
	public static void writeToStream(InputStream in, OutputStream out, boolean close) throws IOException {
		int b;
		byte buffer[] = new byte[2048];
		// Transfer bytes from in to out
		for (b = in.read(buffer); b != -1; b = in.read(buffer)) {
			out.write(buffer, 0, b);
		}
		if (close) {
			in.close();
			out.close();
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String writeToString(InputStream in) throws IOException {
		StringBuffer sb = new StringBuffer(1000);
		InputStreamReader ir = new InputStreamReader(in, "utf-8");
		BufferedReader br = new BufferedReader(ir);
		// Read characters until the end of the stream
		char[] buffer = new char[1024];

		int b;
		// Counts here are chars, not bytes, after UTF-8 decoding.
		for (b = br.read(buffer); b != -1; b = br.read(buffer)) {
			sb.append(String.valueOf(buffer, 0, b));
			buffer = new char[1024];
		}
		// Closing the reader also closes the wrapped stream.
		br.close();
		return sb.toString();
	}

	public static String zip(String srcPath) {
		return zip(srcPath, null);
	}

	public static String zip(String srcPath, String destParam) {
		return zip(srcPath, destParam, null);
	}

	public static String zip(String srcPath, String destParam, String password) {
		return zip(srcPath, destParam, true, password);
	}

	/**
	 * combinationResFolder true adds the folder itself, so entries keep the folder name as a
	 * prefix. False adds only its direct children at the archive root. Returns the zip path, or
	 * null on ZipException.
	 */
	public static String zip(String srcPath, String destParam, boolean combinationResFolder, String password) {

		File srcFile = new File(srcPath);
		String destZipFile = buildDestinationZipFilePath(srcFile, destParam);

		// Initiate Zip Parameters which define various properties such
		// as compression method, etc.
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set
		// compression
		// method
		// to
		// deflate
		// compression

		// DEFLATE_LEVEL_FASTEST - Lowest compression level but higher speed of
		// compression
		// DEFLATE_LEVEL_FAST - Low compression level but higher speed of
		// compression
		// DEFLATE_LEVEL_NORMAL - Optimal balance between compression level/speed
		// DEFLATE_LEVEL_MAXIMUM - High compression level with a compromise of
		// speed
		// DEFLATE_LEVEL_ULTRA - Highest compression level but low speed
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

		// Set the encryption flag to true
		// If this is set to false, then the rest of encryption properties are
		// ignored
		if (!Tools.isStrEmpty(password)) {
			// Only a non-empty password turns on encryption. Null or "" gives an unencrypted
			// archive.
			parameters.setEncryptFiles(true);
			// Set the encryption method to standard Zip encryption
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);

			// Set password
			parameters.setPassword(password.toCharArray());
		}
		try {

			net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(destZipFile);

			if (srcFile.isDirectory()) {
				if (!combinationResFolder) {
					File[] files = srcFile.listFiles();
					ArrayList<File> filesToAdd = new ArrayList<File>();
					Collections.addAll(filesToAdd, files);
					zipFile.addFiles(filesToAdd, parameters);
				} else {
					zipFile.addFolder(srcFile, parameters);
				}
			} else {
				zipFile.addFile(srcFile, parameters);
			}
			return destZipFile;
		} catch (ZipException e1) {
			e1.printStackTrace();
			return null;
		}
	}

	public static boolean zipFile(JSONArray _jaSrcPath, String destParam) {
		int nFailNum = 0;
		// The destination is resolved once, and every source targets it.
		String resPath = ResourceManager.getResourcePathFormRes(destParam);
		for (int i = 0; i < _jaSrcPath.size(); i++) {
			String result = zip(ResourceManager.getResourcePathFormRes(_jaSrcPath.getString(i)), resPath, true, null);
			if (Tools.isStrEmpty(result)) {
				nFailNum++;
			}
		}
		// True only when every source produced a path, so an empty array returns true.
		if (nFailNum == 0) {
			return true;
		} else {
			return false;
		}
	}
}
