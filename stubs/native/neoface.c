/* Stand-in for the native face engine behind jp.melvono.NeoFaceGLiteTest.NeoFaceWrapper and
 * FaceRecognitionCameraSurfaceView.JNIFunction31 (the vendor's library cannot be had). A plain
 * engine on 8-bit luma images: the face is the region that stands out from the image's border,
 * eyes and mouth are the dark spots at their places in it, a feature is the face region scaled
 * to a 32x32 grid and normalised, with what lies outside the face's outline counted as skin, and
 * two features score by their correlation (0..1).
 *
 * Arrays it fills (each up to the buffer's capacity):
 *   position (16): face left, top, right, bottom, left eye x, y, right eye x, y
 *   pose (14): pan, roll, tilt (degrees)      expression (19): smile, left and right eye closing
 *   gaze (27): horizontal, vertical (-1..1)   mask (26), quality (20): one score (0..1)
 * Results: 1 = done; loadImage 99 = no face in the image; 0 = failed or not supported. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define GRID 32
#define FEATURE_BYTES (8 + GRID * GRID)
#define ENGINE_VERSION 1

static const unsigned char FEATURE_MAGIC[4] = {'N', 'F', 'S', '1'};

static int initialized;
static unsigned char *image;
static int image_width, image_height;

typedef struct {
    int found;
    int left, top, right, bottom;
    float skin, border;
    float eye_x[2], eye_y[2], closing[2], gaze_x[2], gaze_y[2];
    float smile, mask, quality;
} face_t;
static face_t face;

static signed char (*slots)[GRID * GRID];
static int slot_count;

static int clampi(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }
static float clampf(float v, float lo, float hi) { return v < lo ? lo : (v > hi ? hi : v); }

static int file_exists(const char *dir, const char *name) {
    char path[1024];
    snprintf(path, sizeof(path), "%s%s", dir, name);
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    fclose(f);
    return 1;
}

/* Dark pixels (well below the skin) in a window: their share, centroid and the window's centre. */
static float dark_spot(float cx, float cy, float hw, float hh, float *sx, float *sy) {
    int x0 = clampi((int) (cx - hw), 0, image_width - 1), x1 = clampi((int) (cx + hw), 0, image_width - 1);
    int y0 = clampi((int) (cy - hh), 0, image_height - 1), y1 = clampi((int) (cy + hh), 0, image_height - 1);
    long n = 0, dark = 0;
    double mx = 0, my = 0;
    for (int y = y0; y <= y1; y++)
        for (int x = x0; x <= x1; x++) {
            n++;
            if (image[y * image_width + x] < face.skin - 40) {
                dark++;
                mx += x;
                my += y;
            }
        }
    *sx = dark ? (float) (mx / dark) : cx;
    *sy = dark ? (float) (my / dark) : cy;
    return n ? (float) dark / n : 0;
}

