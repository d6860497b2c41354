/*
 * Holds the WhisperBackdoor given at construction as a BackdoorControl and declares no methods of
 * its own over it.
 */
package com.atlassian.whisper.teskit.control.app;

import com.atlassian.whisper.teskit.BackdoorControl;
import com.atlassian.whisper.teskit.WhisperBackdoor;

/**
 * Control of the app's system properties.
 */
public class SystemPropertiesControl implements BackdoorControl
{
    private final WhisperBackdoor backdoor;

    public SystemPropertiesControl(final WhisperBackdoor backdoor) {
        this.backdoor = backdoor;
    }
}
