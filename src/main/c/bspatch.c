/*
 * ApkPatchLibrary: PatchUtil.createPatch(oldApk, newApk, patch) applies a BSDIFF40 patch
 * (header "BSDIFF40", three bzip2 blocks: control, diff, extra) to oldApk and writes newApk.
 * Returns 0 on success, a negative number on failure.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

/* An 8-byte sign-magnitude little-endian integer. */
static int64_t offtin(const unsigned char *buf) {
    int64_t y = buf[7] & 0x7F;
    for (int i = 6; i >= 0; i--) {
        y = y * 256 + buf[i];
    }
    return (buf[7] & 0x80) ? -y : y;
}

static unsigned char *read_file(const char *path, int64_t *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    long len = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = malloc(len + 1);
    if (buf != NULL && fread(buf, 1, len, f) != (size_t) len) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    *size = len;
    return buf;
}

/* Opens a bzip2 stream over one block of the patch, starting at offset. */
static int open_block(bz_stream *s, unsigned char *patch, int64_t patch_size, int64_t offset, int64_t len) {
    if (offset < 0 || len < 0 || offset + len > patch_size) return -1;
    memset(s, 0, sizeof(*s));
    if (BZ2_bzDecompressInit(s, 0, 0) != BZ_OK) return -1;
    s->next_in = (char *) patch + offset;
    s->avail_in = (unsigned int) len;
    return 0;
}

static int read_block(bz_stream *s, unsigned char *out, int64_t len) {
    s->next_out = (char *) out;
    s->avail_out = (unsigned int) len;
    while (s->avail_out > 0) {
        int ret = BZ2_bzDecompress(s);
        if (ret == BZ_STREAM_END && s->avail_out > 0) return -1;
        if (ret != BZ_OK && ret != BZ_STREAM_END) return -1;
    }
    return 0;
}

static int bspatch(const char *old_path, const char *new_path, const char *patch_path) {
    int64_t old_size, patch_size;
    unsigned char *patch = read_file(patch_path, &patch_size);
    if (patch == NULL) return -1;
    if (patch_size < 32 || memcmp(patch, "BSDIFF40", 8) != 0) {
        free(patch);
        return -2;
    }
    int64_t ctrl_len = offtin(patch + 8), diff_len = offtin(patch + 16), new_size = offtin(patch + 24);
    unsigned char *old = read_file(old_path, &old_size);
    unsigned char *new_buf = new_size >= 0 ? malloc(new_size + 1) : NULL;
    bz_stream ctrl, diff, extra;
    memset(&ctrl, 0, sizeof(ctrl));
    memset(&diff, 0, sizeof(diff));
    memset(&extra, 0, sizeof(extra));
    int result = -3;
    if (old == NULL || new_buf == NULL
        || open_block(&ctrl, patch, patch_size, 32, ctrl_len) != 0
        || open_block(&diff, patch, patch_size, 32 + ctrl_len, diff_len) != 0
        || open_block(&extra, patch, patch_size, 32 + ctrl_len + diff_len, patch_size - 32 - ctrl_len - diff_len) != 0) {
        goto done;
    }
    int64_t old_pos = 0, new_pos = 0;
    while (new_pos < new_size) {
        unsigned char buf[24];
        int64_t ctrl_values[3];
        if (read_block(&ctrl, buf, 24) != 0) goto done;
        for (int i = 0; i < 3; i++) ctrl_values[i] = offtin(buf + 8 * i);
        /* diff: add the old bytes to the diff bytes */
        if (ctrl_values[0] < 0 || new_pos + ctrl_values[0] > new_size) goto done;
        if (read_block(&diff, new_buf + new_pos, ctrl_values[0]) != 0) goto done;
        for (int64_t i = 0; i < ctrl_values[0]; i++) {
            if (old_pos + i >= 0 && old_pos + i < old_size) new_buf[new_pos + i] += old[old_pos + i];
        }
        new_pos += ctrl_values[0];
        old_pos += ctrl_values[0];
        /* extra: copied as it stands */
        if (ctrl_values[1] < 0 || new_pos + ctrl_values[1] > new_size) goto done;
        if (read_block(&extra, new_buf + new_pos, ctrl_values[1]) != 0) goto done;
        new_pos += ctrl_values[1];
        old_pos += ctrl_values[2];
    }
    FILE *out = fopen(new_path, "wb");
    if (out != NULL) {
        result = fwrite(new_buf, 1, new_size, out) == (size_t) new_size ? 0 : -4;
        if (fclose(out) != 0) result = -4;
    }
done:
    BZ2_bzDecompressEnd(&ctrl);
    BZ2_bzDecompressEnd(&diff);
    BZ2_bzDecompressEnd(&extra);
    free(new_buf);
    free(old);
    free(patch);
    return result;
}

JNIEXPORT jint JNICALL Java_com_valrovan_sdk_so_PatchUtil_createPatch(JNIEnv *env, jclass cls,
                                                                     jstring old_apk, jstring new_apk, jstring patch) {
    const char *old_path = (*env)->GetStringUTFChars(env, old_apk, NULL);
    const char *new_path = (*env)->GetStringUTFChars(env, new_apk, NULL);
    const char *patch_path = (*env)->GetStringUTFChars(env, patch, NULL);
    int result = bspatch(old_path, new_path, patch_path);
    (*env)->ReleaseStringUTFChars(env, old_apk, old_path);
    (*env)->ReleaseStringUTFChars(env, new_apk, new_path);
    (*env)->ReleaseStringUTFChars(env, patch, patch_path);
    return result;
}
