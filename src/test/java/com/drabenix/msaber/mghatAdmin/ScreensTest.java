/*
 * Exercises screens on their own, with no site server: the splash on first start, the terms screen
 * with its permission dialogs, agreement texts and Next button, and the main menu's tabs and
 * settings rows. Each test launches screens directly into its own Host. The static click and
 * current helpers are shared with BackendTest, for answering the newest dialog and for finding the
 * fragment shown in the menu.
 */
package com.drabenix.msaber.mghatAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drabenix.msaber.mghatAdmin.activity.Activity_intro;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_01_intro;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_01_intro_01_agree;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_01_intro_02_agree;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_02_id;
import com.drabenix.msaber.mghatAdmin.activity.Activity_main_01_menu;
import com.drabenix.msaber.mghatAdmin.fragment.Fragment_03_set_02_system;
import com.drabenix.msaber.mghatAdmin.fragment.Fragment_03_set_03_site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    final Host host = new Host(null);

    /**
     * Presses a button of the newest AlertDialog, then idles the main looper. This lets the
     * click's posted work, such as the next dialog or a started activity, run before the caller
     * checks.
     */
    static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunStartShowsTheChecksThenTheTermsScreen() {
        Activity_intro intro = host.launch(Activity_intro.class, new Intent(Intent.ACTION_MAIN));
        // At 1200 ms the check text reads done. At 2100 ms the splash has handed over to the terms
        // screen, and only that screen remains.
        host.run(1200);
        assertEquals("보안검사 완료", ((TextView) intro.findViewById(R.id.txtCheck)).getText().toString());
        host.run(900);
        assertTrue(host.top() instanceof Activity_login_01_intro);
        assertEquals(1, host.screens.size());
    }

    @Test
    public void termsScreenAsksForPermissionsEnablesNextAndOpensTexts() {
        Activity_login_01_intro terms = host.launch(Activity_login_01_intro.class, null);
        Button next = terms.findViewById(R.id.btn_next);
        // Next follows the terms box: off at start, on after one tick, off again after a second
        // tick.
        assertFalse(next.isEnabled());
        terms.findViewById(R.id.chk_terms).performClick();
        assertTrue(next.isEnabled());
        terms.findViewById(R.id.chk_terms).performClick();
        assertFalse(next.isEnabled());

        // overlay refused, then the battery exemption asked for: confirming opens the system
        // request and enables Next
        click(DialogInterface.BUTTON_NEGATIVE);
        // Confirming the battery request enables Next even though the box is now unticked.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(host.app).getNextStartedActivity().getAction());
        assertTrue(next.isEnabled());

        // Called directly with a null view. Each opens its text screen, and back returns to the
        // terms screen.
        terms.onAgree1(null);
        host.step();
        assertTrue(((TextView) host.top().findViewById(R.id.desc)).getText().toString().startsWith("이용약관"));
        assertTrue(host.top() instanceof Activity_login_01_intro_01_agree);
        host.top().onBackPressed();
        terms.onAgree2(null);
        host.step();
        assertTrue(host.top() instanceof Activity_login_01_intro_02_agree);
        assertTrue(((TextView) host.top().findViewById(R.id.desc)).getText().toString().startsWith("개인정보"));
        host.top().onBackPressed();
        host.step();

        // Next opens the ID screen as a first registration, type "1", and finishes the terms
        // screen.
        next.performClick();
        host.step();
        assertTrue(host.top() instanceof Activity_login_02_id);
        assertEquals("1", host.top().getIntent().getStringExtra("type"));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void overlayPermissionConfirmOpensItsSettings() {
        host.launch(Activity_login_01_intro.class, null);
        // Confirming the first dialog, the overlay one, opens the overlay settings for this app's
        // package.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.drabenix.msaber.mghatAdmin", settings.getDataString());
    }

    @Test
    public void mainMenuTabsSwitchFragments() {
        Activity_main_01_menu menu = host.launch(Activity_main_01_menu.class, null);
        TextView title = menu.findViewById(R.id.txt_title);
        // Each row pairs a tab's fragment tag with its title, in the same order as ids. Each click
        // must show that fragment, set the title and mark that tab selected.
        String[][] tabs = {{"LOG", "로그"}, {"SET", "설정"}, {"AUTH", "인증"}};
        int[] ids = {R.id.tab_verified_user, R.id.tab_set, R.id.tab_fingerprint};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabs[i][0], current(menu).getTag());
            assertEquals(tabs[i][1], title.getText().toString());
            assertTrue(menu.findViewById(ids[i]).isSelected());
        }
    }

    @Test
    public void settingsRowsOpenTheirScreensAndBackReturns() {
        Activity_main_01_menu menu = host.launch(Activity_main_01_menu.class, null);
        menu.findViewById(R.id.tab_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 has no fragment: it starts the ID screen for an added account, type "2", and the
        // loop continues without Back. Rows 0 and 2 open a sub-screen tagged SUB, and Back
        // restores the SET tab.
        Class<?>[] expected = {Fragment_03_set_02_system.class, null, Fragment_03_set_03_site.class};
        for (int row = 0; row < 3; row++) {
            // The list is read from the current fragment on every row, since Back brings the SET
            // fragment back each time.
            RecyclerView list = current(menu).getView().findViewById(R.id.list);
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (expected[row] == null) {
                Intent add = shadowOf(host.app).getNextStartedActivity();
                assertEquals(Activity_login_02_id.class.getName(), add.getComponent().getClassName());
                assertEquals("2", add.getStringExtra("type"));
                continue;
            }
            assertEquals(expected[row], current(menu).getClass());
            assertEquals("SUB", current(menu).getTag());
            menu.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("SET", current(menu).getTag());
        }
    }

    /**
     * Returns whatever fragment is now in contentContainer, whether a tab or a sub-screen.
     */
    static Fragment current(Activity_main_01_menu menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }
}
