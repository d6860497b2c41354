/*
 * Keeps the WhisperBackdoor passed to its constructor as a BackdoorControl; it declares no
 * methods, so an instance only holds that backdoor.
 */
package com.atlassian.whisper.teskit.control.app;

import com.atlassian.whisper.teskit.BackdoorControl;
import com.atlassian.whisper.teskit.WhisperBackdoor;

/**
 * Control of the app's application properties.
 */
public class ApplicationPropertiesControl implements BackdoorControl
{
    private final WhisperBackdoor backdoor;

    public ApplicationPropertiesControl(final WhisperBackdoor backdoor) {
        this.backdoor = backdoor;
    }
}
