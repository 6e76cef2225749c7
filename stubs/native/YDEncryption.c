/*
 * Stand-in for the native library YDEncryption (libYDEncryption.so), which cannot be had. It gives
 * the JNI functions that com.prisalin.crypt.NativeEncryption declares, written from that class and
 * its callers only. It is NOT a real cipher: a keyed byte transform (an xorshift key stream seeded
 * from the codec parameters, XORed over the text's bytes) with the result written as upper-case hex.
 * Encrypt and decrypt round-trip under the same codec parameters.
 *
 *   JNI_EDCodeInstance(strData, nLen, strInit, strLocus, strBlocks): sets up the codec from the first
 *       nLen bytes of strData and the other three strings (null counts as empty). 0, or -2 when
 *       nLen < 0.
 *   JNI_IEncrypt(strData, out): out.strData = hex of the transformed text, out.nLen = its length.
 *   JNI_IDecrypt(strData, out): out.strData = the text back, out.nLen = its length in bytes.
 *   Both return 0; -1 before JNI_EDCodeInstance, -2 on null arguments or text that is not hex of a
 *   string, -3 when memory runs out.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libYDEncryption.so YDEncryption.c
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static unsigned int codec_seed = 0;
static int codec_ready = 0;

static unsigned int fnv1a(unsigned int h, const char *s, size_t n)
{
	size_t i;
	for (i = 0; i < n; i++) {
		h ^= (unsigned char) s[i];
		h *= 16777619u;
	}
	return h;
}

/* Hashes a Java string's modified UTF-8 bytes (at most max of them, all when max < 0). */
static unsigned int hash_string(JNIEnv *env, unsigned int h, jstring s, jint max)
{
	const char *chars;
	size_t n;
	if (s == NULL) {
		return fnv1a(h, "\x01", 1);
	}
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (chars == NULL) {
		return h;
	}
	n = strlen(chars);
	if (max >= 0 && (size_t) max < n) {
		n = (size_t) max;
	}
	h = fnv1a(h, chars, n);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	/* A separator, so that ("ab", "c") and ("a", "bc") give different seeds. */
	return fnv1a(h, "\x01", 1);
}

/* XORs buf with the key stream; applying it twice gives the input back. */
static void transform(unsigned char *buf, size_t n)
{
	unsigned int state = codec_seed != 0 ? codec_seed : 0x9E3779B9u;
	size_t i;
	for (i = 0; i < n; i++) {
		state ^= state << 13;
		state ^= state >> 17;
		state ^= state << 5;
		buf[i] ^= (unsigned char) (state >> 24);
	}
}

/* Checks that buf is modified UTF-8 (what NewStringUTF takes): no zero bytes, well-formed
 * sequences of one to three bytes. */
static int is_modified_utf8(const unsigned char *buf, size_t n)
{
	size_t i = 0;
	while (i < n) {
		unsigned char c = buf[i];
		size_t extra, k;
		if (c == 0) {
			return 0;
		} else if (c < 0x80) {
			extra = 0;
		} else if ((c & 0xE0) == 0xC0) {
			extra = 1;
		} else if ((c & 0xF0) == 0xE0) {
			extra = 2;
		} else {
			return 0;
		}
		if (i + extra >= n) {
			return 0;
		}
		for (k = 1; k <= extra; k++) {
			if ((buf[i + k] & 0xC0) != 0x80) {
				return 0;
			}
		}
		i += extra + 1;
	}
	return 1;
}

static int hex_value(char c)
{
	if (c >= '0' && c <= '9') {
		return c - '0';
	}
	if (c >= 'A' && c <= 'F') {
		return c - 'A' + 10;
	}
	if (c >= 'a' && c <= 'f') {
		return c - 'a' + 10;
	}
	return -1;
}

static void set_output(JNIEnv *env, jobject out, jstring data, jint len)
{
	jclass cls = (*env)->GetObjectClass(env, out);
	jfieldID lenField = (*env)->GetFieldID(env, cls, "nLen", "I");
	jfieldID dataField = (*env)->GetFieldID(env, cls, "strData", "Ljava/lang/String;");
	(*env)->SetIntField(env, out, lenField, len);
	(*env)->SetObjectField(env, out, dataField, data);
}

