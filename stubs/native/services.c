/*
 * Stand-in for the disc player's firmware: player status registers as the org.bluray API reads
 * them, and the title information of the disc (answered by firmware.TitleInfo, which reads the
 * disc folder's BDMV/index.bdmv and the BDMV/PLAYLIST playlist files).
 */
#include "firmware.h"

/* The registers a player starts with: languages "eng" (PSR 16, 17, 18), country "us" (PSR 19)
 * and parental level 255, no limit (PSR 13). */
__attribute__((constructor)) static void services_defaults(void)
{
    fw_psr[13] = 255;
    fw_psr[16] = fw_psr[17] = fw_psr[18] = 0x656E67;
    fw_psr[19] = 0x7573;
}

JNIEXPORT jint JNICALL Java_org_bluray_system_RegisterAccess_nGetPSR(JNIEnv *env, jclass c, jint reg)
{
    return reg >= 0 && reg < FW_PSR_COUNT ? fw_psr[reg] : 0;
}

/* Calls a static int[] method of firmware.TitleInfo: () when arg < 0, else (int). */
static jintArray title_info(JNIEnv *env, const char *name, jint arg)
{
    jclass ti = fw_class(env, "firmware/TitleInfo");
    if (ti == NULL)
        return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, ti, name, arg < 0 ? "()[I" : "(I)[I");
    return arg < 0 ? (*env)->CallStaticObjectMethod(env, ti, m) : (*env)->CallStaticObjectMethod(env, ti, m, arg);
}

JNIEXPORT jintArray JNICALL Java_com_philips_bluray_ti_TIDatabase_nGetTitles(JNIEnv *env, jclass c)
{
    return title_info(env, "titles", -1);
}

JNIEXPORT jintArray JNICALL Java_com_philips_bluray_ti_TIDatabase_nGetPlayListIds(JNIEnv *env, jclass c)
{
    return title_info(env, "playLists", -1);
}

JNIEXPORT jintArray JNICALL Java_com_philips_bluray_ti_TIDatabase_nGetPlayList(JNIEnv *env, jclass c, jint id)
{
    return id < 0 ? NULL : title_info(env, "playList", id);
}
