package com.ixverio.maker.creators.tube.decode;

/**
 * The latest buffer of a looping audio source, as SampleListenerAdapter leaves it.
 */
class SampleSource {
    byte[] sampleData;
    boolean sampleReady;
    final AudioSource extractor = new AudioSource(new SampleListenerAdapter(this));
}
