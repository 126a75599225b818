/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixverio.maker.creators.tube.decode;

class UnusedHolder {}
