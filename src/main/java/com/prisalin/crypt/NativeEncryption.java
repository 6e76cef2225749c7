/*
 * Declares native entry points from the YDEncryption library. The library is loaded when the class
 * initialises. The encrypt and decrypt calls return an int and fill an EDOutputData.
 */
package com.prisalin.crypt;

public class NativeEncryption {
	static {
		System.loadLibrary("YDEncryption");
	}

	/**
	 * Has an empty body, but calling it initialises the class and so loads the library.
	 */
	public static void Instance() {
	}

	public static native int JNI_EDCodeInstance(String strData, int nLen, String strInit, String strLocus, String strBlocks);

	public static native int JNI_IEncrypt(String strData, EDOutputData data);

	public static native int JNI_IDecrypt(String strData, EDOutputData data);
}
