/*
 * A handle returned to Java as an int is an index (from 1) into a table of contexts, never a
 * pointer. The caller holds the table's lock.
 */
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
