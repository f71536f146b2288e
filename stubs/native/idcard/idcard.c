/*
 * Stand-in for the vendor's ID-card engine, the native library "idcard" whose functions
 * com.velletix.ocraction.idcard.XYIDCardEngine declares. It reads no card: it finds a card-like
 * area from the frame's luminance and nothing else.
 *
 * - A frame holds a card when, inside the guide area (setFrame; the whole frame by default), the
 *   luminance has enough contrast and enough edge pixels, and the edges span at least a third of
 *   the area each way. The card is the box around those edges. A flat frame holds no card.
 * - The side: the front has its photo on the right, so a card whose right third is darker than
 *   its left third is the front (1032), otherwise the back (1033). No card gives 1031; no model
 *   or an unreadable frame 1034.
 * - With an align time (ms), a card must be seen in every frame for that long before it counts.
 * - A counted frame is accepted: its card area is kept as ARGB colours, one per side, and
 *   getIdCardImage(side, size) hands it back scaled so its longer side is at most size.
 */
#include <jni.h>
#include <stdlib.h>
#include <time.h>

#define NO_CARD 1031
#define FRONT 1032
#define BACK 1033
#define DETECT_ERROR 1034
#define NV21 17

#define MIN_VARIANCE (16 * 16)
#define EDGE_STEP 40

typedef struct {
    jint *argb;
    int width;
    int height;
} card_image;

static int model_loaded;
static int align_ms;
static long long seen_since = -1;
static float guide_top = 0.f, guide_bottom = 1.f, guide_left = 0.f, guide_right = 1.f;
static card_image images[3]; /* index 1 front, 2 back */

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static int clamp(int v) {
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

JNIEXPORT void JNICALL
Java_com_velletix_ocraction_idcard_XYIDCardEngine_initIDCard(JNIEnv *env, jclass cls, jbyteArray model, jint length) {
    model_loaded = model != NULL && length > 0 && (*env)->GetArrayLength(env, model) >= length;
    seen_since = -1;
}

JNIEXPORT void JNICALL
Java_com_velletix_ocraction_idcard_XYIDCardEngine_idCardSetidcardAlignTime(JNIEnv *env, jclass cls, jint time) {
    align_ms = time > 0 ? time : 0;
}

JNIEXPORT jint JNICALL
Java_com_velletix_ocraction_idcard_XYIDCardEngine_setFrame(JNIEnv *env, jclass cls, jfloat top, jfloat bottom,
                                                           jfloat left, jfloat right) {
    if (top < 0.f || bottom > 1.f || top >= bottom || left < 0.f || right > 1.f || left >= right) {
        return -1;
    }
    guide_top = top;
    guide_bottom = bottom;
    guide_left = left;
    guide_right = right;
    return 0;
}

static void set_rect(JNIEnv *env, jobject card, float left, float top, float width, float height) {
    if (card == NULL) {
        return;
    }
    jclass c = (*env)->GetObjectClass(env, card);
    (*env)->SetFloatField(env, card, (*env)->GetFieldID(env, c, "left", "F"), left);
    (*env)->SetFloatField(env, card, (*env)->GetFieldID(env, c, "top", "F"), top);
    (*env)->SetFloatField(env, card, (*env)->GetFieldID(env, c, "width", "F"), width);
    (*env)->SetFloatField(env, card, (*env)->GetFieldID(env, c, "height", "F"), height);
}

/* Keeps the box (x0, y0)-(x1, y1) of the frame as ARGB for the side. */
static void keep_image(int side, const unsigned char *data, int width, int height, int has_colour,
                       int x0, int y0, int x1, int y1) {
    int w = x1 - x0 + 1, h = y1 - y0 + 1;
    jint *argb = malloc(sizeof(jint) * w * h);
    if (argb == NULL) {
        return;
    }
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int fx = x0 + x, fy = y0 + y;
            int lum = data[fy * width + fx], r = lum, g = lum, b = lum;
            if (has_colour) {
                const unsigned char *vu = data + width * height + (fy / 2) * width + (fx / 2) * 2;
                int v = vu[0] - 128, u = vu[1] - 128;
                r = clamp(lum + (1402 * v) / 1000);
                g = clamp(lum - (344 * u + 714 * v) / 1000);
                b = clamp(lum + (1772 * u) / 1000);
            }
            argb[y * w + x] = (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
        }
    }
    free(images[side].argb);
    images[side].argb = argb;
    images[side].width = w;
    images[side].height = h;
}

