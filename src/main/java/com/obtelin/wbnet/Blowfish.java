package com.obtelin.wbnet;

import android.util.Base64;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Encodes the x-hydra-metadata header: the map as JSON, encrypted with Blowfish under the key, in
 * Base64.
 */
public class Blowfish {

	public static String encodeValue(Map value, String key) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"));
			byte[] encrypted = cipher.doFinal(new JSONObject(value).toString().getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("Blowfish encoding failed", e);
		}
	}
}
