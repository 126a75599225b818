/*
 * Empty abstract class with no members for subclasses to inherit.
 */
package com.ixverio.maker.creators.tube.timeline;

public abstract class ThumbnailBase {

}
