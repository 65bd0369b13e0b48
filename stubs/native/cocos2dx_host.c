/*
 * Stand-in for a Cocos2d-x game's native part: the four callbacks that
 * ad.helper.openbidding.interstitial.Cocos2dxInterstitial declares native. Each prints its name and
 * the zone id, where a game would hand the event to its C++ scene. Built with gcc against the JDK's
 * JNI headers and loaded with System.load, as a game loads its native library.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *name, jstring zoneId) {
    const char *zone = (*env)->GetStringUTFChars(env, zoneId, NULL);
    fprintf(stderr, "cocos2dx host: %s(%s)\n", name, zone);
    fflush(stderr);
    (*env)->ReleaseStringUTFChars(env, zoneId, zone);
}

JNIEXPORT void JNICALL Java_ad_helper_openbidding_interstitial_Cocos2dxInterstitial_onLoadAdCb(JNIEnv *env, jobject self, jstring zoneId) {
    report(env, "onLoadAdCb", zoneId);
}

JNIEXPORT void JNICALL Java_ad_helper_openbidding_interstitial_Cocos2dxInterstitial_onShowAdCb(JNIEnv *env, jobject self, jstring zoneId) {
    report(env, "onShowAdCb", zoneId);
}

JNIEXPORT void JNICALL Java_ad_helper_openbidding_interstitial_Cocos2dxInterstitial_onFailedAdCb(JNIEnv *env, jobject self, jstring zoneId) {
    report(env, "onFailedAdCb", zoneId);
}

JNIEXPORT void JNICALL Java_ad_helper_openbidding_interstitial_Cocos2dxInterstitial_onCloseAdCb(JNIEnv *env, jobject self, jstring zoneId) {
    report(env, "onCloseAdCb", zoneId);
}
