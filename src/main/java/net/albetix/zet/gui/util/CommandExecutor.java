/*
 * Parses a typed debug command line and applies it to the running game held by a GameScreen. The
 * first whitespace-separated token selects the command, and a Scanner reads the remaining tokens
 * as integers. Missing map coordinates default to the cell under the viewport cursor. Unit moves,
 * kills and level changes go through the stage context, while team and turn edits write the game
 * state directly and then notify the screen. Results and unknown commands are reported through the
 * screen's log.
 */
package net.albetix.zet.gui.util;

import java.util.Scanner;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.ZetStageContext;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.gui.screen.GameScreen;

public class CommandExecutor {

    private static final String CMD_ECHO = "/echo";
    private static final String CMD_POSITION = "/pos";
    private static final String CMD_MOVE = "/mov";
    private static final String CMD_KILL = "/kill";
    private static final String CMD_PLAYER_SET = "/pset";
    private static final String CMD_SET_TURN = "/turn";
    private static final String CMD_LEVEL = "/level";
    private static final String CMD_COMMANDER_PRICE = "/cp";

    private final GameScreen screen;

    public CommandExecutor(GameScreen screen) {
        this.screen = screen;
    }

    /**
     * Each command expects its integer arguments to be present; when the command is empty or a
     * number is missing or not an integer, the Scanner exception reaches the caller.
     */
    public void executeDebugCommand(String command) {
        Scanner scanner = new Scanner(command);
        String cmd = scanner.next();

        // The cursor cell is read for every command because several commands fall back to it when
        // they get no coordinates.
        int cursor_x = screen.gameViewport.getCursorMapX();
        int cursor_y = screen.gameViewport.getCursorMapY();

        switch (cmd) {
            case CMD_ECHO:
                // nextLine returns the rest of the line, including the space that follows the
                // command token.
                String message = scanner.nextLine();
                screen.onLogRequested(message);
                break;
            case CMD_POSITION:
                screen.onLogRequested(Position.toString(cursor_x, cursor_y));
                break;
            case CMD_MOVE:
                int src_x = scanner.nextInt();
                int src_y = scanner.nextInt();
                // Four numbers, as in "/mov 1 2 3 4", move the unit from (1,2) to (3,4); two
                // numbers, as in "/mov 3 4", move the unit under the cursor to (3,4).
                if (scanner.hasNextInt()) {
                    stage().AsyncMoveUnit(src_x, src_y, scanner.nextInt(), scanner.nextInt());
                } else {
                    stage().AsyncMoveUnit(cursor_x, cursor_y, src_x, src_y);
                }
                break;
            case CMD_KILL:
                // "/kill 5 6" destroys the unit at (5,6), and a bare "/kill" destroys the one
                // under the cursor.
                if (scanner.hasNextInt()) {
                    stage().AsyncDestroyUnit(scanner.nextInt(), scanner.nextInt(), true);
                } else {
                    stage().AsyncDestroyUnit(cursor_x, cursor_y, true);
                }
                break;
            case CMD_PLAYER_SET:
                int team = scanner.nextInt();
                int player_type = scanner.nextInt();
                // Only human or robot types are stored, in both the type and assignment arrays;
                // the queue is still cleared and the screen notified when the type is rejected.
                if (EngineGlobalConst.PLAYER_HUMAN == player_type || EngineGlobalConst.PLAYER_ROBOT == player_type) {
                    screen.context.zet.system.game.teamTypes[team] = player_type;
                    screen.context.zet.system.game.teamAssigns[team] = player_type;
                }
                screen.context.zet.clearProcessingQueue(true);
                screen.onStateChanged();
                screen.onProcessingFinished();
                break;
            case CMD_SET_TURN:
                int turn = scanner.nextInt();
                screen.context.zet.system.game.turn = turn;
                screen.onStateChanged();
                break;
            case CMD_LEVEL:
                // With no level argument, the command does nothing.
                if (scanner.hasNextInt()) {
                    stage().SyncSetUnitLevel(cursor_x, cursor_y, scanner.nextInt());
                }
                break;
            case CMD_COMMANDER_PRICE:
                int commander_type = scanner.nextInt();
                // Logs the price of the unit at the rule's commander index for the given commander
                // type.
                int commander_price = screen.context.zet.system.getUnitPrice(
                        screen.context.zet.system.game.rule.indexCommander, commander_type
                );
                screen.onLogRequested(Integer.toString(commander_price));
                break;
            default:
                screen.onLogRequested("Unknown command: " + cmd);
                break;
        }
    }

    public void executeCheatCode(String code) {

    }

    private ZetStageContext stage() {
        return screen.context.zet.stage;
    }
}
