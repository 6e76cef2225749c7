/*
 * Drives the started client's bridge beans from page script in Robolectric, with the platform
 * shadows acting as the device and the test playing the other apps by answering the activities the
 * client starts. Each test opens a client on PAGE, calls Emp.bridge through bridge(), and reads
 * the stored JSON back with Client.value, or with client.await for events that come later.
 * Activity round-trips go through answer(), which takes the next started intent and feeds a result
 * to the client's page, so each answer has to follow the bridge call that started that activity.
 * Files live under the root that sd() resolves, and Media plays the media store for picked images.
 */
package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.peldelia.emp.client.core.nativeAbility.zbar.EmpZbarCaptureActivity;
import com.peldelia.emp.client.core.nativeAbility.zxing.CaptureActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.start.Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Bridge methods run from a page of the started client, with the platform's shadows as the device. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

	/** put(k): a callback keeping its arguments (JSON) under k; r(k, v): keeps v (JSON) under k. */
	static final String PAGE = "function r(k, v) { empBridge.setContextValue(k, JSON.stringify(v)); }"
			+ "function put(k) { return function () { r(k, Array.prototype.slice.call(arguments)); }; }"
			+ "Emp.page = new Emp.Page({onMsgReceive: put('msgA')}); Emp.page.render();";
	/**
	 * The bare success reply many calls give; a call that also returns a value adds a data field,
	 * as in the zipImage and readFile checks.
	 */
	static final String OK = "{\"status\":\"true\"}";

	/**
	 * Static, so keys keep counting across bridge() calls; each call gets a fresh key, so a stale
	 * result from an earlier call is never read back.
	 */
	private static int calls;
	/**
	 * Set by each test from Client.open before any helper touches client or client.page.
	 */
	private Client client;

	/** Emp.bridge(bean, method, value) run by the page; its result as JSON. */
	private String bridge(String bean, String method, String value) {
		String key = "call" + (++calls);
		// Builds script such as r('call3', Emp.bridge('baseCapacityBridge', 'tel', {phoneNumber:
		// '10086'})); value is pasted in as script source, not quoted, so callers pass object
		// literals, and a null value leaves the third argument out.
		client.js("r('" + key + "', Emp.bridge('" + bean + "', '" + method + "'" + (value == null ? "" : ", " + value) + "));");
		// Read right after js(), so this sees only what Emp.bridge returns at once; callbacks
		// fired later are read with await instead.
		return Client.value(key);
	}

	private static Intent started() {
		// Takes the oldest started intent not yet handed out, so each call consumes one, and tests
		// read them in the order the bridge started them.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity the client started: its action, data and type. */
	private static String startedView() {
		Intent intent = started();
		// With no type the last part reads null, as in "android.intent.action.CALL tel:10086
		// null".
		return intent.getAction() + " " + intent.getData() + " " + intent.getType();
	}

	/** The other app's answer to the activity the page started for a result. */
	private Intent answer(int resultCode, Intent data) {
		// The request is taken from the application's started queue and the result goes to
		// client.page, which must be the activity that started it for a result; returning the
		// request lets the test also check what was asked.
		Intent request = started();
		shadowOf(client.page).receiveResult(request, resultCode, data);
		return request;
	}

	private static File sd(String path) {
		return new File(ResourceManager.getSdcarDir() + path);
	}

	private static int width(File image) throws Exception {
		try (FileInputStream in = new FileInputStream(image)) {
			// The whole image is decoded only to read its pixel width, which is how the resize and
			// crop results are checked.
			return BitmapFactory.decodeStream(in).getWidth();
		}
	}

	/** The device's media store: the row of a picked image, and the scan the platform runs on a camera's output file. */
	public static class Media extends ContentProvider {
		/**
		 * The file path every query reports; it is set before the provider is registered and read
		 * when a gallery pick is resolved.
		 */
		static String picked;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {picked});
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever method is called, the answer carries the same content uri under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		/**
		 * The rest of the provider contract does nothing: no type, no inserts, nothing deleted or
		 * updated.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void cameraGalleryCropAndCompressionReachThePageCallbacks() throws Exception {
		client = Client.open(PAGE);
		File picture = sd("DCIM/pic.jpg");
		// The DCIM folder may not exist under the root yet, so it is made before the JPEG is
		// written.
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A blank 100 by 80 image, so the later widths of 50, 40 and 30 each show that a
			// resize happened.
			Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Media.picked = picture.getPath();
		Robolectric.setupContentProvider(Media.class, "media");
		client.js("Emp.on('failureStartCamera', put('cam.fail'));");

		// startCamera returns an empty string at once; the path comes later through backId, after
		// the capture activity is answered.
		assertEquals("\"\"", bridge("baseCapacityBridge", "startCamera", "{mode: 'photo', backId: put('cam.photo')}"));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(Activity.RESULT_OK, null).getAction());
		assertTrue(Client.value("cam.photo"), Client.value("cam.photo").matches("\\[\"sd://DCIM/EMP/IMG_\\d{8}_\\d{6}\\.jpg\"]"));
		bridge("baseCapacityBridge", "startCamera", "{mode: 'photo', backId: put('cam.none')}");
		// A cancelled capture reaches the failureStartCamera listener set above, not the backId
		// callback.
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("[\"拍照失败\"]", Client.value("cam.fail"));
		bridge("baseCapacityBridge", "startCamera", "{mode: 'video', savePath: 'sd://v/clip.mp4', quality: 'low', backId: put('cam.video')}");
		// quality 'low' becomes EXTRA_VIDEO_QUALITY 0 on the request, and -1 as the default shows
		// the extra was set; the page gets back the savePath it gave.
		assertEquals(0, answer(Activity.RESULT_OK, null).getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
		assertEquals("[\"sd://v/clip.mp4\"]", Client.value("cam.video"));

		// The uri lies under authority media, so the pick is resolved by Media.query to
		// Media.picked.
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		// Unlike startCamera, selectCameraPhoto replies OK at once.
		assertEquals(OK, bridge("baseCapacityBridge", "selectCameraPhoto", "{backId: put('cam.pick')}"));
		assertEquals(Intent.ACTION_PICK, answer(Activity.RESULT_OK, picked).getAction());
		assertEquals("[\"sd://DCIM/pic.jpg\"]", Client.value("cam.pick"));
		// With pwidth 50, the 100-pixel pick is scaled and saved in mobile/temp with _50 added to
		// its name; the width check reads the real file.
		bridge("baseCapacityBridge", "selectCameraPhoto", "{pwidth: '50', backId: put('cam.small')}");
		answer(Activity.RESULT_OK, picked);
		assertEquals("[\"sd://mobile/temp/pic_50.jpg\"]", Client.value("cam.small"));
		assertEquals(50, width(sd("mobile/temp/pic_50.jpg")));

		bridge("baseCapacityBridge", "cropImage", "{url: 'sd://DCIM/pic.jpg', width: 40, height: 40, backId: put('cam.crop')}");
		// The cropper answers with a 40 by 40 bitmap in the data extra; the client saves it under
		// mobile/temp with a 36-character name of hex digits and dashes.
		Intent crop = answer(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		// The crop request points at the source file and carries the width it asks for as outputX.
		assertEquals(Uri.fromFile(picture), crop.getData());
		assertEquals(40, crop.getIntExtra("outputX", 0));
		String cropped = Client.value("cam.crop");
		assertTrue(cropped, cropped.matches("\\[\"sd://mobile/temp/[-0-9a-f]{36}\\.jpg\"]"));
		assertEquals(40, width(sd(cropped.substring(7, cropped.length() - 2))));

		// zipImage works without a callback and returns the written path as data; the width '30'
		// is sent as a string.
		String zipped = bridge("baseCapacityBridge", "zipImage", "{url: 'sd://DCIM/pic.jpg', width: '30', toUrl: 'sd://out/small.jpg'}");
		assertEquals("{\"data\":\"sd://out/small.jpg\",\"status\":\"true\"}", zipped);
		assertEquals(30, width(sd("out/small.jpg")));
	}

	@Test
	public void scannerResultsReachBarCodeScannerAndFailuresFailureBarCodeScanner() throws Exception {
		client = Client.open(PAGE);
		// Scan results reach the page as events rather than through a backId, so the listeners are
		// set before any scan starts.
		client.js("Emp.on('BarCodeScanner', put('scan.code')); Emp.on('failureBarCodeScanner', put('scan.fail'));");
		assertEquals(OK, bridge("baseCapacityBridge", "startBarCodeScanner", "{type: 'QRCode'}"));
		Intent scan = answer(Activity.RESULT_OK, new Intent().putExtra("twocode", "https://example.com/q"));
		// type QRCode opens CaptureActivity; the next call, with type Barcode, opens
		// EmpZbarCaptureActivity.
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("[\"https://example.com/q\"]", Client.value("scan.code"));
		bridge("baseCapacityBridge", "startBarCodeScanner", "{type: 'Barcode'}");
		// With this twocode text, the answer reaches failureBarCodeScanner instead of
		// BarCodeScanner.
		scan = answer(Activity.RESULT_OK, new Intent().putExtra("twocode", "扫描失败"));
		assertEquals(EmpZbarCaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("[\"扫描失败\"]", Client.value("scan.fail"));
		// no type: the QR scanner
		assertEquals(OK, bridge("baseCapacityBridge", "startBarCodeScanner", "{type: null}"));
		// Nothing answers this scan; only the chosen activity is checked.
		assertEquals(CaptureActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void phoneSmsBrowserAndFileIntentsAreStarted() throws Exception {
		client = Client.open(PAGE);
		bridge("baseCapacityBridge", "tel", "{phoneNumber: '10086'}");
		// tel places the call with ACTION_CALL, while openSystemDial only opens the dialer with
		// ACTION_DIAL, both on a tel: uri.
		assertEquals(Intent.ACTION_CALL + " tel:10086 null", startedView());
		bridge("baseCapacityBridge", "openSystemDial", "{phoneNumber: '10086'}");
		assertEquals(Intent.ACTION_DIAL + " tel:10086 null", startedView());
		bridge("baseCapacityBridge", "openSystemSms", "{phone: '10086', content: 'hi'}");
		Intent sms = started();
		// The text goes in the sms_body extra of an smsto: uri, so a composer is shown and nothing
		// is sent.
		assertEquals(Intent.ACTION_SENDTO + " smsto:10086 hi", sms.getAction() + " " + sms.getData() + " " + sms.getStringExtra("sms_body"));
		bridge("baseCapacityBridge", "sendSms", "{phone: '10086', content: 'hello'}");
		// sendSms starts no activity and sends through the default SmsManager, so its text is read
		// from that manager's shadow.
		assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		bridge("baseCapacityBridge", "browser", "{url: 'https://example.com/x'}");
		assertEquals(Intent.ACTION_VIEW + " https://example.com/x null", startedView());
		FileUtils.writeStringToFile(sd("docs/a.pdf"), "%PDF", "UTF-8");
		String pdf = Intent.ACTION_VIEW + " " + Uri.fromFile(sd("docs/a.pdf")) + " application/pdf";
		// The two bridges take the same file in different argument shapes and must start the same
		// view intent.
		bridge("baseCapacityBridge", "openFile", "{file: {filename: 'sd://docs/a.pdf'}}");
		assertEquals(pdf, startedView());
		assertEquals(OK, bridge("empFileBridge", "openFile", "{filePath: 'sd://docs/a.pdf'}"));
		assertEquals(pdf, startedView());
	}

	@Test
	public void deviceFactsClipboardAndLocationReachThePage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The ids are set on the TelephonyManager shadow before the client opens, so the getters
		// below read them.
		shadowOf(phone).setDeviceId("860000000000001");
		shadowOf(phone).setSubscriberId("460000000000002");
		client = Client.open(PAGE);
		// Nine getters are called in one script, keeping each result's data, or its status when
		// there is no data, so isNetworkAvailable and isWifi show up as status strings.
		client.js("r('dev.facts', ['getOs', 'getImei', 'getEsn', 'getImsi', 'getPhoneModel', 'getScreenWidth', 'getCurrentLanguage',"
				+ " 'isNetworkAvailable', 'isWifi'].map(function (m) { var x = Emp.bridge('baseCapacityBridge', m); return x.data || x.status; }));");
		// getImei and getEsn both return the device id set above; the width and the language en
		// are the Robolectric defaults.
		assertEquals("[\"android\",\"860000000000001\",\"860000000000001\",\"460000000000002\",\"" + Build.MODEL + "\",\""
				+ client.page.getResources().getDisplayMetrics().widthPixels + "\",\"en\",\"true\",\"false\"]", Client.value("dev.facts"));
		// getNetType reports a connected mobile network of subtype HSPA as 3g.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, true));
		assertEquals("{\"data\":\"3g\",\"status\":\"true\"}", bridge("baseCapacityBridge", "getNetType", null));
		// With pattern yyyy only the year appears, so the client's clock and the test's agree
		// unless the year turns between the two calls.
		assertEquals("{\"data\":\"" + new SimpleDateFormat("yyyy").format(new Date()) + "\",\"status\":\"true\"}",
				bridge("baseCapacityBridge", "getSysTime", "{pattern: 'yyyy'}"));
		assertEquals(OK, bridge("baseCapacityBridge", "copyToClipboard", "{text: '复制 me'}"));
		// The text comes back from the clipboard unchanged, Chinese characters included.
		assertEquals("{\"data\":\"复制 me\",\"status\":\"true\"}", bridge("baseCapacityBridge", "getClipboardContent", null));

		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled before getLocation runs, and the fix is pushed
		// afterwards through the shadow.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		client.js("Emp.on('location', put('dev.where'));");
		bridge("baseCapacityBridge", "getLocation", null);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf(locations).simulateLocation(fix);
		// The location event carries longitude, then latitude, joined by a comma, with an empty
		// second argument.
		assertEquals("[\"116.4,39.9\",\"\"]", client.await("dev.where", 2000));
	}

	@Test
	public void filesAreWrittenCopiedListedZippedAndUnzipped() throws Exception {
		client = Client.open(PAGE);
		assertEquals(OK, bridge("empFileBridge", "writeFile", "{filePath: 'sd://f/a.txt', content: '你好 file'}"));
		assertEquals(OK, bridge("empFileBridge", "copyFile", "{srcFile: 'sd://f/a.txt', destFile: 'sd://f/b.txt'}"));
		assertEquals("{\"data\":\"你好 file\",\"status\":\"true\"}", bridge("empFileBridge", "readFile", "{filePath: 'sd://f/b.txt'}"));
		assertEquals(OK, bridge("empFileBridge", "deleteFile", "{filePath: 'sd://f/b.txt'}"));
		// A second delete of the same file returns status false with an errorMsg instead of
		// throwing.
		assertEquals("{\"status\":\"false\",\"errorMsg\":\"文件不存在\"}", bridge("empFileBridge", "deleteFile", "{filePath: 'sd://f/b.txt'}"));
		// a source not installed is copied from the assets
		String config = "apps/demo/config/appConfig.xml";
		assertEquals(OK, bridge("empFileBridge", "copyFile", "{srcFile: 'file://" + config + "', destFile: 'sd://f/app.xml'}"));
		byte[] asset = IOUtils.toByteArray(RuntimeEnvironment.getApplication().getAssets().open("systemTemplate/" + config));
		assertEquals(OK, bridge("empFileBridge", "openFile", "{filePath: 'sd://f/app.xml'}"));
		// The .xml file is opened with type text/xml.
		assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(sd("f/app.xml")) + " text/xml", startedView());

		// Emp.staticMethod calls the File class's methods by name with {filename} and returns
		// data; createFile and deleteFile give no data, which the array shows as null.
		client.js("function file(m, f) { return Emp.staticMethod('com.peldelia.emp.client.core.nativeAbility.File', m, {filename: f}).data; }"
				+ "r('fs.file', [file('length', 'sd://f/app.xml'), file('createFile', 'sd://f/n/new.txt'), file('exists', 'sd://f/n/new.txt'),"
				+ " file('list', 'sd://f/n'), file('isFolder', 'sd://f/n'), file('deleteFile', 'sd://f/n/new.txt'), file('exists', 'sd://f/n/new.txt')]);");
		assertEquals("[\"" + asset.length + "\",null,\"true\",[\"sd://f/n/new.txt\"],\"true\",null,\"false\"]", Client.value("fs.file"));

		client.js("Emp.on('zipFileResult', put('fs.zip')); Emp.on('unzipFileResult', put('fs.unzip'));");
		assertEquals(OK, bridge("baseCapacityBridge", "zipFile", "{zipFile: 'sd://z/a.zip', filePaths: ['sd://f/a.txt']}"));
		// zipFile and unzipFile reply OK at once and finish later, so their result events are
		// awaited for up to 5 s each.
		assertEquals("[\"true\",\"\"]", client.await("fs.zip", 5000));
		assertEquals(OK, bridge("baseCapacityBridge", "unzipFile", "{zipFile: 'sd://z/a.zip', unZipPath: 'sd://u/'}"));
		assertEquals("[\"true\",\"\"]", client.await("fs.unzip", 5000));
		// The entry lands in unZipPath under its bare name a.txt, without its f folder.
		assertEquals("你好 file", FileUtils.readFileToString(sd("u/a.txt"), "UTF-8"));
	}

	@Test
	public void shareAndEveryPaymentAndSignInReachOnlyTheirFailureCallbacks() throws Exception {
		client = Client.open(PAGE);
		// Listeners for every success and failure event are set first; the last check shows that
		// no success listener ever fired.
		client.js("Emp.on('onWebchatResponse', put('sdk.share')); Emp.on('onWebPayResponseSuccess', put('sdk.paid'));"
				+ "Emp.on('onWebPayResponsefailure', put('sdk.payFail')); Emp.on('onALIPayResponseSuccess', put('sdk.aliPaid'));"
				+ "Emp.on('onALIPayResponsefailure', put('sdk.aliFail'));");
		bridge("shareBridge", "share", "{title: 'T', content: 'C', url: 'https://example.com', image: '/images/logo.png', scene: 'timeline', type: 2}");
		// Here share and pay each answer their failure event with code -1 and the same message.
		assertEquals("[-1,\"微信不可用\"]", client.await("sdk.share", 2000));
		bridge("wxPayshareBridge", "pay", "{appId: 'wx1', partnerId: 'p', prepayId: 'pp', packageValue: 'Sign=WXPay', nonceStr: 'n', timeStamp: '1', sign: 's'}");
		assertEquals("[-1,\"微信不可用\"]", client.await("sdk.payFail", 2000));
		// a second share is answered once; a payment the user cancels in WeChat (answer -2; the stand-in answers -1) fails
		client.js("var shares = []; Emp.on('onWebchatResponse', function (code) { shares.push(code); r('sdk.shares', shares); });"
				+ "Emp.on('onWebPayResponsefailure', put('sdk.payCancel'));");
		bridge("shareBridge", "share", "{title: 'T', content: 'C', url: 'https://example.com', image: '/images/logo.png', scene: 'timeline', type: 2}");
		// The bean is fetched before the broadcast is sent; the broadcast's retCode -2 and retMsg
		// reach the failure event unchanged.
		EmpBridgeManager.getBridge(client.page, "wxPayshareBridge");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("onWXPayResponse").putExtra("retCode", -2).putExtra("retMsg", "用户取消"));
		assertEquals("[-2,\"用户取消\"]", client.await("sdk.payCancel", 2000));
		// The shares listener saw only -1, so the share above was answered once and the pay
		// broadcast did not reach it.
		assertEquals("[-1]", Client.value("sdk.shares"));
		// the sign-in answer is not a share answer
		client.js("Emp.on('onWebchatResponse', put('sdk.share2')); Emp.on('onWebPayResponsefailure', put('sdk.signInFail'));");
		bridge("wxOAuthBridge", "oauth", null);
		// The sign-in failure arrives on the pay failure event as a single object whose status is
		// true.
		assertEquals("[{\"data\":\"用户取消授权\",\"errorMsg\":\"success\",\"status\":\"true\"}]", client.await("sdk.signInFail", 2000));
		bridge("aliPayBridge", "pay", "{parameter: 'partner=1&total_fee=0.01'}");
		// aliPayBridge's failure event carries no arguments.
		assertEquals("[]", client.await("sdk.aliFail", 2000));
		client.js("var boc = new Emp.BocBankLogin({onSuccess: put('sdk.bocIn'), onFailure: put('sdk.bocFail')});"
				+ "boc.doLogin({appKey: 'k', appSecret: 's', IP: 'localhost', port: 443});"
				+ "new Emp.BocBankLogin({onSuccess: put('sdk.bocIn'), onFailure: put('sdk.bocNoArgs')}).doLogin();");
		// The doLogin given all four parameters fails with 200, and the one given none fails at
		// once with 001.
		assertEquals("[\"200\",\"用户取消\"]", client.await("sdk.bocFail", 2000));
		assertEquals("[\"001\",\"please complete paramaters\"]", Client.value("sdk.bocNoArgs"));
		client.js("boc.doLogout({appKey: 'k', appSecret: 's'});");
		// Time is run after logout, so a late success event would have landed before the empty
		// check.
		client.run(100);
		// Client.value gives an empty string for a key never set, so an empty concatenation means
		// none of the four success listeners fired.
		assertEquals("", Client.value("sdk.paid") + Client.value("sdk.aliPaid") + Client.value("sdk.bocIn") + Client.value("sdk.share2"));
	}

	@Test
	public void aBroadcastSentFromOnePageReachesOnMsgReceive() throws Exception {
		client = Client.open(PAGE);
		// goTo opens a second page written by Client.write, and that page sends the broadcast
		// itself.
		client.goTo(Client.write("Emp.page = new Emp.Page({onMsgReceive: function (type, args) {"
				+ " empBridge.setContextValue('msgB', type + ':' + args); }}); Emp.page.render();"
				+ "empBridge.setContextValue('sent', Emp.bridge('broadcastBridge', 'sendBroadcast', {type: 'news', args: 'hello'}).status);"), null);
		assertEquals("true", Client.value("sent"));
		// The second page's own listener gets type and args joined by a colon.
		assertEquals("news:hello", client.await("msgB", 2000));
		// The first page's onMsgReceive, set by PAGE, also got the broadcast as its two arguments.
		assertEquals("[\"news\",\"hello\"]", Client.value("msgA"));
	}
}
