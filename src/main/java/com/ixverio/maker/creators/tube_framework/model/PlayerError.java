package com.ixverio.maker.creators.tube_framework.model;

/**
 * How a player's work ended.
 */
public enum PlayerError {
    VZNoError,
    VZUnsupportedFileError,
    VZCancelledOperation,
    VZUnknownError
}
