/*
 * The four modes of the edit screen; ResumePlayerRunnable compares the current mode against CLIP.
 */
package com.ixverio.maker.creators.tube.activity;

enum EditMode {
    PLAYER,
    TEXT,
    CLIP,
    EXPORT
}
