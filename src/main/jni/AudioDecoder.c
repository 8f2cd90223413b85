/*
 * libAudioDecoder: the audio decoders behind AudioClient, handed on to libavcodec.
 * G.726 at 8 kHz (type 0 = 16 kbit/s, 2 bits a sample, up to type 3 = 40 kbit/s), the codewords
 * packed as RFC 3551 (libavcodec's g726le), PCM to didReceivedPcmData; and the ASF audio stream
 * (realCodecID is the libavcodec codec id, AV_CODEC_ID_ADPCM_IMA_WAV for IMA ADPCM), decoded a
 * block at a time, PCM to didReceivePcmAudioBytes. The PCM is 16-bit little-endian, the first
 * channel (AudioTrack plays mono).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>

typedef struct {
	AVCodecContext *ctx;
	int unit;		/* bytes that decode to whole samples (G.726) or one block (ASF) */
	int whole_units;	/* hand all whole units at once, not a unit at a time */
	unsigned char *buf;
	int len, cap;
} decoder;

static pthread_mutex_t dec_lock = PTHREAD_MUTEX_INITIALIZER;
static decoder g726, asf;
static AVPacket *packet;
static AVFrame *frame;
static unsigned char *pcm;
static int pcm_cap;

static void dec_close(decoder *d)
{
	avcodec_free_context(&d->ctx);
	d->len = 0;
}

static int dec_open(decoder *d, int codec_id, int rate, int channels, int block_align, int bits, int unit, int whole_units)
{
	const AVCodec *codec = avcodec_find_decoder(codec_id);
	dec_close(d);
	if (!packet)
		packet = av_packet_alloc();
	if (!frame)
		frame = av_frame_alloc();
	if (!packet || !frame || !codec || codec->type != AVMEDIA_TYPE_AUDIO || unit <= 0 || !(d->ctx = avcodec_alloc_context3(codec)))
		return -1;
	d->ctx->sample_rate = rate;
	av_channel_layout_default(&d->ctx->ch_layout, channels > 0 ? channels : 1);
	d->ctx->block_align = block_align;
	d->ctx->bits_per_coded_sample = bits;
	if (avcodec_open2(d->ctx, codec, NULL) < 0) {
		avcodec_free_context(&d->ctx);
		return -1;
	}
	d->unit = unit;
	d->whole_units = whole_units;
	return 0;
}

/* appends the PCM of the frames the decoder gives; returns the new PCM length */
static int take_frames(AVCodecContext *ctx, int pcm_len)
{
	int i, step, need;
	while (avcodec_receive_frame(ctx, frame) == 0) {
		const unsigned char *s = frame->data[0];
		step = frame->format == AV_SAMPLE_FMT_S16 ? frame->ch_layout.nb_channels * 2 : 2;
		need = pcm_len + frame->nb_samples * 2;
		if ((frame->format == AV_SAMPLE_FMT_S16 || frame->format == AV_SAMPLE_FMT_S16P) && need > pcm_cap) {
			unsigned char *b = realloc(pcm, need + 4096);
			if (b) {
				pcm = b;
				pcm_cap = need + 4096;
			}
		}
		if ((frame->format == AV_SAMPLE_FMT_S16 || frame->format == AV_SAMPLE_FMT_S16P) && need <= pcm_cap) {
			for (i = 0; i < frame->nb_samples; i++, s += step) {
				int16_t v = *(const int16_t *)s;
				pcm[pcm_len++] = v & 0xff;
				pcm[pcm_len++] = (v >> 8) & 0xff;
			}
		}
		av_frame_unref(frame);
	}
	return pcm_len;
}

