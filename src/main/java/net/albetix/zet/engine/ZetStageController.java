/*
 * Holds a stage's rule script in an embedded script engine and calls its named hook functions as
 * game events happen. evaluate loads the script and rejects it when GetMinimumSharedVersion
 * reports more than 400. Most hooks first make sure the global "Stage" is bound to zet.stage, then
 * invoke the function. Any throwable goes to onError, which logs it instead of rethrowing, and
 * hooks that return a value fall back to a default. reset removes the binding and resets the
 * engine, and the next hook call binds it again.
 */
package net.albetix.zet.engine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.script.EmbeddedScript;
import net.albetix.zet.engine.script.ScriptReadable;
import net.albetix.zet.engine.stage.ScriptableRule;
import net.albetix.zet.engine.stage.ScriptableUnit;

import org.mozilla.javascript.Scriptable;

/**
 * Manages script rule (stageController)
 */
public class ZetStageController {

    private static final int[] EMPTY_OBJECTIVES = new int[0];
    /**
     * Matches a message that ends in a parenthesised "name.js#number" location; group 2 captures
     * that location, parentheses included.
     */
    private static final Pattern PATTERN_RHINO_ERROR =
            Pattern.compile("^(.*)(\\([a-zA-Z0-9]+\\.js#[0-9]+\\))");

    private final EmbeddedScript script;
    private final Zet zet;

    ZetStageController(Zet zet) {
        this.zet = zet;
        script = new EmbeddedScript();
    }

    void evaluate(ScriptReadable script, Scriptable stage) {
        this.script.evaluate(script, stage);
        // A failed call yields -1, which passes this check. A script reporting 500 is rejected
        // with a VERSION error.
        if (400 < getMinimumSharedVersion()) {
            throw new ZetCoreException(ZetCoreCode.VERSION, "Game version too low!");
        }
    }

    void onCreateRule() {
        // Unlike the other hooks, this does not call ensureBinding or catch errors, so script
        // failures propagate to the caller.
        script.invokeFunction("OnCreateRule", new ScriptableRule(zet));
    }

    void onGameStart() {
        ensureBinding();
        try {
            script.invokeFunction("OnGameStart");
        } catch (Throwable t) {
            onError(t);
        }
    }

    void onUnitRecruited(ZetUnit unit) {
        ensureBinding();
        try {
            script.invokeFunction("OnUnitRecruited", ScriptableUnit.from(zet, unit));
        } catch (Throwable t) {
            onError(t);
        }
    }

    void onUnitStandby(ZetUnit unit) {
        ensureBinding();
        try {
            script.invokeFunction("OnUnitStandby", ScriptableUnit.from(zet, unit));
        } catch (Throwable t) {
            onError(t);
        }
    }

    void onUnitDestroyed(ZetUnit unit) {
        ensureBinding();
        try {
            script.invokeFunction("OnUnitDestroyed", ScriptableUnit.from(zet, unit));
        } catch (Throwable t) {
            onError(t);
        }
    }

    void onTileRepaired(int x, int y) {
        ensureBinding();
        try {
            script.invokeFunction("OnTileRepaired", x, y);
        } catch (Throwable t) {
            onError(t);
        }
    }

    void onTileOccupied(int x, int y, int teamCurrent) {
        ensureBinding();
        try {
            script.invokeFunction("OnTileOccupied", x, y, teamCurrent);
        } catch (Throwable t) {
            onError(t);
        }
    }

    void onTurnStart(int teamTurnStarted) {
        ensureBinding();
        try {
            script.invokeFunction("OnTurnStart", teamTurnStarted);
        } catch (Throwable t) {
            onError(t);
        }
    }

    void onTeamDestroyed(int team) {
        ensureBinding();
        try {
            script.invokeFunction("OnTeamDestroyed", team);
        } catch (Throwable t) {
            onError(t);
        }
    }

    int[] getObjectives() {
        ensureBinding();
        try {
            // The script's result is converted to int[], with an empty array as the fallback
            // value.
            return script.invokeFunction("GetObjectives").get(int[].class, EMPTY_OBJECTIVES);
        } catch (Throwable t) {
            onError(t);
            return EMPTY_OBJECTIVES;
        }
    }

    int overrideKillExp(ZetUnit attacker, ZetUnit defender) {
        ensureBinding();
        Object[] args = new Object[] {
                ScriptableUnit.from(zet, attacker),
                ScriptableUnit.from(zet, defender)
        };
        try {
            // The hook's result is read as an Integer with -1 as the fallback, and -1 is also
            // returned when the call throws.
            return script.invokeFunction("OverrideKillExp", args).get(Integer.class, -1);
        } catch (Throwable t) {
            onError(t);
            return -1;
        }
    }

    void reset() {
        // The binding is removed here, so ensureBinding on the next hook call adds it again.
        script.unbind("Stage");
        script.reset();
    }

    private void ensureBinding() {
        // Checked before every hook, so the binding is restored after reset.
        if (!script.checkValue("Stage")) {
            script.bind("Stage", zet.stage);
        }
    }

    private int getMinimumSharedVersion() {
        Object[] args = null;
        try {
            return script.invokeFunction("GetMinimumSharedVersion", args).get(Integer.class, -1);
        } catch (Throwable t) {
            onError(t);
            return -1;
        }
    }

    /**
     * Logs the top message, then walks the cause chain. With debug on, each cause's message is
     * logged in full. Otherwise a message matching the pattern is shortened to its location: for
     * example, "x is undefined (rule.js#12)" is logged as " - Script error occurred at
     * (rule.js#12)". A null message is logged as is.
     */
    private void onError(Throwable t) {
        zet.stage.Log("[Stage] " + t.getMessage());
        while ((t = t.getCause()) != null) {
            String message = t.getMessage();
            if (zet.debug) {
                zet.stage.Log(" - " + message);
            } else {
                Matcher matcher = message != null ? PATTERN_RHINO_ERROR.matcher(message) : null;
                if (matcher != null && matcher.matches()) {
                    String location = matcher.group(2);
                    zet.stage.Log(" - Script error occurred at " + location);
                } else {
                    zet.stage.Log(" - " + message);
                }
            }
        }
    }

}
