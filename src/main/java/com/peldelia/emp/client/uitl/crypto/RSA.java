/*
 * Wraps the standard Java RSA primitives for an Android client. Static helpers build keys from
 * moduli and exponents or from encoded bytes, and do PKCS#1 encryption and decryption in
 * fixed-size blocks. An instance holds one private and one public key for signing, verifying,
 * encrypting and decrypting. Those keys come from generateKeys (a fresh 1024-bit pair or parsed
 * strings), from load (a keystore read through Assets.getFileStream) or from the setters, and must
 * be set before the instance methods run. Binary results travel as strings through byte2Str and
 * str2Byte, and most failures are logged and returned as null, false, an empty string or a numeric
 * code.
 */
package com.peldelia.emp.client.uitl.crypto;

import android.content.Context;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Assets;
import com.peldelia.emp.client.uitl.ByteUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Nothing here is synchronized; keyPri and keyPub are replaced by each generateKeys, load or
 * setter call and read by every instance crypto method.
 */
public class RSA {

	/** "RSA" String */
	static final String RSA_ALGORITHM = "RSA";
	/** "RSA/ECB/PKCS1Padding" String */
	private static final String ENCRYPT_ALGORITHM = "RSA/ECB/PKCS1Padding";
	/** "MD5withRSA" String */
	static final String SIGN_ALGORITHM = "MD5withRSA";

	/** 加密时段单位 */
	private static final int RSA_CRYPTO_ENC_BLOCK_LENGTH = 117;
	/** 解密时段单位 */
	private static final int RSA_CRYPTO_DEC_BLOCK_LENGTH = 128;

	/** 私钥 */
	PrivateKey keyPri;
	/** 公钥 */
	PublicKey keyPub;

	/**
	 * Byte -> String
	 * 
	 * @param bytes
	 * @return
	 */
	private static String byte2Str(byte[] bytes) {
		// Ciphertexts, signatures and encoded keys returned by this class all take this string
		// form, so callers must hand the same form back to the methods that parse with str2Byte.
		return ByteUtil.one2two(bytes);
	}

	/**
	 * 
	 * 使用私钥解密
	 * 
	 * @param encrypt
	 * @param priKey
	 * @param charset
	 *            默认为utf-8
	 * @return 如果解密失败返回null
	 */
	public static String decryptByPrivateKey(String encrypt, PrivateKey priKey, String charset) {
		// A null ciphertext or key is logged and answered with null before any cipher work, the
		// same result a decryption failure gives.
		if (encrypt == null || priKey == null) {
			Log.e(RSA_ALGORITHM, "私钥解密错：" + "传入的参数有空值");
			Log.e(RSA_ALGORITHM, "encrypt=" + encrypt);
			Log.e(RSA_ALGORITHM, "priKey=" + priKey);
			return null;
		}

		// A null or blank charset, such as "  ", falls back to UTF-8.
		if (charset == null || charset.trim().equals("")) {
			charset = "UTF-8";
		}

		String clear = null;
		try {
			Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, priKey);

			byte[] bytes = str2Byte(encrypt);
			// 128 bytes is one RSA block for a 1024-bit modulus, the size generateKeys creates;
			// longer input is read as consecutive 128-byte blocks, as the encrypting overload
			// writes them.
			if (bytes.length <= RSA_CRYPTO_DEC_BLOCK_LENGTH) {
				// 密文长度小于等于128，直接进行解密操作
				bytes = cipher.doFinal(bytes);
			} else {
				// 密文长度大于128，分段解密
				byte[] tmpBytes = new byte[0];
				byte[] decByte;
				// Block i spans bytes (i-1)*128 to i*128 and the loop runs while that end fits, so
				// only whole blocks are read: 384 bytes give blocks at offsets 0, 128 and 256.
				for (int i = 1; i * RSA_CRYPTO_DEC_BLOCK_LENGTH <= bytes.length; i++) {
					byte[] tmp = new byte[RSA_CRYPTO_DEC_BLOCK_LENGTH];
					System.arraycopy(bytes, (i - 1) * RSA_CRYPTO_DEC_BLOCK_LENGTH, tmp, 0,
							RSA_CRYPTO_DEC_BLOCK_LENGTH);
					decByte = cipher.doFinal(tmp);
					// Each decrypted block is appended by copying into a fresh, longer array;
					// doFinal resets the cipher, so the same instance serves the next block.
					byte[] newBytes = new byte[tmpBytes.length + decByte.length];

					System.arraycopy(tmpBytes, 0, newBytes, 0, tmpBytes.length);
					System.arraycopy(decByte, 0, newBytes, tmpBytes.length, decByte.length);
					tmpBytes = newBytes;
				}
				bytes = tmpBytes;
			}

			clear = new String(bytes, charset);
		} catch (Exception e) {
			// Any exception, such as bad padding from the wrong key, ends here and leaves clear as
			// null.
			Log.e(RSA_ALGORITHM, "加密错", e);
		}

