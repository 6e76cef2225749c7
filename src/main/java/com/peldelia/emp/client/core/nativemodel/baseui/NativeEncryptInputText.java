package com.peldelia.emp.client.core.nativemodel.baseui;

import com.peldelia.emp.client.core.BaseActivity;
import com.prisalin.crypt.EDOutputData;
import com.prisalin.crypt.NativeEncryption;

import java.io.Serializable;

/**
 * Input text whose value is given out encrypted: getValue returns the typed text encrypted through
 * NativeEncryption (library YDEncryption). The codec is set up from the properties encryptKey,
 * encryptInit, encryptLocus and encryptBlocks (missing ones are empty).
 */
public class NativeEncryptInputText extends NativeInputText implements Serializable {

	private static final long serialVersionUID = 7411296450842013596L;

	public NativeEncryptInputText(BaseActivity context) {
		super(context);
	}

	private String getCodecProperty(String name) {
		String value = getFinalProperty(name);
		return value == null ? "" : value;
	}

	/**
	 * The codec is set up again before each call, since other fields may have set it up with their
	 * own key. Returns "" when the library refuses.
	 */
	private String encrypt(String text) {
		String key = getCodecProperty("encryptKey");
		// The key's length goes in as its own argument, counted in Java chars, e.g. 16 for a
		// 16-character key.
		NativeEncryption.JNI_EDCodeInstance(key, key.length(), getCodecProperty("encryptInit"),
				getCodecProperty("encryptLocus"), getCodecProperty("encryptBlocks"));
		EDOutputData data = new EDOutputData();
		if (NativeEncryption.JNI_IEncrypt(text, data) != 0) {
			return "";
		}
		return data.GetData();
	}

	/**
	 * @return 输入内容的密文
	 */
	@Override
	public String getValue() {
		// Every read runs the codec again, so two reads of the same text cost two encryptions.
		return encrypt(super.getValue());
	}

}
