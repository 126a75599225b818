/*
 * Coordinates a transition that needs calls from two sides. tryTransition succeeds only when the
 * other side is already pending, and otherwise marks its own side pending. After a success each
 * pending flag becomes the inverse of its ready flag, so a side marked not ready lets the other
 * side's next call succeed alone.
 */
package com.ixverio.maker.creators.tube.decode;

class TransitionFlags {
    private boolean inputPending;
    private boolean outputPending;
    private boolean inputReady;
    private boolean outputReady;

    void setInputReady(boolean ready) {
        this.inputReady = ready;
        if (!ready)
            inputPending = true;
    }

    void setOutputReady(boolean ready) {
        this.outputReady = ready;
        if (!ready)
            outputPending = true;
    }

    /**
     * Example with both sides ready: tryTransition(true) returns false and sets inputPending, and
     * tryTransition(false) then returns true and clears both.
     */
    synchronized boolean tryTransition(boolean outputSide) {
        boolean changing = true;
        if (outputSide) {
            if (outputPending) {
                this.outputPending = !outputReady;
                this.inputPending = !inputReady;
            } else {
                this.inputPending = true;
                changing = false;
            }
        } else {
            if (inputPending) {
                this.inputPending = !inputReady;
                this.outputPending = !outputReady;
            } else {
                this.outputPending = true;
                changing = false;
            }
        }
        return changing;
    }
}
