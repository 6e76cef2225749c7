package com.peldelia.emp.client.core.component.bridge;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.peldelia.emp.client.baseauth.BaseAuth;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.msg.MsgUtil;
import com.peldelia.emp.client.core.component.net.ConnApn;
import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.nativeAbility.zbar.EmpZbarCaptureActivity;
import com.peldelia.emp.client.core.nativeAbility.zxing.CaptureActivity;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Act;
import com.peldelia.emp.client.uitl.FileTypeUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.lingala.zip4j.exception.ZipException;

/**
 * 负责一些基础能力和工具的获取
 */
public class BaseCapacityBridge extends BaseBridge implements AMapLocationListener, Runnable {
    public static final String BASE_CAPACITY_NAME = "baseCapacityBridge";
    /**
     * PICTURE and VIDEO serve both as the media type passed to getMediaFile and as request codes
     * for startActivityForResult; the other three are request codes only, and the values 0 to 4
     * keep each launched screen's request code distinct.
     */
    public static final int PICTURE = 0;
    public static final int VIDEO = 1;
    public static final int SAVEDPHOTOALBUM = 2;
    public static final int CROPIMAGE = 3;
    public static final int BARCODE = 4;

    /**
     * Non-null only while a location request is running; onLocationChanged(AMapLocation) and run()
     * both check it, tear it down and set it to null, so whichever fires first reports and the
     * other does nothing.
     */
    LocationManagerProxy locationManager = null;

    /**
     * Created when the bridge is constructed, so it posts to that thread's Looper; used here only
     * to schedule the ten-second location timeout in getLocation.
     */
    private Handler handler = new Handler();
    private String startCameraId = "";
    /**
     * seletePhotoId and seletePhotoPwidth keep their previous value when a later call omits backId
     * or pwidth, since they are only written when the key is present.
     */
    private String seletePhotoId = "";
    private String picturePath = "";
    private String videoPath = "";
    private String seletePhotoPwidth = "";

    public BaseCapacityBridge(BaseActivity activity) {
        super(activity);
    }

    /**
     * Starts from the framework boolean config_showNavigationBar, false when that resource is
     * absent, then lets a system property read by reflection override it: "1" forces false, "0"
     * forces true, and any other value or a reflection failure leaves the config value.
     */
    private static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The Class object is passed as receiver; this works because SystemProperties.get is
            // static, so the receiver is ignored.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    /**
     * 根据存储路径参数是否传输，判断该图片、视频存储目录，生成保存图片和视频的文件appCloudPath为非空时，将资源路径转换为系统路径
     */
    private File getMediaFile(int mediaType, String appCloudPath) {
        File file = null;

        if (appCloudPath == null || "".equals(appCloudPath)) {// 为空时默认保存到 sd://DCIM/EMP下
            File mediaStorageDir;
            String resPath = "sd://DCIM/EMP/";
            mediaStorageDir = new File(ResourceManager.getResourcePathFormRes(resPath));
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            // Names carry a second-resolution yyyyMMdd_HHmmss stamp, so two captures of the same
            // type within one second map to the same file name.
            if (mediaType == PICTURE) {
                resPath = "sd://DCIM/EMP/IMG_" + timeStamp + ".jpg";
                file = new File(ResourceManager.getResourcePathFormRes(resPath));
                setPicturePath(resPath);
            } else if (mediaType == VIDEO) {
                resPath = "sd://DCIM/EMP/VID_" + timeStamp + ".mp4";
                file = new File(ResourceManager.getResourcePathFormRes(resPath));
                setVideoPath(resPath);
            }

        } else {
            file = new File(ResourceManager.getResourcePathFormRes(appCloudPath));
            if (mediaType == PICTURE) {
                setPicturePath(appCloudPath);
            } else if (mediaType == VIDEO) {
                setVideoPath(appCloudPath);
            }
        }
        return file;
    }

