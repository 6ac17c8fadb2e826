/*
 * Stand-in for the disc player's firmware: the copy protection system (AACS) as the security
 * code asks it. The disc root certificate digest is compared with the one the disc's own data
 * records (<disc>/AACS/bdj_root.sha1, 40 hex digits); a missing or different digest is refused.
 * Online verification of a disc and the key that signs online revocation lists are what the
 * console commands aacs_online and aacs_crl_key set; until then both are refused.
 */
#include "firmware.h"

#include <ctype.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t sec_lock = PTHREAD_MUTEX_INITIALIZER;
static char online_disc[256];
static int online_mask;
static char crl_key[1024];

/* The disc folder (property bluray.vfs.root) into buf; 0 when unset. */
static int disc_root(JNIEnv *env, char *buf, size_t len)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, "bluray.vfs.root"));
    if (v == NULL)
        return 0;
    const char *s = (*env)->GetStringUTFChars(env, v, NULL);
    snprintf(buf, len, "%s", s);
    (*env)->ReleaseStringUTFChars(env, v, s);
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_security_AACS_nIsRootDigestValid(JNIEnv *env, jclass c, jbyteArray digest)
{
    char path[1200], root[1024], hex[128];
    unsigned char want[20];
    int n = 0;
    if (!disc_root(env, root, sizeof root)) {
        fw_print("aacs: no disc, root digest refused");
        return JNI_FALSE;
    }
    snprintf(path, sizeof path, "%s/AACS/bdj_root.sha1", root);
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        fw_print("aacs: %s missing, root digest refused", path);
        return JNI_FALSE;
    }
    for (int ch; n < 40 && (ch = fgetc(f)) != EOF;)
        if (isxdigit(ch))
            hex[n++] = (char) ch;
    fclose(f);
    if (n < 40 || (*env)->GetArrayLength(env, digest) != 20) {
        fw_print("aacs: root digest refused (bad length)");
        return JNI_FALSE;
    }
    for (int i = 0; i < 20; i++) {
        char b[3] = { hex[2 * i], hex[2 * i + 1], 0 };
        want[i] = (unsigned char) strtol(b, NULL, 16);
    }
    jbyte got[20];
    (*env)->GetByteArrayRegion(env, digest, 0, 20, got);
    int ok = memcmp(got, want, 20) == 0;
    fw_print("aacs: root digest %s", ok ? "matches" : "differs, refused");
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_security_online_CertifiedNetworkVerifyer_nGetVerifiedActions(JNIEnv *env, jclass c, jstring disc)
{
    const char *id = (*env)->GetStringUTFChars(env, disc, NULL);
    pthread_mutex_lock(&sec_lock);
    int mask = strcmp(id, online_disc) == 0 ? online_mask : 0;
    pthread_mutex_unlock(&sec_lock);
    fw_print("aacs: disc %s online verification %d", id, mask);
    (*env)->ReleaseStringUTFChars(env, disc, id);
    return mask;
}

JNIEXPORT jbyteArray JNICALL Java_com_philips_bluray_security_online_CertifiedNetworkVerifyer_nGetCrlKey(JNIEnv *env, jclass c)
{
    char path[1024];
    unsigned char buf[4096];
    pthread_mutex_lock(&sec_lock);
    snprintf(path, sizeof path, "%s", crl_key);
    pthread_mutex_unlock(&sec_lock);
    FILE *f = path[0] ? fopen(path, "rb") : NULL;
    if (f == NULL) {
        fw_print("aacs: no online revocation list key");
        return NULL;
    }
    size_t n = fread(buf, 1, sizeof buf, f);
    fclose(f);
    jbyteArray a = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, a, 0, (jsize) n, (jbyte *) buf);
    return a;
}

static int online_command(int argc, char **argv)
{
    if (argc < 2)
        return -1;
    pthread_mutex_lock(&sec_lock);
    snprintf(online_disc, sizeof online_disc, "%s", argv[0]);
    online_mask = atoi(argv[1]);
    pthread_mutex_unlock(&sec_lock);
    fw_print("aacs: disc %s verified for %d", argv[0], atoi(argv[1]));
    return 0;
}

static int crl_key_command(int argc, char **argv)
{
    if (argc < 1)
        return -1;
    pthread_mutex_lock(&sec_lock);
    snprintf(crl_key, sizeof crl_key, "%s", argv[0]);
    pthread_mutex_unlock(&sec_lock);
    fw_print("aacs: online revocation list key %s", argv[0]);
    return 0;
}

__attribute__((constructor)) static void security_commands(void)
{
    fw_add_command("aacs_online", "<disc id> <mask>  the disc is verified online (1 AACS online, 2 network, 3 both)", online_command);
    fw_add_command("aacs_crl_key", "<file>          the key (X.509 DER public key) online revocation lists are signed with", crl_key_command);
}
