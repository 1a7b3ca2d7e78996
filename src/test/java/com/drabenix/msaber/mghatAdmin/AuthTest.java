/*
 * Each test registers an account through BackendTest helpers and queues a request on the fake
 * SiteServer with request(). It then opens the location dialog, either through the app's own
 * screens or through auth(), which hands the dialog the same extras a push carries. The outcome is
 * read straight from the queued Entry's result: 1 after an approval, 2 after a cancel or refusal,
 * 3 after a failed check, and null while still unanswered. Time moves only through host.run,
 * host.step and the main looper's idle calls, so every countdown and timeout runs on simulated
 * time.
 */
package com.drabenix.msaber.mghatAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.activity.Activity_dialog_01_location;
import com.drabenix.msaber.mghatAdmin.activity.Activity_dialog_02_fingerprint;
import com.drabenix.msaber.mghatAdmin.activity.Activity_dialog_03_pin;
import com.drabenix.msaber.mghatAdmin.activity.Activity_intro;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_01_intro;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_02_id;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_05_fingerprint;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_06_process;
import com.drabenix.msaber.mghatAdmin.activity.Activity_main_01_menu;
import com.drabenix.msaber.mghatAdmin.activity.Activity_main_02_pin;
import com.drabenix.msaber.mghatAdmin.contents.Content_Fragment_02_log;
import com.drabenix.msaber.mghatAdmin.fragment.Fragment_03_set_03_site_detail;