    /**
     * Returns the framework navigation_bar_height in pixels only when that dimension exists and
     * checkDeviceHasNavigationBar reports a bar; otherwise 0.
     */
    private static int getNavigationBarHeight(Context activity) {
        Resources rs = activity.getResources();
        int height = 0;
        boolean hasNavigationBar = false;
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            hasNavigationBar = checkDeviceHasNavigationBar(activity);
            if (hasNavigationBar) {
                height = rs.getDimensionPixelSize(id);
            }
        }
        return height;
    }

    /**
     * Compares the full physical display size with the size available to the app; any shortfall in
     * width or height, for example a real height of 1920 against 1794 usable, is taken as
     * on-screen keys. getRealMetrics needs API 17, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean hasSoftKeys(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * 清空本地所有的cookie
     */
    public void clearAllCookie() {
        CookieStoreManager.clearAllCookie();
    }

    /**
     * 调用系统浏览器
     */
    public void browser(JSONObject obj) {
        // A missing url key leaves an empty string, which Uri.parse accepts and the VIEW Intent
        // then carries; if no activity can handle the Intent, startActivity throws and nothing
        // here catches it.
        String url = "";
        if (obj.containsKey("url")) {
            url = obj.getString("url");
        }
        Log4j.debug("baseauth", "使用浏览器访问：" + url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * The src key must be present: a null src makes src.length() throw before any callback is
     * sent.
     */
    public void clearCache(JSONObject obj) {
        String src = obj.getString("src");

        int w = 0;
        int h = 0;
        StringBuilder imageCacheKey = new StringBuilder(12 + src.length());
        imageCacheKey.append("#W").append(w).append("#H").append(h).append(src);
        String cacheUrl = "";
        // Non-empty sources that do not start with http are app resource paths and are resolved to
        // a file path; http(s) URLs and empty strings are passed to the cache unchanged.
        if (!Tools.isStrEmpty(src) && !src.startsWith("http")) {
            cacheUrl = ResourceManager.getResourcePathFormRes(src);
        } else {
            cacheUrl = src;
        }

        try {
            // The outcome is reported through the clearCache event rather than a return value; any
            // exception from the cache clear sends false.
            ImageUtil.getIImageCache().clear(2, cacheUrl);
            EventManager.callBack(context, "clearCache", true, "");
        } catch (Exception e) {
            EventManager.callBack(context, "clearCache", false, "");
            e.printStackTrace();
        }

    }

    /**
     * 复制文字到剪切板
     */
    public String copyToClipboard(JSONObject obj) {
        // Returns success without checking what BaseAuth.copy did.
        String text = obj.getString("text");
        BaseAuth.copy(text, context);
        return ResultUtil.getSuccessResult().toString();
    }

    /**
     * 裁剪图片
     *
     * @param obj
     */
    public void cropImage(JSONObject obj) {
        // backId goes into seletePhotoId, the same field selectCameraPhoto and startCamera write,
        // so a crop replaces an earlier pending callback id.
        String id = obj.getString("backId");
        this.setSeletePhotoId(id);

        String url = obj.getString("url").replace("sd://", ResourceManager.getSdcarDir());
        int width = obj.getInteger("width");
        int height = obj.getInteger("height");

        Uri uri = Uri.fromFile(new File(url));

        Intent intent = new Intent("com.android.camera.action.CROP");
        Log4j.debug("baseauth", "" + uri.toString());
        intent.setDataAndType(uri, "image/*");
        //下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        //aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // return-data asks the crop screen to put the cropped bitmap in the result extras, and
        // CROPIMAGE identifies this result.
        intent.putExtra("return-data", true);
        context.startActivityForResult(intent, CROPIMAGE);

    }

    /**
     * desc:将dp转成px
     */
    public String dp2px(JSONObject json) {
        // The dp text is passed to Tools.dip2px unparsed and the returned number is turned into a
        // string for the success payload.
        String dp = json.getString("dp");
        return ResultUtil.getSuccessResult("" + Tools.dip2px(context, dp)).toString();
    }

    /**
     * 退出系统
     */
    public void exit() {
        Act.exit(context);
    }

    /**
     * 获取剪切板内容
     */
    public String getClipboardContent() {
        return ResultUtil.getSuccessResult(BaseAuth.paste(context)).toString();
    }

    /**
     * 获取当前语言
     **/
    public String getCurrentLanguage() {
        // Gives only the language code of the configuration locale, such as zh or en, without a
        // region.
        String languageStr = context.getResources().getConfiguration().locale.getLanguage();
        return ResultUtil.getSuccessResult(languageStr).toString();
    }

    /**
     * 获取ESN号
     */
    public String getEsn() {
        // getEsn and getImei both read getDeviceId, so they return the same value.
        String ESNStr = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        return ResultUtil.getSuccessResult(ESNStr).toString();
    }

    /**
     * 获取IMEI号
     */
    public String getImei() {
        String IMEIStr = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        return ResultUtil.getSuccessResult(IMEIStr).toString();
    }

    /**
     * 获取IMSI号
     */
    public String getImsi() {
        TelephonyManager telephonyManager = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId can be null, for example with no SIM, and that null is wrapped in the
        // success result as is.
        String imsi = telephonyManager.getSubscriberId();
        Log4j.debug("baseauth", "imsi:" + imsi);
        return ResultUtil.getSuccessResult(imsi).toString();
    }

    /**
     * 获取当前的地理位置（坐标）
     */
    public String getLocation() {

        // Returns null at once; the coordinates arrive later through the location event, sent by
        // onLocationChanged or, after ten seconds without a fix, by run with a null payload.
        locationManager = LocationManagerProxy.getInstance(context);
        // 設置為false關閉GPS，調試用，開GPS比較快
        locationManager.setGpsEnable(true);
        // Updates are requested every 5000 ms or 10 m on the lbs provider, but the first fix
        // removes them, so one result is reported per request.
        locationManager.requestLocationUpdates(
                "lbs", 5000, 10, this);
        // The bridge itself is the Runnable; the post is not removed when a fix arrives, so run
        // still fires later and relies on locationManager being null to do nothing.
        handler.postDelayed(this, 10000);// 设置超过10秒还没有定位到就停止定位

        return null;

    }

    /**
     * 获取当前的设备标识
     */
    public String getMessageToken() {
        String token = MsgUtil.getTokenId(context);
        return ResultUtil.getSuccessResult(token).toString();
    }

    /**
     * 获取当前的网络类型
     */
    public String getNetType() {
        return ResultUtil.getSuccessResult(ConnApn.getCurrentNetType(context)).toString();
    }

    /**
     * 获取手机操作系统
     **/
    public String getOs() {
        Log.d("baseauth", "获取手机操作系统  android");
        return ResultUtil.getSuccessResult("android").toString();
    }

    /**desc: 获取手机型号.
    */
    public String getPhoneModel() {
        return ResultUtil.getSuccessResult(Build.MODEL).toString();
    }

    public String getPicturePath() {
        return picturePath;
    }

    /**
     * 获取屏幕高度
     **/
    public String getScreenHeight() {
        // getMetrics reports the area available to the app, which can be smaller than the real
        // metrics used in hasSoftKeys.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return ResultUtil.getSuccessResult("" + dm.heightPixels).toString();
    }

    /**
     * 获取屏幕尺寸（宽高）
     */
    public String getScreenSize() {
        JSONObject json = new JSONObject();
        // When the client config's show-status-bar setting is exactly "false" the full screen
        // height from Act is used; any other value takes the height from
        // Act.getScreenHeightWidthoutTitle. Width comes from Act.getScreenWidth in both cases.
        json.put("height", "false".equals(ConfigManager.getClientConfig().getShowStatusBar()) ? Act.getScreenHeight(context) : Act.getScreenHeightWidthoutTitle(context));
        json.put("width", Act.getScreenWidth(context));
        // The size object is serialized to JSON text and that text is the success payload, a
        // nested string shaped like {"height":...,"width":...}.
        return ResultUtil.getSuccessResult(json.toJSONString()).toString();
    }

    /**
     * 获取屏幕宽度
     **/
    public String getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return ResultUtil.getSuccessResult("" + dm.widthPixels).toString();
    }

    public String getSeletePhotoId() {
        return seletePhotoId;
    }

    public String getSeletePhotoPwidth() {
        return seletePhotoPwidth;
    }

    public String getStartCameraId() {
        return startCameraId;
    }

    /**desc:获取系统时间
     */
    public String getSysTime(JSONObject json) {
        // pattern is a SimpleDateFormat pattern from the caller; a missing one gives null and the
        // constructor throws, and an invalid one throws IllegalArgumentException. With yyyy-MM-dd
        // the payload is the current local date in that shape.
        String pattern = json.getString("pattern");
        SimpleDateFormat dateformat = new SimpleDateFormat(pattern);
        String currTime = dateformat.format(new Date());
        return ResultUtil.getSuccessResult(currTime).toString();
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * 判断是否含有虚拟导航条
     */
    public String hasVirtualBottomBar() {
        // Success when hasSoftKeys finds a size gap or when Build.MANUFACTURER equals the one
        // listed name; that name match reports success even when hasSoftKeys returns false.
        WindowManager vm = context.getWindowManager();
        boolean result = hasSoftKeys(vm);
        Log4j.debug("是否含有导航条" + String.valueOf(result));
        if (result || "Meizu".equals(Build.MANUFACTURER)) {
            return ResultUtil.getSuccessResult().toString();
        } else {
            return ResultUtil.getFailureResult("没有虚拟导航条").toString();
        }

    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, since the window token is taken from the focused
        // view.
        if (imm != null && context.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 判断是否有网络可用
     */
    public String isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Scans every NetworkInfo and succeeds on the first in CONNECTED state; a null manager, a
        // null or empty array, or no connected entry all give the same failure.
        if (cm != null) {
            NetworkInfo[] infos = cm.getAllNetworkInfo();

            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return ResultUtil.getSuccessResult().toString();
                    }
                }
            }
        }
        return ResultUtil.getFailureResult("无网络连接").toString();
    }

    /**
     * 是否为wifi（备注：木有wifi并不表示没有网络哦）
     */
    public String isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts: success when its type is TYPE_WIFI, and the same failure
        // text covers both no active network and a non-WiFi connection.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return ResultUtil.getFailureResult("无网络连接").toString();
        } else {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return ResultUtil.getSuccessResult().toString();
            } else {
                return ResultUtil.getFailureResult("无网络连接").toString();
            }
        }
    }

    /**
     * The platform Location callback is left empty; fixes are handled in the AMapLocation overload
     * below.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {

        // The null check makes this one-shot: the first fix removes the listener, destroys the
        // proxy and clears the field, so later fixes and the pending timeout find null and do
        // nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
            locationManager = null;
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
            String desc = "定位成功:(" + geoLng + "," + geoLat + ")"
                    + "\n精    度    :" + location.getAccuracy() + "米"
                    + "\n定位方式:" + location.getProvider();
            // The payload is longitude then latitude joined by a comma, for example 116.39,39.91.
            EventManager.callBack(context, "location", geoLng + "," + geoLat, "");
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * 打开文件
     **/
    public void openFile(JSONObject json) {
        // The file key holds JSON text, not an object, so it is parsed again to read filename.
        String fileJson = json.getString("file");
        JSONObject jsonObj = JSONObject.parseObject(fileJson);
        String realPath = ResourceManager.getResourcePathFromInstallRoot(jsonObj.getString("filename"));
        if (!(realPath.contains("data/data")) && !(realPath.contains(FileUtil.SDCardRoot))) {
            if (!Tools.isStrEmpty(realPath) && realPath.startsWith("sd://")) {
                realPath = realPath.replace("sd://", FileUtil.SDCardRoot);
            } else {
                realPath = ResourceManager.getDownLoadDir() + realPath;
            }
        }

        File file = new File(realPath);
        // A missing file is ignored with no callback or message.
        if (file.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = FileTypeUtil.getMIMEType(file);
            intent.setDataAndType(Uri.fromFile(file), type);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "无法打开该类型文件,请先安装相应的应用程序", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * 打开拨号界面
     */
    public void openSystemDial(JSONObject obj) {
        // ACTION_DIAL only fills in the dialer without calling; with no phoneNumber key the dialer
        // opens with an empty tel: number.
        String phoneNumber = "";
        if (obj.containsKey("phoneNumber")) {
            phoneNumber = obj.getString("phoneNumber");
        }
        Log4j.debug("baseauth", "打开拨号界面：" + phoneNumber);
        String uri = "tel:" + phoneNumber;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * 打开发送短信页面
     */
    public void openSystemSms(JSONObject obj) {
        // phone and content go into the smsto: URI and the sms_body extra; the user still sends
        // from the messaging app, unlike sendSms.
        String phone = obj.getString("phone");
        String content = obj.getString("content");
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }

    /**
     * desc:将px转成dp
     */
    public String px2dp(JSONObject json) {
        // px must be an integer string; a value such as 12.5 or a missing key makes
        // Integer.parseInt throw.
        String px = json.getString("px");
        return ResultUtil.getSuccessResult(Tools.px2dip(context, Integer.parseInt(px)) + "").toString();
    }

    /**
     * Runs on the handler's thread; the null check pairs it with onLocationChanged so only one of
     * the two reports per request.
     */
    @Override
    public void run() {
        // 定位超时，停止定位并回调空结果
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
            locationManager = null;
            EventManager.callBack(context, "location", null, "");
        }
    }

    /**
     * 打开手机相册
     */
    public String selectCameraPhoto(JSONObject obj) {

        // Both keys are optional; when absent, the values from an earlier call stay in the fields.
        if (obj.containsKey("pwidth")) {
            this.setSeletePhotoPwidth(obj.getString("pwidth"));
        }

        if (obj.containsKey("backId")) {
            //设置后面需要调用的回调函数
            this.setSeletePhotoId(obj.getString("backId"));
        }
        Log4j.debug("baseauth", "=====================photoId:" + getSeletePhotoId());
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Success is returned as soon as the picker is launched; the chosen image comes back only
        // through the SAVEDPHOTOALBUM activity result.
        context.startActivityForResult(intent, SAVEDPHOTOALBUM);
        return ResultUtil.getSuccessResult().toString();
    }

    /**
     * 发送短信
     */
    public void sendSms(JSONObject obj) {
        // Sends directly through SmsManager with no user confirmation; a missing content key makes
        // length() throw below.
        String phone = obj.getString("phone");
        String content = obj.getString("content");

        SmsManager manager = SmsManager.getDefault();
        // The same broadcast PendingIntent, wrapping an empty Intent, is attached to every part as
        // the sent callback.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
        // Texts of 70 characters or more are split with divideMessage and each part goes out as
        // its own message, so a 150-character text is sent in several parts; shorter texts go in
        // one message.
        if (content.length() >= 70) {
            List<String> contents = manager.divideMessage(content);
            for (String sms : contents) {
                manager.sendTextMessage(phone, null, sms, sentIntent, null);
            }
        } else {
            manager.sendTextMessage(phone, null, content, sentIntent, null);
        }

    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setSeletePhotoId(String seletePhotoId) {
        this.seletePhotoId = seletePhotoId;
    }

    public void setSeletePhotoPwidth(String seletePhotoPwidth) {
        this.seletePhotoPwidth = seletePhotoPwidth;
    }

    public void setStartCameraId(String startCameraId) {
        this.startCameraId = startCameraId;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * 开始扫描二维码 *
     */
    public String startBarCodeScanner(JSONObject object) {
        // Exactly "Barcode" selects the zbar capture screen; any other type, including a missing
        // one, selects the zxing CaptureActivity. Both use the BARCODE request code, and success
        // is returned before any scan happens.
        if ("Barcode".equals(object.getString("type"))) {
            com.peldelia.emp.client.debug.Log.d("类型为", object.getString("type").toString());
            //调用zbar扫码插件
            Intent intent = new Intent(context, EmpZbarCaptureActivity.class);
            context.startActivityForResult(intent, BARCODE);
        } else {
            //调用zxing插件
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivityForResult(intent, BARCODE);
        }
        return ResultUtil.getSuccessResult().toString();
    }

    /**
     * 开启拍照
     */
    public String startCamera(JSONObject obj) {
        // mode defaults to photo, and any mode other than photo or video launches nothing; every
        // path returns an empty string rather than a ResultUtil result.
        String mode = "", savePath = "", quality = "";
        Log4j.debug("baseauth", obj.toJSONString());
        if (obj.containsKey("mode")) {
            mode = obj.getString("mode");
        } else {
            mode = "photo";
        }
        Log4j.debug("baseauth", "================================mode" + mode);
        if (obj.containsKey("savePath")) {
            savePath = obj.getString("savePath");
        }
        if (obj.containsKey("quality")) {
            quality = obj.getString("quality");
        }
        if (obj.containsKey("backId")) {
            //设置后面需要调用的回调函数
            this.setSeletePhotoId(obj.getString("backId"));
        }

        if ("photo".equals(mode)) {
            // create Intent to take a picture and return control to the calling application
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File file = getMediaFile(PICTURE, savePath);
            Log.d("baseauth", "最终路径：" + file.getAbsolutePath());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); // set the image file name
            int vertical = 0;
            intent.putExtra("orientation", vertical);
            // start the image capture Intent
            context.startActivityForResult(intent, PICTURE);
        } else if ("video".equals(mode)) {
            // create new Intent
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getMediaFile(VIDEO, savePath)));  // set the video file name
            // EXTRA_VIDEO_QUALITY takes 0 for low and 1 for high, so a missing quality key also
            // gives 1.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, ("low".equals(quality) || "medium".equals(quality)) ? 0 : 1); // low or medium gives low quality, otherwise high
            // 设置视频大小
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 768000);
            // start the Video Capture Intent
            // 设置视频时长上限
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45000);
            // The size limit of 768000 bytes is 750 KiB.
            context.startActivityForResult(intent, VIDEO);
        }
        return "";
    }

    /**
     * 拨打号码
     */
    public void tel(JSONObject obj) {
        // ACTION_CALL places the call without showing the dialer first and needs the CALL_PHONE
        // permission; a missing phoneNumber gives tel: with no number.
        String phoneNumber = "";
        if (obj.containsKey("phoneNumber")) {
            phoneNumber = obj.getString("phoneNumber");
        }
        Log4j.debug("baseauth", "拨号：" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * 根据文件路径解压文件
     */
    public String unzipFile(JSONObject obj) {
        // Both paths are resource paths resolved through ResourceManager on the worker thread.
        // Success is returned at once; the real outcome arrives later as the unzipFileResult
        // event.
        final String zipPath = JsonUtil.getString(obj, "zipFile");
        final String unZipPath = JsonUtil.getString(obj, "unZipPath");
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one; handleMessage then runs there, not on the worker thread.
        final Handler myHandler = new Handler() {

            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                String jsData = "true";
                // what 1 means the unzip finished and 2 means a ZipException; any other what keeps
                // the default true.
                switch (msg.what) {

                    case 1:
                        jsData = "true";
                        break;
                    case 2:
                        jsData = "false";
                        break;
                    default:
                        break;
                }
                EventManager.callBack(getContext(), "unzipFileResult", jsData, "");
            }

        };

        new Thread() {
            public void run() {
                try {
                    // null is passed as the third argument to ZipUtil.unzip, and only ZipException
                    // is mapped to the failure message.
                    ZipUtil.unzip(ResourceManager.getResourcePathFormRes(zipPath), ResourceManager.getResourcePathFormRes(unZipPath), null);
                    myHandler.sendEmptyMessage(1);
                } catch (ZipException e) {
                    myHandler.sendEmptyMessage(2);
                }
            }
        }.start();

        return ResultUtil.getSuccessResult().toString();
    }

    /**
     * 根据路径和压缩文件名称生成压缩文件
     */
    public String zipFile(JSONObject obj) {
        // Unlike unzipFile, zipPath and the filePaths entries are handed to ZipUtil.zipFile as
        // given, without ResourceManager resolution here.
        final String zipPath = JsonUtil.getString(obj, "zipFile");
        final JSONArray jsonArray = obj.getJSONArray("filePaths");
        // Same pattern as unzipFile: the worker posts 1 or 2 from ZipUtil.zipFile's boolean, and
        // handleMessage turns it into the zipFileResult event with true or false.
        final Handler myHandler = new Handler() {

            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                String jsData = "true";
                switch (msg.what) {

                    case 1:
                        jsData = "true";
                        break;
                    case 2:
                        jsData = "false";
                        break;
                    default:
                        break;
                }
                EventManager.callBack(getContext(), "zipFileResult", jsData, "");
            }

        };

        new Thread() {
            public void run() {
                if (ZipUtil.zipFile(jsonArray, zipPath)) {
                    myHandler.sendEmptyMessage(1);
                } else {
                    myHandler.sendEmptyMessage(2);
                }
            }
        }.start();

        // Returned before the worker finishes, so this success only means the job was started.
        return ResultUtil.getSuccessResult().toString();
    }

    /**
     * 对图片进行压缩
     */
    public String zipImage(JSONObject obj) {

        // width is the target passed to ImageUtil.scaleImg and must be an integer string, or
        // Integer.parseInt throws.
        String url = obj.getString("url");
        String width = obj.getString("width");
        String toUrl = JsonUtil.getJsonString(obj, "toUrl");
        // Set when no toUrl is given, and decides which path is returned at the end.
        boolean isUseSdCacheTemp = false;

        Bitmap bitmap = null;
        try {
            bitmap = ImageUtil.getImageBitmap(
                    ResourceManager.getResourcePathFormRes(url));//根据传入的路径获取图片
        } catch (IOException e) {
            Log.e("zipiamge", "压缩图片出错");
        }
        Bitmap scaledBitmap = ImageUtil.scaleImg(bitmap, Integer.parseInt(width));
        // 创建输出流
        FileOutputStream outStream = null;
        // 创建一个新文件
        String filePath;
        // With no toUrl the image goes to a random UUID .jpg in the SD card's mobile/temp
        // directory, created if needed; otherwise toUrl is resolved and the directory before its
        // last slash is created.
        if (Tools.isStrEmpty(toUrl)) {
            isUseSdCacheTemp = true;
            File dirFile = new File(ResourceManager.getSdcarDir() + "mobile" + File.separator + "temp/");
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            filePath = ResourceManager.getSdcarDir() + "mobile/temp/" + UUID.randomUUID() + ".jpg";
        } else {
            filePath = ResourceManager.getResourcePathFormRes(toUrl);
            // Relies on the resolved path containing a slash; otherwise lastIndexOf returns -1 and
            // substring throws.
            String fileDir = filePath.substring(0, filePath.lastIndexOf("/"));

            // 创建一个文件夹
            File dirFile = new File(fileDir);
            // 如果文件夹不存在
            if (!dirFile.exists()) {
                // 创建文件夹
                dirFile.mkdirs();
            }
        }
        try {
            // Writes JPEG at quality 100; a FileNotFoundException is only printed and the method
            // still returns a success result.
            outStream = new FileOutputStream(filePath);
            // 把位图输出到指定的文件中
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the scaled copy recycled whatever the write did; the source
            // bitmap is recycled after this block.
            try {
                if (outStream != null) {
                    outStream.flush();
                    outStream.close();
                }
                scaledBitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        bitmap.recycle();
        if (isUseSdCacheTemp) {
            return ResultUtil.getSuccessResult(filePath.replace(ResourceManager.getSdcarDir(), "sd://")).toString();
        }
        return ResultUtil.getSuccessResult(toUrl).toString();
    }

}
