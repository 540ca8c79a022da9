/*
 * Builds a caller token from the package of the process making the current binder call. The first
 * signing certificate of that package is hashed with SHA-1 and the digest is Base64-encoded. A
 * missing package, an unavailable algorithm or an unparsable certificate gives null instead of a
 * token.
 */
package com.zenlabex.android.nc7000_3a_fs.asm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.util.Base64;

import com.zenlabex.android.nc7000_3a_fs.common.Token;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * This is class to Generate specific Caller Token
 */
public class CallerSignatureToken extends Token {
	
	@Override
	protected String buildToken(Context context) {
		
		try {
			// Outside an incoming binder transaction this returns the uid of this process, so the
			// token then describes this app itself.
			int callerUid = Binder.getCallingUid();
			String name = context.getPackageManager().getNameForUid(callerUid);
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(name, PackageManager.GET_SIGNATURES);
			// Only the first signature is used, even if the package has more than one.
			Signature rawSignature = packageInfo.signatures[0];
			byte[] encodedSignature = rawSignature.toByteArray();

			InputStream inputStream = new ByteArrayInputStream(encodedSignature);
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
			X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
			MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
			// The 20-byte SHA-1 digest is encoded without padding or line breaks, giving a
			// 27-character string.
			byte[] encodedCert = messageDigest.digest(certificate.getEncoded());
			return Base64.encodeToString(encodedCert, Base64.NO_PADDING | Base64.NO_WRAP);

		}catch(PackageManager.NameNotFoundException e){
			 return null;
		}catch(NoSuchAlgorithmException e){
			 return null;
		}catch(CertificateException e){
			 return null;
		}
	}

}
