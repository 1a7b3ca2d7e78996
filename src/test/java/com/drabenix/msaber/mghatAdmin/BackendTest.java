/*
 * Drives the app end to end against the local site server that ServerTest starts. It covers
 * registration from first start, the ID screen's errors, and the splash's sign-in, update,
 * device-change, migration, rooting and network checks. It also covers the log tab and the site
 * list. The static helpers are chained in screen order: register opens the splash and terms,
 * enroll fills the ID and PIN screens, and finish passes the registration and done screens.
 * PushTest reuses register, since it needs a registered account before each test.
 */
package com.drabenix.msaber.mghatAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.activity.Activity_intro;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_01_intro;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_02_id;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_03_pin;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_04_pin_re;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_06_process;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_07_end;
import com.drabenix.msaber.mghatAdmin.activity.Activity_main_01_menu;
import com.drabenix.msaber.mghatAdmin.fragment.Fragment_02_log_detail;
import com.drabenix.msaber.mghatAdmin.query.SiteData;
import com.google.firebase.iid.FirebaseInstanceId;

import backend.SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackendTest extends ServerTest {

    /**
     * Presses the keypad button whose id is "pin_" plus the character, or "pin_del" for '-',
     * looking the id up by name. For example "12-" clicks pin_1, pin_2 and then pin_del, so
     * "------" after six typed digits deletes all of them.
     */
    static void type(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            String name = key == '-' ? "pin_del" : "pin_" + key;
            activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
        }
    }

    /**
     * Fails first if the newest dialog is no longer showing, then returns its message text, so
     * callers check both that a dialog is up and what it says.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** From the app's start on a first run: terms, ID, PIN twice, registration, done, main menu. */
    static void register(Host host, String secondPin) {
        host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        // By this point the terms screen is up with its two dialogs, overlay then battery as
        // ScreensTest shows. Both are refused, and the terms box is ticked so Next is enabled.
        host.run(2000);
        ScreensTest.click(DialogInterface.BUTTON_NEGATIVE);
        ScreensTest.click(DialogInterface.BUTTON_NEGATIVE);
        host.top().findViewById(R.id.chk_terms).performClick();
        host.top().findViewById(R.id.btn_next).performClick();
        host.step();
        // secondPin is passed through unchanged: null confirms the PIN at once, while any other
        // value types a wrong confirmation first.
        enroll(host, "mghat", "admin01", secondPin);
        finish(host);
    }

    /** On the ID screen: the account's code and ID, its PIN twice (a wrong second PIN first). */
    static void enroll(Host host, String code, String id, String secondPin) {
        ((EditText) host.top().findViewById(R.id.edt_cd)).setText(code);
        ((EditText) host.top().findViewById(R.id.edt_id)).setText(id);
        // Next sends the code and ID for checking. The assertion below shows the PIN screen
        // follows only when they are accepted.
        host.top().findViewById(R.id.btn_next).performClick();
        host.step();
        assertTrue(host.top() instanceof Activity_login_03_pin);
        // The PIN is always 123456, which firstRunRegistersTheAccount later finds stored for
        // admin01.
        type(host.top(), "123456");
        host.top().findViewById(R.id.btn_next).performClick();
        host.step();
        assertTrue(host.top() instanceof Activity_login_04_pin_re);
        // A wrong confirmation must leave the confirm screen in place with the mismatch error, so
        // there is no step here. Six deletes then clear it before the right PIN is typed.
        if (secondPin != null) {
            type(host.top(), secondPin);
            host.top().findViewById(R.id.btn_next).performClick();
            assertEquals("PIN 번호가 올바르지 않습니다.", ((TextView) host.top().findViewById(R.id.txt_error)).getText().toString());
            type(host.top(), "------");
        }
        type(host.top(), "123456");
        host.top().findViewById(R.id.btn_next).performClick();
        host.step();
    }

    /** The registration screen, the done screen, then the main menu. */
    static void finish(Host host) {
        // The registration screen moves on by itself. After 3000 ms it must have opened the done
        // screen.
        assertTrue(host.top() instanceof Activity_login_06_process);
        host.run(3000);
        assertTrue(host.top() instanceof Activity_login_07_end);
        ((Activity_login_07_end) host.top()).onNext(null);
        host.step();
        assertTrue(host.top() instanceof Activity_main_01_menu);
    }

    @Test
    public void firstRunRegistersTheAccount() {
        // a phone without a fingerprint service: registration goes on without the fingerprint step
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        // 654321 differs from 123456, so the confirmation fails once before the right PIN is
        // entered.
        register(host, "654321");
        // The server's account for user 101 must hold this phone's android ID and the app's push
        // token, which shows registration sent both.
        SiteServer.Account account = server.accountByUser(101);
        assertEquals(host.androidId, account.uuid);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), account.token);
        // The newest logged request is the sign-in that ends the flow. Its fields, and the
        // android_id in its device map, are checked against this phone.
        SiteServer.Entry signIn = server.data.requests.get(server.data.requests.size() - 1);
        assertEquals(1, signIn.type);
        assertEquals(11, signIn.account);
        assertEquals(Integer.valueOf(1), signIn.result);
        assertEquals(host.androidId, signIn.device.get("android_id"));
        // The same android ID is also kept locally under pref_uuid in the MSABER preferences.
        assertEquals(host.androidId, host.app.getSharedPreferences("MSABER", Context.MODE_PRIVATE).getString("pref_uuid", ""));
        // Reloading the list from storage first makes the PIN assertion read what was saved, not
        // what is held in memory.
        SiteUserDataManager.getInstance().deSerializeList(host.app);
        assertEquals("123456", SiteUserDataManager.getInstance().getItemWith("admin01").pref_pin);
    }

    @Test
    public void idScreenShowsTheServersMessageOrAsksForThePhoneNumber() {
        // Launched directly as a first registration (type "1") with an ID the server does not
        // know.
        Activity_login_02_id id = host.launch(Activity_login_02_id.class, new Intent().putExtra("type", "1"));
        ((EditText) id.findViewById(R.id.edt_id)).setText("nobody");
        id.findViewById(R.id.btn_next).performClick();
        // No step is needed, because the error appears on the same screen.
        assertTrue(((TextView) id.findViewById(R.id.txt_error)).getText().toString().startsWith("등록된 사용자가 아닙니다"));
        // The rejected attempt is still logged, with user 0 and result 3.
        SiteServer.Entry logged = server.data.requests.get(server.data.requests.size() - 1);
        assertEquals(0, logged.user);
        assertEquals(Integer.valueOf(3), logged.result);

        // With no line number on the phone, the same click must ask for phone access in a dialog.
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setLine1Number(null);
        id.findViewById(R.id.btn_next).performClick();
        assertTrue(dialogMessage().contains("전화 액세스 권한"));
    }

    @Test
    public void startAfterRegisteringSignsInOrOffersTheUpdate() {
        // Registered without the wrong-PIN detour. A later splash, given 2500 ms, signs straight
        // into the main menu.
        register(host, null);
        host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        host.run(2500);
        assertTrue(host.top() instanceof Activity_main_01_menu);

        // A server version of 1.0.1 against the installed 1.0.0 makes the splash show the update
        // dialog with both versions.
        server.data.androidVersion = "1.0.1";
        host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        host.run(1000);
        assertTrue(dialogMessage().contains("기존버전 : 1.0.0\n신규버전 : 1.0.1"));

        // the server out of reach: the device check has nothing to compare and signs in
        server.stop();
        host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        host.run(2500);
        assertTrue(host.top() instanceof Activity_main_01_menu);
    }

    @Test
    public void registrationScreenMovesOnOnceAndNotAfterItIsGone() throws Exception {
        Intent registration = new Intent().putExtra("user", 101).putExtra("code", "mghat");
        host.launch(Activity_login_06_process.class, registration);
        // The first screen is destroyed at once. When its 3000 ms have passed, it must not have
        // opened the done screen.
        host.screens.remove(0).pause().stop().destroy();
        host.run(3000);
        assertFalse(host.shown.contains("Activity_login_07_end"));

        // the main thread busy past the tenth tick of the timer
        host.launch(Activity_login_06_process.class, registration);
        // Three seconds of real time pass while the test blocks the main thread. After 500 more ms
        // the screen must have reached the done screen.
        Thread.sleep(3000);
        host.run(500);
        assertTrue(host.top() instanceof Activity_login_07_end);
    }

    @Test
    public void splashSignsOutAChangedPhoneMigratesOldAccountsAndQuitsOnARootedOrOfflinePhone() throws Exception {
        register(host, null);
        SharedPreferences msaber = host.app.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        // Registration stored this phone's model. Overwriting it makes the next splash treat the
        // phone as changed.
        msaber.edit().putString("pref_device_phoneModel", "another model").commit();
        host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        host.run(2500);
        // On that check the splash signs out: it shows the toast, returns to the terms screen, and
        // leaves both preference files and the account list empty.
        assertTrue(ShadowToast.showedToast("디바이스 정보가 변경되었습니다.\n 다시 로그인 하세요."));
        assertTrue(host.top() instanceof Activity_login_01_intro);
        assertTrue(msaber.getAll().isEmpty());
        assertTrue(host.app.getSharedPreferences("db_msaber", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, SiteUserDataManager.getInstance().count());

        // Writes older per-code keys, named with a _mghat suffix, plus the quoted code list in
        // pref_code. The splash must fold these into one account record.
        msaber.edit().putString("pref_code", "'mghat'").putString("pref_pin_mghat", "123456").putInt("pref_user_mghat", 101)
                .putString("pref_site_mghat", "엠가트").putString("pref_id_mghat", "admin01").putBoolean("pref_isFinger_mghat", true).commit();
        host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        // Checked right after launch, before any time runs, so the migration happens as the splash
        // starts. The integer user 101 becomes the string "101".
        SiteUserData migrated = SiteUserDataManager.getInstance().getItemWithCode("mghat");
        assertEquals("123456", migrated.pref_pin);
        assertEquals("101", migrated.pref_user);
        assertEquals("엠가트", migrated.pref_site);
        assertEquals("admin01", migrated.pref_id);
        assertTrue(migrated.pref_isFinger);
        // Only pref_code survives; every migrated key is removed.
        assertEquals(Collections.singleton("pref_code"), msaber.getAll().keySet());
        host.run(2500);

        File su = new File("target/su"); // on the PATH that the tests run with
        // Any executable file named su is enough, so its content is just a shell header.
        Files.write(su.toPath(), "#!/bin/sh\n".getBytes());
        su.setExecutable(true);
        Activity_intro rooted = host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        // Within 300 ms the root check ends the splash with its toast and finishes it.
        host.run(300);
        assertTrue(ShadowToast.showedToast("디바이스 문제(루팅)로\n 종료 합니다."));
        assertTrue(rooted.isFinishing());
        // Removed so the network check below runs on a phone that no longer looks rooted.
        su.delete();

        ConnectivityManager connectivity = host.app.getSystemService(ConnectivityManager.class);
        // Both wifi and mobile are marked disconnected, which leaves no network.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        Activity_intro offline = host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        // Within 450 ms the splash ends with the network toast and finishes.
        host.run(450);
        assertTrue(ShadowToast.showedToast("디바이스 문제(네트워크)로\n 종료 합니다."));
        assertTrue(offline.isFinishing());
    }

    @Test
    public void logTabListsEveryAccountRefreshesAndOpensADetail() throws Exception {
        register(host, null);
        // The one registered account plus an in-memory account with idx 12 must give two rows on
        // the log tab.
        SiteUserData second = new SiteUserData();
        second.idx = 12;
        SiteUserDataManager.getInstance().add(second);
        Activity_main_01_menu menu = (Activity_main_01_menu) host.top();
        menu.findViewById(R.id.tab_verified_user).performClick();
        // Idling the main looper lets the tab's fragment change and the list binding run.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = menu.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());

        // A new request for account 11 and code mghat with result 2 is added on the server only.
        // Only a refresh can bring it into the list.
        SiteServer.Entry cancelled = new SiteServer.Entry();
        cancelled.idx = 700;
        cancelled.account = 11;
        cancelled.code = "mghat";
        cancelled.result = 2;
        server.data.requests.add(cancelled);
        SwipeRefreshLayout swipe = menu.findViewById(R.id.swipe);
        // SwipeRefreshLayout offers no public way to fire its refresh. The listener is therefore
        // read from the private mListener field and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        host.run(600);
        // The list is looked up again after the refresh before the three rows are counted.
        list = menu.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        // The added request, idx 700, takes row 0, above the two earlier rows.
        assertEquals("취소 - 엠가트", first.getText().toString());

        // Opening row 2 replaces the tab with the detail fragment. Its site, auth type and
        // location type fields must show that entry's values.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment_02_log_detail detail = (Fragment_02_log_detail) ScreensTest.current(menu);
        assertEquals("드라베닉스", ((TextView) detail.getView().findViewById(R.id.txt_site)).getText().toString());
        assertEquals("PIN", ((TextView) detail.getView().findViewById(R.id.txt_auth_type)).getText().toString());
        assertEquals("OTP", ((TextView) detail.getView().findViewById(R.id.txt_location_type)).getText().toString());
    }

    @Test
    public void siteDataComesFromTheServer() {
        // Empty ContentValues still return both sites from the server, mghat first.
        SiteData[] sites = new SiteData().getData(new ContentValues());
        assertEquals(2, sites.length);
        assertEquals("mghat", sites[0].code);
        assertEquals("드라베닉스", sites[1].site);
    }
}
