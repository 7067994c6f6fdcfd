/*
 * Stand-in for the engine's native library (libcocos2dlua.so): the Cocos2d-x engine is not rebuilt
 * here. It implements each native method that the Java side declares and reports what it receives
 * to the Android log under the tag "engine", as "Class.method(index, code, message)".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void report(JNIEnv *env, const char *method, jlong index, jint code, jstring message) {
    const char *text = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    size_t size = strlen(method) + (text ? strlen(text) : 4) + 64;
    char *line = malloc(size);
    snprintf(line, size, "%s(%lld, %d, %s)", method, (long long) index, (int) code, text ? text : "null");
    if (text) {
        (*env)->ReleaseStringUTFChars(env, message, text);
    }
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, line));
    free(line);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    report(env, "JNI_OnLoad", 0, 0, (*env)->NewStringUTF(env, "libcocos2dlua loaded"));
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_zentetia_game_AdsManage_callbackResult(JNIEnv *env, jclass cls, jlong index, jint code, jstring message) {
    report(env, "AdsManage.callbackResult", index, code, message);
}

JNIEXPORT void JNICALL Java_com_zentetia_game_IapManage_callbackResult(JNIEnv *env, jclass cls, jlong index, jint code, jstring message) {
    report(env, "IapManage.callbackResult", index, code, message);
}

JNIEXPORT void JNICALL Java_com_zentetia_game_GoogleManage_callbackResult(JNIEnv *env, jclass cls, jlong index, jint code, jstring message) {
    report(env, "GoogleManage.callbackResult", index, code, message);
}

JNIEXPORT void JNICALL Java_com_zentetia_mFacebook_MFacebookUtil_callbackResult(JNIEnv *env, jclass cls, jlong index, jint code, jstring message) {
    report(env, "MFacebookUtil.callbackResult", index, code, message);
}

JNIEXPORT jboolean JNICALL Java_com_zentetia_game_NativeCrashHandler_nRegisterForNativeCrash(JNIEnv *env, jobject handler) {
    report(env, "NativeCrashHandler.nRegisterForNativeCrash", 0, 1, NULL);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_lib_Cocos2dxLuaJavaBridge_callLuaGlobalFunctionWithString(JNIEnv *env, jclass cls, jstring function, jstring value) {
    const char *name = (*env)->GetStringUTFChars(env, function, NULL);
    size_t size = strlen(name) + 32;
    char *method = malloc(size);
    snprintf(method, size, "Lua.%s", name);
    (*env)->ReleaseStringUTFChars(env, function, name);
    report(env, method, 0, 0, value);
    free(method);
    return 0;
}
