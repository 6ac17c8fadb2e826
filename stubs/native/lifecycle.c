/*
 * Stand-in for the disc player's firmware: the title lifecycle. Prints the states and requests
 * the BD-J stack reports, keeps the key interest and user operation masks it sets, hands the
 * disc's jars to firmware/Disc for unpacking, and gives the console the lifecycle commands, each
 * posting the event "misc_jpiCommand <command> <title> <restart> <bdjo>" to the stack.
 */
#include "firmware.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JPI_EVENT "misc_jpiCommand"
#define BDJM(name) Java_com_philips_bluray_application_lifecycle_BDJManager_##name

static int interest_keys[32], interest_key_count;
static int uo_menu_call, uo_title_search;

static jobject call_disc(JNIEnv *env, const char *name, const char *sig, jobject arg, jboolean *z, jint *i)
{
    jclass c = fw_class(env, "firmware/Disc");
    jobject r = NULL;
    if (c == NULL)
        return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    char ret = strchr(sig, ')')[1];
    if (ret == 'I')
        *i = (*env)->CallStaticIntMethod(env, c, m, arg);
    else if (ret == 'Z')
        *z = (*env)->CallStaticBooleanMethod(env, c, m, arg);
    else if (ret == 'V')
        (*env)->CallStaticVoidMethod(env, c, m, arg);
    else
        r = (*env)->CallStaticObjectMethod(env, c, m, arg);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        r = NULL;
    }
    return r;
}

JNIEXPORT void JNICALL BDJM(nativeLifecycleStateChange)(JNIEnv *env, jclass c, jint state, jint title)
{
    fw_print("state %d title %d", state, title);
}

JNIEXPORT void JNICALL BDJM(nativeRequestTitleChange)(JNIEnv *env, jclass c, jint title, jboolean immediate)
{
    fw_print("request title change %d %s", title, immediate ? "true" : "false");
}

JNIEXPORT void JNICALL BDJM(nativeRequestStopTitle)(JNIEnv *env, jclass c, jboolean remove)
{
    fw_print("request stop title %s", remove ? "true" : "false");
}

JNIEXPORT void JNICALL BDJM(nativeSetInterestKeys)(JNIEnv *env, jclass c, jintArray keys)
{
    char line[512] = "interest keys";
    jsize n = (*env)->GetArrayLength(env, keys);
    interest_key_count = n < 32 ? n : 32;
    (*env)->GetIntArrayRegion(env, keys, 0, interest_key_count, interest_keys);
    for (int i = 0; i < interest_key_count; i++)
        snprintf(line + strlen(line), sizeof line - strlen(line), " %d", interest_keys[i]);
    fw_print("%s", line);
}

JNIEXPORT void JNICALL BDJM(nativeSetUserOperations)(JNIEnv *env, jclass c, jboolean menu_call, jboolean title_search)
{
    uo_menu_call = menu_call;
    uo_title_search = title_search;
    fw_print("user operations menu call %d title search %d", uo_menu_call, uo_title_search);
}

JNIEXPORT void JNICALL BDJM(nativeResetRegisters)(JNIEnv *env, jclass c)
{
    memset(fw_gpr, 0, sizeof fw_gpr);
    fw_print("registers reset");
}

JNIEXPORT void JNICALL BDJM(nativeBDJManagerDestroyed)(JNIEnv *env, jclass c)
{
    fw_print("bdj manager destroyed");
    if (fw_console) {                  /* a player then ends the Java side; a test's JVM goes on */
        jclass sys = (*env)->FindClass(env, "java/lang/System");
        (*env)->CallStaticVoidMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "exit", "(I)V"), 0);
    }
}

JNIEXPORT void JNICALL BDJM(nativeBDJManagerInitialized)(JNIEnv *env, jobject o)
{
    fw_print("bdj manager initialized");
}

JNIEXPORT jboolean JNICALL BDJM(nativeIsStopRequestPending)(JNIEnv *env, jclass c)
{
    /* this firmware stops a title only by the stop command, never in the middle of a selection */
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL BDJM(nCache)(JNIEnv *env, jclass c, jobjectArray list)
{
    jint n = 0;
    call_disc(env, "cache", "([Ljava/lang/String;)I", list, NULL, &n);
    fw_print("cached %d jar(s)", n);
    return 0;
}

JNIEXPORT jboolean JNICALL BDJM(nIsCached)(JNIEnv *env, jclass c, jstring path)
{
    jboolean z = JNI_FALSE;
    call_disc(env, "isCached", "(Ljava/lang/String;)Z", path, &z, NULL);
    return z;
}

JNIEXPORT jstring JNICALL Java_com_philips_bluray_ti_DiscManagerImpl_nGetDiscId(JNIEnv *env, jclass c)
{
    return (jstring) call_disc(env, "id", "()Ljava/lang/String;", NULL, NULL, NULL);
}

/* ---- console commands ---- */

static int post_jpi(int command, const char *title, const char *restart, const char *bdjo)
{
    char line[256];
    snprintf(line, sizeof line, JPI_EVENT " %d %s %s %s", command, title, restart, bdjo);
    if (fw_post(line) != 0)
        fw_print("the stack has not registered " JPI_EVENT);
    return 0;
}

static int select_command(int argc, char **argv)
{
    return argc != 2 ? -1 : post_jpi(2, argv[0], "false", argv[1]);
}

static int change_command(int argc, char **argv)
{
    return argc < 2 || argc > 3 ? -1 : post_jpi(3, argv[0], argc == 3 ? argv[2] : "false", argv[1]);
}

static int stop_command(int argc, char **argv)
{
    return argc != 0 ? -1 : post_jpi(1, "0", "false", "0");
}

static int shutdown_command(int argc, char **argv)
{
    return argc != 0 ? -1 : post_jpi(5, "0", "false", "0");
}

static int eject_command(int argc, char **argv)
{
    if (argc != 0)
        return -1;
    call_disc(fw_env(), "eject", "()V", NULL, NULL, NULL);
    fw_print("disc ejected");
    return post_jpi(6, "0", "false", "0");
}

static int insert_command(int argc, char **argv)
{
    if (argc < 2 || argc > 3)
        return -1;
    JNIEnv *env = fw_env();
    jstring folder = argc == 3 ? (*env)->NewStringUTF(env, argv[2]) : NULL;
    call_disc(env, "insert", "(Ljava/lang/String;)V", folder, NULL, NULL);
    fw_print("disc inserted");
    return post_jpi(7, argv[0], "false", argv[1]);
}

__attribute__((constructor)) static void lifecycle_commands(void)
{
    fw_add_command("select", "<title> <bdjo>   selects a BD-J title (command 2)", select_command);
    fw_add_command("change", "<title> <bdjo> [restart]  changes to another BD-J title (command 3)", change_command);
    fw_add_command("stop", "                 stops the BD-J title (command 1)", stop_command);
    fw_add_command("eject", "                ejects the disc (command 6)", eject_command);
    fw_add_command("insert", "<title> <bdjo> [disc folder]  inserts a disc and starts a title (command 7)", insert_command);
    fw_add_command("shutdown", "             shuts the BD-J stack down (command 5)", shutdown_command);
}
