/*
 * Holds one audio buffer and its timestamp, carried by message code 7.
 */
package com.ixverio.maker.creators.tube_framework.player;

class AudioChunk
{
  byte[] data;
  long timestamp;
}