JNIEXPORT jint JNICALL Java_com_prisalin_crypt_NativeEncryption_JNI_1EDCodeInstance(JNIEnv *env,
		jclass cls, jstring strData, jint nLen, jstring strInit, jstring strLocus, jstring strBlocks)
{
	unsigned int h = 2166136261u;
	if (nLen < 0) {
		return -2;
	}
	h = hash_string(env, h, strData, nLen);
	h = hash_string(env, h, strInit, -1);
	h = hash_string(env, h, strLocus, -1);
	h = hash_string(env, h, strBlocks, -1);
	codec_seed = h;
	codec_ready = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_prisalin_crypt_NativeEncryption_JNI_1IEncrypt(JNIEnv *env,
		jclass cls, jstring strData, jobject data)
{
	static const char digits[] = "0123456789ABCDEF";
	const char *chars;
	unsigned char *buf;
	char *hex;
	size_t n, i;
	jstring result;

	if (!codec_ready) {
		return -1;
	}
	if (strData == NULL || data == NULL) {
		return -2;
	}
	chars = (*env)->GetStringUTFChars(env, strData, NULL);
	if (chars == NULL) {
		return -3;
	}
	n = strlen(chars);
	buf = malloc(n + 1);
	hex = malloc(2 * n + 1);
	if (buf == NULL || hex == NULL) {
		free(buf);
		free(hex);
		(*env)->ReleaseStringUTFChars(env, strData, chars);
		return -3;
	}
	memcpy(buf, chars, n);
	(*env)->ReleaseStringUTFChars(env, strData, chars);

	transform(buf, n);
	for (i = 0; i < n; i++) {
		hex[2 * i] = digits[buf[i] >> 4];
		hex[2 * i + 1] = digits[buf[i] & 0x0F];
	}
	hex[2 * n] = '\0';
	result = (*env)->NewStringUTF(env, hex);
	free(buf);
	free(hex);
	if (result == NULL) {
		return -3;
	}
	set_output(env, data, result, (jint) (2 * n));
	return 0;
}

JNIEXPORT jint JNICALL Java_com_prisalin_crypt_NativeEncryption_JNI_1IDecrypt(JNIEnv *env,
		jclass cls, jstring strData, jobject data)
{
	const char *chars;
	unsigned char *buf;
	size_t n, i;
	jstring result;

	if (!codec_ready) {
		return -1;
	}
	if (strData == NULL || data == NULL) {
		return -2;
	}
	chars = (*env)->GetStringUTFChars(env, strData, NULL);
	if (chars == NULL) {
		return -3;
	}
	n = strlen(chars);
	if (n % 2 != 0) {
		(*env)->ReleaseStringUTFChars(env, strData, chars);
		return -2;
	}
	buf = malloc(n / 2 + 1);
	if (buf == NULL) {
		(*env)->ReleaseStringUTFChars(env, strData, chars);
		return -3;
	}
	for (i = 0; i < n / 2; i++) {
		int hi = hex_value(chars[2 * i]);
		int lo = hex_value(chars[2 * i + 1]);
		if (hi < 0 || lo < 0) {
			free(buf);
			(*env)->ReleaseStringUTFChars(env, strData, chars);
			return -2;
		}
		buf[i] = (unsigned char) (hi << 4 | lo);
	}
	(*env)->ReleaseStringUTFChars(env, strData, chars);

	n = n / 2;
	transform(buf, n);
	/* Another key or altered text gives bytes that are not a string. */
	if (!is_modified_utf8(buf, n)) {
		free(buf);
		return -2;
	}
	buf[n] = '\0';
	result = (*env)->NewStringUTF(env, (const char *) buf);
	free(buf);
	if (result == NULL) {
		return -3;
	}
	set_output(env, data, result, (jint) n);
	return 0;
}
