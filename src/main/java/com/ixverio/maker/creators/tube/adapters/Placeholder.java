/*
 * Declares an empty package-private class with no members.
 */
package com.ixverio.maker.creators.tube.adapters;

class Placeholder {
}