static void analyse(void) {
    int w = image_width, h = image_height;
    memset(&face, 0, sizeof(face));
    double border = 0;
    long nb = 0;
    for (int x = 0; x < w; x++) { border += image[x] + image[(h - 1) * w + x]; nb += 2; }
    for (int y = 0; y < h; y++) { border += image[y * w] + image[y * w + w - 1]; nb += 2; }
    border /= nb;

    int *cols = calloc(w, sizeof(int)), *rows = calloc(h, sizeof(int));
    long count = 0;
    double skin = 0;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int v = image[y * w + x];
            if (fabs(v - border) > 24) { cols[x]++; rows[y]++; count++; skin += v; }
        }
    int maxc = 0, maxr = 0;
    for (int x = 0; x < w; x++) if (cols[x] > maxc) maxc = cols[x];
    for (int y = 0; y < h; y++) if (rows[y] > maxr) maxr = rows[y];
    face.left = face.top = -1;
    for (int x = 0; x < w; x++) if (cols[x] * 10 > maxc) { if (face.left < 0) face.left = x; face.right = x; }
    for (int y = 0; y < h; y++) if (rows[y] * 10 > maxr) { if (face.top < 0) face.top = y; face.bottom = y; }
    free(cols);
    free(rows);
    /* A face takes at least 1% of the image and is at least 8 pixels each way. */
    if (count * 100 < (long) w * h || face.right - face.left < 8 || face.bottom - face.top < 8) return;
    face.found = 1;
    face.skin = (float) (skin / count);
    face.border = (float) border;

    float fw = face.right - face.left + 1, fh = face.bottom - face.top + 1;
    for (int i = 0; i < 2; i++) {
        float cx = face.left + fw * (i == 0 ? 0.3f : 0.7f), cy = face.top + fh * 0.4f;
        float hw = fw * 0.12f, hh = fh * 0.1f;
        float share = dark_spot(cx, cy, hw, hh, &face.eye_x[i], &face.eye_y[i]);
        face.closing[i] = clampf(1 - share / 0.2f, 0, 1);
        face.gaze_x[i] = (face.eye_x[i] - cx) / hw;
        face.gaze_y[i] = (face.eye_y[i] - cy) / hh;
    }
    float mx, my;
    face.smile = clampf(dark_spot(face.left + fw * 0.5f, face.top + fh * 0.75f, fw * 0.25f, fh * 0.08f, &mx, &my) / 0.5f, 0, 1);

    double upper = 0, lower = 0, sum = 0, sq = 0;
    long nu = 0, nl = 0, n = 0;
    for (int y = face.top; y <= face.bottom; y++)
        for (int x = face.left; x <= face.right; x++) {
            int v = image[y * w + x];
            sum += v; sq += (double) v * v; n++;
            if (y < face.top + fh * 0.3f) { upper += v; nu++; }
            else if (y > face.top + fh * 0.6f) { lower += v; nl++; }
        }
    face.mask = nu && nl ? clampf((float) fabs(lower / nl - upper / nu) / 100, 0, 1) : 0;
    face.quality = clampf((float) sqrt(sq / n - (sum / n) * (sum / n)) / 64, 0, 1);
}

/* The face region scaled to GRID x GRID cells, zero mean, in units of 1/32 standard deviation.
 * In each row, pixels left or right of the outermost face pixels count as skin: faces of one
 * shape then differ by their eyes, mouth and other marks, not by the outline they share. */
static void extract(unsigned char *out) {
    double cell[GRID * GRID], mean = 0, var = 0;
    int fw = face.right - face.left + 1, fh = face.bottom - face.top + 1;
    int *from = malloc(fh * sizeof(int)), *to = malloc(fh * sizeof(int));
    for (int y = face.top; y <= face.bottom; y++) {
        from[y - face.top] = face.right + 1;
        to[y - face.top] = face.left - 1;
        for (int x = face.left; x <= face.right; x++)
            if (fabs(image[y * image_width + x] - face.border) > 24) {
                if (from[y - face.top] > face.right) from[y - face.top] = x;
                to[y - face.top] = x;
            }
    }
    for (int gy = 0; gy < GRID; gy++)
        for (int gx = 0; gx < GRID; gx++) {
            int x0 = face.left + gx * fw / GRID, x1 = face.left + (gx + 1) * fw / GRID;
            int y0 = face.top + gy * fh / GRID, y1 = face.top + (gy + 1) * fh / GRID;
            if (x1 <= x0) x1 = x0 + 1;
            if (y1 <= y0) y1 = y0 + 1;
            double s = 0;
            for (int y = y0; y < y1; y++)
                for (int x = x0; x < x1; x++)
                    s += x >= from[y - face.top] && x <= to[y - face.top] ? image[y * image_width + x] : face.skin;
            cell[gy * GRID + gx] = s / ((x1 - x0) * (y1 - y0));
            mean += cell[gy * GRID + gx];
        }
    free(from);
    free(to);
    mean /= GRID * GRID;
    for (int i = 0; i < GRID * GRID; i++) var += (cell[i] - mean) * (cell[i] - mean);
    double sd = sqrt(var / (GRID * GRID));
    if (sd < 1) sd = 1;
    memcpy(out, FEATURE_MAGIC, 4);
    memset(out + 4, 0, 4);
    out[4] = ENGINE_VERSION;
    for (int i = 0; i < GRID * GRID; i++)
        out[8 + i] = (unsigned char) (signed char) clampi((int) lround((cell[i] - mean) / sd * 32), -127, 127);
}

