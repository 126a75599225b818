package com.ixverio.maker.creators.tube.fragments;

/**
 * The theme and filter grids' shared types.
 */
public class ThemeFilterGrid {
    /** Told the grid's cell size; FilterGridFragment fades its grid in once one is set. */
    public interface ItemDimensionsListener {
    }
}
