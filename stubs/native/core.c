/*
 * Stand-in for the disc player's firmware: the core of the JNI library.
 * Keeps the registered native events, the player registers and preference strings,
 * the logger, the report printer, the firmware's event thread and the console that
 * reads commands from standard input.
 */
#include "firmware.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

JavaVM *fw_vm;
int fw_psr[FW_PSR_COUNT];
int fw_gpr[FW_GPR_COUNT];
int fw_console;
static char *fw_pref[FW_PREF_COUNT];

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- reports ---- */

static char *printed;
static size_t printed_len, printed_cap;

void fw_print(const char *fmt, ...)
{
    char line[2048];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    pthread_mutex_lock(&lock);
    printf("firmware: %s\n", line);
    fflush(stdout);
    size_t n = strlen(line);
    if (printed_len + n + 2 > printed_cap) {
        printed_cap = (printed_len + n + 2) * 2;
        printed = realloc(printed, printed_cap);
    }
    memcpy(printed + printed_len, line, n);
    printed_len += n;
    printed[printed_len++] = '\n';
    printed[printed_len] = 0;
    pthread_mutex_unlock(&lock);
}

JNIEnv *fw_env(void)
{
    JNIEnv *env;
    if ((*fw_vm)->GetEnv(fw_vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK)
        return env;
    (*fw_vm)->AttachCurrentThreadAsDaemon(fw_vm, (void **) &env, NULL);
    return env;
}

jclass fw_class(JNIEnv *env, const char *name)
{
    jclass c = (*env)->FindClass(env, name);
    if (c == NULL) {
        (*env)->ExceptionClear(env);
        fw_print("stand-in class %s not found", name);
    }
    return c;
}

/* ---- registered native events ---- */

struct event {
    char *name;
    jobject handler;
    jmethodID method;
    char types[32];          /* one letter per parameter: I J Z S B C F D T(String) L(other) */
    struct event *next;
};
static struct event *events;

static char type_code(const char *name)
{
    static const char *names[] = { "int", "long", "boolean", "short", "byte", "char", "float",
                                   "double", "java.lang.String" };
    static const char codes[] = "IJZSBCFDT";
    for (int i = 0; i < 9; i++)
        if (strcmp(name, names[i]) == 0)
            return codes[i];
    return 'L';
}

JNIEXPORT void JNICALL Java_com_philips_util_nativeevents_NativeEventHandler_nativeEnableEvent
    (JNIEnv *env, jclass cls, jstring jname, jobject handler, jobject method)
{
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    struct event *e = calloc(1, sizeof *e);
    e->name = strdup(name);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    e->handler = (*env)->NewGlobalRef(env, handler);
    e->method = (*env)->FromReflectedMethod(env, method);
    jclass mc = (*env)->GetObjectClass(env, method);
    jobjectArray params = (*env)->CallObjectMethod(env, method,
        (*env)->GetMethodID(env, mc, "getParameterTypes", "()[Ljava/lang/Class;"));
    jclass cc = (*env)->FindClass(env, "java/lang/Class");
    jmethodID getName = (*env)->GetMethodID(env, cc, "getName", "()Ljava/lang/String;");
    int n = (*env)->GetArrayLength(env, params);
    for (int i = 0; i < n && i < 31; i++) {
        jstring tn = (*env)->CallObjectMethod(env, (*env)->GetObjectArrayElement(env, params, i), getName);
        const char *t = (*env)->GetStringUTFChars(env, tn, NULL);
        e->types[i] = type_code(t);
        (*env)->ReleaseStringUTFChars(env, tn, t);
    }
    pthread_mutex_lock(&lock);
    struct event **p = &events;          /* a new registration replaces an old one of that name */
    while (*p && strcmp((*p)->name, e->name) != 0)
        p = &(*p)->next;
    if (*p) {
        struct event *old = *p;
        e->next = old->next;
        (*env)->DeleteGlobalRef(env, old->handler);
        free(old->name);
        free(old);
    }
    *p = e;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_philips_util_nativeevents_NativeEventHandler_nativeDisableEvent
    (JNIEnv *env, jclass cls, jstring jname)
{
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    pthread_mutex_lock(&lock);
    for (struct event **p = &events; *p; p = &(*p)->next)
        if (strcmp((*p)->name, name) == 0) {
            struct event *old = *p;
            *p = old->next;
            (*env)->DeleteGlobalRef(env, old->handler);
            free(old->name);
            free(old);
            break;
        }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jname, name);
}

JNIEXPORT void JNICALL Java_com_philips_util_nativeevents_NativeEventManager_nativeInit(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL Java_com_philips_util_nativeevents_NativeEventManager_nativeDestroy(JNIEnv *env, jclass c) {}

int fw_post(const char *line)
{
    char buf[1024], *words[40], *save;
    int n = 0;
    snprintf(buf, sizeof buf, "%s", line);
    for (char *w = strtok_r(buf, " \t\r\n", &save); w && n < 40; w = strtok_r(NULL, " \t\r\n", &save))
        words[n++] = w;
    if (n == 0)
        return -1;
    pthread_mutex_lock(&lock);
    struct event *e = events;
    while (e && strcmp(e->name, words[0]) != 0)
        e = e->next;
    if (e == NULL) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    JNIEnv *env = fw_env();
    jobject handler = (*env)->NewLocalRef(env, e->handler);
    jmethodID method = e->method;
    char types[32];
    strcpy(types, e->types);
    pthread_mutex_unlock(&lock);

    int count = strlen(types);
    if (count != n - 1) {
        fw_print("%s takes %d arguments (%s)", words[0], count, types);
        return -1;
    }
    jvalue args[32];
    for (int i = 0; i < count; i++) {
        const char *w = words[i + 1];
        switch (types[i]) {
        case 'Z': args[i].z = strcmp(w, "true") == 0 || strcmp(w, "1") == 0; break;
        case 'J': args[i].j = strtoll(w, NULL, 0); break;
        case 'S': args[i].s = (jshort) strtol(w, NULL, 0); break;
        case 'B': args[i].b = (jbyte) strtol(w, NULL, 0); break;
        case 'C': args[i].c = w[1] == 0 ? (jchar) w[0] : (jchar) strtol(w, NULL, 0); break;
        case 'F': args[i].f = strtof(w, NULL); break;
        case 'D': args[i].d = strtod(w, NULL); break;
        case 'T': args[i].l = strcmp(w, "-") == 0 ? NULL : (*env)->NewStringUTF(env, w); break;
        case 'L': args[i].l = NULL; break;
        default: args[i].i = (jint) strtoll(w, NULL, 0); break;
        }
    }
    (*env)->CallVoidMethodA(env, handler, method, args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, handler);
    return 0;
}

/* ---- the firmware's event thread ---- */

struct pending {
    struct timespec due;
    char *line;
    struct pending *next;
};
static struct pending *queue;
static pthread_mutex_t queue_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t queue_cond = PTHREAD_COND_INITIALIZER;

void fw_post_later(int delay_ms, const char *fmt, ...)
{
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    struct pending *p = calloc(1, sizeof *p);
    p->line = strdup(line);
    clock_gettime(CLOCK_REALTIME, &p->due);
    p->due.tv_sec += delay_ms / 1000;
    p->due.tv_nsec += (long) (delay_ms % 1000) * 1000000L;
    if (p->due.tv_nsec >= 1000000000L) {
        p->due.tv_sec++;
        p->due.tv_nsec -= 1000000000L;
    }
    pthread_mutex_lock(&queue_lock);
    struct pending **q = &queue;         /* ordered by due time, first come first served */
    while (*q && ((*q)->due.tv_sec < p->due.tv_sec
                  || ((*q)->due.tv_sec == p->due.tv_sec && (*q)->due.tv_nsec <= p->due.tv_nsec)))
        q = &(*q)->next;
    p->next = *q;
    *q = p;
    pthread_cond_broadcast(&queue_cond);
    pthread_mutex_unlock(&queue_lock);
}

static void *event_thread(void *arg)
{
    for (;;) {
        struct timespec now;
        pthread_mutex_lock(&queue_lock);
        while (queue == NULL)
            pthread_cond_wait(&queue_cond, &queue_lock);
        clock_gettime(CLOCK_REALTIME, &now);
        struct pending *p = queue;
        if (p->due.tv_sec > now.tv_sec || (p->due.tv_sec == now.tv_sec && p->due.tv_nsec > now.tv_nsec)) {
            pthread_cond_timedwait(&queue_cond, &queue_lock, &p->due);
            pthread_mutex_unlock(&queue_lock);
            continue;
        }
        queue = p->next;
        pthread_mutex_unlock(&queue_lock);
        if (fw_post(p->line) != 0)
            fw_print("no handler for event: %s", p->line);
        free(p->line);
        free(p);
    }
    return NULL;
}

/* ---- console commands ---- */

struct command {
    const char *name, *usage;
    fw_command_fn fn;
    struct command *next;
};
static struct command *commands;

void fw_add_command(const char *name, const char *usage, fw_command_fn fn)
{
    struct command *c = calloc(1, sizeof *c);
    c->name = name;
    c->usage = usage;
    c->fn = fn;
    struct command **p = &commands;
    while (*p)
        p = &(*p)->next;
    *p = c;
}

static int register_command(int argc, char **argv, int *regs, int count, const char *kind)
{
    if (argc < 1)
        return -1;
    int n = (int) strtol(argv[0], NULL, 0);
    if (n < 0 || n >= count)
        return -1;
    if (argc > 1)
        regs[n] = (int) strtoll(argv[1], NULL, 0);
    fw_print("%s %d = %d (0x%x)", kind, n, regs[n], regs[n]);
    return 0;
}

static int psr_command(int argc, char **argv) { return register_command(argc, argv, fw_psr, FW_PSR_COUNT, "psr"); }
static int gpr_command(int argc, char **argv) { return register_command(argc, argv, fw_gpr, FW_GPR_COUNT, "gpr"); }

static int help_command(int argc, char **argv)
{
    for (struct command *c = commands; c; c = c->next)
        fw_print("  %s %s", c->name, c->usage);
    pthread_mutex_lock(&lock);
    for (struct event *e = events; e; e = e->next)
        printf("firmware:   %s (%s)\n", e->name, e->types);
    fflush(stdout);
    pthread_mutex_unlock(&lock);
    return 0;
}

static void console_line(const char *line)
{
    char buf[1024], *words[40], *save;
    int n = 0;
    snprintf(buf, sizeof buf, "%s", line);
    for (char *w = strtok_r(buf, " \t\r\n", &save); w && n < 40; w = strtok_r(NULL, " \t\r\n", &save))
        words[n++] = w;
    if (n == 0 || words[0][0] == '#')
        return;
    for (struct command *c = commands; c; c = c->next)
        if (strcmp(c->name, words[0]) == 0) {
            if (c->fn(n - 1, words + 1) != 0)
                fw_print("usage: %s %s", c->name, c->usage);
            return;
        }
    if (fw_post(line) != 0)
        fw_print("unknown command or event: %s (type help)", words[0]);
}

static void *console_thread(void *arg)
{
    char line[1024];
    fw_env();
    while (fgets(line, sizeof line, stdin) != NULL)
        console_line(line);
    return NULL;
}

__attribute__((constructor)) static void core_commands(void)
{
    fw_add_command("help", "                 lists the commands and the registered events", help_command);
    fw_add_command("psr", "<n> [value]      reads or sets a player status register", psr_command);
    fw_add_command("gpr", "<n> [value]      reads or sets a general purpose register", gpr_command);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    pthread_t t;
    fw_vm = vm;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    pthread_create(&t, NULL, event_thread, NULL);
    pthread_detach(t);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jstring key = (*env)->NewStringUTF(env, "bdj.stub.console");
    jstring val = (*env)->CallStaticObjectMethod(env, sys,
        (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), key);
    const char *v = val ? (*env)->GetStringUTFChars(env, val, NULL) : NULL;
    if (v == NULL || strcmp(v, "false") != 0) {
        fw_console = 1;
        pthread_create(&t, NULL, console_thread, NULL);
        pthread_detach(t);
    }
    if (v)
        (*env)->ReleaseStringUTFChars(env, val, v);
    return JNI_VERSION_1_6;
}

/* ---- firmware.Firmware: the stand-in's Java face for tests ---- */

JNIEXPORT void JNICALL Java_firmware_Firmware_command(JNIEnv *env, jclass c, jstring jline)
{
    const char *line = (*env)->GetStringUTFChars(env, jline, NULL);
    console_line(line);
    (*env)->ReleaseStringUTFChars(env, jline, line);
}

JNIEXPORT jstring JNICALL Java_firmware_Firmware_printed(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, printed ? printed : "");
    pthread_mutex_unlock(&lock);
    return s;
}

/* ---- com.philips.bluray.system.RegisterAccess ---- */

JNIEXPORT jint JNICALL Java_com_philips_bluray_system_RegisterAccess_nGetGPR(JNIEnv *env, jclass c, jint reg)
{
    return reg >= 0 && reg < FW_GPR_COUNT ? fw_gpr[reg] : 0;
}

JNIEXPORT void JNICALL Java_com_philips_bluray_system_RegisterAccess_nSetGPR(JNIEnv *env, jclass c, jint reg, jint value)
{
    if (reg >= 0 && reg < FW_GPR_COUNT)
        fw_gpr[reg] = value;
}

JNIEXPORT void JNICALL Java_com_philips_bluray_system_RegisterAccess_nSetPSR(JNIEnv *env, jclass c, jint reg, jint value)
{
    if (reg >= 0 && reg < FW_PSR_COUNT)
        fw_psr[reg] = value;
}

JNIEXPORT jstring JNICALL Java_com_philips_bluray_system_RegisterAccess_nGetPreference(JNIEnv *env, jclass c, jint pref)
{
    if (pref < 0 || pref >= FW_PREF_COUNT)
        return NULL;
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, fw_pref[pref] ? fw_pref[pref] : "");
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT void JNICALL Java_com_philips_bluray_system_RegisterAccess_nSetPreference(JNIEnv *env, jclass c, jint pref, jstring value)
{
    if (pref < 0 || pref >= FW_PREF_COUNT || value == NULL)
        return;
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    pthread_mutex_lock(&lock);
    free(fw_pref[pref]);
    fw_pref[pref] = strdup(v);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, value, v);
}

/* ---- com.philips.bluray.logger.Log ---- */

static int log_level = 50;

JNIEXPORT void JNICALL Java_com_philips_bluray_logger_Log_nPrint(JNIEnv *env, jclass c, jstring who, jint level, jstring msg)
{
    const char *w = who ? (*env)->GetStringUTFChars(env, who, NULL) : NULL;
    const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    fw_print("log %d %s: %s", level, w ? w : "-", m ? m : "");
    if (w)
        (*env)->ReleaseStringUTFChars(env, who, w);
    if (m)
        (*env)->ReleaseStringUTFChars(env, msg, m);
}

JNIEXPORT void JNICALL Java_com_philips_bluray_logger_Log_nAddEntity(JNIEnv *env, jclass c, jstring who, jint level) {}
JNIEXPORT void JNICALL Java_com_philips_bluray_logger_Log_nRemoveEntity(JNIEnv *env, jclass c, jstring who) {}
JNIEXPORT void JNICALL Java_com_philips_bluray_logger_Log_nSetLogLevel(JNIEnv *env, jclass c, jint level) { log_level = level; }
JNIEXPORT void JNICALL Java_com_philips_bluray_logger_Log_nSetEntityFilter(JNIEnv *env, jclass c, jboolean on) {}
