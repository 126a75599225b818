package com.ixverio.maker.creators.tube_framework.model;

/**
 * Outcome of a player or reverse job.
 */
public enum PlayerError {
    VZNoError,
    VZUnsupportedFileError,
    VZCancelledOperation,
    VZUnknownError
}
