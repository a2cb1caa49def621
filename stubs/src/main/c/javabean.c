/*
 * Stand-in for the host program's javabean.dll: the natives that the RalnoRo classes declare,
 * and the host's own part (omnis.Host). It keeps the host's values, parameter blocks and lists
 * in tables, and records what the host is told as lines of text, printing each one.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <limits.h>
#include <pthread.h>
#include <spawn.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

#define FFT_NONE 20
#define FFT_CHARACTER 21
#define FFT_NUMBER 25
#define FFT_INTEGER 26
#define MAXPARAMS 64

typedef struct { int type; jint l; double n; char *s; jbyte *bin; jint len; jint style, size; } value;
typedef struct { int event, handle, count; int param[MAXPARAMS]; } block;

extern char **environ;
static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static value **vals;
static int nvals;
static block *blocks;
static int nblocks;
static int *rows;
static int nlists;
static char **lines;
static int nlines;
static char **caches;
static int ncaches;

/* Grows a table of n entries by a zeroed entry and answers its index; new ids start at 1. */
static int add(void **table, int *n, size_t size)
{
	int i = *n ? *n : 1;
	*table = realloc(*table, (i + 1) * size);
	memset((char *) *table + *n * size, 0, (i + 1 - *n) * size);
	*n = i + 1;
	return i;
}

/* The value a pointer names; 0, as in new EXTfldVal(0), and unknown pointers name a scratch value. */
static value *val(jint p)
{
	static value scratch;
	pthread_mutex_lock(&lock);
	value *v = (p > 0 && p < nvals) ? vals[p] : &scratch;
	pthread_mutex_unlock(&lock);
	return v;
}

