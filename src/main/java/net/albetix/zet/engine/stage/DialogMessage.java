/*
 * Immutable pair of a portrait number and a message key, queued by DialogMessageController.
 */
package net.albetix.zet.engine.stage;

public class DialogMessage {

    public final int portrait;
    public final String key;

    public DialogMessage(int portrait, String key) {
        this.portrait = portrait;
        this.key = key;
    }
}
