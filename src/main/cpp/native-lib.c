#include <jni.h>

/*
 * Frame and discovery packet encoding for KabNetDefine. Both are a keyed XOR stream, so the same
 * call encodes and decodes. A frame's header, the bytes before the command at 0x4c, is encoded;
 * a discovery packet keeps its 20-byte head (with the "ECO Plugs" id at 10) plain and encodes
 * the rest. The discovery checksum at 0x10c is the byte sum of the plain bytes before it.
 */

#define FRAME_HEAD      0x4c
#define BROADCAST_HEAD  20
#define CHECKSUM_AT     0x10c

static const unsigned int frameKey = 0x5a17c3e9u;
static const unsigned int broadcastKey = 0x2b9e4d71u;

static unsigned char streamByte(unsigned int key, int index)
{
    unsigned int x = key ^ ((unsigned int)index * 0x9e3779b1u);
    x ^= x >> 15;
    x *= 0x2c1b3c6du;
    x ^= x >> 12;
    return (unsigned char)(x >> 8);
}

static void xorStream(JNIEnv *env, jbyteArray datain, jbyteArray dataout, int from, int to, unsigned int key)
{
    jsize inLength = (*env)->GetArrayLength(env, datain);
    jsize length = (*env)->GetArrayLength(env, dataout);
    jbyte *in = (*env)->GetByteArrayElements(env, datain, NULL);
    jbyte *out = (datain == dataout) ? in : (*env)->GetByteArrayElements(env, dataout, NULL);
    int i;
    if (inLength < length)
        length = inLength;
    if (to > length)
        to = length;
    for (i = 0; i < length; i++)
    {
        out[i] = (i >= from && i < to) ? (jbyte)(in[i] ^ streamByte(key, i)) : in[i];
    }
    if (out != in)
        (*env)->ReleaseByteArrayElements(env, dataout, out, 0);
    (*env)->ReleaseByteArrayElements(env, datain, in, (out != in) ? JNI_ABORT : 0);
}

JNIEXPORT void JNICALL Java_com_elbenor_KabNetManager_KabNetDefine_CPPParseBytesEncryption(JNIEnv *env, jclass cls, jbyteArray datain, jbyteArray dataout)
{
    xorStream(env, datain, dataout, 0, FRAME_HEAD, frameKey);
}

JNIEXPORT void JNICALL Java_com_elbenor_KabNetManager_KabNetDefine_CPPParseBytesBroadcastEncryption(JNIEnv *env, jclass cls, jbyteArray datain, jbyteArray dataout)
{
    xorStream(env, datain, dataout, BROADCAST_HEAD, (*env)->GetArrayLength(env, dataout), broadcastKey);
}

JNIEXPORT void JNICALL Java_com_elbenor_KabNetManager_KabNetDefine_CPPtoBytesEncryption(JNIEnv *env, jclass cls, jbyteArray data)
{
    xorStream(env, data, data, 0, FRAME_HEAD, frameKey);
}

JNIEXPORT jint JNICALL Java_com_elbenor_KabNetManager_KabNetDefine_CPPCheckSum(JNIEnv *env, jclass cls, jbyteArray data)
{
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    jint sum = 0;
    int i;
    for (i = 0; i < length && i < CHECKSUM_AT; i++)
    {
        sum += (unsigned char)bytes[i];
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return sum;
}