static int valid_feature(const unsigned char *f, jlong capacity) {
    return f != NULL && capacity >= FEATURE_BYTES && memcmp(f, FEATURE_MAGIC, 4) == 0;
}

/* Likeness of two features: their correlation, below 0 counted as 0. */
static float likeness(const signed char *a, const signed char *b) {
    double ab = 0, aa = 0, bb = 0;
    for (int i = 0; i < GRID * GRID; i++) { ab += a[i] * b[i]; aa += a[i] * a[i]; bb += b[i] * b[i]; }
    if (aa == 0 || bb == 0) return 0;
    return clampf((float) (ab / sqrt(aa * bb)), 0, 1);
}

static void *buffer(JNIEnv *env, jobject buf, jlong *capacity) {
    if (buf == NULL) { *capacity = 0; return NULL; }
    *capacity = (*env)->GetDirectBufferCapacity(env, buf);
    return (*env)->GetDirectBufferAddress(env, buf);
}

static jint put_floats(JNIEnv *env, jobject buf, const float *values, int n) {
    jlong capacity;
    float *out = buffer(env, buf, &capacity);
    if (out == NULL || !face.found) return 0;
    for (int i = 0; i < n && i < capacity; i++) out[i] = values[i];
    return 1;
}

#define WRAPPER(name) Java_jp_melvono_NeoFaceGLiteTest_NeoFaceWrapper_##name

JNIEXPORT jint JNICALL WRAPPER(JNIFunction01)(JNIEnv *env, jobject self, jobject context, jstring dir, jobject assets) {
    if (dir == NULL) return 0;
    const char *path = (*env)->GetStringUTFChars(env, dir, NULL);
    int ok = file_exists(path, "IntegrateDct.dat") && file_exists(path, "IntegrateDct2.dat");
    (*env)->ReleaseStringUTFChars(env, dir, path);
    initialized = ok;
    return ok ? 1 : 0;
}

JNIEXPORT void JNICALL WRAPPER(JNIFunction13)(JNIEnv *env, jobject self) {
    free(image);
    image = NULL;
    image_width = image_height = 0;
    memset(&face, 0, sizeof(face));
}

JNIEXPORT void JNICALL WRAPPER(JNIFunction02)(JNIEnv *env, jobject self) {
    WRAPPER(JNIFunction13)(env, self);
    free(slots);
    slots = NULL;
    slot_count = 0;
    initialized = 0;
}

JNIEXPORT jint JNICALL WRAPPER(JNIFunction90)(JNIEnv *env, jobject self) {
    return ENGINE_VERSION;
}

JNIEXPORT jstring JNICALL WRAPPER(JNIFunction92)(JNIEnv *env, jobject self, jobject context) {
    char info[64];
    snprintf(info, sizeof(info), "face engine stand-in %d, feature %dx%d", ENGINE_VERSION, GRID, GRID);
    return (*env)->NewStringUTF(env, info);
}

/* Brings a feature into the current format: features of this engine are copied as they are. */
JNIEXPORT jint JNICALL WRAPPER(JNIFunction91)(JNIEnv *env, jobject self, jobject context, jobject in, jobject out) {
    jlong in_capacity, out_capacity;
    unsigned char *src = buffer(env, in, &in_capacity), *dst = buffer(env, out, &out_capacity);
    if (!valid_feature(src, in_capacity) || dst == NULL || out_capacity < FEATURE_BYTES) return 0;
    memmove(dst, src, FEATURE_BYTES);
    return 1;
}

