/*
 * Stand-in for the vendor's face-liveness engine, the native library velletix_face that
 * com.velletix.action.core.XYActionEngine loads. It implements the natives that class declares
 * with plain statistics on the NV21 frames it is given:
 *  - a frame whose luma has (almost) no contrast holds no face; otherwise the face is the block of
 *    pixels that stands out from the background (the median of the frame's border);
 *  - the face's mean luma decides too bright / too dark, its share of the frame's width (against
 *    setFacePercent's bounds) too far / too near, as setCheckMask enables them;
 *  - the dark features inside the face (eyes in its upper half, mouth in its lower half) give the
 *    actions, compared with the face at rest (the first fitting face since init), each action
 *    counting from a resting face on: the eyes vanish and come back (blink), the mouth grows (open
 *    mouth), the features move down and back (nod) or sideways (turn left / right, as the upright
 *    frame shows it).
 * Frames where the face fits and rests are kept as face images, which getCollectedImages hands
 * back. initFaceDetector takes the five face model files and refuses an
 * empty or short one.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define CHECK_BRIGHTNESS 1
#define CHECK_AREA 2
#define MAX_SHOTS 4

/* aliveDetect's verdicts, as ActionWorker reads them */
enum { FACE_OK, ACTION_PASSED, NO_FACE, TOO_BRIGHT, TOO_DARK, TOO_LARGE, TOO_SMALL };
/* setAliveType's actions */
enum { BLINK = 1, OPEN_MOUTH, NOD, YAW_LEFT, YAW_RIGHT };

typedef struct {
    int x, y, w, h;     /* upright frame pixels */
    float mean;         /* the face's mean luma */
    float cx, cy;       /* centroid of the dark features, 0..1 across the face */
    float upper, lower; /* share of dark pixels in the face's upper and lower half */
} Face;

typedef struct {
    int w, h;
    jint *argb;
    long long ms;
} Shot;

static int initialized;
static long model_bytes;
static int check_mask = CHECK_BRIGHTNESS | CHECK_AREA;
static float min_percent = 0.2f, max_percent = 0.8f;
static int return_one;
static int alive_type, armed, phase, passed;
static int has_base; /* the face at rest is known */
static Face base;
static Shot shots[MAX_SHOTS];
static int next_shot;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Where the upright pixel (x, y) lies in the raw frame, for a clockwise rotation rot. */
static void to_raw(int x, int y, int rw, int rh, int rot, int *rx, int *ry) {
    switch (rot) {
        case 90: *rx = y; *ry = rh - 1 - x; break;
        case 180: *rx = rw - 1 - x; *ry = rh - 1 - y; break;
        case 270: *rx = rw - 1 - y; *ry = x; break;
        default: *rx = x; *ry = y; break;
    }
}

static unsigned char *upright_luma(const unsigned char *raw, int rw, int rh, int rot, int *uw, int *uh) {
    int swap = rot == 90 || rot == 270;
    *uw = swap ? rh : rw;
    *uh = swap ? rw : rh;
    unsigned char *luma = malloc((size_t) rw * rh);
    for (int y = 0; y < *uh; y++) {
        for (int x = 0; x < *uw; x++) {
            int rx, ry;
            to_raw(x, y, rw, rh, rot, &rx, &ry);
            luma[y * *uw + x] = raw[ry * rw + rx];
        }
    }
    return luma;
}

static int find_face(const unsigned char *p, int w, int h, Face *f) {
    long n = (long) w * h;
    double sum = 0, sq = 0;
    for (long i = 0; i < n; i++) {
        sum += p[i];
        sq += (double) p[i] * p[i];
    }
    double mean = sum / n;
    if (sq / n - mean * mean < 36.0) {
        return 0; /* standard deviation below 6: no contrast, no face */
    }
    int hist[256] = {0}, border = 0;
    for (int x = 0; x < w; x++, border += 2) {
        hist[p[x]]++;
        hist[p[(h - 1) * w + x]]++;
    }
    for (int y = 1; y < h - 1; y++, border += 2) {
        hist[p[y * w]]++;
        hist[p[y * w + w - 1]]++;
    }
    int bg = 0;
    for (int acc = hist[0]; acc * 2 < border && bg < 255;) {
        acc += hist[++bg];
    }
    int *rows = calloc(h, sizeof(int)), *cols = calloc(w, sizeof(int));
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            if (abs(p[y * w + x] - bg) > 24) {
                rows[y]++;
                cols[x]++;
            }
        }
    }
    int top = -1, bottom = -1, left = -1, right = -1;
    for (int y = 0; y < h; y++) {
        if (rows[y] > w / 25) {
            if (top < 0) top = y;
            bottom = y;
        }
    }
    for (int x = 0; x < w; x++) {
        if (cols[x] > h / 25) {
            if (left < 0) left = x;
            right = x;
        }
    }
    free(rows);
    free(cols);
    if (top < 0 || left < 0 || bottom - top < 8 || right - left < 8) {
        return 0;
    }
    f->x = left;
    f->y = top;
    f->w = right - left + 1;
    f->h = bottom - top + 1;
    long area = (long) f->w * f->h, standing = 0;
    double face_sum = 0;
    for (int y = top; y <= bottom; y++) {
        for (int x = left; x <= right; x++) {
            int v = p[y * w + x];
            face_sum += v;
            if (abs(v - bg) > 24) standing++;
        }
    }
    if (standing * 2 < area) {
        return 0; /* scattered texture, not one face */
    }
    f->mean = (float) (face_sum / area);
    double threshold = 0.7 * f->mean, sx = 0, sy = 0;
    long dark = 0, up = 0, low = 0;
    for (int y = top; y <= bottom; y++) {
        for (int x = left; x <= right; x++) {
            if (p[y * w + x] < threshold) {
                dark++;
                sx += x - left;
                sy += y - top;
                if ((y - top) * 2 < f->h) up++; else low++;
            }
        }
    }
    f->cx = dark ? (float) ((sx / dark + 0.5) / f->w) : 0.5f;
    f->cy = dark ? (float) ((sy / dark + 0.5) / f->h) : 0.5f;
    f->upper = (float) (up * 2.0 / area);
    f->lower = (float) (low * 2.0 / area);
    return 1;
}

