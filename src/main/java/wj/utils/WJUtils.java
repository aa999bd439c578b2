package wj.utils;

import com.fenvabex.utils.MetaDataUtils;

/**
 * The bridge that sends messages to the game engine.
 */
public class WJUtils {

    public static void sendMessageToCpp(int id, String msg) {
        // This form always sends value 0.
        sendMessageToCpp(id, 0, msg);
    }

    public static void sendMessageToCpp(int id, int value, String msg) {
        // Needs the engine's native library loaded; otherwise the call throws
        // UnsatisfiedLinkError.
        nativeSendMessageToCpp(id, value, msg);
    }

    /** Sends only in the Unity series (meta-data FENVABEX_PROJECT_NEW_SERIES). */
    public static void sendMessageToCppOnlyUnity(int id, String msg) {
        // A missing flag reads as false, so nothing is sent.
        if (MetaDataUtils.getBooleanValue("FENVABEX_PROJECT_NEW_SERIES")) {
            sendMessageToCpp(id, msg);
        }
    }

    /** Implemented by the engine. */
    private static native void nativeSendMessageToCpp(int id, int value, String msg);
}