JNIEXPORT jint JNICALL WRAPPER(JNIFunction11)(JNIEnv *env, jobject self, jobject img, jint width, jint height, jintArray format) {
    jlong capacity;
    unsigned char *pixels = buffer(env, img, &capacity);
    if (!initialized || pixels == NULL || width <= 0 || height <= 0 || capacity < (jlong) width * height) return 0;
    WRAPPER(JNIFunction13)(env, self);
    image = malloc((size_t) width * height);
    memcpy(image, pixels, (size_t) width * height);
    image_width = width;
    image_height = height;
    analyse();
    if (format != NULL && (*env)->GetArrayLength(env, format) > 0) {
        jint hint = 0;
        (*env)->SetIntArrayRegion(env, format, 0, 1, &hint);
    }
    return face.found ? 1 : 99;
}

/* Number of faces; a buffer of 4 or more also gets the face's left, top, right, bottom. */
JNIEXPORT jint JNICALL WRAPPER(JNIFunction12)(JNIEnv *env, jobject self, jobject num) {
    jlong capacity;
    jint *out = buffer(env, num, &capacity);
    if (out == NULL) return 0;
    if (capacity >= 4) {
        out[0] = face.left; out[1] = face.top; out[2] = face.right; out[3] = face.bottom;
    } else if (capacity >= 1) {
        out[0] = face.found;
    }
    return face.found;
}

JNIEXPORT jint JNICALL WRAPPER(JNIFunction15)(JNIEnv *env, jobject self, jobject ids, jobject states) {
    jlong id_capacity, state_capacity;
    jint *id = buffer(env, ids, &id_capacity), *state = buffer(env, states, &state_capacity);
    if (!face.found || id == NULL || id_capacity < 1) return 0;
    id[0] = 0;
    if (state != NULL && state_capacity >= 1) state[0] = 1;
    return 1;
}

JNIEXPORT jint JNICALL WRAPPER(JNIFunction16)(JNIEnv *env, jobject self, jobject pos) {
    float values[8] = {face.left, face.top, face.right, face.bottom,
                       face.eye_x[0], face.eye_y[0], face.eye_x[1], face.eye_y[1]};
    return put_floats(env, pos, values, 8);
}

JNIEXPORT jint JNICALL WRAPPER(JNIFunction14)(JNIEnv *env, jobject self, jobject pose) {
    float fw = face.right - face.left + 1, fh = face.bottom - face.top + 1;
    float mid_x = (face.eye_x[0] + face.eye_x[1]) / 2, mid_y = (face.eye_y[0] + face.eye_y[1]) / 2;
    float values[3] = {
        (mid_x - (face.left + fw / 2)) / (fw / 2) * 45,
        (float) (atan2(face.eye_y[1] - face.eye_y[0], face.eye_x[1] - face.eye_x[0]) * 180 / M_PI),
        (mid_y - (face.top + fh * 0.4f)) / (fh / 2) * 45};
    return put_floats(env, pose, values, 3);
}

/* Age and gender are not estimated by this engine. */
JNIEXPORT jint JNICALL WRAPPER(JNIFunction17)(JNIEnv *env, jobject self, jobject age) { return 0; }
JNIEXPORT jint JNICALL WRAPPER(JNIFunction18)(JNIEnv *env, jobject self, jobject gender) { return 0; }

JNIEXPORT jint JNICALL WRAPPER(JNIFunction19)(JNIEnv *env, jobject self, jobject expression) {
    float values[3] = {face.smile, face.closing[0], face.closing[1]};
    return put_floats(env, expression, values, 3);
}

JNIEXPORT jint JNICALL WRAPPER(JNIFunction20)(JNIEnv *env, jobject self, jobject quality) {
    return put_floats(env, quality, &face.quality, 1);
}

JNIEXPORT jint JNICALL WRAPPER(JNIFunction26)(JNIEnv *env, jobject self, jobject mask) {
    return put_floats(env, mask, &face.mask, 1);
}

JNIEXPORT jint JNICALL WRAPPER(JNIFunction27)(JNIEnv *env, jobject self, jobject gaze) {
    float values[2] = {(face.gaze_x[0] + face.gaze_x[1]) / 2, (face.gaze_y[0] + face.gaze_y[1]) / 2};
    return put_floats(env, gaze, values, 2);
}

