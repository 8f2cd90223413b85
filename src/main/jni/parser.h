/*
 * What the multipart and ASF push parsers share. A handle returned to Java as an int is an index
 * (from 1) into a table of contexts, never a pointer. The caller holds the table's lock.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	void **slot;
	int size;
} handle_table;

static void *handle_get(handle_table *t, int handle)
{
	return handle > 0 && handle <= t->size ? t->slot[handle - 1] : NULL;
}

/* the context's handle, 0 when the table cannot grow */
static int handle_add(handle_table *t, void *c)
{
	int i;
	for (i = 0; i < t->size && t->slot[i]; i++)
		;
	if (i == t->size) {
		void **s = realloc(t->slot, (t->size + 16) * sizeof *s);
		if (!s)
			return 0;
		memset(s + t->size, 0, 16 * sizeof *s);
		t->slot = s;
		t->size += 16;
	}
	t->slot[i] = c;
	return i + 1;
}

/* appends len bytes of a Java array to a parser's buffer; 0 when it cannot grow */
static int buffer_append(JNIEnv *env, unsigned char **buf, int *used, int *cap, jbyteArray data, int len)
{
	if (*used + len > *cap) {
		unsigned char *b = realloc(*buf, *used + len + 4096);
		if (!b)
			return 0;
		*buf = b;
		*cap = *used + len + 4096;
	}
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)*buf + *used);
	*used += len;
	return 1;
}
