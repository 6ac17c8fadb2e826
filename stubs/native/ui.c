/*
 * Stand-in for the disc player's firmware: the frame-accurate animation (FAA) engine.
 * Answers com.philips.bluray.ui.FAASystem and FAANativeWrapper: keeps whether the engine runs,
 * the player rate and state it was told, and the animation contexts it handed out. The console
 * command "faa" prints them; "ui_blitPerformed <context> <buffer>" reports a buffer shown.
 */
#include "firmware.h"

#include <pthread.h>

#define FAA_MAX_CONTEXTS 64

static pthread_mutex_t faa_lock = PTHREAD_MUTEX_INITIALIZER;
static int faa_running;
static float faa_rate;
static int faa_state;
static jlong faa_next_context = 1;
static jlong faa_contexts[FAA_MAX_CONTEXTS];

JNIEXPORT void JNICALL Java_com_philips_bluray_ui_FAASystem_nInit(JNIEnv *env, jclass c)
{
    faa_running = 1;
    fw_print("faa engine started");
}

JNIEXPORT void JNICALL Java_com_philips_bluray_ui_FAASystem_nDestroy(JNIEnv *env, jclass c)
{
    faa_running = 0;
    fw_print("faa engine stopped");
}

JNIEXPORT void JNICALL Java_com_philips_bluray_ui_FAANativeWrapper_nPlaybackRateChanged(JNIEnv *env, jclass c, jfloat rate)
{
    faa_rate = rate;
    fw_print("faa player rate %g", rate);
}

JNIEXPORT void JNICALL Java_com_philips_bluray_ui_FAANativeWrapper_nPlayerStateChanged(JNIEnv *env, jclass c, jint state)
{
    faa_state = state;
    fw_print("faa player state %d", state);
}

/* A new context number, never 0; 0 when all slots are taken. */
JNIEXPORT jlong JNICALL Java_com_philips_bluray_ui_FAANativeWrapper_nCreateContext(JNIEnv *env, jclass c, jint buffers)
{
    jlong ctx = 0;
    pthread_mutex_lock(&faa_lock);
    for (int i = 0; i < FAA_MAX_CONTEXTS; i++) {
        if (faa_contexts[i] == 0) {
            ctx = faa_contexts[i] = faa_next_context++;
            break;
        }
    }
    pthread_mutex_unlock(&faa_lock);
    fw_print("faa context %lld created with %d buffers", (long long) ctx, buffers);
    return ctx;
}

JNIEXPORT void JNICALL Java_com_philips_bluray_ui_FAANativeWrapper_nDestroyContext(JNIEnv *env, jclass c, jlong ctx)
{
    pthread_mutex_lock(&faa_lock);
    for (int i = 0; i < FAA_MAX_CONTEXTS; i++)
        if (faa_contexts[i] == ctx)
            faa_contexts[i] = 0;
    pthread_mutex_unlock(&faa_lock);
    fw_print("faa context %lld destroyed", (long long) ctx);
}

static int faa_command(int argc, char **argv)
{
    if (argc != 0)
        return -1;
    pthread_mutex_lock(&faa_lock);
    int open = 0;
    for (int i = 0; i < FAA_MAX_CONTEXTS; i++)
        open += faa_contexts[i] != 0;
    pthread_mutex_unlock(&faa_lock);
    fw_print("faa engine %s, player rate %g, player state %d, %d contexts",
             faa_running ? "running" : "stopped", faa_rate, faa_state, open);
    return 0;
}

__attribute__((constructor)) static void ui_commands(void)
{
    fw_add_command("faa", "                  prints the animation engine's state (rate, player state, contexts)", faa_command);
}
