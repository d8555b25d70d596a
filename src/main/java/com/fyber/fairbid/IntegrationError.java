/*
 * Names three integration problems: missing SDK, no cleartext traffic, too-old OS.
 */
package com.fyber.fairbid;

public enum IntegrationError {
    SDK_NOT_INTEGRATED,
    CLEAR_TEXT_PERMITTED_IS_FALSE,
    MINIMUM_OS_REQUIREMENTS_NOT_MET
}
