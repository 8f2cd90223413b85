/*
 * libmultipart: the push parser of a multipart body behind MultiPartClient.
 * The body is split at the boundary MultiPartClient gives ("--" and the boundary); for each part
 * every header line goes to didReceiveHeaderString(key, keyLen, value, valueLen) and the part's
 * bytes to didReceiveResponse(data, len, isFullPart), the flag true with the part's last bytes.
 * A handle is an index (from 1) into a table of contexts.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include "parser.h"

enum { MP_PREAMBLE, MP_BOUNDARY_LINE, MP_HEADERS, MP_BODY };

typedef struct {
	unsigned char *boundary;
	int boundary_len;
	unsigned char *buf;
	int len, cap;
	int state;
} mp_context;

static pthread_mutex_t mp_lock = PTHREAD_MUTEX_INITIALIZER;
static handle_table mp_table;

static jbyteArray new_bytes(JNIEnv *env, const unsigned char *p, int n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);
	if (a)
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
	return a;
}

static void send_response(JNIEnv *env, jobject thiz, jmethodID m, const unsigned char *p, int n, int full)
{
	jbyteArray a = new_bytes(env, p, n);
	if (!a)
		return;
	(*env)->CallVoidMethod(env, thiz, m, a, n, (jboolean)full);
	(*env)->DeleteLocalRef(env, a);
}

static void send_header(JNIEnv *env, jobject thiz, jmethodID m, const unsigned char *line, int n)
{
	const unsigned char *colon = memchr(line, ':', n);
	int key_len = colon ? (int)(colon - line) : n;
	const unsigned char *val = colon ? colon + 1 : line + n;
	jbyteArray k, v;
	while (val < line + n && (*val == ' ' || *val == '\t'))
		val++;
	k = new_bytes(env, line, key_len);
	v = k ? new_bytes(env, val, (int)(line + n - val)) : NULL;
	if (v)
		(*env)->CallVoidMethod(env, thiz, m, k, key_len, v, (jint)(line + n - val));
	(*env)->DeleteLocalRef(env, k);
	(*env)->DeleteLocalRef(env, v);
}

/* consumes what it can of c->buf; what may still be a boundary or an unfinished line stays */
static void mp_run(JNIEnv *env, jobject thiz, mp_context *c)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID on_header = (*env)->GetMethodID(env, cls, "didReceiveHeaderString", "([BI[BI)V");
	jmethodID on_response = (*env)->GetMethodID(env, cls, "didReceiveResponse", "([BIZ)V");
	int pos = 0, more = 1;
	(*env)->DeleteLocalRef(env, cls);
	if (!on_header || !on_response)
		return;
	while (more && !(*env)->ExceptionCheck(env)) {
		unsigned char *p = c->buf + pos, *q;
		int n = c->len - pos, end;
		switch (c->state) {
		case MP_PREAMBLE:
		case MP_BODY:
			q = memmem(p, n, c->boundary, c->boundary_len);
			if (q) {
				end = (int)(q - p);
				if (end > 0 && p[end - 1] == '\n')
					end--;
				if (end > 0 && p[end - 1] == '\r')
					end--;
				pos += (int)(q - p) + c->boundary_len;
				if (c->state == MP_BODY)
					send_response(env, thiz, on_response, p, end, 1);
				c->state = MP_BOUNDARY_LINE;
			} else {
				/* keep what could be the CRLF and a boundary cut by the buffer's end */
				end = n - c->boundary_len - 2;
				if (end > 0) {
					pos += end;
					if (c->state == MP_BODY)
						send_response(env, thiz, on_response, p, end, 0);
				}
				more = 0;
			}
			break;
		case MP_BOUNDARY_LINE:
			if (n < 2) {
				more = 0;
			} else if (p[0] == '-' && p[1] == '-') {
				/* the closing boundary: the epilogue is skipped up to a next boundary */
				pos += 2;
				c->state = MP_PREAMBLE;
			} else if ((q = memchr(p, '\n', n)) != NULL) {
				pos += (int)(q - p) + 1;
				c->state = MP_HEADERS;
			} else {
				more = 0;
			}
			break;
		case MP_HEADERS:
			q = memchr(p, '\n', n);
			if (!q) {
				more = 0;
				break;
			}
			end = (int)(q - p);
			pos += end + 1;
			if (end > 0 && p[end - 1] == '\r')
				end--;
			if (end == 0)
				c->state = MP_BODY;
			else
				send_header(env, thiz, on_header, p, end);
			break;
		}
	}
	memmove(c->buf, c->buf + pos, c->len - pos);
	c->len -= pos;
}

static mp_context *mp_get(int handle)
{
	return handle_get(&mp_table, handle);
}

JNIEXPORT jint JNICALL Java_talbevan_com_ipcam_audio_MultiPartClient_initMultipartparser(JNIEnv *env, jobject thiz, jint sub_type, jbyteArray boundary, jint boundary_len)
{
	mp_context *c = NULL;
	int i;
	(void)thiz;
	(void)sub_type;
	if (!boundary || boundary_len > (*env)->GetArrayLength(env, boundary))
		boundary_len = boundary ? (*env)->GetArrayLength(env, boundary) : 0;
	if (boundary_len <= 0 || !(c = calloc(1, sizeof *c)) || !(c->boundary = malloc(boundary_len))) {
		free(c);
		return 0;
	}
	(*env)->GetByteArrayRegion(env, boundary, 0, boundary_len, (jbyte *)c->boundary);
	c->boundary_len = boundary_len;
	pthread_mutex_lock(&mp_lock);
	i = handle_add(&mp_table, c);
	pthread_mutex_unlock(&mp_lock);
	if (i)
		return i;
	free(c->boundary);
	free(c);
	return 0;
}

JNIEXPORT void JNICALL Java_talbevan_com_ipcam_audio_MultiPartClient_processBuffer(JNIEnv *env, jobject thiz, jint handle, jbyteArray buf, jint len)
{
	mp_context *c;
	if (!buf || len > (*env)->GetArrayLength(env, buf))
		len = buf ? (*env)->GetArrayLength(env, buf) : 0;
	if (len <= 0)
		return;
	pthread_mutex_lock(&mp_lock);
	c = mp_get(handle);
	if (c && buffer_append(env, &c->buf, &c->len, &c->cap, buf, len)) {
		mp_run(env, thiz, c);
	}
	pthread_mutex_unlock(&mp_lock);
}

JNIEXPORT void JNICALL Java_talbevan_com_ipcam_audio_MultiPartClient_releaseMultipartParser(JNIEnv *env, jobject thiz, jint handle)
{
	mp_context *c;
	(void)env;
	(void)thiz;
	pthread_mutex_lock(&mp_lock);
	c = mp_get(handle);
	if (c) {
		mp_table.slot[handle - 1] = NULL;
		free(c->boundary);
		free(c->buf);
		free(c);
	}
	pthread_mutex_unlock(&mp_lock);
}
