/*
 * Stand-in for the disc player's firmware (a device that is not here).
 * Shared by the stand-in's C files, which are built into one JNI library.
 * It answers the Java stack's native calls plainly, keeps what is set so it can
 * be read back, prints what the stack reports, and posts the events a person
 * types on standard input (or a test passes to firmware.Firmware.command).
 */
#ifndef FIRMWARE_H
#define FIRMWARE_H

#include <jni.h>

#define FW_PSR_COUNT 128
#define FW_GPR_COUNT 4096
#define FW_PREF_COUNT 4

extern JavaVM *fw_vm;
extern int fw_psr[FW_PSR_COUNT];
extern int fw_gpr[FW_GPR_COUNT];
/* Whether a person drives the stand-in from standard input (bdj.stub.console is not false). */
extern int fw_console;

/* Prints one report line on standard output ("firmware: ..."), kept for Firmware.printed(). */
void fw_print(const char *fmt, ...);

/* The JNIEnv of the calling thread, attached as a daemon if needed. */
JNIEnv *fw_env(void);

/* Posts a line "<event> <arg>..." to the handler registered under <event>, on the calling
 * thread. Returns 0, or -1 when nothing is registered under that name or an argument is bad. */
int fw_post(const char *line);

/* Queues a line for fw_post on the firmware's own event thread, after delay_ms. */
void fw_post_later(int delay_ms, const char *fmt, ...);

/* A console command: name, handler and a help line. Handlers get the words after the name. */
typedef int (*fw_command_fn)(int argc, char **argv);
void fw_add_command(const char *name, const char *usage, fw_command_fn fn);

/* Finds a stand-in Java class in stubs/java, e.g. "firmware/Disc"; NULL, with a report line,
 * when it is missing. */
jclass fw_class(JNIEnv *env, const char *name);

#endif
