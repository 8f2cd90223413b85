/*
 * libiASF: the push parser of an ASF stream behind ASFClient.
 * The header object's stream properties go to didDetectAudioStreamWithInfomations (WAVEFORMATEX)
 * and didDetectVideoStreamWithInfomations (BITMAPINFOHEADER), then didReceiveASFHeader; the data
 * object to didReceiveTopLevelDataObject, and each payload of its packets to
 * didReceiveObjectBytes(data, len, streamType), streamType 0 for audio, 1 for video.
 * Malformed input goes to didErrorWithDescription and the rest of the stream is ignored.
 * All numbers in ASF are little-endian. A handle is an index (from 1) into a table of contexts.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include "parser.h"

#define ASF_MAX_HEADER (1 << 20)
#define ASF_MAX_PACKET (1 << 20)

static const unsigned char guid_header[16] = { 0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11, 0xA6, 0xD9, 0x00, 0xAA, 0x00, 0x62, 0xCE, 0x6C };
static const unsigned char guid_data[16] = { 0x36, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11, 0xA6, 0xD9, 0x00, 0xAA, 0x00, 0x62, 0xCE, 0x6C };
static const unsigned char guid_file_properties[16] = { 0xA1, 0xDC, 0xAB, 0x8C, 0x47, 0xA9, 0xCF, 0x11, 0x8E, 0xE4, 0x00, 0xC0, 0x0C, 0x20, 0x53, 0x65 };
static const unsigned char guid_stream_properties[16] = { 0x91, 0x07, 0xDC, 0xB7, 0xB7, 0xA9, 0xCF, 0x11, 0x8E, 0xE6, 0x00, 0xC0, 0x0C, 0x20, 0x53, 0x65 };
static const unsigned char guid_audio_media[16] = { 0x40, 0x9E, 0x69, 0xF8, 0x4D, 0x5B, 0xCF, 0x11, 0xA8, 0xFD, 0x00, 0x80, 0x5F, 0x5C, 0x44, 0x2B };
static const unsigned char guid_video_media[16] = { 0xC0, 0xEF, 0x19, 0xBC, 0x4D, 0x5B, 0xCF, 0x11, 0xA8, 0xFD, 0x00, 0x80, 0x5F, 0x5C, 0x44, 0x2B };

enum { ASF_TOP, ASF_PACKETS, ASF_SKIP, ASF_ERROR };

typedef struct {
	unsigned char *buf;
	int len, cap;
	int state;
	int seen_header;
	int64_t left;		/* bytes left of the data object or of a skipped object, -1 unknown */
	uint32_t packet_size;
	int stream_type[128];	/* by stream number: 0 audio, 1 video, -1 other */
	JNIEnv *env;
	jobject thiz;
	jmethodID on_bytes;
} asf_context;

static pthread_mutex_t asf_lock = PTHREAD_MUTEX_INITIALIZER;
static handle_table asf_table;

static uint32_t rd16(const unsigned char *p)
{
	return p[0] | (uint32_t)p[1] << 8;
}

static uint32_t rd32(const unsigned char *p)
{
	return rd16(p) | rd16(p + 2) << 16;
}

static uint64_t rd64(const unsigned char *p)
{
	return rd32(p) | (uint64_t)rd32(p + 4) << 32;
}

static jbyteArray new_bytes(JNIEnv *env, const unsigned char *p, int n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);
	if (a)
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
	return a;
}

static void call_void(asf_context *c, const char *name)
{
	JNIEnv *env = c->env;
	jclass cls;
	jmethodID m;
	if ((*env)->ExceptionCheck(env))
		return;
	cls = (*env)->GetObjectClass(env, c->thiz);
	m = (*env)->GetMethodID(env, cls, name, "()V");
	(*env)->DeleteLocalRef(env, cls);
	if (m)
		(*env)->CallVoidMethod(env, c->thiz, m);
}

static void asf_error(asf_context *c, int code, const char *text)
{
	JNIEnv *env = c->env;
	jclass cls;
	jmethodID m;
	jbyteArray a;
	c->state = ASF_ERROR;
	if ((*env)->ExceptionCheck(env))
		return;
	cls = (*env)->GetObjectClass(env, c->thiz);
	m = (*env)->GetMethodID(env, cls, "didErrorWithDescription", "([BII)V");
	a = m ? new_bytes(env, (const unsigned char *)text, (int)strlen(text)) : NULL;
	(*env)->DeleteLocalRef(env, cls);
	if (a)
		(*env)->CallVoidMethod(env, c->thiz, m, a, (jint)strlen(text), code);
	(*env)->DeleteLocalRef(env, a);
}

