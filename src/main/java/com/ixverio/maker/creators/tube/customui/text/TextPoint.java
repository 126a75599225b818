/*
 * Holds a mutable x/y position together with the TextPointHost that owns it, and prints it as
 * [x:…, y:…] for debugging.
 */
package com.ixverio.maker.creators.tube.customui.text;

class TextPoint {
    final TextPointHost owner;
    float x, y;

    TextPoint(TextPointHost owner, float x, float y) {
        this.owner = owner;
        this.x = x;
        this.y = y;
    }

    @Override public String toString() {
        return new StringBuilder().append("[x:").append(this.x).append(", y:").append(this.y).append("]").toString();
    }
}