import backend.SiteServer;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** Sign-in requests for a registered account: location checks, fingerprint and PIN, settings. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest extends ServerTest {
    /**
     * Starts at 900 and grows by one per request(), so each queued Entry in a test has its own
     * idx, which auth() passes on as the "idx" extra.
     */
    int nextIdx = 900;

    /**
     * The Robolectric shadow of the app's FingerprintManager, through which the tests enrol
     * fingers and make scans succeed or fail.
     */
    ShadowFingerprintManager sensor() {
        return Shadow.extract(host.app.getSystemService(FingerprintManager.class));
    }

    /** The sensor's running scan: its callback or its crypto object, null when none runs. */
    static Object scan(String field) throws Exception {
        // The field is read with get(null), so it is a static of the shadow; the tests use it to
        // see whether a scan is running and whether the running scan was replaced.
        Field pending = ShadowFingerprintManager.class.getDeclaredField(field);
        pending.setAccessible(true);
        return pending.get(null);
    }

    SiteServer.Entry request(int locationType, int authType, String... locations) {
        // Every request uses the same account, code and OTP, so between tests only the location
        // type, auth type and locations vary.
        SiteServer.Entry request = new SiteServer.Entry();
        request.idx = nextIdx++;
        request.account = 11;
        request.code = "mghat";
        request.otp = "48213";
        request.locationType = locationType;
        request.authType = authType;
        // copyOf pads the array to four with null, so request(3, 1, "office-ap") gives location1
        // "office-ap" and leaves location2 to location4 null.
        String[] l = Arrays.copyOf(locations, 4);
        request.location1 = l[0];
        request.location2 = l[1];
        request.location3 = l[2];
        request.location4 = l[3];
        // Queued before any screen opens, since the auth tab and the splash screen act on whether
        // a request is waiting.
        server.data.requests.add(request);
        return request;
    }

    /** Opens the location dialog with a request's data, as a push hands it on. */
    Activity_dialog_01_location auth(SiteServer.Entry request) {
        host.run(1100); // the process quit after the last auth, one second later
        Bundle extras = new Bundle();
        extras.putInt("idx", request.idx);
        extras.putInt("locationtype", request.locationType);
        extras.putInt("authtype", request.authType);
        extras.putString("otp", request.otp);
        extras.putString("code", request.code);
        extras.putString("location1", request.location1);
        extras.putString("location2", request.location2);
        extras.putString("location3", request.location3);
        extras.putString("location4", request.location4);
        extras.putDouble("distance", 10);
        // vid names admin01, the account that BackendTest.register leaves on the phone in these
        // tests.
        extras.putString("vid", "admin01");
        return host.launch(Activity_dialog_01_location.class, new Intent().putExtras(extras));
    }

    static TextView text(int id) {
        // Looks the view up in the newest dialog, which is where the auth screens draw their
        // titles and buttons.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    static void pinInDialog(String keys) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (char key : keys.toCharArray()) {
            // Resolves each key to the view id named "pin_" plus that character and clicks it, so
            // "654321" presses pin_6, pin_5 and on down to pin_1, in order.
            dialog.findViewById(dialog.getContext().getResources().getIdentifier("pin_" + key, "id", "com.drabenix.msaber.mghatAdmin")).performClick();
        }
    }

    void runUntil(Class<? extends Activity> screen) {
        // Polls at most 60 times at 50 ms each, three simulated seconds, and fails with the list
        // of screens shown so far if the wanted screen never comes up.
        for (int i = 0; i < 60 && !screen.isInstance(host.top()); i++) host.run(50);
        assertTrue(host.shown.toString(), screen.isInstance(host.top()));
    }

    @Test
    public void authTabRequestTakesTheLocationThenThePin() {
        BackendTest.register(host, null);
        // Location type 1 with auth type 3 passes the location dialog and goes on to the PIN
        // dialog, as traced below.
        SiteServer.Entry request = request(1, 3);
        host.top().findViewById(R.id.btn_auth).performClick();
        host.step();
        assertTrue(host.top() instanceof Activity_dialog_01_location);
        assertEquals("사용자 확인중입니다.", text(R.id.txt_title1).getText().toString());
        runUntil(Activity_dialog_03_pin.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500)); // near the 10 s timeout

        // A wrong PIN keeps the dialog open: the title changes, the first digit box is cleared,
        // and no answer reaches the server.
        pinInDialog("654321");
        assertEquals("PIN 번호가 틀렸습니다.", text(R.id.txt_title1).getText().toString());
        assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chk_pin0)).isChecked());
        assertNull(request.result);
        // The right PIN is still accepted at 9.5 s, just before the timeout, and answers 1 at
        // once.
        pinInDialog("123456");
        assertEquals(Integer.valueOf(1), request.result);
        // After a further 1.2 s the app has quit and the result is still 1, so quitting leaves the
        // answer as it was.
        host.run(1200);
        assertTrue(host.quit);
        assertEquals(Integer.valueOf(1), request.result);
        // The log tab's content reads the answer back, and its first item records the success for
        // the site.
        Content_Fragment_02_log log = new Content_Fragment_02_log();
        log.getData(host.app);
        assertEquals("성공 - 엠가트", log.ITEMS.get(0).content);
    }

    @Test
    public void authTabWithoutRequestShowsTheNoticeAndClosingThePinReportsACancel() {
        BackendTest.register(host, null);
        // No request is queued yet, so the tab shows a notice instead of opening a dialog.
        host.top().findViewById(R.id.btn_auth).performClick();
        assertEquals("요청된 인증 신호가 없습니다.", BackendTest.dialogMessage());

        SiteServer.Entry request = request(1, 3);
        auth(request);
        runUntil(Activity_dialog_03_pin.class);
        ((Activity_dialog_03_pin) host.top()).onClose(null);
        // Closing the PIN dialog through onClose answers 2.
        assertEquals(Integer.valueOf(2), request.result);
    }

    @Test
    public void requestForAnAccountNotOnThisPhoneFailsWithTheNotice() {
        // There is no register call, so the phone holds no account for admin01, and the dialog
        // fails at once with a toast and 3.
        SiteServer.Entry request = request(1, 3);
        auth(request);
        assertTrue(ShadowToast.showedToast("인증 실패 - 사용자 정보가 없습니다. 로그인을하여 주십시오."));
        assertEquals(Integer.valueOf(3), request.result);
    }

    @Test
    public void authTypesChooseTheNextStep() {
        BackendTest.register(host, null);
        // Auth type 1 needs no further step: the location dialog answers 1 by itself within 1.5 s.
        SiteServer.Entry none = request(1, 1);
        auth(none);
        host.run(1500);
        assertEquals(Integer.valueOf(1), none.result);

        // For this account, auth type 2 reaches the PIN dialog; in
        // fingerprintRegistersAndApprovesRequests, once a finger is registered, the same type
        // reaches the fingerprint dialog instead.
        auth(request(1, 2));
        runUntil(Activity_dialog_03_pin.class);
    }

    /** Registration on a phone with an enrolled finger, up to a started scan. */
    Activity_login_05_fingerprint fingerprintScan() {
        // Set before the registration screens open, so they find sensor hardware with one enrolled
        // finger.
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        host.launch(Activity_login_02_id.class, new Intent().putExtra("type", "1"));
        BackendTest.enroll(host, "mghat", "admin01", null);
        Activity_login_05_fingerprint enrol = (Activity_login_05_fingerprint) host.top();
        enrol.findViewById(R.id.btn_fingerON).performClick();
        assertTrue(BackendTest.dialogMessage().contains("스마트폰에 등록된 지문을 사용합니다"));
        // Confirming the notice leaves the scan running, and the callers then drive it through
        // sensor().
        ScreensTest.click(DialogInterface.BUTTON_POSITIVE);
        return enrol;
    }

    @Test
    public void fingerprintRegistersAndApprovesRequests() throws Exception {
        Activity_login_05_fingerprint enrol = fingerprintScan();
        Button next = enrol.findViewById(R.id.btn_next);
        // Next stays disabled until the sensor reports a match.
        assertFalse(next.isEnabled());
        sensor().authenticationSucceeds();
        assertTrue(next.isEnabled());
        next.performClick();
        host.step();
        BackendTest.finish(host);
        // After registration the stored account carries pref_isFinger, and the next auth type 2
        // request opens the fingerprint dialog.
        assertTrue(SiteUserDataManager.getInstance().getItemWith("admin01").pref_isFinger);

        SiteServer.Entry auto = request(1, 2);
        auth(auto);
        runUntil(Activity_dialog_02_fingerprint.class);
        // one scan while the dialog counts down; none while it is paused, one chain after resuming
        Object crypto = scan("pendingCryptoObject");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(crypto, scan("pendingCryptoObject"));
        // The last controller in host.screens is the fingerprint dialog, which the test pauses and
        // resumes like a real activity.
        ActivityController<? extends Activity> dialog = host.screens.get(host.screens.size() - 1);
        dialog.pause();
        // Pausing cancels the scan, leaving no pending callback.
        assertNull(scan("pendingCallback"));
        ProgressBar progress = ShadowDialog.getLatestDialog().findViewById(R.id.progressBar);
        int before = progress.getProgress();
        dialog.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after resuming, the progress bar has grown by 10 from the value it had when
        // paused.
        assertEquals(before + 10, progress.getProgress());
        sensor().authenticationSucceeds();
        // A match during the scan answers 1 for auth type 2.
        assertEquals(Integer.valueOf(1), auto.result);

        SiteServer.Entry finger = request(1, 4);
        auth(finger);
        runUntil(Activity_dialog_02_fingerprint.class);
        // Help messages such as a partial touch do not count as misses: after three of them, the
        // request is still open.
        for (int i = 0; i < 3; i++) {
            ((FingerprintManager.AuthenticationCallback) scan("pendingCallback"))
                    .onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL, "partial");
        }
        assertNull(finger.result);
        // Three real misses fail the request with 3.
        for (int i = 0; i < 3; i++) sensor().authenticationFails();
        assertEquals(Integer.valueOf(3), finger.result);

        auth(request(1, 4));
        runUntil(Activity_dialog_02_fingerprint.class);
        ((Activity_dialog_02_fingerprint) host.top()).onNext(null);
        // Skipping the fingerprint with onNext hands auth type 4 on to the PIN dialog.
        host.step();
        assertTrue(host.top() instanceof Activity_dialog_03_pin);
    }

    @Test
    public void fingerprintRegistrationFailsAfterThreeMissesAndSkippingAsksFirst() {
        Activity_login_05_fingerprint enrol = fingerprintScan();
        // Three misses end the enrolment scan: the title shows the failure and next stays
        // disabled.
        for (int i = 0; i < 3; i++) sensor().authenticationFails();
        assertEquals("실패했습니다.", ((TextView) enrol.findViewById(R.id.txt_title2)).getText().toString());
        assertFalse(enrol.findViewById(R.id.btn_next).isEnabled());

        // Cancelling asks for confirmation before skipping the fingerprint, and confirming moves
        // on to Activity_login_06_process.
        enrol.findViewById(R.id.btn_cancel).performClick();
        assertTrue(BackendTest.dialogMessage().contains("지문등록을 하지 않으시겠습니까?"));
        ScreensTest.click(DialogInterface.BUTTON_POSITIVE);
        host.step();
        assertTrue(host.top() instanceof Activity_login_06_process);
    }

    @Test
    public void locationChecksByWifiGpsAndBeacon() {
        BackendTest.register(host, null);
        // Location type 3 is checked by WIFI, and location1 holds the SSID to look for.
        SiteServer.Entry wifi = request(3, 1, "office-ap");
        auth(wifi);
        assertEquals("WIFI", text(R.id.txt_title2).getText().toString());
        ScanResult office = new ScanResult();
        office.SSID = "office-ap";
        shadowOf(host.app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(office));
        // The scan-results broadcast makes the dialog read the scan list, and a network with the
        // same SSID answers 1.
        host.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        host.run(100);
        assertEquals(Integer.valueOf(1), wifi.result);

        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The GPS request gives latitudes 37.5 and 37.6 and longitudes 126.9 and 127.0. The first
        // place, 37.55/126.95, lies inside both ranges and answers 1; the second, 35.1/129.0, lies
        // outside and answers 3.
        double[][] places = {{37.55, 126.95}, {35.1, 129.0}};
        for (int i = 0; i < places.length; i++) {
            SiteServer.Entry gps = request(4, 1, "37.5", "126.9", "37.6", "127.0");
            auth(gps);
            assertEquals("GPS", text(R.id.txt_title2).getText().toString());
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(places[i][0]);
            here.setLongitude(places[i][1]);
            shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(here);
            host.run(100);
            assertEquals(Integer.valueOf(i == 0 ? 1 : 3), gps.result);
        }

        // Beacon checks need Bluetooth on; the distance calculator is set only if none is set yet,
        // as Beacon holds it statically.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (Beacon.getDistanceCalculator() == null) {
            Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        }
        String[] id2s = {"2", "7"};
        for (int i = 0; i < id2s.length; i++) {
            // Location type 2 is checked by BLUETOOTH, and the request names "1" and "2". The
            // beacons built below differ only in id2: "2" passes and "7" fails.
            SiteServer.Entry beacon = request(2, 1, "1", "2");
            auth(beacon);
            assertEquals("BLUETOOTH", text(R.id.txt_title2).getText().toString());
            // Three readings, at RSSI -60, -65 and -70 and 150 ms apart, are handed to the range
            // notifiers.
            for (int rssi = -60; rssi >= -70; rssi -= 5) {
                range(new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2(id2s[i]).setId3("1")
                        .setRssi(rssi).setTxPower(-59).build());
                host.run(150);
            }
            // A beacon that never matches gets no answer until the dialog's timeout, so the second
            // case waits a further 10.5 s before expecting 3.
            if (i == 1) host.run(10500);
            assertEquals(Integer.valueOf(i == 0 ? 1 : 3), beacon.result);
        }
    }

    /** Hands a beacon to every range notifier, as AltBeacon's scanner does with the radio's results. */
    void range(Beacon beacon) {
        // Every registered notifier gets the beacon, so whichever one the dialog registered
        // receives it.
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(host.app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacon), new Region("MSABER", null, null, null));
        }
    }

    @Test
    public void deviceCheckRefusalsShowTheirTextAndOpenTheirSettings() {
        BackendTest.register(host, null);
        // Bluetooth, WIFI and GPS are all switched off, so the check for each location type
        // refuses.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.app.getSystemService(WifiManager.class).setWifiEnabled(false);
        shadowOf(host.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Each row holds a location type, the expected text in txt_title2, and the settings action
        // the error button should start; type 1 expects no settings screen.
        Object[][] cases = {
                {2, "블루투스가 활성화 되어야 합니다.", Settings.ACTION_BLUETOOTH_SETTINGS},
                {3, "WIFI가 활성화 되어야 합니다.", Settings.ACTION_WIFI_SETTINGS},
                {4, "GPS가 활성화 되어야 합니다.", Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {1, "인증이 불가능 합니다.", null}};
        for (Object[] c : cases) {
            SiteServer.Entry request = request((Integer) c[0], 1);
            if (c[2] == null) request.result = 1; // answered already: no longer current
            Activity_dialog_01_location dialog = auth(request);
            assertEquals(c[1], text(R.id.txt_title2).getText().toString());
            // Opening a refused check already answers 3; the error button then changes the answer
            // to 2 and closes the dialog.
            assertEquals(Integer.valueOf(3), request.result);
            text(R.id.btn_error).performClick();
            assertEquals(Integer.valueOf(2), request.result);
            // getNextStartedActivity returns null for type 1, and the comparison turns that into a
            // null action.
            Intent settings = shadowOf(host.app).getNextStartedActivity();
            assertEquals(c[2], settings == null ? null : settings.getAction());
            assertTrue(dialog.isFinishing());
        }
    }

    @Test
    public void splashWithARequestGoesStraightToTheLocationDialog() {
        BackendTest.register(host, null);
        SiteServer.Entry request = request(1, 3);
        // host.shown is cleared so the assertion below sees only the screens this launch opens.
        host.shown.clear();
        host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        host.step();
        // With a request queued, the splash goes straight to the location dialog and passes the
        // account's vid, while the request stays unanswered.
        assertEquals(Arrays.asList("Activity_intro", "Activity_dialog_01_location"), host.shown);
        assertEquals("admin01", host.top().getIntent().getStringExtra("vid"));
        assertEquals("엠가트 (admin01)", text(R.id.txt_site).getText().toString());
        assertNull(request.result);
    }

    Fragment_03_set_03_site_detail openAccount(Activity_main_01_menu menu, int row) {
        // Row positions follow the settings list built by Adapter_Fragment_03_set: row 3 opens the
        // first account's detail, and row 4 opens the second account's detail once it exists.
        menu.findViewById(R.id.tab_set).performClick();
        // Idling runs the fragment transactions that the tab and the row click committed, so the
        // list and then the detail are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = menu.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment_03_set_03_site_detail) ScreensTest.current(menu);
    }

    @Test
    public void accountDetailAndPinChange() {
        BackendTest.register(host, null);
        Fragment_03_set_03_site_detail detail = openAccount((Activity_main_01_menu) host.top(), 3);
        assertEquals("엠가트", ((TextView) detail.getView().findViewById(R.id.txt_site)).getText().toString());
        // The login date shown is the date of the newest request on the server.
        assertEquals(server.data.requests.get(server.data.requests.size() - 1).date,
                ((TextView) detail.getView().findViewById(R.id.txt_loginDate)).getText().toString());

        detail.getView().findViewById(R.id.btn_pin).performClick();
        host.step();
        assertTrue(host.top() instanceof Activity_main_02_pin);
        // "000000" is refused with an error text, and the second input, passed to BackendTest.type
        // as it stands, gets past this step.
        BackendTest.type(host.top(), "000000");
        host.top().findViewById(R.id.btn_next).performClick();
        assertEquals("PIN 번호가 올바르지 않습니다.", ((TextView) host.top().findViewById(R.id.txt_error)).getText().toString());
        BackendTest.type(host.top(), "------123456");
        host.top().findViewById(R.id.btn_next).performClick();
        host.step();
        // The new PIN is typed twice, after which the screen returns to the menu.
        for (int i = 0; i < 2; i++) {
            BackendTest.type(host.top(), "222222");
            host.top().findViewById(R.id.btn_next).performClick();
            host.step();
        }
        assertTrue(host.top() instanceof Activity_main_01_menu);

        SiteServer.Entry request = request(1, 3);
        auth(request);
        runUntil(Activity_dialog_03_pin.class);
        // The old PIN 123456 is now refused and the new 222222 approves, so the change reached the
        // stored account.
        pinInDialog("123456");
        assertEquals("PIN 번호가 틀렸습니다.", text(R.id.txt_title1).getText().toString());
        pinInDialog("222222");
        assertEquals(Integer.valueOf(1), request.result);
    }

    @Test
    public void deletingAnAccountRemovesItOrClearsTheApp() {
        BackendTest.register(host, null);
        Activity_main_01_menu menu = (Activity_main_01_menu) host.top();
        menu.findViewById(R.id.tab_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) menu.findViewById(R.id.list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 opens the add-account flow, where a second account is enrolled and finished.
        host.step();
        BackendTest.enroll(host, "drabx", "admin02", null);
        BackendTest.finish(host);
        menu = (Activity_main_01_menu) host.top();

        Fragment_03_set_03_site_detail detail = openAccount(menu, 4);
        assertEquals("드라베닉스", ((TextView) detail.getView().findViewById(R.id.txt_site)).getText().toString());
        // Deleting one of two accounts returns to the settings fragment tagged "SET", which now
        // has four rows, and removes admin02 from SiteUserDataManager.
        detail.getView().findViewById(R.id.btn_delete).performClick();
        ScreensTest.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("SET", ScreensTest.current(menu).getTag());
        assertEquals(4, ((RecyclerView) menu.findViewById(R.id.list)).getAdapter().getItemCount());
        assertNull(SiteUserDataManager.getInstance().getItemWith("admin02"));

        // Deleting the last account clears the app instead: the login intro opens, the "MSABER"
        // shared preferences are empty, and no account remains.
        detail = openAccount(menu, 3);
        detail.getView().findViewById(R.id.btn_delete).performClick();
        ScreensTest.click(DialogInterface.BUTTON_POSITIVE);
        host.step();
        assertTrue(host.top() instanceof Activity_login_01_intro);
        assertTrue(host.app.getSharedPreferences("MSABER", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, SiteUserDataManager.getInstance().count());
    }
}