static void stream_properties(asf_context *c, const unsigned char *o, uint64_t size)
{
	JNIEnv *env = c->env;
	const unsigned char *t = o + 78, *bi = t + 11;
	uint32_t type_len = rd32(o + 64), number = rd16(o + 72) & 0x7f, extra;
	jclass cls;
	jmethodID m;
	jbyteArray a;
	if (type_len > size - 78)
		return;
	c->stream_type[number] = !memcmp(o + 24, guid_audio_media, 16) ? 0 : !memcmp(o + 24, guid_video_media, 16) ? 1 : -1;
	cls = (*env)->GetObjectClass(env, c->thiz);
	if (c->stream_type[number] == 0 && type_len >= 16) {
		/* WAVEFORMATEX: tag, channels, rate, bytes a second, block align, bits a sample, extra size */
		extra = type_len >= 18 ? rd16(t + 16) : 0;
		if (extra > type_len - 18)
			extra = type_len >= 18 ? type_len - 18 : 0;
		m = (*env)->GetMethodID(env, cls, "didDetectAudioStreamWithInfomations", "(IIIIIII[B)V");
		a = m ? new_bytes(env, t + 18, (int)extra) : NULL;
		if (a)
			(*env)->CallVoidMethod(env, c->thiz, m, (jint)rd16(t), (jint)rd16(t + 2), (jint)rd32(t + 4), (jint)rd32(t + 8), (jint)rd16(t + 12), (jint)rd16(t + 14), (jint)extra, a);
		(*env)->DeleteLocalRef(env, a);
	} else if (c->stream_type[number] == 1 && type_len >= 11 + 40) {
		/* encoded width, height, reserved flags, format data size, then BITMAPINFOHEADER */
		m = (*env)->GetMethodID(env, cls, "didDetectVideoStreamWithInfomations", "(IIIIIIIIIIIIII)V");
		if (m)
			(*env)->CallVoidMethod(env, c->thiz, m, (jint)rd32(t), (jint)rd32(t + 4), (jint)t[8], (jint)rd16(t + 9), (jint)rd32(bi + 4), (jint)rd32(bi + 8), (jint)rd16(bi + 12), (jint)rd16(bi + 14), (jint)rd32(bi + 16), (jint)rd32(bi + 20), (jint)rd32(bi + 24), (jint)rd32(bi + 28), (jint)rd32(bi + 32), (jint)rd32(bi + 36));
	}
	(*env)->DeleteLocalRef(env, cls);
}

static int parse_header(asf_context *c, const unsigned char *p, uint64_t size)
{
	uint64_t off, osize;
	for (off = 30; off + 24 <= size && !(*c->env)->ExceptionCheck(c->env); off += osize) {
		const unsigned char *o = p + off;
		osize = rd64(o + 16);
		if (osize < 24 || osize > size - off)
			return -1;
		if (!memcmp(o, guid_file_properties, 16) && osize >= 104)
			c->packet_size = rd32(o + 92);
		else if (!memcmp(o, guid_stream_properties, 16) && osize >= 78)
			stream_properties(c, o, osize);
	}
	return c->packet_size > 0 && c->packet_size <= ASF_MAX_PACKET ? 0 : -1;
}

/* reads a field whose length type is 0 (none), 1 (byte), 2 (word) or 3 (dword) */
static int field(const unsigned char *p, uint32_t *i, uint32_t end, int type, uint32_t *v)
{
	uint32_t n = type == 3 ? 4 : type;
	if (n > end - *i)
		return -1;
	*v = n == 0 ? 0 : n == 1 ? p[*i] : n == 2 ? rd16(p + *i) : rd32(p + *i);
	*i += n;
	return 0;
}

static void send_bytes(asf_context *c, const unsigned char *p, uint32_t n, int stream_type)
{
	JNIEnv *env = c->env;
	jbyteArray a;
	if (n == 0 || (*env)->ExceptionCheck(env))
		return;
	a = new_bytes(env, p, (int)n);
	if (a)
		(*env)->CallVoidMethod(env, c->thiz, c->on_bytes, a, (jint)n, stream_type);
	(*env)->DeleteLocalRef(env, a);
}

static int parse_packet(asf_context *c, const unsigned char *p, uint32_t n)
{
	uint32_t i = 0, end = n, packet_len, sequence, padding, count = 1, payload_len_type = 0;
	uint32_t object, offset, replicated, len, k, j;
	int flags, props, type;
	if (p[0] & 0x80)	/* error correction data */
		i = 1 + (p[0] & 0x0f);
	if (i + 2 > end)
		return -1;
	flags = p[i];
	props = p[i + 1];
	i += 2;
	if (field(p, &i, end, (flags >> 5) & 3, &packet_len) || field(p, &i, end, (flags >> 1) & 3, &sequence) || field(p, &i, end, (flags >> 3) & 3, &padding))
		return -1;
	i += 6;		/* send time, duration */
	if (packet_len > 0 && packet_len < end)
		end = packet_len;
	if (i > end || padding > end - i)
		return -1;
	end -= padding;
	if (flags & 1) {	/* multiple payloads */
		if (i >= end)
			return -1;
		count = p[i] & 0x3f;
		payload_len_type = p[i] >> 6;
		i++;
	}
	while (count--) {
		if (i >= end)
			return -1;
		type = c->stream_type[p[i++] & 0x7f];
		if (field(p, &i, end, (props >> 4) & 3, &object) || field(p, &i, end, (props >> 2) & 3, &offset) || field(p, &i, end, props & 3, &replicated) || replicated > end - i)
			return -1;
		i += replicated;
		if (!(flags & 1))
			len = end - i;
		else if (field(p, &i, end, payload_len_type, &len) || len > end - i)
			return -1;
		if (replicated == 1) {	/* compressed payload: sub-payloads, each after its length byte */
			for (j = i; j < i + len; j += k) {
				k = p[j++];
				if (k > i + len - j)
					return -1;
				send_bytes(c, p + j, k, type);
			}
		} else {
			send_bytes(c, p + i, len, type);
		}
		i += len;
	}
	return 0;
}

