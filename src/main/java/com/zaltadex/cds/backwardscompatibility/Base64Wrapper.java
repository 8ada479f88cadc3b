/*
 * Gives one Base64 API across Android versions. The static initializer picks the target
 * implementation on SDK level 8 or higher and the API 7 implementation below that, then copies
 * that implementation's flag values into the public constants. Every static method forwards to the
 * chosen implementation, so callers should pass these constants as flags rather than their own
 * numbers.
 */
package com.zaltadex.cds.backwardscompatibility;

import android.os.Build;

import com.zaltadex.cds.backwardscompatibility.target.Base64TargetAPIImplemention;
import com.zaltadex.cds.backwardscompatibility.v7.Base64API7Implemention;

public class Base64Wrapper {

	/**
	 * These flags are assigned in the static initializer, so they are not compile-time constants;
	 * their values come from the chosen implementation at run time and they can't be used as
	 * switch case labels.
	 */
	public static final int CRLF;

	public static final int DEFAULT;

	public static final int NO_CLOSE;

	public static final int NO_PADDING;

	public static final int NO_WRAP;

	public static final int URL_SAFE;
	
	
	private static Base64Implemention s_base64Implemention;
	
	static {
		// For example, a device reporting SDK_INT 7 gets Base64API7Implemention, and every call
		// and flag value then comes from it.
		if (Build.VERSION.SDK_INT >= 8) {
			s_base64Implemention = new Base64TargetAPIImplemention();
            
		} else {
			s_base64Implemention = new Base64API7Implemention();
		}
		
		CRLF = s_base64Implemention.getPublicConstants().CRLF();
		DEFAULT = s_base64Implemention.getPublicConstants().DEFAULT();
		NO_CLOSE = s_base64Implemention.getPublicConstants().NO_CLOSE();
		NO_PADDING = s_base64Implemention.getPublicConstants().NO_PADDING();
		NO_WRAP = s_base64Implemention.getPublicConstants().NO_WRAP();
		URL_SAFE = s_base64Implemention.getPublicConstants().URL_SAFE();
		
	}

	public static byte[] decode(String str, int flags) {
		return s_base64Implemention.decode(str, flags);
	}
	
	public static byte[] decode(byte[] in, int flags) {
		return s_base64Implemention.decode(in, flags);
	}

	public static byte[] decode(byte[] in, int offset, int length, int flags) {
		return s_base64Implemention.decode(in, offset, length, flags);
	}
	
	public static String encodeToString(byte[] input, int flags) {
		return s_base64Implemention.encodeToString(input, flags);
	}

	public static String encodeToString(byte[] input, int offset, int len, int flags) {
		return s_base64Implemention.encodeToString(input, offset, len, flags);
	}

	public static byte[] encode(byte[] input, int flags) {
		return s_base64Implemention.encode(input, flags);
	}

	public static byte[] encode(byte[] input, int offset, int len, int flags) {
		return s_base64Implemention.encode(input, offset, len, flags);
	}

	
	/**
	 * Operations each version-specific implementation must provide, matching the wrapper's static
	 * methods one to one, plus the flag values it expects.
	 */
	public interface Base64Implemention {

		public byte[] decode(String str, int flags);
		
		public byte[] decode(byte[] in, int flags);

		public byte[] decode(byte[] in, int offset, int length, int flags);
		
		public String encodeToString(byte[] input, int flags);

		public String encodeToString(byte[] input, int offset, int len, int flags);

		public byte[] encode(byte[] input, int offset, int len, int flags);
		
		public byte[] encode(byte[] input, int flags);

		public PublicConstants getPublicConstants() ;

		public interface PublicConstants {

			public int CRLF();

			public int DEFAULT();

			public int NO_CLOSE();

			public int NO_PADDING();

			public int NO_WRAP();

			public int URL_SAFE();
		}
		
	}
	
}