JNIEXPORT jint JNICALL
Java_com_velletix_ocraction_idcard_XYIDCardEngine_idCardDetect(JNIEnv *env, jclass cls, jint width, jint height,
                                                               jbyteArray frameData, jint format, jobject card) {
    if (!model_loaded || frameData == NULL || width < 2 || height < 2) {
        return DETECT_ERROR;
    }
    jsize length = (*env)->GetArrayLength(env, frameData);
    if (length < width * height) {
        return DETECT_ERROR;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, frameData, NULL);
    const unsigned char *lum = (const unsigned char *) bytes;

    int gx0 = (int) (guide_left * width), gx1 = (int) (guide_right * width) - 1;
    int gy0 = (int) (guide_top * height), gy1 = (int) (guide_bottom * height) - 1;
    double sum = 0, sum2 = 0;
    long count = 0, edges = 0;
    int bx0 = gx1, by0 = gy1, bx1 = -1, by1 = -1;
    for (int y = gy0; y < gy1; y++) {
        for (int x = gx0; x < gx1; x++) {
            int p = lum[y * width + x];
            sum += p;
            sum2 += (double) p * p;
            count++;
            if (abs(p - lum[y * width + x + 1]) + abs(p - lum[(y + 1) * width + x]) >= EDGE_STEP) {
                edges++;
                if (x < bx0) bx0 = x;
                if (x > bx1) bx1 = x;
                if (y < by0) by0 = y;
                if (y > by1) by1 = y;
            }
        }
    }
    double mean = count > 0 ? sum / count : 0;
    int found = count > 0 && sum2 / count - mean * mean >= MIN_VARIANCE && edges * 200 >= count
                && (bx1 - bx0 + 1) * 3 >= gx1 - gx0 && (by1 - by0 + 1) * 3 >= gy1 - gy0;
    int code = NO_CARD;
    if (!found) {
        seen_since = -1;
        set_rect(env, card, 0, 0, 0, 0);
    } else {
        set_rect(env, card, bx0, by0, bx1 - bx0 + 1, by1 - by0 + 1);
        long long now = now_ms();
        if (seen_since < 0) {
            seen_since = now;
        }
        if (now - seen_since >= align_ms) {
            int third = (bx1 - bx0 + 1) / 3;
            double left = 0, right = 0;
            for (int y = by0; y <= by1; y++) {
                for (int x = 0; x < third; x++) {
                    left += lum[y * width + bx0 + x];
                    right += lum[y * width + bx1 - x];
                }
            }
            int side = right < left ? 1 : 2;
            code = side == 1 ? FRONT : BACK;
            keep_image(side, lum, width, height, format == NV21 && length >= width * height * 3 / 2,
                       bx0, by0, bx1, by1);
        }
    }
    (*env)->ReleaseByteArrayElements(env, frameData, bytes, JNI_ABORT);
    return code;
}

JNIEXPORT jobject JNICALL
Java_com_velletix_ocraction_idcard_XYIDCardEngine_getIdCardImage(JNIEnv *env, jclass cls, jint type, jint size) {
    if (type < 1 || type > 2 || images[type].argb == NULL) {
        return NULL;
    }
    card_image *kept = &images[type];
    int longer = kept->width > kept->height ? kept->width : kept->height;
    int w = kept->width, h = kept->height;
    if (size > 0 && longer > size) {
        w = (int) ((long) kept->width * size / longer);
        h = (int) ((long) kept->height * size / longer);
        if (w < 1) w = 1;
        if (h < 1) h = 1;
    }
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    if (pixels == NULL) {
        return NULL;
    }
    jint *out = malloc(sizeof(jint) * w * h);
    if (out == NULL) {
        return NULL;
    }
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            out[y * w + x] = kept->argb[(y * kept->height / h) * kept->width + x * kept->width / w];
        }
    }
    (*env)->SetIntArrayRegion(env, pixels, 0, w * h, out);
    free(out);
    jclass imageClass = (*env)->FindClass(env, "com/velletix/ocraction/face/Image");
    if (imageClass == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, imageClass, "<init>", "([III)V");
    return (*env)->NewObject(env, imageClass, init, pixels, w, h);
}
