/*
 * Reasons a game can close, each with a fixed integer value; GAME_OVER alone uses -1.
 */
package net.albetix.zet.shared.network;

public enum GameCloseReason {

    TIMEOUT(4), HOST_LEAVE(5), ADMIN(8), GAME_OVER(-1);

    public final int value;

    private GameCloseReason(int value) {
        this.value = value;
    }

}
