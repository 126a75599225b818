/*
 * Enumerates the twelve colour filter choices that PlayerView.setFilter and applyFilter accept, in
 * declaration order.
 */
package com.ixverio.maker.creators.tube_framework.model;

/**
 * Colour filters; codes in convert/CodeConverter.
 */
public enum Filter {
    VZNoFilter,
    VZSpookyFilter,
    VZNostalgiaFilter,
    VZMemoriesFilter,
    VZNoirFilter,
    VZBlockbusterFilter,
    VZEpicFilter,
    VZOldSchoolFilter,
    VZ70SFilter,
    VZCineFilter,
    VZOldBWFilter,
    VZVintageFilter
}