static void asf_run(asf_context *c)
{
	JNIEnv *env = c->env;
	uint32_t pos = 0;
	while (!(*env)->ExceptionCheck(env)) {
		const unsigned char *p = c->buf + pos;
		uint32_t n = c->len - pos;
		uint64_t size;
		if (c->state == ASF_ERROR) {
			pos = c->len;
			break;
		} else if (c->state == ASF_SKIP) {
			if (c->left > n) {
				c->left -= n;
				pos += n;
				break;
			}
			pos += (uint32_t)c->left;
			c->state = ASF_TOP;
		} else if (c->state == ASF_PACKETS) {
			if (c->left >= 0 && c->left < c->packet_size) {
				c->state = ASF_SKIP;
				continue;
			}
			if (n < c->packet_size)
				break;
			pos += c->packet_size;
			if (c->left > 0)
				c->left -= c->packet_size;
			if (parse_packet(c, p, c->packet_size) < 0)
				asf_error(c, 3, "Malformed ASF data packet");
		} else if (n < 24) {
			break;
		} else if (size = rd64(p + 16), !memcmp(p, guid_header, 16)) {
			if (size < 30 || size > ASF_MAX_HEADER) {
				asf_error(c, 2, "Malformed ASF header object");
				continue;
			}
			if (n < size)
				break;
			pos += (uint32_t)size;
			c->packet_size = 0;
			if (parse_header(c, p, size) < 0 || (*env)->ExceptionCheck(env)) {
				if (!(*env)->ExceptionCheck(env))
					asf_error(c, 2, "Malformed ASF header object");
				continue;
			}
			c->seen_header = 1;
			call_void(c, "didReceiveASFHeader");
		} else if (!c->seen_header) {
			asf_error(c, 1, "Not an ASF stream: no header object");
		} else if (!memcmp(p, guid_data, 16)) {
			if (n < 50)
				break;
			pos += 50;
			/* a live stream may give no size (0) */
			c->left = size > 50 && size < (uint64_t)1 << 62 ? (int64_t)(size - 50) : -1;
			c->state = ASF_PACKETS;
			call_void(c, "didReceiveTopLevelDataObject");
		} else if (size < 24 || size > (uint64_t)1 << 62) {
			asf_error(c, 4, "Malformed ASF object size");
		} else {
			c->left = (int64_t)size;
			c->state = ASF_SKIP;
		}
	}
	memmove(c->buf, c->buf + pos, c->len - pos);
	c->len -= pos;
}

static asf_context *asf_get(int handle)
{
	return handle_get(&asf_table, handle);
}

JNIEXPORT jint JNICALL Java_talbevan_com_ipcam_audio_ASFClient_ASFContextInit(JNIEnv *env, jobject thiz)
{
	asf_context *c = calloc(1, sizeof *c);
	int i;
	(void)env;
	(void)thiz;
	if (!c)
		return 0;
	memset(c->stream_type, 0xff, sizeof c->stream_type);
	pthread_mutex_lock(&asf_lock);
	i = handle_add(&asf_table, c);
	pthread_mutex_unlock(&asf_lock);
	if (i)
		return i;
	free(c);
	return 0;
}

JNIEXPORT void JNICALL Java_talbevan_com_ipcam_audio_ASFClient_processBuffer(JNIEnv *env, jobject thiz, jint handle, jbyteArray buf, jint len)
{
	asf_context *c;
	jclass cls;
	if (!buf || len > (*env)->GetArrayLength(env, buf))
		len = buf ? (*env)->GetArrayLength(env, buf) : 0;
	if (len <= 0)
		return;
	pthread_mutex_lock(&asf_lock);
	c = asf_get(handle);
	if (c && buffer_append(env, &c->buf, &c->len, &c->cap, buf, len)) {
		cls = (*env)->GetObjectClass(env, thiz);
		c->on_bytes = (*env)->GetMethodID(env, cls, "didReceiveObjectBytes", "([BII)V");
		(*env)->DeleteLocalRef(env, cls);
		c->env = env;
		c->thiz = thiz;
		if (c->on_bytes)
			asf_run(c);
	}
	pthread_mutex_unlock(&asf_lock);
}

JNIEXPORT void JNICALL Java_talbevan_com_ipcam_audio_ASFClient_ASFContextRelease(JNIEnv *env, jobject thiz, jint handle)
{
	asf_context *c;
	(void)env;
	(void)thiz;
	pthread_mutex_lock(&asf_lock);
	c = asf_get(handle);
	if (c) {
		asf_table.slot[handle - 1] = NULL;
		free(c->buf);
		free(c);
	}
	pthread_mutex_unlock(&asf_lock);
}
