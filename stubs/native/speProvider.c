/*
 * Stand-in for libspeProvider, the native library that gives KeyStore its static keys for mutual
 * authentication with the card. The real library is not available; this one derives each 16-byte
 * key from the seed that KeyStore passes, so the app and the stand-in card (stubs/standin/card)
 * share keys without any key being written into Java code. Built for this machine by
 * tools/native.sh.
 */
#include <jni.h>
#include <stdint.h>

static jbyteArray derive(JNIEnv *env, jint seed, uint64_t domain)
{
    jbyte key[16];
    uint64_t state = ((uint64_t)(uint32_t)seed << 32) ^ domain;
    for (int i = 0; i < 16; i += 8) {
        /* splitmix64 */
        uint64_t z = (state += 0x9E3779B97F4A7C15ULL);
        z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
        z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
        z ^= z >> 31;
        for (int j = 0; j < 8; j++) {
            key[i + j] = (jbyte)(z >> (8 * j));
        }
    }
    jbyteArray out = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, out, 0, 16, key);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_zallador_eopsdk_plugins_KeyStore_getKEnc(JNIEnv *env, jobject self, jint seed)
{
    return derive(env, seed, 0x454E4300ULL);
}

JNIEXPORT jbyteArray JNICALL
Java_com_zallador_eopsdk_plugins_KeyStore_getKMac(JNIEnv *env, jobject self, jint seed)
{
    return derive(env, seed, 0x4D414300ULL);
}
