/*
 * Polls a server on a timer for updates to one multiplayer game and passes the results to a
 * listener. update accumulates frame time and, once the delay is reached, calls updateNow.
 * updateNow resets the timer and sends a request with the game id and current token, unless a
 * request is already in flight. On success the handler advances the token, records the new timeout
 * and notifies the listener. On failure the token stays the same, so the next poll repeats it.
 * syncing blocks overlapping requests and is cleared in every outcome.
 */
package net.albetix.zet.gui.util;

import net.albetix.zet.gui.ZetApplication;
import net.albetix.zet.gui.util.concurrent.ResultHandler;
import net.albetix.zet.shared.network.GameInstance;
import net.albetix.zet.shared.network.GameUpdate;
import net.albetix.zet.shared.network.Packet;
import net.albetix.zet.shared.network.PlayerAssign;

public class MultiplayerUpdater {

    private final ZetApplication context;
    private final float updateDelay;
    private float time;

    public final String gid;
    public final String host;
    public final PlayerAssign[] assignments;

    public long timeoutMillis;
    public int token;
    public boolean syncing;

    public Listener listener;

    public MultiplayerUpdater(ZetApplication context, GameInstance instance) {
        this.context = context;

        // Debug runs poll with a delay of 10 instead of 60, in the same units as the delta passed
        // to update.
        this.updateDelay = (context.args.debug ? 10 : 60);
        this.time = 0;
        this.syncing = false;

        // Without an instance, the id, host and assignments are null, and the timeout and token
        // stay 0.
        if (instance == null) {
            this.gid = null;
            this.host = null;
            this.assignments = null;
        } else {
            this.gid = instance.id;
            this.host = instance.host;
            this.assignments = instance.assignments;
            this.timeoutMillis = instance.timeoutMillis;
            this.token = instance.syncToken;
        }
    }

    public void update(float delta) {
        // The call that crosses the delay only adds time. The request goes out on the following
        // call.
        if (time < updateDelay) {
            time += delta;
        } else {
            updateNow();
        }
    }

    public void updateNow() {
        time = 0;
        if (!syncing) {
            syncing = true;
            context.network.apiGameUpdate(gid, token).make(handler);
        }
    }

    private final ResultHandler<Packet> handler = new ResultHandler<Packet>() {
        @Override
        public void onSuccess(Packet packet) {
            try {
                token++;
                GameUpdate gameUpdate = packet.getObject("u2", GameUpdate.class);
                timeoutMillis = gameUpdate.timeoutMillis;
                if (listener != null) listener.onUpdateSuccess(gameUpdate);
            } catch (Exception e) {
                context.printException(e);
            } finally {
                // Cleared in finally, so an unreadable packet still lets polling continue.
                syncing = false;
            }
        }

        @Override
        public void onFail(int error_code) {
            if (listener != null) listener.onUpdateFail(error_code);
            syncing = false;
        }
    };

    public interface Listener {

        void onUpdateSuccess(GameUpdate gameUpdate);

        void onUpdateFail(int error_code);

    }

}
