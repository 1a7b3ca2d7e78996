/*
 * Plays the Android system around the app in a Robolectric test. The constructor sets up a phone
 * (line number, ANDROID_ID, Bluetooth LE, a bound MqttService, the key store provider, a guard
 * against System.exit) and loads the stored accounts, after which launch puts activities onto a
 * stack. run advances the main looper in 50 ms steps and calls step after each one. step takes the
 * services and activities the app asked to start, creates or reuses them, and destroys activities
 * that are finishing. The screens, services and shown collections are shared state that launch and
 * step keep up to date, and save draws the top window to PNG files numbered in the order they were
 * made.
 */
package com.drabenix.msaber.mghatAdmin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import androidkeystore.AndroidKeyStoreProvider;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part that Android does and Robolectric only records: it lets the main looper run,
 * starts the app's activities and services that the app asks for, ends finished activities, and
 * can save each screen as a PNG (under @GraphicsMode(NATIVE)).
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Back stack in launch order: the last entry is the top screen, and step removes entries whose
     * activity is finishing.
     */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * One instance per service class, reused when the app starts the same class again; it starts
     * out holding the MqttService made in the constructor.
     */
    public final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * Simple class names in launch order; duplicates are kept, so a screen opened twice shows
     * twice.
     */
    public final List<String> shown = new ArrayList<>();
    public static final String PHONE_NUMBER = "01012345678";
    /** Each phone its own ANDROID_ID, which is also its MQTT topic and client id. */
    public final String androidId = "a1b2c3d4" + Long.toHexString(System.nanoTime() & 0xffffffffL);
    /**
     * Set by idle when KeepProcess refused an exit during a looper task; nothing here resets it.
     */
    public boolean quit;
    private final File screenDir;
    /**
     * Counter shared by every saved image, so file names sort in the order the images were saved.
     */
    private int shot;

    public Host(File screenDir) {
        this.screenDir = screenDir;
        // a phone with a SIM: its line number and ANDROID_ID, READ_PHONE_STATE granted
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(PHONE_NUMBER);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // a phone with Bluetooth LE, which AltBeacon's bind needs
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Paho's MqttService, bound as Android would bind it
        Service mqtt = Robolectric.buildService(MqttService.class).create().get();
        services.put(MqttService.class, mqtt);
        // Binding to that component hands back this same instance's binder, so the app's bound
        // service and services.get(MqttService.class) are one object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), mqtt.onBind(new Intent()));
        // a new process: the app's stored accounts as the (new) storage holds them
        SiteUserDataManager.getInstance().deSerializeList(app);
        // the phone's key store, where no such provider exists
        if (!(Security.getProvider("AndroidKeyStore") instanceof AndroidKeyStoreProvider)) {
            Security.removeProvider("AndroidKeyStore");
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        // the app quits its process (System.exit) after an auth; the process here is the JVM
        if (!(System.getSecurityManager() instanceof KeepProcess)) System.setSecurityManager(new KeepProcess());
    }

    /** Refuses System.exit from the app's own code; allows everything else. */
    static class KeepProcess extends SecurityManager {
        /**
         * Left empty so that installing this manager blocks nothing but the exits refused below.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // Walks the whole current stack: an exit reached from any class in the activity
            // package, however deep, is refused, while exits from elsewhere go ahead; the
            // exception is thrown out of System.exit to its caller.
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                if (frame.getClassName().startsWith("com.drabenix.msaber.mghatAdmin.activity")) {
                    throw new SecurityException("the app quit its process");
                }
            }
        }
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible before
        // it is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        shown.add(type.getSimpleName());
        System.out.println("screen: " + type.getSimpleName());
        // Saved at once, so every launched screen gets a numbered PNG even if it finishes in the
        // next step.
        save(type.getSimpleName());
        return controller.get();
    }

    /** The activity on top, or null when none is left. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Lets the main looper run for the given time, in steps, doing the host's part after each. */
    public void run(long millis) {
        // Rounds up to whole steps: 120 ms gives steps at t = 0, 50 and 100, so 150 ms pass.
        for (long t = 0; t < millis; t += 50) {
            // time passes for real too, for the app's own timer threads
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The looper runs first so that starts requested by its tasks are picked up by step in
            // the same round.
            idle(Duration.ofMillis(50));
            step();
        }
    }

    @SuppressWarnings("unchecked")
    public void step() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = ownClass(intent);
            // Intents with no component, or whose class cannot be loaded, are dropped without a
            // trace.
            if (type == null) continue;
            Service service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) type, intent).create().get();
                services.put(type, service);
            }
            // A reused service gets only onStartCommand, with no new create; startId is always 1.
            service.onStartCommand(intent, 0, 1);
        }
        // Handled after services, so activities that a service started in this round's
        // onStartCommand open in the same step.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Class<?> type = ownClass(intent);
            if (type == null) {
                System.out.println("outside the app: " + intent);
            } else {
                launch((Class<? extends Activity>) type, intent);
            }
        }
        // Iterates over a copy because finished entries are removed from screens inside the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(screens)) {
            if (controller.get().isFinishing()) {
                screens.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        // Runs tasks posted by the launches and lifecycle calls above without moving the clock
        // forward.
        idle(Duration.ZERO);
    }

    private void idle(Duration time) {
        try {
            // Advances the paused main looper by the given time and runs the tasks that fall due;
            // an exit refused by KeepProcess inside one of them arrives here.
            shadowOf(Looper.getMainLooper()).idleFor(time);
        } catch (SecurityException e) {
            System.out.println("the app quit its process: kept by the host");
            quit = true;
        }
    }

    private Class<?> ownClass(Intent intent) {
        // Implicit intents give null, which step reports as outside the app for activities and
        // ignores for services.
        if (intent.getComponent() == null) return null;
        try {
            // Any class on the test classpath is accepted, not only the app's own.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Saves the top screen, and the dialog over it if one shows, as PNG files. */
    public void save(String name) {
        // With no directory or no activity, nothing is drawn and the shot counter does not move.
        if (screenDir == null || top() == null) return;
        screenDir.mkdirs();
        draw(top().getWindow().getDecorView(), name);
        // The latest dialog may belong to an earlier screen, so it is drawn only while it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(dialog.getWindow().getDecorView(), name + "_dialog");
        }
    }

    private void draw(View view, String name) {
        // A window not yet laid out has zero size; it is skipped without using up a number.
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // With shot at 2, a save named Activity_intro writes "03_Activity_intro.png"; from the
        // hundredth image on, the prefix has three digits.
        File file = new File(screenDir, String.format("%02d_%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
