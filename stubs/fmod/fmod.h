/* Stand-in for the FMOD audio engine (a native library that is not served): the few engine
 * calls that fmod_realtime.c makes. */
#ifndef FMOD_STUB_H
#define FMOD_STUB_H

int fmod_start(int sampleRate, int channels);
long fmod_feed(const short *samples, int count);
void fmod_stop(void);

#endif
