/*
 * Builds a FIDO facet ID of the form android:apk-key-hash: plus a hash, for the package that owns
 * the current Binder calling uid, hashing that package's first signing certificate with SHA-1.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Binder;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * FIDO FacetIDのトークンを生成
 */
public class FacetID extends Token{

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
	public String buildToken(Context con) {
		try {
			// Get APK certification and calculate SHA1 signature
			PackageManager pm = con.getPackageManager();
			// Inside a Binder call this is the caller's uid; outside one it is this process's own
			// uid.
			int uid = Binder.getCallingUid();
			// 以下の処理は、SUTからこのメソッドをCallingした場合にだけクライアントアプリを特定可能
			// NSF経由で実行するとNSFが返ってくる
			String packageName = pm.getNameForUid(uid);

			 //uid is used for getting the package name
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Only the first signer is used.
			byte[] cert = info.signatures[0].toByteArray();
			InputStream input = new ByteArrayInputStream(cert);
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			X509Certificate c = (X509Certificate) cf.generateCertificate(input);
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] signature = md.digest(c.getEncoded());
			// A 20-byte SHA-1 digest gives 27 Base64 characters without padding or line breaks.
			int flags = Base64.NO_PADDING | Base64.NO_WRAP;
			return "android:apk-key-hash:"+  Base64.encodeToString(signature,flags);

		} catch (NameNotFoundException | NoSuchAlgorithmException | CertificateException e) {
			// 取得失敗時はnullを返す
		}
		// Reached when the package, algorithm or certificate lookup fails; callers get null.
		return null;
	}

}
