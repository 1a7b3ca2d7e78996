/*
 * Writes app data to files under the app's folder on external storage. dataSaveLog appends one
 * line per call to a log file chosen by type. genCert takes a new RSA pair from genKey and builds
 * a self-signed X.509 certificate whose issuer and subject are both the name built from its
 * arguments. It signs the certificate with that pair's private key and writes it to the cert
 * folder. Each method creates its folder if it is missing, and no state is kept between calls.
 */
package com.drabenix.msaber.mghatAdmin.query;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.spongycastle.jce.X509Principal;
import org.spongycastle.x509.X509V3CertificateGenerator;

public class ChainData {

    public void dataSaveLog(Context context, String data, String type) {

        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + context.getPackageName() + "/log/";
        File file = new File(absolutePath);
        if (!file.exists()) { //해당 결로의 폴더가 없으면 생성
            file.mkdirs();
        }

        // The type becomes the file suffix, so each type has its own file: type "AUTH" appends to
        // .../log/LOG_AUTH.
        String logPath = absolutePath + "LOG_" + type;
        BufferedWriter br;
        try {
            // The true flag opens the file in append mode, keeping earlier lines; each call adds
            // data followed by one newline.
            br = new BufferedWriter(new FileWriter(logPath, true));
            br.write(data);
            br.write("\n");
            br.flush();
            br.close();
        } catch (IOException e) {

        }
    }

    //Key 생성(RSA 형태)
    public KeyPair genKey() throws NoSuchAlgorithmException {
        //Algorithm 선언(RSA)
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        //RSA 키 길이(1024 또는 2048)
        kpg.initialize(1024);
        //Key 생성
        return kpg.genKeyPair();
    }

    //인증서 파일 생성
    public void genCert(Context context, String orgSub, String uidx, String timestamp) throws CertificateException,
            IOException, NoSuchAlgorithmException,
            InvalidKeyException,
            NoSuchProviderException,
            SecurityException,
            SignatureException {

        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + context.getPackageName() + "/cert/";
        File file = new File(absolutePath);

        KeyPair pair = genKey();

        if (!file.exists()) { //해당 결로의 폴더가 없으면 생성
            file.mkdirs();
        }

        // 저장된 값을 기반으로 인증서 정보 생성
        String certInfo = "CN=" + orgSub + ", SN=" + uidx +
                ", OU=" + timestamp + ", O=Example, L=Seoul, C=KR";

        // The name joins timestamp, uidx and orgSub with no separator, e.g. "1700", "5" and "A"
        // give 17005A.crt; repeating the same three values overwrites that file, since the stream
        // below is not opened in append mode.
        String certName = timestamp + uidx + orgSub;
        // SPONGYCASTLE을 이용한 자체 발행된 인증서 객체 생성
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        //SerialNumber로 1234
        generator.setSerialNumber(new BigInteger("1234"));
        //인증서 정보
        generator.setIssuerDN(new X509Principal(certInfo));
        //인증서 시작날짜
        generator.setNotBefore(new Date(System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30));
        //인증서 마감날짜
        generator.setNotAfter(new Date(System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 365 * 10)));
        //인증서 정보
        generator.setSubjectDN(new X509Principal(certInfo));
        //인증서 public key
        generator.setPublicKey(pair.getPublic());
        //인증서 Signature알고리즘 SHA1의 알고리즘으로 생성
        generator.setSignatureAlgorithm("SHA1withRSA");

        //인증서 객체 생성
        X509Certificate cert = generator.generate(pair.getPrivate());

        System.out.println("Cert : " + cert);

        //LOCAL에 인증서 파일 생성
        FileOutputStream fos = new FileOutputStream(absolutePath + certName + ".crt");
        // getEncoded returns the DER bytes, so the .crt holds binary data rather than PEM text.
        fos.write(cert.getEncoded());
        fos.close();

    }
}
