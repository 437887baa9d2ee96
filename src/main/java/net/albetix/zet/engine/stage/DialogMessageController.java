/*
 * Keeps a first-in, first-out queue of dialog messages. submit appends, getCurrentMessage peeks at
 * the head, nextMessage drops it and reset empties the queue.
 */
package net.albetix.zet.engine.stage;

import java.util.ArrayList;
import java.util.List;

public class DialogMessageController {

    private final List<DialogMessage> messages = new ArrayList<>();

    public DialogMessage getCurrentMessage() {
        if (messages.size() > 0) {
            return messages.get(0);
        } else {
            return null;
        }
    }

    public boolean isMessaging() {
        return messages.size() > 0;
    }

    /**
     * Does nothing on an empty queue, so extra calls have no effect.
     */
    public void nextMessage() {
        if (messages.size() > 0) {
            messages.remove(0);
        }
    }

    public void reset() {
        messages.clear();
    }

    public void submit(DialogMessage message) {
        messages.add(message);
    }

}
