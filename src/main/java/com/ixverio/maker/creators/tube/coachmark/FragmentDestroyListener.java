/*
 * Callback that receives a fragment's tag name when that fragment is destroyed.
 */
package com.ixverio.maker.creators.tube.coachmark;

public interface FragmentDestroyListener {
    void fragmentDestroyed(String fragTagName);
}
