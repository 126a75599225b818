package com.ixverio.maker.creators.tube.customui.text;

/**
 * What a TextPoint belongs to: the text mode that places the text.
 */
public interface TextPointHost {
}