/* Parameter 3: the number of enrolled feature slots. */
JNIEXPORT jint JNICALL WRAPPER(JNIFunction23)(JNIEnv *env, jobject self, jint value, jint id) {
    if (id != 3 || value < 0) return 0;
    free(slots);
    slots = calloc(value > 0 ? value : 1, sizeof(*slots));
    slot_count = value;
    return 1;
}

/* Extracts the feature of the face in the loaded image. */
JNIEXPORT jint JNICALL WRAPPER(JNIFunction21)(JNIEnv *env, jobject self, jobject context, jobject token) {
    jlong capacity;
    unsigned char *out = buffer(env, token, &capacity);
    if (!face.found || out == NULL || capacity < FEATURE_BYTES) return 0;
    extract(out);
    return 1;
}

/* Enrols a feature into a slot. */
JNIEXPORT jint JNICALL WRAPPER(JNIFunction24)(JNIEnv *env, jobject self, jobject context, jobject feature, jint slot) {
    jlong capacity;
    unsigned char *f = buffer(env, feature, &capacity);
    if (slot < 0 || slot >= slot_count || !valid_feature(f, capacity)) return 0;
    memcpy(slots[slot], f + 8, GRID * GRID);
    return 1;
}

/* Matches a feature against the enrolled slots: the best candidates first, as many as the lists
 * hold (faceNum[0] on entry); ranks with no slot get id -1 and likeness 0. */
JNIEXPORT jint JNICALL WRAPPER(JNIFunction25)(JNIEnv *env, jobject self, jobject context, jobject feature,
                                              jobject num, jobject ids, jobject scores) {
    jlong capacity, num_capacity, id_capacity, score_capacity;
    unsigned char *f = buffer(env, feature, &capacity);
    jint *n = buffer(env, num, &num_capacity), *id = buffer(env, ids, &id_capacity);
    float *score = buffer(env, scores, &score_capacity);
    if (n == NULL || num_capacity < 1 || id == NULL || score == NULL) return 0;
    int ranks = n[0];
    if (ranks > id_capacity) ranks = (int) id_capacity;
    if (ranks > score_capacity) ranks = (int) score_capacity;
    if (!valid_feature(f, capacity) || ranks < 0) { n[0] = 0; return 0; }
    for (int r = 0; r < ranks; r++) { id[r] = -1; score[r] = 0; }
    for (int s = 0; s < slot_count; s++) {
        float like = likeness((const signed char *) f + 8, slots[s]);
        for (int r = 0; r < ranks; r++) {
            if (id[r] < 0 || like > score[r]) {
                for (int k = ranks - 1; k > r; k--) { id[k] = id[k - 1]; score[k] = score[k - 1]; }
                id[r] = s;
                score[r] = like;
                break;
            }
        }
    }
    n[0] = ranks;
    return 1;
}

/* Rotates a luma image clockwise by 0, 90, 180 or 270 degrees in place. */
JNIEXPORT jint JNICALL Java_jp_melvono_NeoFaceWrapperSample_FaceRecognitionCameraSurfaceView_JNIFunction31(
        JNIEnv *env, jclass cls, jobject img, jint width, jint height, jint angle) {
    jlong capacity;
    unsigned char *pixels = buffer(env, img, &capacity);
    if (pixels == NULL || width <= 0 || height <= 0 || capacity < (jlong) width * height) return -1;
    if (angle == 0) return 0;
    if (angle != 90 && angle != 180 && angle != 270) return -1;
    unsigned char *copy = malloc((size_t) width * height);
    memcpy(copy, pixels, (size_t) width * height);
    for (int y = 0; y < height; y++)
        for (int x = 0; x < width; x++) {
            unsigned char v = copy[y * width + x];
            if (angle == 90) pixels[x * height + (height - 1 - y)] = v;
            else if (angle == 180) pixels[(height - 1 - y) * width + (width - 1 - x)] = v;
            else pixels[(width - 1 - x) * height + y] = v;
        }
    free(copy);
    return 0;
}
