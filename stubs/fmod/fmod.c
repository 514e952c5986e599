/* Stand-in for the FMOD audio engine (libfmod, not served): it takes the samples it is fed and
 * counts them while it runs, and plays nothing. */
#include "fmod.h"

static int running;
static long samplesTaken;

int fmod_start(int sampleRate, int channels)
{
    if (sampleRate <= 0 || channels <= 0)
        return 0;
    running = 1;
    samplesTaken = 0;
    return 1;
}

long fmod_feed(const short *samples, int count)
{
    if (running && samples && count > 0)
        samplesTaken += count;
    return samplesTaken;
}

void fmod_stop(void)
{
    running = 0;
}
