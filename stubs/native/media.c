/*
 * Stand-in for the disc player's firmware: its media players.
 * - the video player that plays the disc's playlists (VideoMpegHandler.nCommand), with its
 *   register values (PSR 1 audio, 2 subtitles, 6 playlist, 8 time, 14 secondary audio), the
 *   media time events it was asked for, and the decoded video size;
 * - the interactive sound players (NativeHandler), playing sounds of a sound table;
 * - the mixer's gain and panning, and the drip-feed decoder.
 * Every command is answered from another thread with the event the stack waits for. Positions
 * advance with the clock at the player's rate; end of a sound and media time events are posted
 * when their time comes. Console: "eom" ends the playlist, "sound" and "video_size" set the disc.
 */
#include "firmware.h"

#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define ANSWER_MS 20
#define MAX_SOUNDS 64
#define MAX_PLAYERS 16
#define MAX_TIME_EVENTS 64

static pthread_mutex_t mlock = PTHREAD_MUTEX_INITIALIZER;

static long long now_ms(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/* A line posted (or fn called) after delay_ms unless *gen has moved on from g by then. */
struct timed { int delay; int *gen; int g; char line[128]; void (*fn)(int); int arg; };

static void *timed_post(void *arg)
{
    struct timed *t = arg;
    usleep(t->delay * 1000);
    pthread_mutex_lock(&mlock);
    int live = *t->gen == t->g;
    pthread_mutex_unlock(&mlock);
    if (live && t->fn)
        t->fn(t->arg);
    else if (live)
        fw_post(t->line);
    free(t);
    return NULL;
}

static void later_unless_changed(int delay, int *gen, void (*fn)(int), int arg, const char *fmt, long long a, long long b)
{
    pthread_t th;
    struct timed *t = calloc(1, sizeof *t);
    t->fn = fn;
    t->arg = arg;
    t->delay = delay < 0 ? 0 : delay;
    t->gen = gen;
    t->g = *gen;
    snprintf(t->line, sizeof t->line, fmt, a, b);
    pthread_create(&th, NULL, timed_post, t);
    pthread_detach(th);
}

#define post_unless_changed(delay, gen, fmt, a, b) later_unless_changed(delay, gen, NULL, 0, fmt, a, b)

static float closest(const float *rates, int n, float rate)
{
    float best = rates[0];
    for (int i = 1; i < n; i++)
        if (fabsf(rates[i] - rate) < fabsf(best - rate))
            best = rates[i];
    return best;
}

/* ---- the video player ---- */

static const float video_rates[] = { -16, -8, -4, -2, -1, -0.5f, 0, 0.5f, 1, 2, 4, 8, 16 };
static struct {
    int state;                  /* 0 released, 1 stopped, 2 paused, 3 playing */
    int playlist;
    long long pos, since;       /* position (ms) at time since */
    float rate;
    int gen;
    int width, height;
} video = { 0, -1, 0, 0, 1.0f, 0, 1920, 1080 };

static struct { int id; long long ms; } time_events[MAX_TIME_EVENTS];
static int time_event_count;

static long long video_pos(void)
{
    if (video.state != 3)
        return video.pos;
    return video.pos + (long long) ((now_ms() - video.since) * video.rate);
}

/* Called with mlock held: the clock restarts from here, media time events are due anew. */
static void video_restart(void)
{
    video.pos = video_pos();
    video.since = now_ms();
    video.gen++;
    fw_psr[8] = (int) (video.pos * 45);
    if (video.state != 3 || video.rate <= 0)
        return;
    for (int i = 0; i < time_event_count; i++)
        if (time_events[i].ms >= video.pos)
            post_unless_changed((int) ((time_events[i].ms - video.pos) / video.rate), &video.gen,
                                "media_mediaTime %lld %lld", time_events[i].id, time_events[i].ms);
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_player_content_VideoMpegHandler_nCommand
    (JNIEnv *env, jclass c, jint cmd, jint playlist, jlong millis, jfloat rate)
{
    int result = 0;
    pthread_mutex_lock(&mlock);
    switch (cmd) {
    case 1: /* select */
        if (playlist != video.playlist)
            time_event_count = 0;
        video.playlist = playlist;
        video.state = 1;
        video.pos = millis;
        video.rate = closest(video_rates, 13, rate);
        fw_psr[6] = playlist;
        video_restart();
        fw_print("video: select playlist %d at %lld ms, rate %g", playlist, (long long) millis, video.rate);
        fw_post_later(ANSWER_MS, "media_playerState 1");
        break;
    case 2: /* play */
        if (video.state < 1) { result = -1; break; }
        video.since = now_ms();
        video.state = 3;
        video_restart();
        fw_print("video: play playlist %d from %lld ms", video.playlist, video.pos);
        fw_post_later(ANSWER_MS, "media_playerState 3");
        break;
    case 3: /* pause */
        if (video.state < 1) { result = -1; break; }
        video_restart();
        video.state = 2;
        fw_print("video: pause at %lld ms", video.pos);
        fw_post_later(ANSWER_MS, "media_playerState 2");
        break;
    case 4: /* stop */
        video.state = 0;
        video.pos = 0;
        video_restart();
        fw_print("video: stop");
        fw_post_later(ANSWER_MS, "media_playerState 0");
        break;
    case 5: /* rate */
        video_restart();
        video.rate = closest(video_rates, 13, rate);
        video_restart();
        fw_print("video: rate %g (asked %g)", video.rate, rate);
        fw_post_later(ANSWER_MS, "media_playerRate %g", video.rate);
        break;
    case 6: /* seek */
        video.pos = millis < 0 ? 0 : millis;
        video.since = now_ms();
        video_restart();
        fw_print("video: media time %lld ms", video.pos);
        fw_post_later(ANSWER_MS, "media_positionChanged %lld", video.pos);
        break;
    default:
        result = -1;
    }
    pthread_mutex_unlock(&mlock);
    if (result != 0)
        fw_print("video: command %d refused", cmd);
    return result;
}

JNIEXPORT void JNICALL Java_com_philips_bluray_media_util_MediaNativeLayer_nRegisterMediaTimeEvent
    (JNIEnv *env, jclass c, jint id, jlong millis)
{
    pthread_mutex_lock(&mlock);
    if (time_event_count < MAX_TIME_EVENTS) {
        time_events[time_event_count].id = id;
        time_events[time_event_count++].ms = millis;
        fw_print("video: media time event %d at %lld ms", id, (long long) millis);
        if (video.state == 3 && video.rate > 0 && millis >= video_pos())
            post_unless_changed((int) ((millis - video_pos()) / video.rate), &video.gen,
                                "media_mediaTime %lld %lld", id, millis);
    }
    pthread_mutex_unlock(&mlock);
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_controls_AWTVideoSizeControlImpl_nGetSourceVideoSize
    (JNIEnv *env, jclass c)
{
    return video.state >= 1 ? video.width << 16 | video.height : 0;
}

static int select_stream(int psr, int stream, const char *kind)
{
    if (stream == 0xFF)
        stream = 1;                      /* default: the first stream */
    if (stream < 1 || stream > 32) {
        fw_print("%s stream %d not available", kind, stream);
        return -1;
    }
    fw_psr[psr] = (fw_psr[psr] & ~0xFF) | stream;
    fw_print("%s stream %d", kind, stream);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_controls_PrimaryAudioControlImpl_nSelectStream
    (JNIEnv *env, jclass c, jint stream)
{
    return select_stream(1, stream, "audio");
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_controls_SecondaryAudioControlImpl_nSelectStream
    (JNIEnv *env, jclass c, jint stream)
{
    return select_stream(14, stream, "secondary audio");
}

/* ---- subtitles: PSR 2 holds the stream (low 12 bits), PiP flag (bit 30), display flag (bit 31) ---- */

static int subtitle_type = 1;            /* 1 presentation graphics, 2 text subtitles */

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_controls_SubtitlingControlImpl_nativeSetSubtitlingStream
    (JNIEnv *env, jobject o, jint stream)
{
    if (stream < 1 || stream > 255) {
        fw_print("subtitle stream %d not available", stream);
        return -994;
    }
    fw_psr[2] = (fw_psr[2] & ~0xFFF) | stream;
    fw_print("subtitle stream %d", stream);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_controls_SubtitlingControlImpl_nativeSetDefaultSubtitlingLanguage
    (JNIEnv *env, jobject o)
{
    return Java_com_philips_bluray_media_controls_SubtitlingControlImpl_nativeSetSubtitlingStream(env, o, 1);
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_controls_SubtitlingControlImpl_nativeSetSubtitlingState
    (JNIEnv *env, jobject o, jboolean on)
{
    int was = (fw_psr[2] & 0x80000000) != 0;
    fw_psr[2] = on ? fw_psr[2] | 0x80000000 : fw_psr[2] & ~0x80000000;
    fw_print("subtitles %s", on ? "on" : "off");
    if (was != !!on)
        fw_post_later(ANSWER_MS, "media_mediaSelect 4 %s", on ? "true" : "false");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_controls_SubtitlingControlImpl_nativeSetSubtitlingMode
    (JNIEnv *env, jobject o, jboolean pip)
{
    fw_psr[2] = pip ? fw_psr[2] | 0x40000000 : fw_psr[2] & ~0x40000000;
    fw_print("subtitles for %s", pip ? "picture in picture" : "the main video");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_controls_SubtitlingControlImpl_nativeSetSubtitlingStyle
    (JNIEnv *env, jobject o, jint style)
{
    if (subtitle_type != 2)
        return -993;
    if (style < 1 || style > 25)
        return -992;
    fw_psr[12] = (fw_psr[12] & ~0xFF) | style;
    fw_print("subtitle style %d", style);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_controls_SubtitlingControlImpl_nativeGetSubtitlingType
    (JNIEnv *env, jobject o)
{
    return subtitle_type;
}

/* ---- the mixer ---- */

JNIEXPORT void JNICALL Java_com_philips_bluray_media_controls_GainControlImpl_nSetGain
    (JNIEnv *env, jclass c, jstring target, jfloat level, jboolean mute)
{
    const char *t = (*env)->GetStringUTFChars(env, target, NULL);
    fw_print("mixer: %s gain %g%s", t, level, mute ? " (muted)" : "");
    (*env)->ReleaseStringUTFChars(env, target, t);
}

JNIEXPORT void JNICALL Java_com_philips_bluray_media_controls_PanningControlImpl_nSetPanning
    (JNIEnv *env, jclass c, jstring target, jfloat lr, jfloat fr)
{
    const char *t = (*env)->GetStringUTFChars(env, target, NULL);
    fw_print("mixer: %s panning left-right %g front-rear %g", t, lr, fr);
    (*env)->ReleaseStringUTFChars(env, target, t);
}

/* ---- interactive sounds ---- */

static const float sound_rates[] = { 0.5f, 1, 2 };
static struct { int defined; long long duration; int stereo; } sounds[MAX_SOUNDS] = {
    [0] = { 1, 1000, 0 }, [1] = { 1, 1000, 1 },
};
static struct {
    int used, state, loop;
    long long duration, pos, since;
    float rate;
    int gen;
} players[MAX_PLAYERS];

JNIEXPORT jlongArray JNICALL Java_com_philips_bluray_media_content_audio_pcm_Handler_nGetSound
    (JNIEnv *env, jclass c, jint id)
{
    if (id < 0 || id >= MAX_SOUNDS || !sounds[id].defined)
        return NULL;
    jlong v[3] = { sounds[id].duration, 48000, sounds[id].stereo ? 2 : 1 };
    jlongArray a = (*env)->NewLongArray(env, 3);
    (*env)->SetLongArrayRegion(env, a, 0, 3, v);
    return a;
}

static long long sound_pos(int id)
{
    if (players[id].state != 3)
        return players[id].pos;
    long long p = players[id].pos + (long long) ((now_ms() - players[id].since) * players[id].rate);
    return p < players[id].duration ? p : players[id].duration;
}

static void sound_ended(int id);

/* Called with mlock held: the clock restarts from here and the end is due anew. */
static void sound_restart(int id)
{
    players[id].pos = sound_pos(id);
    players[id].since = now_ms();
    players[id].gen++;
    if (players[id].state == 3)
        later_unless_changed((int) ((players[id].duration - players[id].pos) / players[id].rate),
                             &players[id].gen, sound_ended, id, "", 0, 0);
}

/* The end of a playing sound: it loops, or stops at its end and reports end of media. */
static void sound_ended(int id)
{
    pthread_mutex_lock(&mlock);
    int playing = players[id].used && players[id].state == 3;
    if (playing) {
        if (players[id].loop) {
            players[id].pos = 0;
            players[id].since = now_ms();
            players[id].gen++;
            sound_restart(id);
        } else {
            players[id].pos = players[id].duration;
            players[id].state = 1;
            players[id].gen++;
        }
    }
    int loop = players[id].loop;
    pthread_mutex_unlock(&mlock);
    if (playing && !loop) {
        fw_print("sound %d: end of media", id);
        fw_post_later(0, "media_soundEndOfMedia %d", id);
    }
}

static int sound_player(int id)
{
    return id >= 0 && id < MAX_PLAYERS && players[id].used;
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_content_audio_pcm_NativeHandler_nativeSetSource
    (JNIEnv *env, jobject o, jlong start, jlong duration, jboolean loop, jint freq, jint format)
{
    pthread_mutex_lock(&mlock);
    int id = 0;
    while (id < MAX_PLAYERS && players[id].used)
        id++;
    if (id < MAX_PLAYERS) {
        players[id].used = 1;
        players[id].state = 1;
        players[id].loop = loop;
        players[id].duration = duration;
        players[id].pos = start;
        players[id].rate = 1.0f;
        players[id].gen++;
    }
    pthread_mutex_unlock(&mlock);
    if (id == MAX_PLAYERS) {
        fw_print("sound: no free player");
        return -1;
    }
    fw_print("sound %d: set source, %lld ms %s at %d Hz from %lld ms%s", id, (long long) duration,
             format == 2 ? "stereo" : "mono", freq, (long long) start, loop ? ", looped" : "");
    fw_post_later(ANSWER_MS, "media_soundState %d 1", id);
    return id;
}

/* Moves a sound player to state (3 plays from where it is), answers with the state event. A
   pause or unpause (from: the state it needs, 3 or 2) leaves a sound in any other state as it is. */
static int sound_state(int id, int from, int state, const char *what)
{
    pthread_mutex_lock(&mlock);
    if (!sound_player(id)) {
        pthread_mutex_unlock(&mlock);
        fw_print("sound %d: %s refused, no such player", id, what);
        return -1;
    }
    if (from && players[id].state != from)
        state = players[id].state;
    players[id].pos = sound_pos(id);
    players[id].since = now_ms();
    players[id].state = state;
    if (state == 0)
        players[id].pos = 0;
    if (state == 0)
        players[id].used = 0;
    sound_restart(id);
    long long pos = players[id].pos;
    pthread_mutex_unlock(&mlock);
    fw_print("sound %d: %s at %lld ms", id, what, pos);
    fw_post_later(ANSWER_MS, "media_soundState %d %d", id, state);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_content_audio_pcm_NativeHandler_nativePlay
    (JNIEnv *env, jobject o, jint id) { return sound_state(id, 0, 3, "play"); }

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_content_audio_pcm_NativeHandler_nativeUnpause
    (JNIEnv *env, jobject o, jint id) { return sound_state(id, 2, 3, "unpause"); }

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_content_audio_pcm_NativeHandler_nativePause
    (JNIEnv *env, jobject o, jint id) { return sound_state(id, 3, 2, "pause"); }

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_content_audio_pcm_NativeHandler_nativeStop
    (JNIEnv *env, jobject o, jint id) { return sound_state(id, 0, 1, "stop"); }

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_content_audio_pcm_NativeHandler_nativeRelease
    (JNIEnv *env, jobject o, jint id) { return sound_state(id, 0, 0, "release"); }

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_content_audio_pcm_NativeHandler_nativeSetMediaTime
    (JNIEnv *env, jobject o, jlong millis, jint id)
{
    pthread_mutex_lock(&mlock);
    if (!sound_player(id)) {
        pthread_mutex_unlock(&mlock);
        return -1;
    }
    players[id].pos = millis < 0 ? 0 : millis > players[id].duration ? players[id].duration : millis;
    players[id].since = now_ms();
    sound_restart(id);
    long long pos = players[id].pos;
    pthread_mutex_unlock(&mlock);
    fw_print("sound %d: media time %lld ms", id, pos);
    fw_post_later(ANSWER_MS, "media_soundPosition %d %lld", id, pos);
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_philips_bluray_media_content_audio_pcm_NativeHandler_nativeGetClosestRate
    (JNIEnv *env, jobject o, jfloat rate)
{
    return closest(sound_rates, 3, rate);
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_content_audio_pcm_NativeHandler_nativeSetRate
    (JNIEnv *env, jobject o, jfloat rate, jint id)
{
    pthread_mutex_lock(&mlock);
    if (!sound_player(id)) {
        pthread_mutex_unlock(&mlock);
        return -1;
    }
    sound_restart(id);
    players[id].rate = closest(sound_rates, 3, rate);
    sound_restart(id);
    float r = players[id].rate;
    pthread_mutex_unlock(&mlock);
    fw_print("sound %d: rate %g (asked %g)", id, r, rate);
    fw_post_later(ANSWER_MS, "media_soundRate %d %g", id, r);
    return 0;
}

/* ---- drip-feed decoder ---- */

static int drip_state;                   /* 0 closed, 1 open, 2 showing */
static int drip_frames;

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_player_content_VideoDripfeedHandler_nDripFeed
    (JNIEnv *env, jclass c, jint cmd)
{
    static const char *names[] = { "", "open", "show", "hide", "close" };
    if (cmd < 1 || cmd > 4 || (cmd == 1 && drip_state != 0) || (cmd != 1 && drip_state == 0)) {
        fw_print("dripfeed: %s refused", cmd >= 1 && cmd <= 4 ? names[cmd] : "?");
        return -1;
    }
    drip_state = cmd == 1 || cmd == 3 ? 1 : cmd == 2 ? 2 : 0;
    fw_print("dripfeed: %s", names[cmd]);
    return 0;
}

JNIEXPORT void JNICALL Java_org_dvb_media_DripFeedDataSource_nFeed(JNIEnv *env, jclass c, jbyteArray clip)
{
    int n = clip ? (*env)->GetArrayLength(env, clip) : 0;
    if (drip_state == 0) {
        fw_print("dripfeed: %d bytes dropped, no decoder open", n);
        return;
    }
    drip_frames++;
    fw_print("dripfeed: frame %d, %d bytes%s", drip_frames, n, drip_state == 2 ? ", shown" : "");
}

/* ---- console ---- */

static int eom_command(int argc, char **argv)
{
    pthread_mutex_lock(&mlock);
    int playing = video.state == 3;
    if (playing) {
        video_restart();
        video.state = 2;
    }
    long long pos = video.pos;
    pthread_mutex_unlock(&mlock);
    if (!playing) {
        fw_print("video: not playing");
        return 0;
    }
    fw_print("video: end of playlist %d at %lld ms", video.playlist, pos);
    fw_post_later(0, "media_endOfMedia");
    return 0;
}

static int sound_command(int argc, char **argv)
{
    if (argc < 3)
        return -1;
    int id = atoi(argv[0]);
    if (id < 0 || id >= MAX_SOUNDS)
        return -1;
    sounds[id].defined = 1;
    sounds[id].duration = atoll(argv[1]);
    sounds[id].stereo = strcmp(argv[2], "stereo") == 0;
    fw_print("sound %d: %lld ms %s", id, sounds[id].duration, sounds[id].stereo ? "stereo" : "mono");
    return 0;
}

static int video_size_command(int argc, char **argv)
{
    if (argc < 2)
        return -1;
    video.width = atoi(argv[0]);
    video.height = atoi(argv[1]);
    fw_print("video size %dx%d", video.width, video.height);
    return 0;
}

__attribute__((constructor)) static void media_commands(void)
{
    fw_add_command("eom", "                  the playing playlist reaches its end", eom_command);
    fw_add_command("sound", "<id> <ms> mono|stereo  puts a sound in the disc's sound table", sound_command);
    fw_add_command("video_size", "<w> <h>       the size of the playlists' video", video_size_command);
}
