/*
 * Empty package-private class with no fields or methods.
 */
package com.ixverio.maker.creators.tube_framework.download;

class Placeholder {
}