static char *chars(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return strdup("");
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* A string argument as a line shows it, without the line end that the messages carry. */
static char *message(JNIEnv *env, jstring s)
{
	char *r = chars(env, s);
	size_t len = strlen(r);
	while (len > 0 && (r[len - 1] == '\n' || r[len - 1] == '\r'))
		r[--len] = '\0';
	return r;
}

static void record(const char *fmt, ...)
{
	char *line;
	size_t size;
	FILE *f = open_memstream(&line, &size);
	va_list ap;
	va_start(ap, fmt);
	vfprintf(f, fmt, ap);
	va_end(ap);
	fclose(f);
	for (char *c = line; *c; c++)
		if (*c == '\n' || *c == '\r')
			*c = ' ';
	pthread_mutex_lock(&lock);
	lines = realloc(lines, (nlines + 1) * sizeof(char *));
	lines[nlines++] = line;
	printf("%s\n", line);
	fflush(stdout);
	pthread_mutex_unlock(&lock);
}

/* The text of a value, as the host shows it; buf holds what is formatted. */
static const char *text(value *v, char *buf)
{
	if (v->type == FFT_INTEGER)
		sprintf(buf, "%d", v->l);
	else if (v->type == FFT_NUMBER)
		sprintf(buf, "%g", v->n);
	else if (v->type == FFT_CHARACTER)
		return v->s;
	else if (v->bin != NULL)
		sprintf(buf, "%d bytes", v->len);
	else
		return "";
	return buf;
}

static void setChar(value *v, char *s, int type)
{
	free(v->s);
	v->s = s;
	v->type = type;
}

/* EXTfldVal: the host's values */

JNIEXPORT jint JNICALL Java_RalnoRo_EXTfldVal_fvAlloc(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	int p = add((void **) &vals, &nvals, sizeof(value *));
	vals[p] = calloc(1, sizeof(value));
	pthread_mutex_unlock(&lock);
	return p;
}

JNIEXPORT jint JNICALL Java_RalnoRo_EXTfldVal_fvGetType(JNIEnv *env, jobject self, jint p)
{
	value *v = val(p);
	return v->type ? v->type : FFT_NONE;
}

JNIEXPORT jint JNICALL Java_RalnoRo_EXTfldVal_fvGetLong(JNIEnv *env, jobject self, jint p)
{
	value *v = val(p);
	if (v->type == FFT_NUMBER)
		return (jint) v->n;
	if (v->type == FFT_CHARACTER)
		return atoi(v->s);
	return v->type == FFT_INTEGER ? v->l : 0;
}

JNIEXPORT void JNICALL Java_RalnoRo_EXTfldVal_fvSetLong(JNIEnv *env, jobject self, jint l, jint p)
{
	value *v = val(p);
	v->l = l;
	v->type = FFT_INTEGER;
}

JNIEXPORT jdouble JNICALL Java_RalnoRo_EXTfldVal_fvGetNum(JNIEnv *env, jobject self, jint p)
{
	value *v = val(p);
	if (v->type == FFT_INTEGER)
		return v->l;
	if (v->type == FFT_CHARACTER)
		return atof(v->s);
	return v->type == FFT_NUMBER ? v->n : 0;
}

JNIEXPORT void JNICALL Java_RalnoRo_EXTfldVal_fvSetNum(JNIEnv *env, jobject self, jdouble n, jint p)
{
	value *v = val(p);
	v->n = n;
	v->type = FFT_NUMBER;
}

JNIEXPORT jstring JNICALL Java_RalnoRo_EXTfldVal_fvGetChar(JNIEnv *env, jobject self, jint p)
{
	char buf[64];
	return (*env)->NewStringUTF(env, text(val(p), buf));
}

JNIEXPORT void JNICALL Java_RalnoRo_EXTfldVal_fvSetChar(JNIEnv *env, jobject self, jstring s, jint p)
{
	setChar(val(p), chars(env, s), FFT_CHARACTER);
}

JNIEXPORT jbyteArray JNICALL Java_RalnoRo_EXTfldVal_fvGetBinary(JNIEnv *env, jobject self, jint p)
{
	value *v = val(p);
	jbyteArray a = (*env)->NewByteArray(env, v->len);
	(*env)->SetByteArrayRegion(env, a, 0, v->len, v->bin);
	return a;
}

JNIEXPORT void JNICALL Java_RalnoRo_EXTfldVal_fvSetBinary(JNIEnv *env, jobject self, jint fft, jbyteArray a, jint len, jint p)
{
	value *v = val(p);
	jint size = (*env)->GetArrayLength(env, a);
	v->len = len < size ? len : size;
	v->bin = realloc(v->bin, v->len + 1);
	(*env)->GetByteArrayRegion(env, a, 0, v->len, v->bin);
	v->type = fft;
}

JNIEXPORT jint JNICALL Java_RalnoRo_EXTfldVal_fvGetFromECI(JNIEnv *env, jobject self, jint n, jint b)
{
	pthread_mutex_lock(&lock);
	int p = (b <= 0 || b >= nblocks || n <= 0 || n > blocks[b].count) ? 0 : blocks[b].param[n];
	pthread_mutex_unlock(&lock);
	return p;
}

JNIEXPORT jstring JNICALL Java_RalnoRo_EXTfldVal_fvGetFontName(JNIEnv *env, jobject self, jint handle, jint p)
{
	value *v = val(p);
	return (*env)->NewStringUTF(env, v->s ? v->s : "");
}

JNIEXPORT jint JNICALL Java_RalnoRo_EXTfldVal_fvGetFontStyle(JNIEnv *env, jobject self, jint handle, jint p)
{
	return val(p)->style;
}

JNIEXPORT jint JNICALL Java_RalnoRo_EXTfldVal_fvGetFontSize(JNIEnv *env, jobject self, jint handle, jint p)
{
	return val(p)->size;
}

JNIEXPORT void JNICALL Java_RalnoRo_EXTfldVal_fvSetFont(JNIEnv *env, jobject self, jstring name, jint style, jint size, jint handle, jint p)
{
	value *v = val(p);
	setChar(v, chars(env, name), FFT_CHARACTER);
	v->style = style;
	v->size = size;
}

/* EXTqlist: the host's lists, each a count of rows */

JNIEXPORT jint JNICALL Java_RalnoRo_EXTqlist_fqAlloc(JNIEnv *env, jobject self, jint type)
{
	pthread_mutex_lock(&lock);
	int l = add((void **) &rows, &nlists, sizeof(int));
	pthread_mutex_unlock(&lock);
	return l;
}

JNIEXPORT jint JNICALL Java_RalnoRo_EXTqlist_fqInsertRow(JNIEnv *env, jobject self, jint before, jstring line, jint mark, jint l)
{
	pthread_mutex_lock(&lock);
	int row = 0;
	if (l > 0 && l < nlists)
	{
		rows[l]++;
		row = (before <= 0 || before >= rows[l]) ? rows[l] : before;
	}
	pthread_mutex_unlock(&lock);
	if (row == 0)
		return 0;
	char *s = message(env, line);
	record("row(%d, %d, %s)", l, row, s);
	free(s);
	return row;
}

/* OMNISEventListener: a parameter block is opened, filled, then fired as an event */

static int openBlock(int event, int handle)
{
	pthread_mutex_lock(&lock);
	int b = add((void **) &blocks, &nblocks, sizeof(block));
	blocks[b].event = event;
	blocks[b].handle = handle;
	pthread_mutex_unlock(&lock);
	return b;
}

JNIEXPORT jint JNICALL Java_RalnoRo_OMNISEventListener_sendOmnisEvent(JNIEnv *env, jobject self, jint b, jint event, jboolean fire, jint n, jint p, jint handle)
{
	if (b == 0)
		return openBlock(event, handle);
	pthread_mutex_lock(&lock);
	block *k = (b > 0 && b < nblocks) ? &blocks[b] : NULL;
	if (k != NULL && !fire && n > 0 && n < MAXPARAMS)
	{
		k->param[n] = p;
		if (n > k->count)
			k->count = n;
	}
	else if (k != NULL && fire)
	{
		char *line, buf[64];
		size_t size;
		FILE *f = open_memstream(&line, &size);
		fprintf(f, "event(%d, %d", event, handle);
		for (int i = 1; i <= k->count; i++)
			fprintf(f, ", %s", text(val(k->param[i]), buf));
		fclose(f);
		record("%s)", line);
		free(line);
	}
	pthread_mutex_unlock(&lock);
	return fire;
}

/* OMNISjavaBeans and OMNISjarFile: the callbacks the host lists */

JNIEXPORT void JNICALL Java_RalnoRo_OMNISjavaBeans_outputString(JNIEnv *env, jobject self, jstring msg, jint type, jint handle)
{
	char *s = message(env, msg);
	record("outputString(%s, %d, %d)", s, type, handle);
	free(s);
}

JNIEXPORT void JNICALL Java_RalnoRo_OMNISjavaBeans_setElementCount(JNIEnv *env, jobject self, jint type, jint count, jint handle)
{
	record("setElementCount(%d, %d, %d)", type, count, handle);
}

JNIEXPORT void JNICALL Java_RalnoRo_OMNISjavaBeans_addProperty(JNIEnv *env, jobject self, jstring name, jstring desc, jstring className, jint type, jint flags, jint handle)
{
	char *n = message(env, name), *d = message(env, desc), *c = message(env, className);
	record("addProperty(%s, %s, %s, %d, %d, %d)", n, d, c, type, flags, handle);
	free(n), free(d), free(c);
}

JNIEXPORT void JNICALL Java_RalnoRo_OMNISjavaBeans_addMethodEvent(JNIEnv *env, jobject self, jint index, jstring name, jstring desc, jstring className, jint flags, jint count, jint handle)
{
	char *n = message(env, name), *d = message(env, desc), *c = message(env, className);
	record("addMethodEvent(%d, %s, %s, %s, %d, %d, %d)", index, n, d, c, flags, count, handle);
	free(n), free(d), free(c);
}

JNIEXPORT void JNICALL Java_RalnoRo_OMNISjavaBeans_addMethodEventParam(JNIEnv *env, jobject self, jint index, jint param, jstring name, jstring desc, jstring className, jint flags, jint handle)
{
	char *n = message(env, name), *d = message(env, desc), *c = message(env, className);
	record("addMethodEventParam(%d, %d, %s, %s, %s, %d, %d)", index, param, n, d, c, flags, handle);
	free(n), free(d), free(c);
}

JNIEXPORT void JNICALL Java_RalnoRo_OMNISjavaBeans_setBeanIcon(JNIEnv *env, jobject self, jintArray pixels, jint width, jint height, jint handle)
{
	record("setBeanIcon(%d pixels, %d, %d, %d)", (*env)->GetArrayLength(env, pixels), width, height, handle);
}

JNIEXPORT void JNICALL Java_RalnoRo_OMNISjavaBeans_nativeRelease(JNIEnv *env, jobject self)
{
	jfieldID handle = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mHandle", "I");
	record("nativeRelease(%d)", (*env)->GetIntField(env, self, handle));
}

JNIEXPORT void JNICALL Java_RalnoRo_OMNISjarFile_outputDebugString(JNIEnv *env, jclass cls, jstring msg)
{
	char *s = message(env, msg);
	record("outputDebugString(%s)", s);
	free(s);
}

JNIEXPORT void JNICALL Java_RalnoRo_OMNISjarFile_addBeanComponent(JNIEnv *env, jclass cls, jstring jar, jstring jarClass, jstring name, jint object)
{
	char *j = message(env, jar), *c = message(env, jarClass), *n = message(env, name);
	record("addBeanComponent(%s, %s, %s, %d)", j, c, n, object);
	free(j), free(c), free(n);
}

/* The event listener cache: which folders were generated in this run */

JNIEXPORT jboolean JNICALL Java_RalnoRo_OMNISjavaBeans_genCacheFile(JNIEnv *env, jobject self, jboolean create, jstring dir, jint handle)
{
	char *d = chars(env, dir);
	jboolean fresh = JNI_TRUE;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < ncaches && fresh; i++)
		if (strcmp(caches[i], d) == 0)
			fresh = JNI_FALSE;
	if (create && fresh)
	{
		caches = realloc(caches, (ncaches + 1) * sizeof(char *));
		caches[ncaches++] = strdup(d);
	}
	pthread_mutex_unlock(&lock);
	free(d);
	return create ? JNI_TRUE : fresh;
}

