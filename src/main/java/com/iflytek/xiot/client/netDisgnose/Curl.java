/*
 * Java bindings over a native curl library. The static block loads the library, and the static
 * native methods then drive a transfer through an integer handle from curl_init, which later calls
 * pass to set options, perform, read info and clean up. getInfoAsString wraps the typed getinfo
 * calls and picks one by the type bits in the info code.
 */
package com.iflytek.xiot.client.netDisgnose;

import java.util.Locale;

public class Curl {

	static {
		// Runs once when the class initializes; if the library cannot be found, loadLibrary throws
		// UnsatisfiedLinkError and none of the native methods can be used.
		System.loadLibrary("curl4java");
	}

	public interface CurlOptionValue {}

	@Deprecated
	public interface CurlListOption extends CurlOptionValue {}

	@Deprecated
	public interface CurlDataOption extends CurlOptionValue {}

	@Deprecated
	public interface CurlCallbackOption extends CurlOptionValue {}


	public static native int curl_init();

	public static native boolean curl_setopt(int handle, int option, long value);

	public static native boolean curl_setopt(int handle, int option, String value);

	public static native boolean curl_setopt(int handle, int option, CurlOptionValue value);

	public static native boolean curl_perform(int handle);

	public static native void curl_cleanup(int handle);

	public static native long curl_getinfo_long(int handle, int info);

	public static native double curl_getinfo_double(int handle, int info);

	public static native byte[] curl_getinfo_bytes(int handle, int info);

	public static native Object[] curl_getinfo_list(int handle, int info);

	public static final String[] INFO_TYPE_NAMES = { "TEXT", "HEADER_IN", "HEADER_OUT", "DATA_IN", "DATA_OUT", "SSL_DATA_IN", "SSL_DATA_OUT", "END" };

	public static final String[] LOCK_DATA_NAMES = { "NONE", "SHARE", "COOKIE", "DNS", "SSL_SESSION", "CONNECT" };

	public static final String[] LOCK_ACCESS_NAMES = { "NONE", "SHARED", "SINGLE" };

	/**
	 * The masked bits choose the getter: an info code of 0x200005 masks to 0x200000 and is read
	 * with curl_getinfo_long, while list-typed and unknown codes throw instead of returning a
	 * string.
	 */
	public static String getInfoAsString(int handle, int info) {
		// the info type is encoded in the bits selected by 0xf00000
		switch (info & 0xf00000) {
			case 0x100000: // string
				return new String(curl_getinfo_bytes(handle, info));
			case 0x200000: // long
				return String.valueOf(curl_getinfo_long(handle, info));
			case 0x300000: // double
				// Locale.US keeps a dot as the decimal separator on any device locale, so 1.5
				// becomes "1.500".
				return String.format(Locale.US, "%.3f", curl_getinfo_double(handle, info));
			case 0x400000: // string list
				throw new UnsupportedOperationException("cannot convert byte[][] to string");
			default:
				throw new UnsupportedOperationException("unsupported option");
		}
	}
}