/* buffers the bytes, decodes the whole units among them and hands the PCM to the Java method */
static void dec_run(JNIEnv *env, jobject thiz, decoder *d, jbyteArray data, jint size, const char *method)
{
	int pos = 0, n, pcm_len = 0;
	if (!data || size > (*env)->GetArrayLength(env, data))
		size = data ? (*env)->GetArrayLength(env, data) : 0;
	if (!d->ctx || size <= 0)
		return;
	if (d->len + size > d->cap) {
		unsigned char *b = realloc(d->buf, d->len + size + 4096);
		if (!b)
			return;
		d->buf = b;
		d->cap = d->len + size + 4096;
	}
	(*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *)d->buf + d->len);
	d->len += size;
	while (d->len - pos >= d->unit) {
		n = d->whole_units ? (d->len - pos) / d->unit * d->unit : d->unit;
		packet->data = d->buf + pos;
		packet->size = n;
		pos += n;
		if (avcodec_send_packet(d->ctx, packet) == 0)
			pcm_len = take_frames(d->ctx, pcm_len);
	}
	memmove(d->buf, d->buf + pos, d->len - pos);
	d->len -= pos;
	if (pcm_len > 0) {
		jclass cls = (*env)->GetObjectClass(env, thiz);
		jmethodID m = (*env)->GetMethodID(env, cls, method, "([BI)V");
		jbyteArray a = m ? (*env)->NewByteArray(env, pcm_len) : NULL;
		(*env)->DeleteLocalRef(env, cls);
		if (a) {
			(*env)->SetByteArrayRegion(env, a, 0, pcm_len, (const jbyte *)pcm);
			(*env)->CallVoidMethod(env, thiz, m, a, pcm_len);
		}
		(*env)->DeleteLocalRef(env, a);
	}
}

JNIEXPORT jint JNICALL Java_talbevan_com_ipcam_audio_AudioClient_initG726Context(JNIEnv *env, jobject thiz, jint type)
{
	int r = -1, bits = type + 2;
	(void)env;
	(void)thiz;
	pthread_mutex_lock(&dec_lock);
	if (bits >= 2 && bits <= 5)
		r = dec_open(&g726, AV_CODEC_ID_ADPCM_G726LE, 8000, 1, 0, bits, bits, 1);
	pthread_mutex_unlock(&dec_lock);
	return r;
}

JNIEXPORT void JNICALL Java_talbevan_com_ipcam_audio_AudioClient_decodeG726(JNIEnv *env, jobject thiz, jbyteArray data, jint size)
{
	pthread_mutex_lock(&dec_lock);
	dec_run(env, thiz, &g726, data, size, "didReceivedPcmData");
	pthread_mutex_unlock(&dec_lock);
}

JNIEXPORT void JNICALL Java_talbevan_com_ipcam_audio_AudioClient_releaseG726Context(JNIEnv *env, jobject thiz)
{
	(void)env;
	(void)thiz;
	pthread_mutex_lock(&dec_lock);
	dec_close(&g726);
	pthread_mutex_unlock(&dec_lock);
}

JNIEXPORT void JNICALL Java_talbevan_com_ipcam_audio_AudioClient_SetAudioDecoderParams(JNIEnv *env, jobject thiz, jint block_align, jint sample_rate, jint channels, jint can_decode_codec_id, jint real_codec_id)
{
	(void)env;
	(void)thiz;
	pthread_mutex_lock(&dec_lock);
	/* AudioClient leaves AudioCodecASF (0xFF00) for a stream it cannot map to a libavcodec id */
	if (can_decode_codec_id == 0xFF00)
		dec_close(&asf);
	else
		dec_open(&asf, real_codec_id, sample_rate, channels, block_align, real_codec_id == AV_CODEC_ID_ADPCM_IMA_WAV ? 4 : 0, block_align > 0 ? block_align : 1, block_align <= 0);
	pthread_mutex_unlock(&dec_lock);
}

JNIEXPORT void JNICALL Java_talbevan_com_ipcam_audio_AudioClient_processAudioBuffer(JNIEnv *env, jobject thiz, jbyteArray data, jint size)
{
	pthread_mutex_lock(&dec_lock);
	dec_run(env, thiz, &asf, data, size, "didReceivePcmAudioBytes");
	pthread_mutex_unlock(&dec_lock);
}

JNIEXPORT void JNICALL Java_talbevan_com_ipcam_audio_AudioClient_AudioDecoderReset(JNIEnv *env, jobject thiz)
{
	(void)env;
	(void)thiz;
	pthread_mutex_lock(&dec_lock);
	if (asf.ctx)
		avcodec_flush_buffers(asf.ctx);
	asf.len = 0;
	pthread_mutex_unlock(&dec_lock);
}
