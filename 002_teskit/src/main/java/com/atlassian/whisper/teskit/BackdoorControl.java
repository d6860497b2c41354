package com.atlassian.whisper.teskit;

/**
 * Marks a control of a backdoor.
 */
public interface BackdoorControl {
}