/*
 * Judges the current action on a fitting face; *resting tells whether it looks as the face at rest
 * (the first fitting face since init). An action counts only from a resting face on, so frames
 * left over from the last action cannot pass or spoil the next one.
 */
static int judge_action(const Face *f, int *resting) {
    if (!has_base) {
        base = *f;
        has_base = 1;
    }
    *resting = fabsf(f->cx - base.cx) < 0.04f && fabsf(f->cy - base.cy) < 0.04f
               && f->upper >= 0.7f * base.upper && f->lower <= 1.3f * base.lower;
    if (passed) {
        return ACTION_PASSED;
    }
    if (!armed) {
        armed = *resting;
        return FACE_OK;
    }
    switch (alive_type) {
        case BLINK:
            if (phase == 0 && f->upper < 0.4f * base.upper) phase = 1;
            else if (phase == 1 && f->upper > 0.7f * base.upper) passed = 1;
            break;
        case OPEN_MOUTH:
            if (f->lower > 1.8f * base.lower && f->lower > 0.02f) passed = 1;
            break;
        case NOD:
            if (phase == 0 && f->cy > base.cy + 0.08f) phase = 1;
            else if (phase == 1 && fabsf(f->cy - base.cy) < 0.04f) passed = 1;
            break;
        case YAW_LEFT:
            if (f->cx < base.cx - 0.1f) passed = 1;
            break;
        case YAW_RIGHT:
            if (f->cx > base.cx + 0.1f) passed = 1;
            break;
        default:
            break;
    }
    return passed ? ACTION_PASSED : FACE_OK;
}

