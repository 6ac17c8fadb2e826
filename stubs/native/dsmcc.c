/*
 * Stand-in for the disc player's firmware: DSM-CC and the virtual file system.
 * Answers com.philips.bluray.io.dsmcc.DSMCCObjectRegistry and com.philips.bluray.io.vfs.VFS,
 * and adds the console command "mark", which reports that playback reached a playlist mark
 * (the native event misc_playbackMark <playlist id> <mark id>, posted from the firmware's thread).
 */
#include "firmware.h"

#include <stdlib.h>
#include <sys/stat.h>

#define PSR_PLAYLIST 6

JNIEXPORT void JNICALL Java_com_philips_bluray_io_dsmcc_DSMCCObjectRegistry_initIDs(JNIEnv *env, jclass c) {}

/* A file's version is its modification time in seconds; 0 when it does not exist. */
JNIEXPORT jint JNICALL Java_com_philips_bluray_io_vfs_VFS_nGetVersion(JNIEnv *env, jclass c, jstring jpath)
{
    struct stat st;
    if (jpath == NULL)
        return 0;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int found = stat(path, &st) == 0;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return found ? (jint) st.st_mtime : 0;
}

/* mark [playlist] <mark>: without a playlist, the current one (PSR 6). */
static int mark_command(int argc, char **argv)
{
    if (argc < 1 || argc > 2)
        return -1;
    int playlist = argc == 2 ? atoi(argv[0]) : fw_psr[PSR_PLAYLIST];
    int mark = atoi(argv[argc - 1]);
    fw_print("playback reached playlist %d mark %d", playlist, mark);
    fw_post_later(0, "misc_playbackMark %d %d", playlist, mark);
    return 0;
}

__attribute__((constructor)) static void dsmcc_commands(void)
{
    fw_add_command("mark", "[playlist] <mark> playback reaches a mark (default playlist: PSR 6)", mark_command);
}
