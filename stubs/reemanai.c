/*
 * Stand-in for the maker's native library "reemanai" that ReemanAiJni loads. Only the members the
 * library calls are here. checkPermission is the licence check: this stand-in always refuses it.
 * AppId, Company and Industry are hidden in the maker's library; here they are empty.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_lansalix_processor_ReemanAiJni_checkPermission(JNIEnv *env, jclass cls, jstring id)
{
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_lansalix_processor_ReemanAiJni_AppId(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_lansalix_processor_ReemanAiJni_Company(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_lansalix_processor_ReemanAiJni_Industry(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}
