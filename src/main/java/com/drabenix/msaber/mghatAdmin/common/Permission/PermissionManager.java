/*
 * Two pairs of check-and-ask calls for special Android permissions. Each ask shows a dialog that
 * cannot be cancelled, so exactly one of its two callbacks runs, on the positive or on the
 * negative button. For drawing over other apps, the caller receives the settings intent and starts
 * it itself. For the battery exemption, the dialog starts the system request and then calls the
 * listener.
 */
package com.drabenix.msaber.mghatAdmin.common.Permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.drabenix.msaber.mghatAdmin.common.DialogResultInterface;

/**
 * Asks for drawing over other apps and for the battery optimisation exemption, which the auth
 * dialogs need to open over other apps and to be woken by a push.
 */
public class PermissionManager {

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    //오버레이 권한: 허용되어 있으면 intent 없이 바로 알린다
    public static void overlayPermission(final Activity activity,
                                         final DialogResultInterface.OnClickListenerWithIntent listener,
                                         final DialogResultInterface.OnCancelListener cancelListener) {
        if (canDrawOverlays(activity)) {
            // When the permission is already allowed, the listener runs at once with a null dialog
            // and a null intent, so callers must treat a null intent as granted.
            listener.onClick(null, null);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("권한 확인")
                .setMessage("인증 화면을 다른 앱 위에 표시하려면 [다른 앱 위에 표시] 권한이 필요합니다.")
                .setCancelable(false)
                .setPositiveButton("설정", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent targets this app's own settings page through a package: URI
                        // and is handed over without being started.
                        listener.onClick(dialog, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelListener.onCancel(dialog);
                    }
                })
                .show();
    }

    public static boolean isWhiteListing(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Returns true when the app is exempt; regDeviceToWhiteList does not check this itself, so
        // callers check it first if they want to skip the dialog.
        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    //배터리 최적화 예외 등록
    public static void regDeviceToWhiteList(final Activity activity,
                                            final DialogResultInterface.OnClickListener listener,
                                            final DialogResultInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setTitle("권한 확인")
                .setMessage("로그인 요청을 바로 받으려면 배터리 최적화 예외 등록이 필요합니다.")
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs right after startActivity returns, before the user has
                        // answered the system request, so it cannot tell whether the exemption was
                        // granted.
                        activity.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                Uri.parse("package:" + activity.getPackageName())));
                        listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelListener.onCancel(dialog);
                    }
                })
                .show();
    }
}
