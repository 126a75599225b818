/*
 * Declares a package-private class that has no fields or methods.
 */
package com.ixverio.maker.creators.tube_framework.convert;

class EnumSwitchMap {
}
