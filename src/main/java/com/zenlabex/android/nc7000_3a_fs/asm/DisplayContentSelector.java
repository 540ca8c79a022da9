/*
 * Picks which transaction text or image an authenticator should display, based on the content type
 * it prefers. For text/plain it returns the first plain-text entry. For image/png it returns the
 * largest PNG whose pixel area fits within the largest area the authenticator lists, falling back
 * to the first PNG entry. Null inputs, a missing preferred type or any other type give null.
 */
package com.zenlabex.android.nc7000_3a_fs.asm;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.TcDisplayPngCharacteristics;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Transaction;
import android.graphics.Bitmap;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.utils.ImageUtils;


import java.util.List;

public class DisplayContentSelector {
	public static Transaction selectDisplayContent(List<Transaction> displayContents, AuthenticatorInfo verificationMethodInfo) {

		if (displayContents == null || verificationMethodInfo == null)
			return null;

		String authrPreferedType = verificationMethodInfo.tcDisplayContentType;

		if (authrPreferedType == null)
			return null;

		if (authrPreferedType.equals("text/plain")) {
			for (Transaction displayContent : displayContents) {
				String contentType = displayContent.getContentType();

				if (contentType.equals("text/plain")) {
					return displayContent;
				}
			}

		} else if (verificationMethodInfo.tcDisplayContentType.equals("image/png")) {
			long authrCB = 0; // largest width * height the authenticator supports
			if (verificationMethodInfo.tcDisplayPNGCharacteristics != null) {
				for (TcDisplayPngCharacteristics authrPNGPlusColor : verificationMethodInfo.tcDisplayPNGCharacteristics) {
					// Width times height is multiplied as declared before being widened to long;
					// the largest area is kept.
					long tmp = authrPNGPlusColor.getWidth() * authrPNGPlusColor.getHeight();

					if (authrCB < tmp) {
						authrCB = tmp;
					}
				}
			}

			Transaction altDisplayContent = null;
			Transaction preferedDisplayContent = null;
			long bestCS = 0;

			for (Transaction displayContent : displayContents) {
				String contentType = displayContent.getContentType();

				if (contentType.equals("image/png") == false)
					continue;

				// Recorded before the image is measured, so the fallback can be a PNG that later
				// fails to decode.
				if (altDisplayContent == null) {
					altDisplayContent = displayContent;
				}

				long transCB = 0;

				if (displayContent.getTcDisplayPngCharacteristics() != null) {
					TcDisplayPngCharacteristics characteristics = displayContent
							.getTcDisplayPngCharacteristics();
					// Declared characteristics are used when present; otherwise the PNG itself is
					// decoded to measure it, and undecodable content is skipped.
					transCB = (long) characteristics.getWidth() * characteristics.getHeight();
				} else {
					Bitmap bitmap = ImageUtils.loadPng(displayContent.getContent());
					if (bitmap == null)
						continue;
					transCB = (long) bitmap.getWidth() * bitmap.getHeight();
				}

				// For example, with an authenticator limit of 320x240 (76800) and images of
				// 200x200 (40000) and 400x300 (120000), the first image is chosen; with no
				// authenticator characteristics the limit stays 0, nothing fits, and the fallback
				// is returned.
				if (authrCB >= transCB && transCB > bestCS) {
					bestCS = transCB;
					preferedDisplayContent = displayContent;
				}
			}

			if (preferedDisplayContent != null) {
				return preferedDisplayContent;
			} else {
				return altDisplayContent;
			}
		}
		return null;
	}

}
