/*
 * Categories of PUError: camera set-up, photo processing, or the user cancelling.
 */
package com.payu.cardscanner.model;

public enum Kind {
    CameraSetup,
    PhotoProcessing,
    UserCancelled
}
