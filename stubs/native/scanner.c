/*
 * Stand-in for libScanner.so, the scanner's OpenCV-based native code, which can't be had here.
 * It implements the two native methods of com.scanlibrary.ScanActivity that the app calls, in
 * plain C through JNI calls to android.graphics.Bitmap (getPixels/setPixels/createBitmap), so it
 * also works where a Bitmap's pixels live on the Java side (Robolectric):
 *  - getPoints(Bitmap): FloatArray [x1,x2,x3,x4,y1,y2,y3,y4], the corners of the document: the
 *    pixels brighter than the picture's mean brightness are taken as the page, and its corners are
 *    the page pixels furthest towards each corner of the picture (least/most x+y and x-y).
 *    A picture of one brightness gives the corner pixels of the whole picture.
 *  - getScannedBitmap(Bitmap, x1,y1 .. x4,y4): the quadrilateral with corners top-left, top-right,
 *    bottom-left, bottom-right, flattened by a perspective warp to a new ARGB_8888 rectangle whose
 *    sides are the longer of each pair of opposite edges.
 * Built by tools/native-stubs.sh.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

static int bitmap_size(JNIEnv *env, jobject bitmap, jint *w, jint *h)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    return !(*env)->ExceptionCheck(env) && *w > 0 && *h > 0;
}

/* Reads all pixels (ARGB ints, row by row) into a new Java int[]; NULL on failure. */
static jintArray read_pixels(JNIEnv *env, jobject bitmap, jint w, jint h)
{
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    if (pixels == NULL)
        return NULL;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, getPixels, pixels, 0, w, 0, 0, w, h);
    return (*env)->ExceptionCheck(env) ? NULL : pixels;
}

static int luminance(jint c)
{
    return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
}

JNIEXPORT jfloatArray JNICALL
Java_com_scanlibrary_ScanActivity_getPoints(JNIEnv *env, jobject thiz, jobject bitmap)
{
    jint w, h;
    float out[8] = {0, 0, 0, 0, 0, 0, 0, 0};
    if (bitmap_size(env, bitmap, &w, &h)) {
        jintArray array = read_pixels(env, bitmap, w, h);
        if (array == NULL)
            return NULL;
        jint *px = (*env)->GetIntArrayElements(env, array, NULL);
        long long sum = 0;
        for (jint i = 0; i < w * h; i++)
            sum += luminance(px[i]);
        int mean = (int)(sum / ((long long)w * h));
        /* corner k: 0 top-left (least x+y), 1 top-right (most x-y),
           2 bottom-left (least x-y), 3 bottom-right (most x+y) */
        long best[4];
        jint bx[4] = {0, w - 1, 0, w - 1}, by[4] = {0, 0, h - 1, h - 1};
        int found = 0;
        for (jint y = 0; y < h; y++) {
            for (jint x = 0; x < w; x++) {
                if (luminance(px[y * w + x]) < mean)
                    continue;
                long score[4] = {-(long)(x + y), (long)(x - y), -(long)(x - y), (long)(x + y)};
                for (int k = 0; k < 4; k++) {
                    if (!found || score[k] > best[k]) {
                        best[k] = score[k];
                        bx[k] = x;
                        by[k] = y;
                    }
                }
                found = 1;
            }
        }
        (*env)->ReleaseIntArrayElements(env, array, px, JNI_ABORT);
        for (int k = 0; k < 4; k++) {
            out[k] = (float)bx[k];
            out[4 + k] = (float)by[k];
        }
    }
    if ((*env)->ExceptionCheck(env))
        return NULL;
    jfloatArray result = (*env)->NewFloatArray(env, 8);
    if (result != NULL)
        (*env)->SetFloatArrayRegion(env, result, 0, 8, out);
    return result;
}

static float dist(float ax, float ay, float bx, float by)
{
    return sqrtf((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
}

JNIEXPORT jobject JNICALL
Java_com_scanlibrary_ScanActivity_getScannedBitmap(JNIEnv *env, jobject thiz, jobject bitmap,
        jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3, jfloat x4, jfloat y4)
{
    jint w, h;
    if (!bitmap_size(env, bitmap, &w, &h))
        return NULL;
    int ow = (int)lroundf(fmaxf(dist(x1, y1, x2, y2), dist(x3, y3, x4, y4)));
    int oh = (int)lroundf(fmaxf(dist(x1, y1, x3, y3), dist(x2, y2, x4, y4)));
    if (ow < 1)
        ow = 1;
    if (oh < 1)
        oh = 1;

    /* Maps the unit square onto the quadrilateral (0,0)->TL, (1,0)->TR, (1,1)->BR, (0,1)->BL:
       x = (a u + b v + c) / (g u + k v + 1), y = (d u + e v + f) / (g u + k v + 1). */
    float px0 = x1, py0 = y1, px1 = x2, py1 = y2, px2 = x4, py2 = y4, px3 = x3, py3 = y3;
    float sx = px0 - px1 + px2 - px3, sy = py0 - py1 + py2 - py3;
    float g = 0, k = 0;
    float den = (px1 - px2) * (py3 - py2) - (px3 - px2) * (py1 - py2);
    if ((sx != 0 || sy != 0) && den != 0) {
        g = (sx * (py3 - py2) - (px3 - px2) * sy) / den;
        k = ((px1 - px2) * sy - sx * (py1 - py2)) / den;
    }
    float a = px1 - px0 + g * px1, b = px3 - px0 + k * px3, c = px0;
    float d = py1 - py0 + g * py1, e = py3 - py0 + k * py3, f = py0;

    jintArray srcArray = read_pixels(env, bitmap, w, h);
    jintArray dstArray = (*env)->NewIntArray(env, ow * oh);
    if (srcArray == NULL || dstArray == NULL)
        return NULL;
    jint *src = (*env)->GetIntArrayElements(env, srcArray, NULL);
    jint *dst = (*env)->GetIntArrayElements(env, dstArray, NULL);
    for (int j = 0; j < oh; j++) {
        float v = (j + 0.5f) / oh;
        for (int i = 0; i < ow; i++) {
            float u = (i + 0.5f) / ow;
            float q = g * u + k * v + 1;
            int sx_ = (int)floorf((a * u + b * v + c) / q);
            int sy_ = (int)floorf((d * u + e * v + f) / q);
            sx_ = sx_ < 0 ? 0 : sx_ >= w ? w - 1 : sx_;
            sy_ = sy_ < 0 ? 0 : sy_ >= h ? h - 1 : sy_;
            dst[j * ow + i] = src[sy_ * w + sx_];
        }
    }
    (*env)->ReleaseIntArrayElements(env, srcArray, src, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, dstArray, dst, 0);

    jclass configCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    if (configCls == NULL)
        return NULL;
    jobject argb = (*env)->GetStaticObjectField(env, configCls,
            (*env)->GetStaticFieldID(env, configCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jclass bitmapCls = (*env)->GetObjectClass(env, bitmap);
    jobject out = (*env)->CallStaticObjectMethod(env, bitmapCls,
            (*env)->GetStaticMethodID(env, bitmapCls, "createBitmap",
                    "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
            ow, oh, argb);
    if (out == NULL || (*env)->ExceptionCheck(env))
        return NULL;
    (*env)->CallVoidMethod(env, out,
            (*env)->GetMethodID(env, bitmapCls, "setPixels", "([IIIIIII)V"),
            dstArray, 0, ow, 0, 0, ow, oh);
    return (*env)->ExceptionCheck(env) ? NULL : out;
}
