/*
 * Stand-in for the game's C++ side (the Cocos2d-x native library, not rebuilt here).
 * It implements the natives that the Java layer declares and writes each result it receives
 * through android.util.Log under the tag "GameNative", so a run and the tests see it reach the game.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "GameNative"),
                                (*env)->NewStringUTF(env, text));
}

static void reportString(JNIEnv *env, const char *name, jstring value, const char *rest)
{
    char text[1024];
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    snprintf(text, sizeof text, "%s %s%s", name, chars ? chars : "null", rest);
    if (chars)
        (*env)->ReleaseStringUTFChars(env, value, chars);
    report(env, text);
}

static void reportInt(JNIEnv *env, const char *name, jint value)
{
    char text[128];
    snprintf(text, sizeof text, "%s %d", name, (int) value);
    report(env, text);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_RummyAppActivity_albumSelectionCallback(
        JNIEnv *env, jclass cls, jstring imgUrl, jint type)
{
    char rest[32];
    snprintf(rest, sizeof rest, " %d", (int) type);
    reportString(env, "albumSelectionCallback", imgUrl, rest);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_RummyAppActivity_sendSMSResultCallback(
        JNIEnv *env, jclass cls, jint result)
{
    reportInt(env, "sendSMSResultCallback", result);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_RummyAppActivity_nativeOnBatteryChanged(
        JNIEnv *env, jclass cls, jint per)
{
    reportInt(env, "nativeOnBatteryChanged", per);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_RummyAppActivity_nativeSendGoogleMsgRegid2Server(
        JNIEnv *env, jclass cls, jstring regId)
{
    reportString(env, "nativeSendGoogleMsgRegid2Server", regId, "");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppJNIHelper_nativeReportPingVal(
        JNIEnv *env, jclass cls, jstring url, jstring vals)
{
    const char *chars = (*env)->GetStringUTFChars(env, vals, NULL);
    char rest[1024];
    snprintf(rest, sizeof rest, " %s", chars);
    (*env)->ReleaseStringUTFChars(env, vals, chars);
    reportString(env, "nativeReportPingVal", url, rest);
}
