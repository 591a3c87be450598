/*
 * Stand-in for the native game engine libkootogethergl.so, which is not part
 * of this repository. It holds exactly the natives that cn.quarovo.ui.KooUiActivity
 * declares, keeps the engine's draw flag, and prints every call it receives,
 * with its arguments, to stderr. It draws nothing and calls nothing back.
 */
#include <jni.h>
#include <stdio.h>

static jboolean sIsDraw = JNI_FALSE;

static void printString(const char *name, JNIEnv *env, jstring str, const char *tail)
{
	const char *chars = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
	fprintf(stderr, "engine: %s(%s%s)\n", name, chars ? chars : "null", tail);
	if (chars)
		(*env)->ReleaseStringUTFChars(env, str, chars);
}

JNIEXPORT void JNICALL Java_cn_quarovo_ui_KooUiActivity_NativeOnDrawFrame(JNIEnv *env, jobject obj)
{
	fprintf(stderr, "engine: NativeOnDrawFrame()\n");
	sIsDraw = JNI_TRUE;
}

JNIEXPORT void JNICALL Java_cn_quarovo_ui_KooUiActivity_NativeOnSurfaceChanged(JNIEnv *env, jobject obj, jint w, jint h)
{
	fprintf(stderr, "engine: NativeOnSurfaceChanged(%d, %d)\n", w, h);
}

JNIEXPORT jboolean JNICALL Java_cn_quarovo_ui_KooUiActivity_NativeGetIsDraw(JNIEnv *env, jobject obj)
{
	fprintf(stderr, "engine: NativeGetIsDraw() = %s\n", sIsDraw ? "true" : "false");
	return sIsDraw;
}

JNIEXPORT void JNICALL Java_cn_quarovo_ui_KooUiActivity_NativeSetIsDraw(JNIEnv *env, jobject obj, jboolean isDraw)
{
	fprintf(stderr, "engine: NativeSetIsDraw(%s)\n", isDraw ? "true" : "false");
	sIsDraw = isDraw;
}

JNIEXPORT void JNICALL Java_cn_quarovo_ui_KooUiActivity_NativePlayOver(JNIEnv *env, jobject obj)
{
	fprintf(stderr, "engine: NativePlayOver()\n");
}

JNIEXPORT void JNICALL Java_cn_quarovo_ui_KooUiActivity_NativeBroadcast(JNIEnv *env, jclass cls, jstring action)
{
	printString("NativeBroadcast", env, action, "");
}

JNIEXPORT void JNICALL Java_cn_quarovo_ui_KooUiActivity_NativeGetNumberCallBack(JNIEnv *env, jclass cls, jstring number)
{
	printString("NativeGetNumberCallBack", env, number, "");
}

JNIEXPORT void JNICALL Java_cn_quarovo_ui_KooUiActivity_NativeBillingPointCB(JNIEnv *env, jclass cls, jstring bpid, jint flag)
{
	char tail[32];
	snprintf(tail, sizeof tail, ", %d", flag);
	printString("NativeBillingPointCB", env, bpid, tail);
}
