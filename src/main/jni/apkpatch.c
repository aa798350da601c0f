/*
 * libapkpatch: the native side of PatchUtils.patch(oldFile, newFile, patchFile).
 * Applies a patch in the BSDIFF40 format to oldFile and writes newFile; returns 0 on success.
 *
 * BSDIFF40: a 32-byte header ("BSDIFF40", the compressed length of the control block, the
 * compressed length of the diff block, the new file's length; each an 8-byte signed number,
 * little-endian, sign in the top bit), then three bzip2 streams: control, diff and extra.
 * The control block is a list of triples (x, y, z): add x diff bytes to x old bytes, copy y
 * extra bytes, then move the old position by z.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static long long offtin(const unsigned char *b)
{
	long long v = b[7] & 0x7f;
	int i;
	for (i = 6; i >= 0; i--)
		v = v * 256 + b[i];
	return (b[7] & 0x80) ? -v : v;
}

/* A bzip2 reader over patch starting at offset. */
static BZFILE *open_block(const char *patch, long long offset, FILE **f)
{
	int err;
	BZFILE *bz;
	*f = fopen(patch, "rb");
	if (*f == NULL || fseeko(*f, offset, SEEK_SET) != 0)
		return NULL;
	bz = BZ2_bzReadOpen(&err, *f, 0, 0, NULL, 0);
	return err == BZ_OK ? bz : NULL;
}

/* Reads exactly n bytes; 0 on success. */
static int read_block(BZFILE *bz, unsigned char *buf, long long n)
{
	int err = BZ_OK;
	while (n > 0) {
		int chunk = n > (1 << 30) ? (1 << 30) : (int) n;
		int got = BZ2_bzRead(&err, bz, buf, chunk);
		if ((err != BZ_OK && err != BZ_STREAM_END) || got <= 0)
			return -1;
		buf += got;
		n -= got;
		if (err == BZ_STREAM_END && n > 0)
			return -1;
	}
	return 0;
}

static unsigned char *read_file(const char *path, long long *size)
{
	FILE *f = fopen(path, "rb");
	unsigned char *buf = NULL;
	if (f == NULL)
		return NULL;
	if (fseeko(f, 0, SEEK_END) == 0 && (*size = ftello(f)) >= 0 && fseeko(f, 0, SEEK_SET) == 0
			&& (buf = malloc(*size + 1)) != NULL
			&& fread(buf, 1, *size, f) != (size_t) *size) {
		free(buf);
		buf = NULL;
	}
	fclose(f);
	return buf;
}

static int bspatch(const char *oldFile, const char *newFile, const char *patch)
{
	unsigned char header[32], triple[24];
	unsigned char *old = NULL, *new = NULL;
	long long oldsize, newsize, ctrllen, difflen, newpos = 0, oldpos = 0, i;
	FILE *pf, *cf = NULL, *df = NULL, *ef = NULL, *out;
	BZFILE *ctrl = NULL, *diff = NULL, *extra = NULL;
	int err, result = -1;

	pf = fopen(patch, "rb");
	if (pf == NULL)
		return -1;
	if (fread(header, 1, 32, pf) != 32 || memcmp(header, "BSDIFF40", 8) != 0) {
		fclose(pf);
		return -1;
	}
	fclose(pf);
	ctrllen = offtin(header + 8);
	difflen = offtin(header + 16);
	newsize = offtin(header + 24);
	if (ctrllen < 0 || difflen < 0 || newsize < 0)
		return -1;

	old = read_file(oldFile, &oldsize);
	new = malloc(newsize + 1);
	ctrl = open_block(patch, 32, &cf);
	diff = open_block(patch, 32 + ctrllen, &df);
	extra = open_block(patch, 32 + ctrllen + difflen, &ef);
	if (old == NULL || new == NULL || ctrl == NULL || diff == NULL || extra == NULL)
		goto done;

	while (newpos < newsize) {
		long long x, y, z;
		if (read_block(ctrl, triple, 24) != 0)
			goto done;
		x = offtin(triple);
		y = offtin(triple + 8);
		z = offtin(triple + 16);
		if (x < 0 || y < 0 || newpos + x > newsize || read_block(diff, new + newpos, x) != 0)
			goto done;
		for (i = 0; i < x; i++)
			if (oldpos + i >= 0 && oldpos + i < oldsize)
				new[newpos + i] += old[oldpos + i];
		newpos += x;
		oldpos += x;
		if (newpos + y > newsize || read_block(extra, new + newpos, y) != 0)
			goto done;
		newpos += y;
		oldpos += z;
	}

	out = fopen(newFile, "wb");
	if (out != NULL) {
		if (fwrite(new, 1, newsize, out) == (size_t) newsize)
			result = 0;
		if (fclose(out) != 0)
			result = -1;
	}

done:
	if (ctrl != NULL)
		BZ2_bzReadClose(&err, ctrl);
	if (diff != NULL)
		BZ2_bzReadClose(&err, diff);
	if (extra != NULL)
		BZ2_bzReadClose(&err, extra);
	if (cf != NULL)
		fclose(cf);
	if (df != NULL)
		fclose(df);
	if (ef != NULL)
		fclose(ef);
	free(old);
	free(new);
	return result;
}

JNIEXPORT jint JNICALL Java_com_pelvodex_paymentcenter_ui_util_PatchUtils_patch(JNIEnv *env,
		jclass cls, jstring oldFile, jstring newFile, jstring patch)
{
	const char *o, *n, *p;
	jint result = -1;
	if (oldFile == NULL || newFile == NULL || patch == NULL)
		return -1;
	o = (*env)->GetStringUTFChars(env, oldFile, NULL);
	n = (*env)->GetStringUTFChars(env, newFile, NULL);
	p = (*env)->GetStringUTFChars(env, patch, NULL);
	if (o != NULL && n != NULL && p != NULL)
		result = bspatch(o, n, p);
	if (o != NULL)
		(*env)->ReleaseStringUTFChars(env, oldFile, o);
	if (n != NULL)
		(*env)->ReleaseStringUTFChars(env, newFile, n);
	if (p != NULL)
		(*env)->ReleaseStringUTFChars(env, patch, p);
	return result;
}
