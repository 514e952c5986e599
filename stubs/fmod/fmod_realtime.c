/* Stand-in for libfmod_realtime (not served): RealtimeActivity's natives on the FMOD stand-in.
 * cBegin answers false (no native recording path), so the activity feeds the microphone samples
 * through cUpdate, which hands them to the engine; cEnd stops it. */
#include <jni.h>
#include <stdio.h>
#include "fmod.h"

static jboolean debug;

JNIEXPORT void JNICALL
Java_com_tallevel_voicechanger_activities_RealtimeActivity_cSetDebug(JNIEnv *env, jobject self, jboolean flag)
{
    debug = flag;
}

JNIEXPORT jboolean JNICALL
Java_com_tallevel_voicechanger_activities_RealtimeActivity_cBegin(JNIEnv *env, jobject self,
        jint latencyMS, jint sampleRate, jint channels, jint rawPath)
{
    fmod_start(sampleRate, channels);
    if (debug)
        fprintf(stderr, "fmod_realtime: begin %d Hz, %d ms\n", sampleRate, latencyMS);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_tallevel_voicechanger_activities_RealtimeActivity_cUpdate(JNIEnv *env, jobject self,
        jshortArray pcm16mono, jint length)
{
    jshort *samples;

    if (pcm16mono == NULL || length <= 0)
        return;
    samples = (*env)->GetShortArrayElements(env, pcm16mono, NULL);
    fmod_feed(samples, length);
    (*env)->ReleaseShortArrayElements(env, pcm16mono, samples, JNI_ABORT);
}

JNIEXPORT void JNICALL
Java_com_tallevel_voicechanger_activities_RealtimeActivity_cEnd(JNIEnv *env, jobject self)
{
    fmod_stop();
    if (debug)
        fprintf(stderr, "fmod_realtime: end\n");
}
