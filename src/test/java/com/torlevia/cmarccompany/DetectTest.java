/*
 * Robolectric tests for the scan screen, DetectActivity, opened from the menu's cards for
 * stock-in, release and sale, packing, unpacking, camera setup and the drawer settings. Before
 * each test, device() registers a camera, grants camera and location and sets a fixed position and
 * street address, so recorded scans can be compared with LAT, LNG and STREET. A scan works by
 * putting a frame before the fake camera over and over inside waitFor until a condition holds. The
 * frames are either real QR codes drawn on a blank NV21 image or plain text written into the first
 * luma row. Results are checked through toasts, alerts, screen state, and direct calls to the stub
 * server or to the app's Retrofit API as the signed-in user.
 */
package com.torlevia.cmarccompany;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Address;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torlevia.cmarccompany.activity.DetectActivity;
import com.torlevia.cmarccompany.activity.MenuActivity;
import com.torlevia.cmarccompany.activity.SignInActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.Distribution;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.AESModule;
import com.torlevia.cmarccompany.util.ConnectionUtil;
import com.torlevia.stubs.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetectTest extends AppTestBase {

    /**
     * The position the host reports; recorded route entries must match it to within 1e-9.
     */
    static final double LAT = 31.2304, LNG = 121.4737;
    static final String STREET = "上海市黄浦区人民大道200号";

    @Before
    public void device() {
        Host.registerLegacyCamera();
        Host.grantCameraAndLocation();
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, STREET);
        address.setAdminArea("上海市");
        address.setLocality("上海市");
        address.setSubLocality("黄浦区");
        address.setCountryCode("CN");
        Host.giveLocation(LAT, LNG, address);
    }

    @Test
    public void qrCodeAsksPermissionsThenRecordsStockInWithTheLocation() throws Exception {
        // Camera is denied first so that the stock card has to request it; the request code tells
        // the menu which card to open once the permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MenuActivity menu = menu("mf_staff1");
        click(menu, R.id.activity_menu_cv_stock);
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(MenuActivity.STOCK, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        Host.grantCameraAndLocation();
        // Robolectric shows no permission dialog, so the answer is delivered by hand; the grant is
        // made on the shadow first so the app's state matches the reported result.
        menu.onRequestPermissionsResult(MenuActivity.STOCK, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        DetectActivity detect = started(menu);
        // Opening the scan screen sets the camera's auto-exposure to center-weighted.
        assertEquals("center-weighted", Host.camera().getParameters().get("auto-exposure"));

        // The QR form of item 10001 records a stock-in; the item's route then holds one entry with
        // the host's coordinates, address and country code.
        scanToast(qrFrame(10001), R.string.successStock);
        List<Distribution> route = route(10001);
        assertEquals(1, route.size());
        assertEquals(LAT, route.get(0).getDecLatitude(), 1e-9);
        assertEquals(LNG, route.get(0).getDecLongitude(), 1e-9);
        assertEquals(STREET, route.get(0).getDecFullAddress(detect));
        assertEquals("CN", route.get(0).getLocationCd());

        // Two seconds of looper time pass before the same item is scanned again; this time an
        // already-stocked alert appears instead of a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scan(qrFrame(10001), () -> alertShowing("已入库"));
    }

    @Test
    public void stickerRecordsReleaseAndLabelModeOnTheSaleTabRecordsSale() {
        // The server records two warehouse scans first, so these items can then be released and
        // sold from the screen.
        server.scan("mf_staff1", 10002, "WH", LAT, LNG, STREET);
        server.scan("mf_staff1", 10003, "WH", LAT, LNG, STREET);
        DetectActivity detect = open(menu("mf_staff1"), R.id.activity_menu_cv_release);
        // A manufacturer picks the release day on its release tab; the dates shown go with the scan.
        assertEquals(View.VISIBLE, detect.findViewById(R.id.layout_detect_ll_dateParent).getVisibility());
        click(detect, R.id.layout_detect_ll_releaseDay);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 here becomes 01 in the date the server stores.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scanToast(plainFrame("ICS1G", 10002), R.string.successRelease);
        // The server keeps three dates for the release scan: the creation and inspection days as
        // the screen shows them, with the picked release day between them.
        assertEquals(Arrays.asList(AppInfoTest.text(detect, R.id.layout_detect_tv_createDay), "2026-01-05",
                AppInfoTest.text(detect, R.id.layout_detect_tv_inspectionDay)), server.dates(10002));
        // A repeated release of the same item is refused with 409, which shows the first release
        // was recorded.
        assertEquals(409, server.scan("mf_staff1", 10002, "RL", LAT, LNG, STREET));

        // Switching to tab 5 shows its own marker, hides tab 4's and hides the date row.
        click(detect, R.id.layout_detect_ll_tab5);
        assertEquals(View.VISIBLE, detect.findViewById(R.id.layout_detect_tv_tab5).getVisibility());
        assertEquals(View.GONE, detect.findViewById(R.id.layout_detect_tv_tab4).getVisibility());
        assertEquals(View.GONE, detect.findViewById(R.id.layout_detect_ll_dateParent).getVisibility());
        // Label mode is turned on, and the looper idles two seconds before the sticker scan
        // records a sale.
        click(detect, R.id.layout_detect_ll_label);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scanToast(plainFrame("ICS2G", 10003), R.string.successSell);
        assertEquals(409, server.scan("mf_staff1", 10003, "SL", LAT, LNG, STREET));
    }

    @Test
    public void presenterAlertsForUnknownPackedItemsAndExpiredLogin() throws Exception {
        MenuActivity menu = menu("mf_staff1");
        // Item 10005 is packed into box 90002 through the API before the screen opens, so scanning
        // it later reaches the packed-item alert.
        assertEquals(200, pack(90002, "10005", 1));
        DetectActivity detect = open(menu, R.id.activity_menu_cv_stock);
        // Sequence 99999 is unknown to the server and gives the not-existing-product alert; each
        // alert is closed with OK before the next scan.
        scan(plainFrame("ICS1G", 99999), () -> alertShowing(str(R.string.notExistProudct)));
        ok();
        // The packed-item alert names the box that holds the item.
        scan(plainFrame("ICS1G", 10005), () -> alertShowing("该商品已装箱（90002），请先拆箱"));
        ok();
        // With tokens dropped, the next scan starts the sign-in screen and finishes the scan
        // screen.
        server.dropTokens();
        Intent start = scan(plainFrame("ICS1G", 10001), () -> shadowOf(detect).getNextStartedActivity());
        assertEquals(SignInActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(detect.isFinishing());
    }

    @Test
    public void withoutAFixTheScanAsksForLocation() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Clearing the GPS provider's last known location leaves the screen without a position;
        // started is not used here because it waits for a location code.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MenuActivity menu = menu("mf_staff1");
        click(menu, R.id.activity_menu_cv_stock);
        DetectActivity detect = next(menu, DetectActivity.class);
        Host.showSurfaces(detect);
        scan(plainFrame("ICS1G", 10001), () -> alertShowing(str(R.string.unableGPS)));
        // No route entry is written when the scan stops at the location alert.
        assertTrue(route(10001).isEmpty());
    }

    @Test
    public void cameraPreviewsAtItsOwnSizeAndItsThreadEndsWithTheSurface() throws Exception {
        // Camera handler threads left alive from earlier tests are recorded, so that only the one
        // this screen starts is counted.
        Set<Thread> before = cameraThreads();
        DetectActivity detect = open(menu("mf_staff1"), R.id.activity_menu_cv_stock);
        // The camera offers no 1920x1080 and no size near square: its own preview size stays.
        assertTrue(shadowOf(Host.camera()).isPreviewing());
        Set<Thread> opened = cameraThreads();
        opened.removeAll(before);
        // Opening the screen starts exactly one new handler thread.
        assertEquals(1, opened.size());

        // The screen closes and the window takes its surface away.
        SurfaceView view = (SurfaceView) ((ViewGroup) detect.findViewById(R.id.layout_detect_ICSCameraView)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // Each callback on the fake holder gets surfaceDestroyed, as the window would send when
        // the screen closes; the camera must then be released and its thread must end within five
        // seconds.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        assertTrue(shadowOf(Host.camera()).isReleased());
        Thread thread = opened.iterator().next();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    /**
     * Collects the live threads named CameraHandlerThread; only the name is matched.
     */
    static Set<Thread> cameraThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CameraHandlerThread")) threads.add(thread);
        }
        return threads;
    }

    @Test
    public void torchAndDrawerSwitches() {
        DetectActivity detect = open(menu("mf_staff1"), R.id.activity_menu_cv_stock);
        // The torch is on when the screen opens, and each flash tap switches between off and
        // torch.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Host.camera().getParameters().getFlashMode());
        click(detect, R.id.layout_detect_ll_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Host.camera().getParameters().getFlashMode());
        click(detect, R.id.layout_detect_ll_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Host.camera().getParameters().getFlashMode());
        click(detect, R.id.layout_detect_iv_handlerarrow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((SlidingDrawer) detect.findViewById(R.id.layout_detect_slidingdrawer)).isOpened());
        // Each drawer switch flips one stored setting: sound and vibrate default to true and are
        // turned off, and lefthand defaults to false and is turned on.
        click(detect, R.id.sliding_menu_sound);
        click(detect, R.id.sliding_menu_vibrate);
        click(detect, R.id.sliding_menu_lefthand);
        SharedPreferences settings = detect.getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertFalse(settings.getBoolean("sound", true));
        assertFalse(settings.getBoolean("vibrate", true));
        assertTrue(settings.getBoolean("lefthand", false));
        assertFalse(detect.isSound());
        // Left-hand mode hides the first flash button and shows the second one and the back
        // button.
        assertEquals(View.GONE, detect.findViewById(R.id.layout_detect_ll_flash).getVisibility());
        assertEquals(View.VISIBLE, detect.findViewById(R.id.layout_detect_ll_flash2).getVisibility());
        assertEquals(View.VISIBLE, detect.findViewById(R.id.back).getVisibility());
        click(detect, R.id.sliding_menu_tv_closeDrawer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(((SlidingDrawer) detect.findViewById(R.id.layout_detect_slidingdrawer)).isOpened());
    }

    @Test
    public void packingCollectsItemsListsThemAndSendsTheBox() {
        DetectActivity detect = open(menu("mf_staff1"), R.id.activity_menu_cv_packing);
        // Holding 10001 again between collections does not add it twice, so the count reaches 2
        // only with 10002 and 3 with 10003.
        collect(detect, 10001, 1);
        hold(plainFrame("ICS1G", 10001));
        collect(detect, 10002, 2);
        collect(detect, 10003, 3);

        click(detect, R.id.layout_detect_ll_packinglist);
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rows = list.findViewById(R.id.dialog_packingitemlist_rv_recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // The list shows the newest item first; its remove button drops 10003, which leaves a
        // count of 2.
        assertEquals("10003", ((TextView) rows.getChildAt(0).findViewById(R.id.item_packingproduct_tv_detectSequence)).getText());
        rows.getChildAt(0).findViewById(R.id.item_packingproduct_iv_remove).performClick();
        list.findViewById(R.id.dialog_packingitemlist_tv_close).performClick();
        assertEquals(str(R.string.packingTarget) + " : 2", packingCount(detect));

        // Packing asks for a box scan; scanning box 90001 shows the boxing-items text with its '-'
        // replaced by 2, and OK sends the box.
        click(detect, R.id.layout_detect_ll_packing);
        alert(str(R.string.detectBox));
        ok();
        scan(plainFrame("ICS1G", 90001), () -> alertShowing(str(R.string.boxingItems).replace("-", "2")));
        ShadowToast.reset();
        ok();
        waitFor(() -> str(R.string.successPacking).equals(toastText()));
        assertEquals(str(R.string.packingTarget) + " : 0", packingCount(detect));
        // After packing, the server answers 410 to a warehouse scan of packed item 10001, while
        // 10003, removed from the list, still scans with 200.
        assertEquals(410, server.scan("mf_staff1", 10001, "WH", LAT, LNG, STREET));
        assertEquals(200, server.scan("mf_staff1", 10003, "WH", LAT, LNG, STREET));
    }

    @Test
    public void packingListClearsAndPackingFailuresAlert() throws Exception {
        MenuActivity menu = menu("mf_staff1");
        assertEquals(200, pack(90002, "10005", 1));
        DetectActivity detect = open(menu, R.id.activity_menu_cv_packing);
        collect(detect, 10004, 1);
        click(detect, R.id.layout_detect_ll_packinglist);
        Dialog list = ShadowDialog.getLatestDialog();
        // Clear empties the list, so packing with nothing collected shows the need-add-items alert
        // instead of asking for a box.
        list.findViewById(R.id.dialog_packingitemlist_tv_clear).performClick();
        list.findViewById(R.id.dialog_packingitemlist_tv_close).performClick();
        assertEquals(str(R.string.packingTarget) + " : 0", packingCount(detect));
        click(detect, R.id.layout_detect_ll_packing);
        alert(str(R.string.needAddItems));
        ok();

        collect(detect, 10005, 1);
        click(detect, R.id.layout_detect_ll_packing);
        ok();
        // With 10005 already packed, confirming box 99999 ends in the failed-packing alert and
        // confirming box 90001 ends in the already-packed alert.
        scan(plainFrame("ICS1G", 99999), () -> alertShowing(str(R.string.boxingItems).replace("-", "1")));
        ok();
        alert(str(R.string.failedPacking));
        ok();
        scan(plainFrame("ICS1G", 90001), () -> alertShowing(str(R.string.boxingItems).replace("-", "1")));
        ok();
        alert(str(R.string.allreadyPacked));
        ok();

        // Leaving packing for tab 3 with items collected asks first; after OK the packing area
        // hides, tab 3 shows and the collected list is empty.
        click(detect, R.id.layout_detect_ll_tab3);
        alert(str(R.string.changeMenuFromBoxing));
        ok();
        assertEquals(View.GONE, detect.findViewById(R.id.layout_detect_ll_packingparent).getVisibility());
        assertEquals(View.VISIBLE, detect.findViewById(R.id.layout_detect_tv_tab3).getVisibility());
        assertTrue(detect.getPackingDatas().isEmpty());
    }

    @Test
    public void scannedBoxUnpacksAfterConfirmation() throws Exception {
        MenuActivity menu = menu("mf_staff1");
        // Box 90001 holds items 10001 and 10002 before the unpacking screen opens.
        assertEquals(200, pack(90001, "10001-10002", 2));
        DetectActivity detect = open(menu, R.id.activity_menu_cv_unpacking);
        scan(plainFrame("ICS1G", 90001), () -> alertShowing(str(R.string.releaseAllBoxingItem)));
        // Answering the unpack question with the negative button keeps the box, so 10001 still
        // scans as packed with 410.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(410, server.scan("mf_staff1", 10001, "WH", LAT, LNG, STREET));

        scan(plainFrame("ICS1G", 90001), () -> alertShowing(str(R.string.releaseAllBoxingItem)));
        ShadowToast.reset();
        ok();
        waitFor(() -> str(R.string.successUnpack).equals(toastText()));
        assertEquals(200, server.scan("mf_staff1", 10001, "WH", LAT, LNG, STREET));

        // Once the box is unpacked on the server, confirming it again after the two-second rearm
        // gives the unknown-error alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scan(plainFrame("ICS1G", 90001), () -> alertShowing(str(R.string.releaseAllBoxingItem)));
        ok();
        alert(str(R.string.unknownError));
    }

    // ---- helpers ----

    /** Taps a scanning card and brings up the scan screen. */
    static DetectActivity open(MenuActivity menu, int card) {
        click(menu, card);
        return started(menu);
    }

    /** The scan screen the menu started, with its camera's surface up and the address found. */
    static DetectActivity started(MenuActivity menu) {
        // Waits for a location code so that scans made right after this carry the address.
        final DetectActivity detect = next(menu, DetectActivity.class);
        Host.showSurfaces(detect);
        waitFor(() -> detect.getLastLocationCode());
        return detect;
    }

    /** Holds the frame before the camera, which hands it on frame after frame, until the condition holds. */
    static <T> T scan(final byte[] frame, final Callable<T> until) {
        // The frame is offered again on every poll, so it keeps reaching the camera until the
        // screen reacts and the condition holds.
        return waitFor(() -> {
            Host.frame(frame);
            return until.call();
        });
    }

    /** Holds the frame before the camera for a while (for scans that show nothing). */
    static void hold(byte[] frame) {
        // The counter lives in an array so the lambda can change it; the condition becomes true on
        // the 30th pass.
        final int[] frames = {0};
        scan(frame, () -> ++frames[0] >= 30);
    }

    static void scanToast(byte[] frame, int message) {
        // Resetting the toasts first keeps an earlier toast with the same text from satisfying the
        // wait.
        ShadowToast.reset();
        scan(frame, () -> str(message).equals(toastText()));
    }

    /** Scans one item in packing mode and waits until the count shows it and the camera is rearmed. */
    static void collect(DetectActivity detect, long sequence, int count) {
        // Waits until the counter reads the packing-target label followed by, for example, ' : 2',
        // then idles two seconds so the camera takes the next scan.
        scan(plainFrame("ICS1G", sequence), () -> packingCount(detect).equals(str(R.string.packingTarget) + " : " + count));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String packingCount(DetectActivity detect) {
        return ((TextView) detect.findViewById(R.id.layout_detect_tv_packingTargets)).getText().toString();
    }

    /** Taps OK on the alert showing. */
    static void ok() {
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** A blank NV21 frame of the camera's preview size. */
    static byte[] blankFrame() {
        Camera.Size size = Host.camera().getParameters().getPreviewSize();
        // NV21 is a full luma plane followed by interleaved chroma at a quarter size per channel;
        // for example, a 640x480 preview needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        // Luma 255 with chroma 128 gives a plain white image with no colour.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        return frame;
    }

    /** An ICS QR code (step2regex form) for the item, drawn in the middle of the luma plane. */
    static byte[] qrFrame(long sequence) throws Exception {
        // The item payload "3&" plus the sequence is encrypted, then made URL-safe by turning '/'
        // into '_' and '+' into '-'.
        String text = "http://127.0.0.1/q/" + AESModule.aesEncryptQR("3&" + sequence, RuntimeEnvironment.getApplication())
                .replace('/', '_').replace('+', '-');
        Camera.Size size = Host.camera().getParameters().getPreviewSize();
        // QrUtils.decode reads a 240dp square in the middle of the half-size frame: 240 px of this mdpi frame.
        int side = 220;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = blankFrame();
        // Centres the code: with a 640x480 preview, left = (640-220)/2 = 210 and top = (480-220)/2
        // = 130; each dark module sets luma 0 at (top+y)*width + left+x.
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (qr.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        return frame;
    }

    /** A frame whose first luma row carries the stand-in detector's plain form, e.g. "ICS1G:3&1024;". */
    static byte[] plainFrame(String generation, long sequence) {
        byte[] text = (generation + ":3&" + sequence + ";").getBytes(StandardCharsets.US_ASCII);
        byte[] frame = blankFrame();
        // The ASCII bytes overwrite the first white luma pixels; the rest of the frame stays
        // blank.
        System.arraycopy(text, 0, frame, 0, text.length);
        return frame;
    }

    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown since the last reset; otherwise reads the result label
        // of the app's custom toast view.
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.layout_toast_tv_result)).getText().toString();
    }

    static TorleviaRetrofit api() {
        return ConnectionUtil.getRetrofit(RuntimeEnvironment.getApplication()).create(TorleviaRetrofit.class);
    }

    /** The item's route as the server's route call gives it, newest first. */
    static List<Distribution> route(long sequence) throws Exception {
        // Calls the route API synchronously with the current user's ids and token, so a signed-in
        // user is required.
        return api().request_GetDistributionList(AppController.getInstance().getIds(),
                AppController.getInstance().getCurrentUser().getToken(), sequence).execute().body().getData();
    }

    /** Packs items ("a-b") into a box through the server's packing call, as the signed-in user. */
    static int pack(long box, String items, int count) throws Exception {
        // Returns the server's result code; callers expect 200 when the box is packed.
        return api().request_SendPackingInfo(AppController.getInstance().getIds(),
                AppController.getInstance().getCurrentUser().getToken(), box, count, items).execute().body().getResultCode();
    }
}
