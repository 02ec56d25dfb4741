/*
 * jni_BlowFish: the native Blowfish of com.lib.core.protocol.mFocusRecv_Packet (lib_* methods),
 * over OpenSSL's BF_* functions. One key for the process; ECB, whole 8-byte blocks, in place.
 */
#include <jni.h>
#include <string.h>
#include <openssl/blowfish.h>

static BF_KEY g_key;
static unsigned char g_seed[72];
static jsize g_seedLen = -1;

JNIEXPORT void JNICALL Java_com_lib_core_protocol_mFocusRecv_1Packet_lib_1InitBlowFish(JNIEnv *env, jobject obj)
{
	/* nothing to allocate: the key is set by lib_setSeedkeyBlowFish */
}

JNIEXPORT void JNICALL Java_com_lib_core_protocol_mFocusRecv_1Packet_lib_1ReleaseBlowFish(JNIEnv *env, jobject obj)
{
	memset(&g_key, 0, sizeof(g_key));
	g_seedLen = -1;
}

JNIEXPORT void JNICALL Java_com_lib_core_protocol_mFocusRecv_1Packet_lib_1setSeedkeyBlowFish(JNIEnv *env, jobject obj, jbyteArray value)
{
	jsize len = (*env)->GetArrayLength(env, value);
	if (len > (jsize)sizeof(g_seed))
		len = sizeof(g_seed);
	(*env)->GetByteArrayRegion(env, value, 0, len, (jbyte *)g_seed);
	BF_set_key(&g_key, len, g_seed);
	g_seedLen = len;
}

JNIEXPORT jboolean JNICALL Java_com_lib_core_protocol_mFocusRecv_1Packet_lib_1IsEqualSeedKeyBlowFish(JNIEnv *env, jobject obj, jbyteArray value)
{
	unsigned char seed[sizeof(g_seed)];
	jsize len = (*env)->GetArrayLength(env, value);
	if (len != g_seedLen)
		return JNI_FALSE;
	(*env)->GetByteArrayRegion(env, value, 0, len, (jbyte *)seed);
	return memcmp(seed, g_seed, len) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lib_core_protocol_mFocusRecv_1Packet_lib_1DecryptionBlowFish(JNIEnv *env, jobject obj, jbyteArray value, jint length)
{
	jsize len = (*env)->GetArrayLength(env, value);
	jbyte *buf;
	jint i;
	if (g_seedLen < 0)
		return;
	if (length < len)
		len = length;
	buf = (*env)->GetByteArrayElements(env, value, NULL);
	for (i = 0; i + 8 <= len; i += 8)
		BF_ecb_encrypt((unsigned char *)buf + i, (unsigned char *)buf + i, &g_key, BF_DECRYPT);
	(*env)->ReleaseByteArrayElements(env, value, buf, 0);
}