		return clear;
	}

	/**
	 * 加密，公钥的模和指数都是16进制字符串
	 * 
	 * @param clear
	 * @param mod
	 *            公钥模 16进制字符串
	 * @param pubKeyStr
	 *            公钥指数 16进制字符串
	 * @param charset
	 *            默认为utf-8
	 * @return 如果加密失败返回null
	 */
	public static String encryptByPublicKey(String clear, String mod, String pubKeyStr, String charset) {
		String encrypted = null;
		// Only mod and clear are logged, but a null exponent returns null here too.
		if (mod == null || clear == null || pubKeyStr == null) {
			Log.e(RSA_ALGORITHM, "公钥加密错：" + "传入的参数有空值");

			Log.e(RSA_ALGORITHM, "mod=" + mod);
			Log.e(RSA_ALGORITHM, "clear=" + clear);
			return encrypted;
		}
		if (charset == null || charset.trim().equals("")) {
			charset = "UTF-8";
		}

		PublicKey publicKey = null;
		try {
			// A non-hex modulus or exponent, or a key factory error, is logged and returns null
			// without reaching the cipher.
			publicKey = genPublicKey(mod, pubKeyStr);
		} catch (Exception e1) {
			Log.e(RSA_ALGORITHM, "加密错:", e1);
			return encrypted;
		}

		encrypted = encryptByPublicKey(clear, publicKey, charset);
		return encrypted;
	}

	/**
	 * 
	 * 加密
	 * 
	 * @param clear
	 * @param publicKey
	 * @param charset
	 *            默认为utf-8
	 * @return 如果加密失败返回null
	 */
	public static String encryptByPublicKey(String clear, PublicKey publicKey, String charset) {
		String encrypted = null;
		if (publicKey == null || clear == null) {
			Log.e(RSA_ALGORITHM, "公钥加密错：" + "传入的参数有空值");
			Log.e(RSA_ALGORITHM, "publicKey=" + publicKey);
			Log.e(RSA_ALGORITHM, "clear=" + clear);
			return encrypted;
		}
		if (charset == null || charset.trim().equals("")) {
			charset = "UTF-8";
		}

		try {
			Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			byte[] bytes = clear.getBytes(charset);
			// 117 is 128 minus the 11 bytes PKCS#1 v1.5 padding needs, the most plaintext one
			// 1024-bit block can carry.
			if (bytes.length <= RSA_CRYPTO_ENC_BLOCK_LENGTH) {
				// 如果明文长度小于等于RSA_CRYPTO_ENC_BLOCK_LENGTH，直接进行加密操作
				bytes = cipher.doFinal(bytes);
			} else {
				// 如果明文长度大于RSA_CRYPTO_ENC_BLOCK_LENGTH，进行分段加密
				byte[] tmpBytes = new byte[0];
				byte[] tmp;
				byte[] encByte;
				boolean isFinish = false;
				// Full 117-byte chunks are taken until the remainder is shorter, and that last
				// chunk sets isFinish; 300 bytes give chunks of 117, 117 and 66, each encrypting
				// to 128 bytes, 384 in all.
				for (int i = 1; !isFinish; i++) {
					if (i * RSA_CRYPTO_ENC_BLOCK_LENGTH <= bytes.length) {
						tmp = new byte[RSA_CRYPTO_ENC_BLOCK_LENGTH];
						System.arraycopy(bytes, (i - 1) * RSA_CRYPTO_ENC_BLOCK_LENGTH, tmp, 0,
								RSA_CRYPTO_ENC_BLOCK_LENGTH);
					} else {
						tmp = new byte[bytes.length - ((i - 1) * RSA_CRYPTO_ENC_BLOCK_LENGTH)];
						System.arraycopy(bytes, (i - 1) * RSA_CRYPTO_ENC_BLOCK_LENGTH, tmp, 0, tmp.length);
						isFinish = true;
					}
					// Each chunk is padded on its own, so the decrypting side must split the
					// output back on 128-byte boundaries.
					encByte = cipher.doFinal(tmp);
					byte[] newBytes = new byte[tmpBytes.length + encByte.length];
					System.arraycopy(tmpBytes, 0, newBytes, 0, tmpBytes.length);
					System.arraycopy(encByte, 0, newBytes, tmpBytes.length, encByte.length);
					tmpBytes = newBytes;
				}
				bytes = tmpBytes;
			}

			encrypted = byte2Str(bytes);
		} catch (Exception e) {
			Log.e(RSA_ALGORITHM, "加密错:", e);
		}

		return encrypted;
	}

	/**
	 * 根据BitInteger形式的模和指数生成私钥
	 * 
	 * @param bign
	 * @param bie
	 * @return
	 * @throws Exception
	 */
	public static PrivateKey genPrivateKey(BigInteger bign, BigInteger bie) throws Exception {

		// bign is the modulus and bie the private exponent; no CRT values are supplied.
		RSAPrivateKeySpec privKeySpec = new RSAPrivateKeySpec(bign, bie);

		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		PrivateKey privateKey = keyFactory.generatePrivate(privKeySpec);

		return privateKey;
	}

	/**
	 * 
	 * 生成私钥
	 * 
	 * @param keySpecBytes
	 * @return
	 * @throws Exception
	 */
	public static PrivateKey genPrivateKey(byte[] keySpecBytes) throws Exception {
		// Expects PKCS#8 DER bytes, the form getEncoded gives for an RSA private key and so what
		// getPriKeyStr emits.
		PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(keySpecBytes);

		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		PrivateKey privateKey = keyFactory.generatePrivate(privKeySpec);

		return privateKey;
	}

	/**
	 * 根据16进制字符串形式的模和指数生成公钥
	 * 
	 * @param mod
	 * @param pubKeyStr
	 * @return
	 * @throws Exception
	 */
	public static PublicKey genPublicKey(String mod, String pubKeyStr) throws Exception {
		// Both strings are parsed as radix-16 numbers, so an exponent of "10001" becomes 65537;
		// non-hex text throws NumberFormatException to the caller.
		BigInteger bign = new BigInteger(mod, 16);
		BigInteger bie= new BigInteger(pubKeyStr, 16);
		return genPublicKey(bign, bie);
	}

	/**
	 * 根据BigInteger形式的模和指数生成公钥
	 * 
	 * @param bign
	 * @param bie
	 * @return
	 * @throws Exception
	 */
	public static PublicKey genPublicKey(BigInteger bign, BigInteger bie) throws Exception {

		RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(bign, bie);

		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);

		return publicKey;
	}

	/**
	 * 根据字节数组形式的key生成公钥
	 * 
	 * @param keySpecBytes
	 * @return
	 * @throws Exception
	 */
	public static PublicKey genPublicKey(byte[] keySpecBytes) throws Exception {
		// Expects X.509 SubjectPublicKeyInfo DER bytes, the form getEncoded gives for an RSA
		// public key and so what getPubKeyStr emits.
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keySpecBytes);

		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);

		return publicKey;
	}

	/**
	 * 得到key对应的字节数组型式
	 * 
	 * @param key
	 * @return
	 */
	public static byte[] getKey(Key key) {
		// A null key throws NullPointerException, which getPriKeyStr and getPubKeyStr reach when
		// no keys are set.
		return key.getEncoded();
	}

	/**
	 * String -> Byte
	 * 
	 * @param str
	 * @return
	 */
	private static byte[] str2Byte(String str) {
		return ByteUtil.two2one(str);
	}

	/**
	 * 使用私钥解密
	 * 
	 * @param encrypt
	 * @param charset
	 *            默认为utf-8
	 * @return 如果解密失败返回null
	 */
	public String decryptByPrivateKey(String encrypt, String charset) {

		// A missing keyPri is caught by the static overload, which logs it and returns null.
		if (encrypt == null) {
			Log.e(RSA_ALGORITHM, "私钥解密错：" + "传入的参数有空值");
			Log.e(RSA_ALGORITHM, "encrypt=" + encrypt);
			return null;
		}
		if (charset == null || charset.trim().equals("")) {
			charset = "UTF-8";
		}

		return decryptByPrivateKey(encrypt, keyPri, charset);
	}

	/**
	 * 加密
	 * 
	 * @param clear
	 * @param charset
	 *            默认为utf-8
	 * @return 如果加密失败返回null
	 */
	public String encryptByPublicKey(String clear, String charset) {
		String encrypted = null;
		if (clear == null) {
			Log.e(RSA_ALGORITHM, "公钥加密错：" + "传入的参数有空值");
			Log.e(RSA_ALGORITHM, "clear=" + clear);
			return encrypted;
		}
		if (charset == null || charset.trim().equals("")) {
			charset = "UTF-8";
		}

		// A null keyPub is handled by the static overload, which returns null.
		encrypted = encryptByPublicKey(clear, keyPub, charset);
		return encrypted;
	}

	/**
	 * genSign
	 * 
	 * @param text
	 * @return
	 */
	public String genSign(String text) {
		// Encodes with the platform default charset; verifySign(String, String) does the same, so
		// signer and verifier must share that default.
		return byte2Str(genSign(text.getBytes()));
	}

	/**
	 * genSign
	 * 
	 * @param text
	 * @param charset
	 * @return
	 */
	public String genSign(String text, String charset) {
		byte[] bytes;
		try {
			// An unknown charset name gives an empty string, not the null the byte overload
			// returns on signing errors.
			bytes = genSign(text.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return byte2Str(bytes);
	}

	/**
	 * genSign
	 * 
	 * @param bytes
	 * @return
	 */
	public byte[] genSign(byte[] bytes) {
		byte[] signature = null;
		try {
			// verifySign uses the same SIGN_ALGORITHM, so changing one side alone breaks every
			// signature check.
			Signature sig = Signature.getInstance(SIGN_ALGORITHM);
			sig.initSign(this.keyPri);
			sig.update(bytes);
			signature = sig.sign();
		} catch (Exception e) {
			// Any failure, such as no private key being set, is logged and leaves signature null.
			Log.e(RSA_ALGORITHM, "生成签名错", e);
		}

		return signature;
	}

	/**
	 * generateKeys
	 * 
	 * @return
	 */
	public boolean generateKeys() {
		boolean result = true;
		SecureRandom r = new SecureRandom();
		KeyPairGenerator keyGen;
		try {
			keyGen = KeyPairGenerator.getInstance(RSA_ALGORITHM);
			// 1024 bits yields a 128-byte modulus, which the 117 and 128 block constants assume;
			// another size needs those constants changed too.
			keyGen.initialize(1024, r);
			KeyPair pair = keyGen.generateKeyPair();
			// The fields change only after generation succeeds, so on failure the earlier pair
			// stays.
			this.keyPri = pair.getPrivate();
			this.keyPub = pair.getPublic();
		} catch (Exception e) {
			Log.e(RSA_ALGORITHM, "生成密钥对错", e);
			result = false;
		}
		return result;
	}

	/**
	 * generateKeys
	 * 
	 * @param priKey
	 * @param pubKey
	 */
	public boolean generateKeys(String priKey, String pubKey) {
		boolean result = true;

		// Both keys are cleared first, so an empty argument leaves that key null; if the public
		// key fails after the private one parsed, keyPri stays set, keyPub null and the result is
		// false.
		keyPri = null;
		keyPub = null;
		try {
			if (!Tools.isStrEmpty(priKey)) {
				// priKey must be the string form of PKCS#8 bytes and pubKey that of X.509 bytes,
				// as getPriKeyStr and getPubKeyStr return.
				keyPri = genPrivateKey(str2Byte(priKey));
			}
			if (!Tools.isStrEmpty(pubKey)) {
				keyPub = genPublicKey(str2Byte(pubKey));
			}
		} catch (Exception e) {
			result = false;
			Log.e(RSA_ALGORITHM, "生成密钥错", e);
		}
		return result;
	}

	/**
	 * generateKeys
	 * 
	 * @param priKey
	 * @param pubModulus
	 * @param pubExponent
	 */
	public boolean generateKeys(String priKey, String pubModulus, String pubExponent) {
		boolean result = true;

		keyPri = null;
		keyPub = null;
		try {
			if (!Tools.isStrEmpty(priKey)) {
				keyPri = genPrivateKey(str2Byte(priKey));
			}
			// Only the modulus is tested for emptiness; the exponent is read whenever a modulus is
			// given.
			if (!Tools.isStrEmpty(pubModulus)) {
				byte[] modbre = str2Byte(pubModulus.toUpperCase());
				// Signum 1 reads the bytes as an unsigned magnitude, so a top byte of 0x80 or more
				// stays positive and a leading zero byte from getPubModulus parses to the same
				// value.
				BigInteger biPkm = new BigInteger(1, modbre);

				Log.d(RSA_ALGORITHM, "biPkm: " + biPkm);
				
				modbre = str2Byte(pubExponent.toUpperCase());
				// The two's-complement constructor matches getPubExponent's toByteArray output;
				// bytes 01 00 01 give 65537.
				BigInteger biPke = new BigInteger(modbre);

				Log.d(RSA_ALGORITHM, "biPke: " + biPke);
				keyPub = genPublicKey(biPkm, biPke);
			}
		} catch (Exception e) {
			result = false;
			Log.e(RSA_ALGORITHM, "生成密钥错", e);
		}
		return result;
	}

	/**
	 * 私钥
	 * 
	 * @return
	 */
	public PrivateKey getKeyPri() {
		return keyPri;
	}

	/**
	 * 公钥
	 * 
	 * @return
	 */
	public PublicKey getKeyPub() {
		return keyPub;
	}

	/**
	 * 私钥
	 * 
	 * @return
	 */
	public PrivateKey getPriKey() {
		return keyPri;
	}

	/**
	 * 私钥
	 * 
	 * @return 编码后的私钥字符串
	 */
	public String getPriKeyStr() {

		return byte2Str(getKey(keyPri));
	}

	/**
	 * getPubExponent
	 * 
	 * @return
	 */
	public String getPubExponent() {

		// Casts to RSAPublicKey, so a null or non-RSA keyPub throws instead of returning.
		return byte2Str(((RSAPublicKey) keyPub).getPublicExponent().toByteArray());
	}

	/**
	 * getPubKey
	 * 
	 * @return
	 */
	public PublicKey getPubKey() {
		return keyPub;
	}

	/**
	 * 公钥
	 * 
	 * @return 编码后的公钥字符串
	 */
	public String getPubKeyStr() {

		return byte2Str(getKey(keyPub));
	}

	/**
	 * getPubModulus
	 * 
	 * @return
	 */
	public String getPubModulus() {

		// toByteArray is signed, so a modulus with its top bit set gains a leading zero byte: 129
		// bytes for a 1024-bit key.
		return byte2Str(((RSAPublicKey) keyPub).getModulus().toByteArray());
	}

	/**
	 * 载入store。<br>
	 * 原有的公私钥会被覆盖。<br>
	 * 公私钥请以 {@link #getKeyPub()} , {@link #getKeyPri()}方法调用 <br>
	 * 
	 * @param context
	 * 
	 * @return :0 成功 | -1 其他 | 1 文件不存在 | 2 无权限 | 3 keystore类型错误 | 4 文件I/O异常 | 5
	 *         无此算法 | 6 证书无法装载 | 7 密码错误
	 * 
	 */
	public int load(String storeFile, String storePass, String certName, String certPass, Context context) {
		int ret = 0;

		KeyStore keyStores = null;
		InputStream inputStream = null;

		try {
			inputStream = Assets.getFileStream(context, storeFile);
			keyStores = KeyStore.getInstance(KeyStore.getDefaultType());
			// A null storePass or certPass throws NullPointerException, which ends in the generic
			// -1 branch.
			keyStores.load(inputStream, storePass.toCharArray());
			inputStream.close();
			// the KeyStore instance must already have been loaded.
			keyPri = (PrivateKey) keyStores.getKey(certName, certPass.toCharArray());
			// getCertificate returns null for an unknown alias, so this line throws and load
			// returns -1; a non-RSA key fails the cast with the same code.
			keyPub = (RSAPublicKey) keyStores.getCertificate(certName).getPublicKey();
		} catch (FileNotFoundException e1) {
			// FileNotFoundException is caught before its superclass IOException, so a missing file
			// yields 1 rather than 4.
			ret = 1;
			Log.e(RSA_ALGORITHM, "keystore装载错误：" + "文件不存在：" + storeFile, e1);
		} catch (SecurityException e2) {
			ret = 2;
			Log.e(RSA_ALGORITHM, "keystore装载错误：" + "无访问文件权限：" + storeFile, e2);
		} catch (KeyStoreException e3) {
			// the given KeyStore type was not available in this environment
			ret = 3;
			Log.e(RSA_ALGORITHM, "keystore装载错误：" + "无效的keystore类型：" + KeyStore.getDefaultType(), e3);
		} catch (IOException e4) {
			// I/O or format problems
			ret = 4;
			Log.e(RSA_ALGORITHM, "keystore装载错误：" + "文件I/O异常：" + storeFile, e4);
		} catch (NoSuchAlgorithmException e5) {
			// the algorithm used to check the integrity of the keystore
			// cannot be found
			ret = 5;
			Log.e(RSA_ALGORITHM, "keystore装载错误：" + "无响应的数字签名算法：" + storeFile, e5);
		} catch (CertificateException e6) {
			// any of the certificates in the keystore could not be loaded
			ret = 6;
			Log.e(RSA_ALGORITHM, "keystore装载错误：" + "keystore中的证书无法装载：" + storeFile, e6);
		} catch (UnrecoverableKeyException e7) {
			// the key cannot be recovered (e.g. the given password is wrong)
			ret = 7;
			Log.e(RSA_ALGORITHM, "keystore装载错误：" + "密码错：" + storeFile, e7);
		} catch (Exception e8) {
			ret = -1;
			Log.e(RSA_ALGORITHM, "keystore装载错误", e8);
		} finally {
			// The stream is closed again on every path, success included; errors from that close
			// are ignored so they cannot change ret.
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception e) {
			}
		}

		if (ret == 0) {
			Log.d(RSA_ALGORITHM, "初始化数字签名密钥信息完成");
		}

		return ret;
	}

	/**
	 * setKeyPri
	 * 
	 * @param keyPri
	 */
	public void setKeyPri(PrivateKey keyPri) {
		// Replaces only the private key; keyPub is not checked against it.
		this.keyPri = keyPri;
	}

	/**
	 * setKeyPub
	 * 
	 * @param keyPub
	 */
	public void setKeyPub(PublicKey keyPub) {
		this.keyPub = keyPub;
	}

	/**
	 * verifySign
	 * 
	 * @param sign
	 * @param text
	 * @return
	 */
	public boolean verifySign(String sign, String text) {

		// sign must be in the string form genSign(String) returns, and text is encoded with the
		// platform default charset as that method does.
		return verifySign(str2Byte(sign), text.getBytes());
	}

	/**
	 * verifySign
	 * 
	 * @param bytes
	 * @param bytes_orig
	 * @return
	 */
	public boolean verifySign(byte[] bytes, byte[] bytes_orig) {
		boolean result = false;
		try {
			Signature sig = Signature.getInstance(SIGN_ALGORITHM);
			// Checks against keyPub, so only signatures made with the matching private key pass.
			sig.initVerify(this.keyPub);
			sig.update(bytes_orig);
			result = sig.verify(bytes);
		} catch (Exception e) {
			Log.e(RSA_ALGORITHM, "验证签名错", e);
			result = false;
		}

		return result;
	}
}
