/*
 * Stand-in for the disc player's remote control: the console command "key" posts a key press,
 * its typed character (when one is given) and the release to the misc_userEvent handler, as the
 * firmware does for a key of the remote control.
 */
#include "firmware.h"

#include <stdio.h>
#include <stdlib.h>

/* key <keyCode> [<char>]: AWT ids 401 pressed, 400 typed, 402 released; 65535 = no character */
static int key_command(int argc, char **argv)
{
    char line[128];
    if (argc < 1)
        return -1;
    int code = (int) strtol(argv[0], NULL, 0);
    const char *ch = argc > 1 ? argv[1] : "65535";
    snprintf(line, sizeof line, "misc_userEvent 401 0 %d %s", code, ch);
    if (fw_post(line) != 0) {
        fw_print("key %d: no handler for misc_userEvent", code);
        return 0;
    }
    if (argc > 1) {
        snprintf(line, sizeof line, "misc_userEvent 400 0 0 %s", ch);
        fw_post(line);
    }
    snprintf(line, sizeof line, "misc_userEvent 402 0 %d %s", code, ch);
    fw_post(line);
    fw_print("key %d posted", code);
    return 0;
}

__attribute__((constructor)) static void keys_commands(void)
{
    fw_add_command("key", "<keyCode> [char]  posts a remote key: pressed, typed (with a char), released", key_command);
}
