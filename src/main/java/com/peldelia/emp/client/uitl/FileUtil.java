package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * @描述: 文件工具类
 */
public class FileUtil {

    /**
     * With a data directory of "/data" this yields "/data/data/"; the trailing separator lets
     * names be appended directly.
     */
    public static String dataRoot = Environment.getDataDirectory()
            .getAbsolutePath()
            + File.separator
            + "data"
            + File.separator;

    /**
     * Ends with a separator, so readFromSD and write2SD can append a relative name such as
     * "a/b.bin" with no extra slash.
     */
    public static String SDCardRoot = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator;

    /**
     * Read once at class load, so it keeps the mount state seen then and does not follow later
     * mounts or unmounts.
     */
    public static boolean hasSdCard = Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED) ? true : false;

    /**
     * 拷贝文件
     *
     * @param originFilePath 原始文件路径
     * @param destFilePath   目标文件路径
     */
    public static void copyFile(String originFilePath, String destFilePath)
            throws IOException {
        File originFile = new File(originFilePath);
        File desFile = new File(destFilePath);
        // Three cases: a directory is copied whole; a file with a destination ending in "/" is
        // copied into that directory under its own name ("a.txt", "/x/" gives "/x/a.txt");
        // anything else, including a missing source, goes to the file-to-file copy. Only "/" is
        // checked, not File.separator.
        if (originFile.isDirectory()) {
            FileUtils.copyDirectory(originFile, desFile);
        } else if (originFile.isFile() && destFilePath.endsWith("/")) {
            FileUtils.copyFileToDirectory(originFile, desFile, true);
        } else {
            FileUtils.copyFile(originFile, desFile, true);
        }
    }

    public static void copyFile2File(String originFilePath, String destFilePath)
            throws IOException {
        FileUtils.copyFile(new File(originFilePath), new File(destFilePath));
    }


    public static void copyFileFromAssets(String file, String path) {
        try {
            InputStream is = AppManager.getApp().getAssets().open(file);
            Log.d("file", "文件!");
            Log.d("wh", file);
            Log.d("wh", path);
            String segments[] = path.split("/");
            StringBuilder sb = new StringBuilder();
            // Rebuilds the parent directory from the path, skipping segment 0 (empty before the
            // leading "/") and the last segment (the file name): "/sdcard/app/example.db" gives
            // "/sdcard/app". The path is expected to be absolute, since segment 0 is dropped.
            for (int i = 1; i < segments.length - 1; i++) {
                sb.append("/");
                sb.append(segments[i]);
            }
            Log.d("copy", sb.toString());
            File fa = new File(sb.toString());
            // mkdir creates only the last level, so every directory above it must already exist.
            if (!fa.exists()) {
                fa.mkdir();
            }
            File f = new File(path);
            // Does nothing if the file exists; the FileOutputStream below then truncates it before
            // writing.
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            int lenght = 0;

            byte[] buffer = new byte[1024];
            while ((lenght = is.read(buffer)) != -1) {
                fos.write(buffer, 0, lenght);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("wh", e.getMessage());
            Log.d("file", "出错了!");
        }
        Log.d("wh", SDCardRoot + "example.db");
    }

    /**
     * 创建目录
     *
     * @param dirPath 文件目录的路径
     */
    public static File creatDir(String dirPath) {
        // mkdirs creates every missing level; its result is ignored and the File is returned
        // whether or not creation succeeded.
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 创建文件
     *
     * @param filePath 文件的路径
     */
    public static File createFile(String filePath) throws IOException {
        File file = new File(filePath);
        // Leaves an existing file untouched, and throws IOException when the parent directory is
        // missing, which is why write2SDFromInput calls creatDir first.
        file.createNewFile();
        return file;
    }

    /**
     * 删除文件
     *
     * @param path 需要删除的文件或文件夹路径
     */
    public static void deleteFile(String path) throws IOException {
        File file = new File(path);
        // Directories are removed recursively; a path that does not exist matches neither branch
        // and nothing happens.
        if (file.isDirectory()) {
            FileUtils.deleteDirectory(file);
        } else if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 获取文件流
     *
     * @param path 文件路径
     * @return InputStream
     */
    public static InputStream getFileInputStream(String path) {
        InputStream is = null;
        try {
            if (path.startsWith("assets://")) {
                is = AppManager.getApp().getAssets().open(path.replace("assets://", ""));
            } else {
                File file = new File(path);
                if (file.exists()) {
                    is = new BufferedInputStream(new FileInputStream(file));
                }
            }
        } catch (FileNotFoundException e) {
            is = null;
            e.printStackTrace();
        } catch (IOException ex) {
            is = null;
            ex.printStackTrace();
        }
        return is;
    }

    /**
     * 获取资源文件的真实路径
     *
     * @param path
     * @return
     */
    public static String getRealFilePath(String path) {
        return ResourceManager.getResourcePathFromSrc(path);
    }

    /**
     * 获取SD剩余空间大小
     *
     * @return
     */
    public static long getSDAvailableSize() {
        long size = 0;
        if (hasSdCard) {
            // 取得SD卡文件路径
            File path = Environment.getExternalStorageDirectory();
            // blockSize and availableBlocks are held as long so the product cannot overflow int:
            // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes. Without a mounted
            // card the result stays 0.
            StatFs sf = new StatFs(path.getPath());
            // 获取单个数据块的大小(Byte)
            long blockSize = sf.getBlockSize();
            // 获取可用的数据块的数量
            long availableBlocks = sf.getAvailableBlocks();
            // 可用空间大小, 单位Byte
            size = availableBlocks * blockSize;
        }
        return size;
    }

    /**
     * 从assets取得字符串
     *
     * @param path
     * @param context
     * @return
     */
    public static String getStringFromAssetsFile(String path, Context context) {
        String str = "";
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(path);
            // The buffer is sized from available() and filled by one read, and the bytes are
            // decoded with the platform default charset.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            str = new String(buffer);
        } catch (Exception e) {
            // Any exception leaves str as "", so callers cannot tell a failed read from an empty
            // asset.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * 获取指定目录下所有子目录的具体路径
     *
     * @param rootPath 父目录路径
     * @return
     */
    public static ArrayList<String> getSubDirs(String rootPath) {
        // Returns null when rootPath is empty or not a directory, otherwise a list, possibly
        // empty, of direct child directories only.
        ArrayList<String> subPath = null;
        if (!Tools.isStrEmpty(rootPath)) {
            File file = new File(rootPath);
            if (file.isDirectory()) {
                String last = rootPath.substring(rootPath.length() - 1,
                        rootPath.length());
                String separator = "";
                // Avoids a doubled separator: "/a/b/" and "/a/b" both give "/a/b/c" for child "c".
                if (last.equals(File.separator)) {
                    separator = "";
                } else {
                    separator = File.separator;
                }
                subPath = new ArrayList<String>();
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        subPath.add(rootPath + separator + files[i].getName());
                    }
                }
            }
        }
        return subPath;
    }

    /**
     * 是否存在指定的文件路径
     *
     * @param path
     * @return true：存在，false:不存在
     */
    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * 从制定路径获取byte[]
     *
     * @param path
     * @return
     */
    public static byte[] read(String path) {
        byte[] bs = null;
        InputStream is = null;
        try {
            if (path.startsWith("assets://")) {
                is = AppManager.getApp().getAssets().open(path.replace("assets://", ""));
            } else {
                File file = new File(path);
                if (!file.exists()) {
                    return bs;
                }
                is = new BufferedInputStream(new FileInputStream(file));
            }
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            bs = buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bs;
    }

    /**
     * 从SD卡读文件（返回byte[]）
     *
     * @param fileName
     * @return
     */
    public static byte[] readFromSD(String fileName) {
        return read(SDCardRoot + fileName);
    }

    /**
     * 字符串保存成指定文件
     *
     * @param str
     * @param fileName
     * @return
     */
    public static boolean string2File(String str, String fileName) {
        try {
            File file = new File(fileName);
            // Missing parent directories are created first, because FileWriter cannot create them
            // and would throw.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            BufferedReader br = new BufferedReader(new StringReader(str));
            // FileWriter overwrites any existing file and encodes with the platform default
            // charset; text is copied in 1024-char chunks.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            int count = 0;
            char[] cs = new char[1024];
            while ((count = br.read(cs)) != -1) {
                bw.write(cs, 0, count);
            }
            bw.flush();
            br.close();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 写byte[]到指定文件
     *
     * @param fileName
     * @return
     */
    public static boolean write(String fileName, byte[] bs) {
        boolean result = false;
        // A null array returns false without touching the disk.
        if (bs != null) {
            OutputStream os = null;
            try {
                // createFile keeps an existing file, but FileOutputStream truncates it, so old
                // contents are replaced. result becomes true only after flush succeeds.
                File file = createFile(fileName);
                os = new BufferedOutputStream(new FileOutputStream(file));
                os.write(bs);
                os.flush();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 写byte[]到sd卡
     *
     * @param fileName
     * @param bs
     * @return
     */
    public static boolean write2SD(String fileName, byte[] bs) {
        boolean result = false;
        // Needs strictly more free bytes than the data: 1000 bytes with exactly 1000 free returns
        // false.
        if (hasSdCard && bs.length < getSDAvailableSize()) {
            result = write(SDCardRoot + fileName, bs);
        }

        return result;
    }

    /**
     * 将输入流写到sd中
     *
     * @param parentPath 要建立的文件夹路径
     * @param fileName   文件名
     * @param is
     * @return 如果存入sd成功, 返回文件, 否则返回null
     */
    public static File write2SDFromInput(String parentPath, String fileName,
                                         InputStream is) {
        File file = null;
        OutputStream output = null;
        try {
            // The size check relies on available(), which for some streams may not be the full
            // remaining length.
            int size = is.available();
            if (hasSdCard && size < getSDAvailableSize()) {
                creatDir(parentPath);
                // fileName is passed on its own, so it must be the full path; parentPath only
                // makes sure the directory exists.
                file = createFile(fileName);
                output = new BufferedOutputStream(new FileOutputStream(file));
                byte buffer[] = new byte[1024 * 4];
                while (true) {
                    int temp = is.read(buffer);
                    if (temp == -1)
                        break;
                    output.write(buffer, 0, temp);
                }
                output.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null when there is no card, too little space or an IOException. The input stream
        // is not closed here.
        return file;
    }
}
