// Stand-in for the game engine under Robolectric: a shadow of WJUtils's native method that records
// and prints each message the glue sends to the engine.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import wj.utils.WJUtils;

@Implements(WJUtils.class)
public class ShadowWJUtils {

    /** Each message as "id,value,text", in the order sent. */
    public static final List<String> messages = new ArrayList<>();

    @Implementation
    protected static void nativeSendMessageToCpp(int id, int value, String msg) {
        String message = id + "," + value + "," + msg;
        messages.add(message);
        System.out.println("engine <- " + message);
    }
}