/*
 * The JDK's javac stands in for the compiler named: javac -cp classpath options. A source file
 * named with backslashes is handed to javac through a link named after its last part, since
 * javac wants a public class in a file of its own name.
 */
JNIEXPORT jboolean JNICALL Java_RalnoRo_OMNISeventGen_compileJava(JNIEnv *env, jobject self, jstring compiler, jstring bootpath, jstring classpath, jstring options)
{
	char *argv[64], *opts = chars(env, options), *p = opts, *real = NULL;
	char dir[] = "/tmp/javacXXXXXX", link[PATH_MAX + 32] = "";
	int argc = 0, status = -1;
	pid_t pid;
	argv[argc++] = "javac";
	argv[argc++] = "-cp";
	argv[argc++] = chars(env, classpath);
	while (*p && argc < 63)
	{
		char *start;
		if (*p == ' ')
		{
			p++;
			continue;
		}
		if (*p == '"')
		{
			start = ++p;
			p += strcspn(p, "\"");
		}
		else
		{
			start = p;
			p += strcspn(p, " ");
		}
		if (*p)
			*p++ = '\0';
		size_t len = strlen(start);
		if (len > 5 && strcmp(start + len - 5, ".java") == 0 && strchr(start, '\\') && !*link && mkdtemp(dir))
		{
			real = realpath(start, NULL);
			snprintf(link, sizeof link, "%s/%s", dir, strrchr(start, '\\') + 1);
			if (real == NULL || symlink(real, link) != 0)
				*link = '\0';
			else
				start = link;
		}
		argv[argc++] = start;
	}
	argv[argc] = NULL;
	if (posix_spawnp(&pid, "javac", NULL, NULL, argv, environ) == 0)
		waitpid(pid, &status, 0);
	if (*link)
		unlink(link);
	rmdir(dir);
	free(real);
	free(argv[2]);
	free(opts);
	return WIFEXITED(status) && WEXITSTATUS(status) == 0;
}

/* omnis.Host: the host's own part */

JNIEXPORT jint JNICALL Java_omnis_Host_params(JNIEnv *env, jclass cls, jintArray values)
{
	pthread_mutex_lock(&lock);
	int b = openBlock(0, 0);
	jint count = (*env)->GetArrayLength(env, values);
	if (count >= MAXPARAMS)
		count = MAXPARAMS - 1;
	(*env)->GetIntArrayRegion(env, values, 0, count, blocks[b].param + 1);
	blocks[b].count = count;
	pthread_mutex_unlock(&lock);
	return b;
}

JNIEXPORT jobjectArray JNICALL Java_omnis_Host_record(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	jobjectArray a = (*env)->NewObjectArray(env, nlines, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < nlines; i++)
	{
		(*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, lines[i]));
		free(lines[i]);
	}
	nlines = 0;
	pthread_mutex_unlock(&lock);
	return a;
}
