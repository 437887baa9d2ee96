/*
 * Takes a read-only snapshot of a game unit for scripts. The private constructor, reached only
 * through from, copies the unit's own fields. It also stores values the system derives for the
 * unit, such as element, price and total hit and move points. Primitive fields are copied at
 * creation, so later changes to the unit do not show through an existing snapshot. The abilities
 * array is held by reference, not copied.
 */
package net.albetix.zet.engine.stage;

import net.albetix.zet.engine.Zet;
import net.albetix.zet.engine.game.ZetUnit;

public class ScriptableUnit {

    private int index;
    private int element;
    private int team;
    private int level;
    private int price;
    private int hp;
    private int maxHp;
    private int mov;
    private int maxMov;
    private int mapX;
    private int mapY;
    private boolean standby;
    private int[] abilities;
    private String code;

    /**
     * Price is looked up by index and team. Abilities come from the runtime entry at unit.index,
     * not from the unit object.
     */
    private ScriptableUnit(Zet zet, ZetUnit unit) {
        this.index = unit.index;
        this.element = zet.system.getUnitElement(unit);
        this.team = unit.team;
        this.level = unit._level;
        this.price = zet.system.getUnitPrice(unit.index, unit.team);
        this.hp = unit.hitPoint;
        this.maxHp = zet.system.getUnitTotalHitPoint(unit);
        this.mov = unit.movPoint;
        this.maxMov = zet.system.getUnitTotalMovPoint(unit);
        this.mapX = unit.position.x;
        this.mapY = unit.position.y;
        this.standby = unit.standby;
        this.abilities = zet.system.runtime.units[unit.index].abilities;
        this.code = unit.code;
    }

    public int GetIndex() {
        return index;
    }

    public int GetElement() {
        return element;
    }

    public int GetTeam() {
        return team;
    }

    public int GetLevel() {
        return level;
    }

    public int GetPrice() {
        return price;
    }

    public int GetHp() {
        return hp;
    }

    public int GetMaxHp() {
        return maxHp;
    }

    public int GetMov() {
        return mov;
    }

    public int GetMaxMov() {
        return maxMov;
    }

    public int GetMapX() {
        return mapX;
    }

    public int GetMapY() {
        return mapY;
    }

    public String GetCode() {
        return code;
    }

    /**
     * Linear search over the ability list. An empty array gives false.
     */
    public boolean HasAbility(int ability) {
        for (int a : abilities) {
            if (a == ability) return true;
        }
        return false;
    }

    public boolean IsStandby() {
        return standby;
    }

    /**
     * Passes null through: a null unit gives null, not a snapshot.
     */
    public static ScriptableUnit from(Zet zet, ZetUnit unit) {
        return unit == null ? null : new ScriptableUnit(zet, unit);
    }

}
