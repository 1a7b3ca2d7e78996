/*
 * Checks helper classes with no server: the log and certificate writer, the OTP, the object store
 * kept in shared preferences, the quoted code list, and the reset of all stored settings. Every
 * test works on the Robolectric application context held in context.
 */
package com.drabenix.msaber.mghatAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.drabenix.msaber.mghatAdmin.Database.SharedPrefHelper;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.query.ChainData;
import com.drabenix.msaber.mghatAdmin.query.CodePref;
import com.drabenix.msaber.mghatAdmin.query.Encryption;
import com.drabenix.msaber.mghatAdmin.query.UserPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chainDataWritesLogLinesAndACertificate() throws Exception {
        ChainData chain = new ChainData();
        chain.dataSaveLog(context, "first", "AUTH");
        chain.dataSaveLog(context, "second", "AUTH");
        // Files go under Android/data/<package> on external storage. Each dataSaveLog call appends
        // its text and a newline to log/LOG_ plus the tag, so two calls give "first\nsecond\n".
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName());
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(new File(dir, "log/LOG_AUTH").toPath())));

        // The file name joins date, number and code: 20261216 + 7 + mghat gives 202612167mghat.crt
        // in cert/.
        chain.genCert(context, "mghat", "7", "20261216");
        File crt = new File(dir, "cert/202612167mghat.crt");
        X509Certificate cert;
        try (FileInputStream in = new FileInputStream(crt)) {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        assertTrue(cert.getSubjectX500Principal().getName().contains("CN=mghat"));
        // Verifying with the certificate's own public key shows it is self-signed; verify throws
        // otherwise.
        cert.verify(cert.getPublicKey());
    }

    @Test
    public void otpIsFiveHexDigitsOfTheCodeAndTheMinute() {
        // The OTP must be five lowercase hex digits, and a different code must give a different
        // value.
        String otp = Encryption.getOTP("mghat");
        assertTrue(otp.matches("[0-9a-f]{5}"));
        assertNotEquals(otp, Encryption.getOTP("other"));
    }

    @Test
    public void sharedPrefHelperRoundTrip() {
        SiteUserData data = new SiteUserData();
        data.idx = 3;
        data.code = "mghat";
        data.pref_pin = "123456";
        data.pref_isFinger = true;
        // The password holds '=', ',', braces and a space, and it must come back unchanged from
        // the stored form.
        data.pref_password = "p=w, {x} y";
        SharedPrefHelper.setSharedOBJECT(context, "user", data);
        SiteUserData back = SharedPrefHelper.getSharedOBJECT(context, "user");
        assertEquals(3, back.idx);
        assertEquals("mghat", back.code);
        assertEquals("123456", back.pref_pin);
        assertTrue(back.pref_isFinger);
        assertEquals("p=w, {x} y", back.pref_password);
        // A key never written comes back as null.
        assertNull(SharedPrefHelper.getSharedOBJECT(context, "never stored"));
    }

    @Test
    public void codePrefKeepsEachCodeOnceAndDeletesOne() {
        CodePref pref = new CodePref();
        // Codes are kept as a comma-separated list of quoted values. Adding a code already present
        // leaves the list as it is, and removing the last code returns an empty string.
        assertEquals("'a'", pref.insertCode(context, "a"));
        assertEquals("'a','b'", pref.insertCode(context, "b"));
        assertEquals("'a','b'", pref.insertCode(context, "a"));
        assertEquals("'b'", pref.deleteCode(context, "a"));
        assertEquals("'b'", pref.getCode(context));
        assertEquals("", pref.deleteCode(context, "b"));
    }

    @Test
    public void userPrefResetClearsSettingsAndAccounts() {
        context.getSharedPreferences("MSABER", Context.MODE_PRIVATE).edit().putString("pref_id", "kim").putBoolean("pref_isLogin", true).apply();
        // The list is saved with serializeList, so the reset must clear stored accounts as well as
        // the in-memory list.
        SiteUserDataManager.getInstance().add(new SiteUserData());
        SiteUserDataManager.getInstance().serializeList(context);
        assertEquals("kim", UserPref.getPref(context).id);

        // After the reset both preference files are empty and the list counts zero, while getPref
        // reads id as an empty string.
        UserPref.resetPref(context);
        assertEquals("", UserPref.getPref(context).id);
        assertTrue(context.getSharedPreferences("MSABER", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(context.getSharedPreferences("db_msaber", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, SiteUserDataManager.getInstance().count());
    }
}
