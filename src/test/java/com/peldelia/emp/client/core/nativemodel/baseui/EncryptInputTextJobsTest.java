/*
 * Checks that an encrypted input field gives the page ciphertext instead of the typed text, then
 * decodes that ciphertext with the native codec built from the field's key and settings, expecting
 * the typed text back.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.peldelia.emp.client.start.Client;
import com.prisalin.crypt.EDOutputData;
import com.prisalin.crypt.NativeEncryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptInputTextJobsTest {

	/** The page reads the typed text encrypted; NativeEncryption under the field's codec gives it back. */
	@Test
	public void typedTextIsReadEncryptedAndDecryptsBack() throws Exception {
		// The field's modelId is stored under 'pin' so the Java side can look up its view.
		Client client = Client.open("var pin = new Emp.EncryptInputText({encryptKey: 'k3y', encryptInit: '1',"
				+ " encryptLocus: '2', encryptBlocks: '3'});"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.add(pin); Emp.page.render();"
				+ "empBridge.setContextValue('pin', pin.modelId);");
		((TextView) client.view(Client.value("pin"))).setText("pin 4711");
		client.js("empBridge.setContextValue('cipher', pin.getValue());");
		String cipher = Client.value("cipher");
		assertNotEquals("pin 4711", cipher);

		// The string arguments repeat the field's encryptKey, encryptInit, encryptLocus and
		// encryptBlocks, so the decoder is built like the field's encoder.
		NativeEncryption.JNI_EDCodeInstance("k3y", 3, "1", "2", "3");
		EDOutputData plain = new EDOutputData();
		// A result of 0 is expected before the decrypted text in plain is read.
		assertEquals(0, NativeEncryption.JNI_IDecrypt(cipher, plain));
		assertEquals("pin 4711", plain.GetData());
	}
}
