/*
 * Loads the message bundle for the default locale; a missing bundle throws
 * MissingResourceException.
 */
package common;

import java.util.ResourceBundle;

public final class AppResources {

    private AppResources() {
    }

    /** The app's messages, from common/messages.properties. */
    public static ResourceBundle getBundle() {
        return ResourceBundle.getBundle("common.messages");
    }
}