static int clamp(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* Keeps the face, with a margin, as upright ARGB, in place of the oldest kept one. */
static void keep_shot(const unsigned char *raw, int rw, int rh, int rot, int uw, int uh, const Face *f) {
    int mx = f->w * 15 / 100, my = f->h * 15 / 100;
    int x0 = f->x - mx < 0 ? 0 : f->x - mx, y0 = f->y - my < 0 ? 0 : f->y - my;
    int x1 = f->x + f->w + mx > uw ? uw : f->x + f->w + mx, y1 = f->y + f->h + my > uh ? uh : f->y + f->h + my;
    Shot *s = &shots[next_shot];
    next_shot = (next_shot + 1) % MAX_SHOTS;
    free(s->argb);
    s->w = x1 - x0;
    s->h = y1 - y0;
    s->ms = now_ms();
    s->argb = malloc(sizeof(jint) * s->w * s->h);
    const unsigned char *vu = raw + (long) rw * rh;
    for (int y = y0; y < y1; y++) {
        for (int x = x0; x < x1; x++) {
            int rx, ry;
            to_raw(x, y, rw, rh, rot, &rx, &ry);
            int luma = raw[ry * rw + rx];
            const unsigned char *c = vu + (ry / 2) * rw + (rx & ~1);
            int v = c[0] - 128, u = c[1] - 128;
            int r = clamp(luma + (int) (1.402f * v));
            int g = clamp(luma - (int) (0.344f * u + 0.714f * v));
            int b = clamp(luma + (int) (1.772f * u));
            s->argb[(y - y0) * s->w + (x - x0)] = (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
        }
    }
}

static void free_shots(void) {
    for (int i = 0; i < MAX_SHOTS; i++) {
        free(shots[i].argb);
        shots[i].argb = NULL;
    }
    next_shot = 0;
}

JNIEXPORT jint JNICALL
Java_com_velletix_action_core_XYActionEngine_aliveDetect(JNIEnv *env, jclass cls, jint width, jint height,
                                                        jbyteArray data, jint format, jobject faceInfo) {
    if (!initialized || data == NULL || width <= 0 || height <= 0
        || (*env)->GetArrayLength(env, data) < width * height * 3 / 2) {
        return -1;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    const unsigned char *raw = (const unsigned char *) bytes;
    int uw, uh, verdict, resting = 0;
    unsigned char *luma = upright_luma(raw, width, height, format, &uw, &uh);
    Face f;
    float rect[4] = {0, 0, 0, 0};
    if (!find_face(luma, uw, uh, &f)) {
        verdict = NO_FACE;
    } else {
        float percent = (float) f.w / uw;
        rect[0] = (float) f.x;
        rect[1] = (float) f.y;
        rect[2] = (float) f.w;
        rect[3] = (float) f.h;
        if ((check_mask & CHECK_BRIGHTNESS) && f.mean > 200) verdict = TOO_BRIGHT;
        else if ((check_mask & CHECK_BRIGHTNESS) && f.mean < 60) verdict = TOO_DARK;
        else if ((check_mask & CHECK_AREA) && percent > max_percent) verdict = TOO_LARGE;
        else if ((check_mask & CHECK_AREA) && percent < min_percent) verdict = TOO_SMALL;
        else verdict = judge_action(&f, &resting);
        if (resting) keep_shot(raw, width, height, format, uw, uh, &f);
    }
    free(luma);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (faceInfo != NULL) {
        jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, faceInfo), "faceRect", "[F");
        jfloatArray array = (*env)->NewFloatArray(env, 4);
        (*env)->SetFloatArrayRegion(env, array, 0, 4, rect);
        (*env)->SetObjectField(env, faceInfo, field, array);
    }
    return verdict;
}

JNIEXPORT jobject JNICALL
Java_com_velletix_action_core_XYActionEngine_getCollectedImages(JNIEnv *env, jclass cls, jint howMany, jlong timestamp) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jclass imageClass = (*env)->FindClass(env, "com/velletix/action/entity/Image");
    jmethodID create = (*env)->GetMethodID(env, imageClass, "<init>", "(II[I)V");
    int limit = return_one ? 1 : howMany, taken = 0;
    /* newest first */
    for (int i = 1; i <= MAX_SHOTS && taken < limit; i++) {
        Shot *s = &shots[(next_shot - i + MAX_SHOTS) % MAX_SHOTS];
        if (s->argb == NULL || s->ms < timestamp) continue;
        jintArray pixels = (*env)->NewIntArray(env, s->w * s->h);
        (*env)->SetIntArrayRegion(env, pixels, 0, s->w * s->h, s->argb);
        jobject image = (*env)->NewObject(env, imageClass, create, s->w, s->h, pixels);
        (*env)->CallBooleanMethod(env, list, add, image);
        taken++;
    }
    return list;
}

JNIEXPORT jint JNICALL
Java_com_velletix_action_core_XYActionEngine_freeFaceDetector(JNIEnv *env, jclass cls) {
    free_shots();
    initialized = 0;
    alive_type = armed = phase = passed = has_base = 0;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_velletix_action_core_XYActionEngine_setCheckMask(JNIEnv *env, jclass cls, jint mask) {
    check_mask = mask;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_velletix_action_core_XYActionEngine_setBackImageCount(JNIEnv *env, jclass cls, jboolean isReturnOneImage) {
    return_one = isReturnOneImage == JNI_TRUE;
}

JNIEXPORT jstring JNICALL
Java_com_velletix_action_core_XYActionEngine_getVersionNum(JNIEnv *env, jclass cls) {
    char version[64];
    snprintf(version, sizeof version, "velletix_face stand-in 1.0 (models %ld bytes)", model_bytes);
    return (*env)->NewStringUTF(env, version);
}

JNIEXPORT jstring JNICALL
Java_com_velletix_action_core_XYActionEngine_initFaceDetector(JNIEnv *env, jclass cls, jobject context, jstring version,
                                                             jbyteArray a, jint la, jbyteArray b, jint lb,
                                                             jbyteArray c, jint lc, jbyteArray d, jint ld,
                                                             jbyteArray e, jint le) {
    jbyteArray models[5] = {a, b, c, d, e};
    jint lengths[5] = {la, lb, lc, ld, le};
    long total = 0;
    for (int i = 0; i < 5; i++) {
        if (models[i] == NULL || lengths[i] <= 0 || (*env)->GetArrayLength(env, models[i]) < lengths[i]) {
            return (*env)->NewStringUTF(env, "{\"code\":1008,\"msg\":\"模型文件不合法\"}");
        }
        total += lengths[i];
    }
    free_shots();
    model_bytes = total;
    alive_type = armed = phase = passed = has_base = 0;
    initialized = 1;
    return (*env)->NewStringUTF(env, "{\"code\":0,\"msg\":\"初始化成功\"}");
}

JNIEXPORT jint JNICALL
Java_com_velletix_action_core_XYActionEngine_setFacePercent(JNIEnv *env, jclass cls, jfloat minFacePercent,
                                                           jfloat maxFacePercent) {
    if (minFacePercent < 0 || maxFacePercent <= minFacePercent) {
        return -1;
    }
    min_percent = minFacePercent;
    max_percent = maxFacePercent;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_velletix_action_core_XYActionEngine_setAliveType(JNIEnv *env, jclass cls, jint aliveType) {
    alive_type = aliveType;
    armed = phase = passed = 0;
    return 0;
}
