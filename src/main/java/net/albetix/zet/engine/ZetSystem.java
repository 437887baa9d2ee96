package net.albetix.zet.engine;

import static net.albetix.zet.engine.EngineGlobalConst.*;
import static net.albetix.zet.engine.game.ZetUnitAbility.*;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.albetix.zet.engine.animation.AttackAnimationPreset;
import net.albetix.zet.engine.game.ZetGame;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetRandom;
import net.albetix.zet.engine.game.ZetRule;
import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.game.ZetUnitAbility;
import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.runtime.ZetRuntime;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.runtime.ZetUnitDef;
import net.albetix.zet.engine.system.AdjacentPositions;
import net.albetix.zet.engine.system.OperableArea;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.system.ZetBundle;
import net.albetix.zet.engine.util.DataVerifier;
import net.albetix.zet.engine.util.TileValidator;
import net.albetix.zet.engine.util.ZetFormatter;
import net.albetix.zet.engine.util.ZetUtility;

/**
 * Game rules over the map, game and state. Unit templates, levels, experience and status work
 * without a game (editor, wiki); everything else needs one.
 */
public class ZetSystem {

    public final ZetRuntime runtime = new ZetRuntime();
    public final DataVerifier dataVerifier = new DataVerifier(runtime);
    public final TileValidator tileValidator = new TileValidator(runtime);

    public ZetMap map;
    public ZetGame game;
    public ZetState state;

    public ZetSystem() {
    }

    /**
     * Independent copy for a robot thread: the runtime tables are shared, map, game and state are
     * deep copies.
     */
    public ZetSystem(ZetSystem src) {
        runtime.set(src.runtime);
        map = ZetVes.INSTANCE.copy(src.map, ZetMap.class);
        game = ZetVes.INSTANCE.copy(src.game, ZetGame.class);
        state = ZetVes.INSTANCE.copy(src.state, ZetState.class);
        initialize();
    }

    public void reset() {
        map = null;
        game = null;
        state = null;
    }

    /**
     * Rebuilds what a store does not hold, for a new or a loaded game.
     */
    public void initialize() {
        updateOccupancies();
    }

    /**
     * Tiles are stored at x * height + y; units come in groups of index, team, level, x, y.
     */
    public ZetMap createMap(ZetMapPrototype prototype) {
        ZetMap map = new ZetMap().init(prototype.width, prototype.height);
        for (int x = 0; x < map.width; x++) {
            for (int y = 0; y < map.height; y++) {
                map.tileSet(x, y, prototype.tiles[x * map.height + y]);
            }
        }
        int[] u = prototype.units;
        for (int i = 0; i < u.length; i += 5) {
            map.unitAdd(createUnit(u[i], u[i + 1], u[i + 2]), u[i + 3], u[i + 4]);
        }
        return map;
    }

    /**
     * Needs the map of this game already in place: its units of the commander index become the
     * teams' commanders. Every team may recruit the regular units until a script says otherwise.
     */
    public ZetGame createGame(long seed, ZetRule rule, int[] golds, int[] assigns, int[] alliances, int[] occupancyCaps) {
        ZetGame game = new ZetGame().init();
        game.variables = new ZetBundle();
        game.variables.putLong(SYS_KEY_VAR_SEED, seed);
        game.random = new ZetRandom(seed);
        game.rule = rule;
        game.turn = 1;
        game.round = 1;
        game.winner = -1;
        game.teamTypes = assigns.clone();
        game.teamAssigns = assigns.clone();
        game.teamAlliances = alliances.clone();
        game.teamGolds = golds.clone();
        game.teamOccupancyCaps = occupancyCaps.clone();
        Arrays.fill(game.teamUnits, IntStream.range(0, runtime.units.length).filter(i -> runtime.units[i].regular).toArray());
        for (int team = 5; team >= 0; team--) {
            if (assigns[team] != PLAYER_NONE) game.currentTeam = team;
        }
        for (Position position : map._positionsUnit) {
            ZetUnit unit = map.unitGet(position);
            unit.commander = unit.index == rule.indexCommander;
        }
        return game;
    }

    /**
     * A skirmish needs at least two alliances, and every assigned team something on the map.
     */
    public void validateInitialTeams() {
        Set<Integer> alliances = new HashSet<>();
        for (int team = 0; team < MAX_TEAMS; team++) {
            if (checkTeamActivated(team)) {
                if (checkTeamDestroyed(team)) {
                    throw new ZetCoreException(ZetCoreCode.VERIFY, "Team " + team + " has nothing on the map!");
                }
                alliances.add(game.teamAlliances[team]);
            }
        }
        if (alliances.size() < 2) {
            throw new ZetCoreException(ZetCoreCode.VERIFY, "At least two alliances are needed!");
        }
    }

    /**
     * Passes the turn to the next team not destroyed; a round ends each time the order wraps.
     */
    public void nextTurn() {
        int team = game.currentTeam;
        for (int i = 0; i < MAX_TEAMS; i++) {
            team = (team + 1) % MAX_TEAMS;
            if (team == 0) game.round++;
            if (!checkTeamDestroyed(team)) break;
        }
        game.currentTeam = team;
        game.turn++;
    }

    public long getSeed() {
        return game.variables.getLong(SYS_KEY_VAR_SEED, 0);
    }

    public boolean checkGameStarted() {
        return game.variables.getBoolean(SYS_KEY_VAR_STARTED, false);
    }

    public void setGameStarted() {
        game.variables.putBoolean(SYS_KEY_VAR_STARTED, true);
    }

    public String getStageCode() {
        return game.variables.getString(SYS_KEY_VAR_STAGE_CODE, null);
    }

    public void setStageCode(String code) {
        game.variables.putString(SYS_KEY_VAR_STAGE_CODE, code);
    }

    public int getStageNumber() {
        return game.variables.getInt(SYS_KEY_VAR_STAGE_NUMBER, -1);
    }

    public void setStageNumber(int number) {
        game.variables.putInt(SYS_KEY_VAR_STAGE_NUMBER, number);
    }

    /**
     * The winning alliance holds a team played by a human on this device.
     */
    public boolean checkStageCleared() {
        for (int team = 0; team < MAX_TEAMS; team++) {
            if (game.teamAssigns[team] == PLAYER_HUMAN && game.teamAlliances[team] == game.winner) return true;
        }
        return false;
    }

    public int getCurrentTeamType() {
        return game.teamTypes[game.currentTeam];
    }

    /**
     * Only player teams 0..5 have alliances; 4094 and 4095 are nobody's ally or enemy.
     */
    public boolean checkAlly(int team, int other) {
        return dataVerifier.checkPlayerTeam(team) && dataVerifier.checkPlayerTeam(other)
                && game.teamAlliances[team] == game.teamAlliances[other];
    }

    public boolean checkAlly(ZetUnit unit, ZetUnit other) {
        return unit != null && other != null && checkAlly(unit.team, other.team);
    }

    public boolean checkEnemy(int team, int other) {
        return dataVerifier.checkPlayerTeam(team) && dataVerifier.checkPlayerTeam(other)
                && game.teamAlliances[team] != game.teamAlliances[other];
    }

    public boolean checkEnemy(ZetUnit unit, ZetUnit other) {
        return unit != null && other != null && checkEnemy(unit.team, other.team);
    }

    public boolean checkTeamActivated(int team) {
        return game.teamAssigns[team] != PLAYER_NONE;
    }

    /**
     * Out of the game: not playing, destroyed, or left with neither units nor castles.
     */
    public boolean checkTeamDestroyed(int team) {
        int type = game.teamTypes[team];
        return type == PLAYER_NONE || type == PLAYER_DESTROYED
                || map.unitCount(team) == 0 && countTiles(team, TILE_TYPE_CASTLE) == 0;
    }

    public void destroyTeam(int team) {
        map.destroy(team);
        game.teamTypes[team] = PLAYER_DESTROYED;
        updateOccupancies();
    }

    public int[] getTeamUnits(int team) {
        return game.teamUnits[team];
    }

    public void setRecruitUnits(int team, int[] units) {
        game.teamUnits[team] = units;
    }

    public void changeTeamGold(int team, int delta) {
        game.teamGolds[team] += delta;
    }

    /**
     * Castles and villages owned, plus a living commander's pay, which grows with its level.
     */
    public int calcTeamIncome(int team) {
        ZetRule rule = game.rule;
        int income = countTiles(team, TILE_TYPE_CASTLE) * rule.incomeCastle + countTiles(team, TILE_TYPE_VILLAGE) * rule.incomeVillage;
        ZetUnit commander = map.commanderGet(team);
        if (commander != null) {
            income += rule.incomeCommanderBase + rule.incomeCommanderGrowth * commander._level;
        }
        return income;
    }

    public void addTeamIncome(int team, int income) {
        game.teamGolds[team] += income;
        game.teamIncomes[team] += income;
    }

    /**
     * The commander, else any unit of the team, else any tile it owns, else the map corner.
     */
    public Position calcTeamFocus(int team) {
        ZetUnit commander = map.commanderGet(team);
        if (commander != null) return map.positionGet(commander);
        for (Position position : map._positionsUnit) {
            if (map.unitGet(position).team == team) return position;
        }
        for (Position position : map) {
            if (map.tileTeamGet(position) == team) return position;
        }
        return map.positionGet(0, 0);
    }

    public boolean checkCommanderIndex(int index) {
        return index == game.rule.indexCommander;
    }

    public boolean checkCommanderIndex(ZetUnit unit) {
        return unit != null && checkCommanderIndex(unit.index);
    }

    public boolean checkCommanderIndex(ZetUnit unit, int team) {
        return checkCommanderIndex(unit) && unit.team == team;
    }

    public boolean checkCommanderAlive(int team) {
        ZetUnit stacked = game.stackedUnit;
        return map.commanderGet(team) != null || stacked != null && stacked.commander && stacked.team == team;
    }

    /**
     * The living commander, else the fallen one kept with its experience, else a new one.
     */
    public ZetUnit getCommander(int team) {
        ZetUnit commander = map.commanderGet(team);
        if (commander == null) commander = game.commanders[team];
        return commander != null ? commander : createUnit(game.rule.indexCommander, team, 0);
    }

    public ZetUnit restoreCommander(int team, int x, int y) {
        ZetUnit commander = getCommander(team);
        game.commanders[team] = null;
        commander.commander = true;
        commander.status = 0;
        commander.hitPoint = getUnitTotalHitPoint(commander);
        resetUnit(commander);
        place(commander, x, y);
        return commander;
    }

    public ZetTileDef getTileDef(Position position) {
        return position == null ? null : getTileDef(position.x, position.y);
    }

    public ZetTileDef getTileDef(int x, int y) {
        int index = map.tileIndexGet(x, y);
        return index < 0 ? null : runtime.tiles[index];
    }

    public int getRange(int x, int y, int tx, int ty) {
        return Math.abs(x - tx) + Math.abs(y - ty);
    }

    public Set<Position> calcPositionsWithinRange(int x, int y, int min, int max) {
        Set<Position> positions = new HashSet<>();
        for (int dx = -max; dx <= max; dx++) {
            for (int dy = -max; dy <= max; dy++) {
                Position position = map.positionGet(x + dx, y + dy);
                int range = Math.abs(dx) + Math.abs(dy);
                if (position != null && min <= range && range <= max) positions.add(position);
            }
        }
        return positions;
    }

    /**
     * An off-map unit at full strength. Its head takes the team colour unless the type is
     * headless.
     */
    public ZetUnit createUnit(int index, int team, int level) {
        ZetUnit unit = new ZetUnit();
        unit.index = index;
        unit.team = team;
        unit.head = runtime.units[index].headless ? -1 : team;
        unit.hitPoint = getUnitTotalHitPoint(unit);
        setUnitLevel(unit, level);
        resetUnit(unit);
        return unit;
    }

    public ZetUnit createSampleUnit(int index, int team) {
        return createUnit(index, team, 0);
    }

    public ZetUnit addUnit(int index, int team, int level, int x, int y) {
        ZetUnit unit = createUnit(index, team, level);
        place(unit, x, y);
        return unit;
    }

    public void moveUnit(int x, int y, int tx, int ty) {
        if (x != tx || y != ty) {
            if (checkRecruit(tx, ty)) stack(tx, ty);
            map.unitMove(x, y, tx, ty);
            if (checkStacked(x, y)) {
                ZetUnit stacked = game.stackedUnit;
                game.stackedUnit = null;
                stacked.stacked = false;
                map.unitAdd(stacked, x, y);
            }
        }
    }

    private void place(ZetUnit unit, int x, int y) {
        if (checkRecruit(x, y)) stack(x, y);
        map.unitAdd(unit, x, y);
        updateOccupancies();
    }

    /**
     * A unit recruited onto (or moved back to) a castle that its commander holds stands on top of
     * it; the commander waits off the map in game.stackedUnit until the unit moves away.
     */
    private void stack(int x, int y) {
        ZetUnit below = map.unitRemove(x, y);
        if (below != null) {
            below.stacked = true;
            game.stackedUnit = below;
        }
    }

    public void removeUnit(int x, int y) {
        map.unitRemove(x, y);
        updateOccupancies();
    }

    /**
     * Counts the unit's price as a loss for its team and, when an enemy did it, as a kill. A
     * fallen commander is kept for recruiting back, at a price raised by its base value.
     */
    public ZetUnit destroyUnit(int x, int y, int attackerTeam) {
        ZetUnit unit = map.unitRemove(x, y);
        if (unit != null) {
            updateOccupancies();
            int price = getUnitPrice(unit.index, unit.team);
            game.teamLoses[unit.team] += price;
            if (checkEnemy(attackerTeam, unit.team)) game.teamKills[attackerTeam] += price;
            if (unit.commander) {
                game.commanders[unit.team] = unit;
                game.commanderValues[unit.team] += runtime.units[unit.index].value;
            }
        }
        return unit;
    }

    public void changeUnitTeam(int x, int y, int team) {
        map.unitTeamSet(x, y, team);
        updateOccupancies();
    }

    public ZetUnit getUnit(int x, int y) {
        return map.unitGet(x, y);
    }

    public ZetUnit getUnit(Position position) {
        return map.unitGet(position);
    }

    public ZetUnit getSelectedUnit() {
        return map.unitGet(state.positionSelected);
    }

    /**
     * The selection follows the unit's own position as it moves; the starting cell stays for a
     * reverse.
     */
    public void setSelectedUnit(ZetUnit unit) {
        state.positionSelected = unit == null ? null : unit.position;
        state.positionStarting = map.positionGet(unit);
    }

    public void resetUnit(ZetUnit unit) {
        unit.standby = false;
        unit.supported = false;
        resetUnitMovPoint(unit);
    }

    public void resetUnitMovPoint(ZetUnit unit) {
        unit.movPoint = getUnitTotalMovPoint(unit);
    }

    public int getUnitAttack(ZetUnit unit) {
        return def(unit).attack + def(unit).attack_growth * unit._level;
    }

    public int getUnitDefence(ZetUnit unit) {
        return def(unit).defence + def(unit).defence_growth * unit._level;
    }

    public int getUnitElementAffinity(ZetUnit unit) {
        return def(unit).affinity;
    }

    public int getUnitTotalHitPoint(ZetUnit unit) {
        return Math.min(MAX_HP, def(unit).hit_point + def(unit).hit_point_growth * unit._level);
    }

    public int getUnitTotalMovPoint(ZetUnit unit) {
        return Math.min(MAX_MOV, def(unit).movement_point + def(unit).movement_point_growth * unit._level);
    }

    public int getUnitElement(ZetUnit unit) {
        return def(unit).element;
    }

    public int getUnitOccupancy(ZetUnit unit) {
        return def(unit).occupancy;
    }

    public int getUnitRangeMin(ZetUnit unit) {
        return def(unit).minimum_range;
    }

    public int getUnitRangeMax(ZetUnit unit) {
        return def(unit).maximum_range;
    }

    public int getUnitPrice(int index, int team) {
        return runtime.units[index].value + (checkCommanderIndex(index) ? game.commanderValues[team] : 0);
    }

    public AttackAnimationPreset getUnitAttackAnimation(ZetUnit unit) {
        return AttackAnimationPreset.fromCode(def(unit).attack_type);
    }

    public int getUnitCurrentExperience(ZetUnit unit) {
        return unit.experience - ZetUnit.toExperience(unit._level);
    }

    public int getUnitLevelUpExperience(ZetUnit unit) {
        return ZetUnit.toExperience(unit._level + 1) - ZetUnit.toExperience(unit._level);
    }

    /**
     * ZetUnit.status packs the remaining rounds above bit 12 and the status code below, like a
     * tomb.
     */
    public ZetUnitStatus getUnitStatus(ZetUnit unit) {
        return ZetUnitStatus.fromCode(unit.status & 0xfff);
    }

    /**
     * Without override a status only lands on a unit that has none.
     */
    public void setUnitStatus(ZetUnit unit, ZetUnitStatus status, int rounds, boolean override) {
        if (override || getUnitStatus(unit) == ZetUnitStatus.NONE) {
            unit.status = status == ZetUnitStatus.NONE ? 0 : rounds << 12 | status.ordinal();
        }
    }

    /**
     * Runs at the start of the unit's turn: a status with no rounds left ends, else one round is
     * used up.
     */
    public void updateUnitStatus(ZetUnit unit) {
        int rounds = unit.status >> 12;
        unit.status = rounds > 0 ? (rounds - 1) << 12 | unit.status & 0xfff : 0;
    }

    public void setUnitLevel(ZetUnit unit, int level) {
        setUnitExperience(unit, ZetUnit.toExperience(level));
    }

    /**
     * The damage the unit has taken stays the same across a level change.
     */
    public void setUnitExperience(ZetUnit unit, int experience) {
        int total = getUnitTotalHitPoint(unit);
        unit.experience = experience;
        unit._level = ZetUnit.toLevel(experience);
        unit.hitPoint = Math.max(1, unit.hitPoint + getUnitTotalHitPoint(unit) - total);
    }

    /**
     * Experience stops at the rule's level cap; returns the levels gained.
     */
    public int changeUnitExperience(ZetUnit unit, int experience) {
        int level = unit._level;
        int max = Math.max(unit.experience, ZetUnit.toExperience(game.rule.capLevel));
        setUnitExperience(unit, ZetUtility.valueChange(unit.experience, experience, 0, max));
        return unit._level - level;
    }

    public int changeUnitHitPoint(ZetUnit unit, int change) {
        change = validateHitPointChange(unit, change);
        unit.hitPoint += change;
        return change;
    }

    /**
     * Hit points stay within 0 and the total; a heal never lowers hit points above the total.
     */
    public int validateHitPointChange(ZetUnit unit, int change) {
        if (change > 0) return Math.max(0, Math.min(change, getUnitTotalHitPoint(unit) - unit.hitPoint));
        return Math.max(change, -unit.hitPoint);
    }

    public boolean checkUnitAbility(ZetUnit unit, ZetUnitAbility ability) {
        return unit != null && ZetUtility.arrayContains(def(unit).abilities, ability.ordinal());
    }

    public boolean checkUnitAccessible(ZetUnit unit) {
        return unit != null && unit.team == game.currentTeam && !unit.standby;
    }

    public boolean checkUnitAlive(ZetUnit unit) {
        return unit != null && unit.hitPoint > 0;
    }

    public boolean checkUnitsIdentical(ZetUnit unit, ZetUnit other) {
        return unit != null && other != null && unit.index == other.index && unit.team == other.team
                && unit.position.equals(other.position);
    }

    /**
     * Attack and defence as the attack pane shows them; a robot's damage is cut by the rule's
     * percentage.
     */
    public int calcAttackDamage(ZetUnit attacker, ZetUnit defender) {
        int damage = Math.max(0, getUnitAttack(attacker) + calcAttackBonus(attacker, defender)
                - getUnitDefence(defender) - calcDefenceBonus(attacker, defender));
        if (game.teamAssigns[attacker.team] == PLAYER_ROBOT) {
            damage -= damage * game.rule.reductionRobotDamage / 100;
        }
        return damage;
    }

    public int calcAttackBonus(ZetUnit attacker, ZetUnit defender) {
        ZetRule rule = game.rule;
        int bonus = 0;
        if (getUnitStatus(attacker) == ZetUnitStatus.INSPIRED) bonus += rule.bonusAttackInspire;
        if (checkHomeTerrain(attacker, getTileDef(attacker.position))) bonus += rule.bonusAttackSons;
        if (checkUnitAbility(attacker, MARKSMAN) && checkUnitAbility(defender, AIR_FORCE)) bonus += rule.bonusAttackMarksman;
        // an air unit diving on one that is not
        if (checkUnitAbility(attacker, AIR_FORCE) && !checkUnitAbility(defender, AIR_FORCE)) bonus += rule.bonusAttackDive;
        // against a unit in a building, one that has a destroyed form
        if (checkUnitAbility(attacker, DESTROYER) && getTileDef(defender.position).destroyed_tile >= 0) {
            bonus += rule.bonusAttackDestroyer;
        }
        // against a unit below half of its hit points
        if (checkUnitAbility(attacker, GRIM_REAPER) && defender.hitPoint * 2 < getUnitTotalHitPoint(defender)) {
            bonus += rule.bonusAttackGrimReaper;
        }
        return bonus;
    }

    /**
     * The unit's affinity adds to its defence against its own element and takes from it against
     * the other.
     */
    public int calcDefenceBonus(ZetUnit opponent, ZetUnit unit) {
        int affinity = getUnitElementAffinity(unit);
        int bonus = calcDefenceBonusTerrain(unit) + (getUnitElement(opponent) == getUnitElement(unit) ? affinity : -affinity);
        if (checkHomeTerrain(unit, getTileDef(unit.position))) bonus += game.rule.bonusDefenceSons;
        if (getUnitStatus(unit) == ZetUnitStatus.WEAKENED) bonus -= game.rule.penaltyDefenceWeaken;
        return bonus;
    }

    public int calcDefenceBonusTerrain(ZetUnit unit) {
        return getTileDef(unit.position).defence;
    }

    public void calcAttackStatus(ZetUnit attacker, ZetUnit defender) {
        if (checkUnitAbility(attacker, POISONER)) {
            setUnitStatus(defender, ZetUnitStatus.POISONED, game.rule.roundsPoison, false);
        }
        if (checkUnitAbility(attacker, BLINDING_ATTACK)) {
            setUnitStatus(defender, ZetUnitStatus.BLINDED, game.rule.roundsBlind, false);
        }
    }

    /**
     * A living defender strikes back at an enemy within its own range, unless it is blinded.
     */
    public boolean checkCounter(ZetUnit attacker, ZetUnit defender) {
        return checkUnitAlive(attacker) && checkUnitAlive(defender) && checkEnemy(attacker, defender)
                && getUnitStatus(defender) != ZetUnitStatus.BLINDED
                && checkWithinRange(defender, attacker.position.x, attacker.position.y);
    }

    /**
     * Healing hurts the undead.
     */
    public int calcHealerHeal(ZetUnit healer, ZetUnit target) {
        int heal = game.rule.healHealerBase + game.rule.healHealerGrowth * healer._level;
        return checkUnitAbility(target, UNDEAD) ? -heal : heal;
    }

    public int calcRefresherHeal(ZetUnit refresher, ZetUnit target) {
        return game.rule.healRefreshBase + game.rule.healRefreshGrowth * refresher._level;
    }

    /**
     * A tile's recovery; a castle gives it only to its owner's commander, a village only to its
     * owner. A unit on its home terrain heals on top.
     */
    public int calcTileHeal(ZetUnit unit) {
        ZetTileDef tile = getTileDef(unit.position);
        int team = map.tileTeamGet(unit.position);
        int heal = 0;
        if (tile.type == TILE_TYPE_CASTLE ? checkCommanderIndex(unit, team) : tile.type != TILE_TYPE_VILLAGE || team == unit.team) {
            heal += tile.recovery;
        }
        if (checkHomeTerrain(unit, tile)) {
            heal += game.rule.healSonsBase + game.rule.healSonsGrowth * unit._level;
        }
        return heal;
    }

    /**
     * A tomb heals the undead instead.
     */
    public int calcTombDamage(ZetUnit unit) {
        return checkUnitAbility(unit, UNDEAD) ? -game.rule.damageTomb : game.rule.damageTomb;
    }

    public boolean checkCleanable(ZetUnit cleaner, ZetUnit target) {
        return checkAlly(cleaner, target) && getUnitStatus(target).negative;
    }

    public boolean checkRefreshable(ZetUnit refresher, ZetUnit target) {
        return checkAlly(refresher, target) && target.hitPoint < getUnitTotalHitPoint(target);
    }

    /**
     * Fills MOV_MAP with the movement points left on reaching each cell (a preview starts from
     * full points) and positionsMove with the reachable free cells and the unit's own, unless a
     * unit waits stacked beneath it. Enemy units block their cells; other units can be passed.
     */
    public void calcMoveArea(ZetUnit unit, boolean preview, OperableArea area) {
        area.reset(true);
        int[][] mov = area.MOV_MAP;
        Position start = unit.position;
        mov[start.x][start.y] = preview ? getUnitTotalMovPoint(unit) : unit.movPoint;
        LinkedList<Position> queue = new LinkedList<>();
        queue.add(start);
        while (!queue.isEmpty()) {
            Position position = queue.poll();
            for (AdjacentPositions adjacent = new AdjacentPositions(position); adjacent.hasNext(); adjacent.next()) {
                Position next = map.positionGet(adjacent.getX(), adjacent.getY());
                if (next != null && !checkEnemy(unit, map.unitGet(next))) {
                    int left = mov[position.x][position.y] - getMoveCost(unit, next);
                    if (left >= 0 && left > mov[next.x][next.y]) {
                        mov[next.x][next.y] = left;
                        queue.add(next);
                    }
                }
            }
        }
        for (Position position : map) {
            if (mov[position.x][position.y] >= 0 && (map.unitGet(position) == null
                    || position.equals(start) && !checkStacked(start.x, start.y))) {
                area.positionsMove.add(position);
            }
        }
    }

    /**
     * Walks MOV_MAP back from the cell to the selected unit; the path starts at the unit's cell.
     * No path for no selection or a cell out of reach.
     */
    public void calcMovePath(int x, int y) {
        ZetUnit unit = getSelectedUnit();
        int[][] mov = state.OPA.MOV_MAP;
        List<Position> path = state.OPA.positionsMovePath;
        path.clear();
        Position position = map.positionGet(x, y);
        if (unit == null || position == null || mov[x][y] < 0) return;
        path.add(position);
        while (position != null && !position.equals(unit.position) && path.size() <= map.width * map.height) {
            int previous = mov[position.x][position.y] + getMoveCost(unit, position);
            Position current = position;
            position = null;
            for (AdjacentPositions adjacent = new AdjacentPositions(current); adjacent.hasNext(); adjacent.next()) {
                Position next = map.positionGet(adjacent.getX(), adjacent.getY());
                if (next != null && mov[next.x][next.y] == previous) {
                    position = next;
                    path.add(0, next);
                    break;
                }
            }
        }
    }

    public void calcActionPositions(ZetUnit unit, boolean self, OperableArea area) {
        area.positionsAction.clear();
        area.positionsAction.addAll(calcActionPositions(unit, self));
    }

    /**
     * Every cell within the unit's range, and with self its own cell.
     */
    public Collection<Position> calcActionPositions(ZetUnit unit, boolean self) {
        Set<Position> positions = calcPositionsWithinRange(unit.position.x, unit.position.y, getUnitRangeMin(unit), getUnitRangeMax(unit));
        if (self) positions.add(map.positionGet(unit));
        return positions;
    }

    /**
     * Every cell the unit could attack after a move within the move area.
     */
    public void calcActionPreview(ZetUnit unit, OperableArea area) {
        area.positionsAction.clear();
        for (Position position : area.positionsMove) {
            area.positionsAction.addAll(calcPositionsWithinRange(position.x, position.y, getUnitRangeMin(unit), getUnitRangeMax(unit)));
        }
    }

    /**
     * An enemy unit, or for a destroyer an empty enemy tile that has a destroyed form.
     */
    public boolean checkAttack(ZetUnit unit, int x, int y) {
        if (unit == null || !checkWithinRange(unit, x, y)) return false;
        ZetUnit target = getUnit(x, y);
        if (target != null) return checkEnemy(unit, target);
        return checkUnitAbility(unit, DESTROYER) && getTileDef(x, y).destroyed_tile >= 0
                && checkEnemy(unit.team, map.tileTeamGet(x, y));
    }

    public boolean checkHeal(ZetUnit unit, int x, int y) {
        return unit != null && (unit.position.equals(x, y) || checkWithinRange(unit, x, y)) && checkHeal(unit, getUnit(x, y));
    }

    /**
     * A wounded ally, or an undead enemy.
     */
    public boolean checkHeal(ZetUnit unit, ZetUnit target) {
        return target != null && checkUnitAbility(unit, HEALER) && (checkUnitAbility(target, UNDEAD)
                ? checkEnemy(unit, target) : checkAlly(unit, target) && target.hitPoint < getUnitTotalHitPoint(target));
    }

    public boolean checkSummon(ZetUnit unit, int x, int y) {
        return checkUnitAbility(unit, SUMMONER) && checkWithinRange(unit, x, y) && map.tombCheck(x, y) && getUnit(x, y) == null;
    }

    /**
     * A unit of the same team that stood by and was not supported this turn.
     */
    public boolean checkSupport(ZetUnit unit, int x, int y) {
        ZetUnit target = getUnit(x, y);
        return checkUnitAbility(unit, SUPPORTER) && checkWithinRange(unit, x, y)
                && target != null && target.team == unit.team && target.standby && !target.supported;
    }

    /**
     * A castle for a castle captor, a village for a village captor, not already the allies'.
     */
    public boolean checkOccupy(ZetUnit unit, int x, int y) {
        ZetTileDef tile = getTileDef(x, y);
        return unit != null && tile != null && tile.capturable && !checkAlly(unit.team, map.tileTeamGet(x, y))
                && (tile.type == TILE_TYPE_CASTLE && checkUnitAbility(unit, CASTLE_CAPTOR)
                || tile.type == TILE_TYPE_VILLAGE && checkUnitAbility(unit, VILLAGE_CAPTOR));
    }

    public boolean checkRepair(ZetUnit unit, int x, int y) {
        ZetTileDef tile = getTileDef(x, y);
        return tile != null && tile.repaired_tile >= 0 && checkUnitAbility(unit, REPAIRER);
    }

    public boolean checkMovable(ZetUnit unit, int x, int y) {
        ZetUnit other = getUnit(x, y);
        return map.boundsCheck(x, y) && (other == null || other == unit && !checkStacked(x, y));
    }

    /**
     * The index must be recruitable by the current team (the commander only while it is dead),
     * affordable and within the team's occupancy cap.
     */
    public boolean checkRecruit(int index, int x, int y) {
        int team = game.currentTeam;
        return checkRecruit(x, y) && dataVerifier.checkUnitIndex(index)
                && (checkCommanderIndex(index) ? !checkCommanderAlive(team) : ZetUtility.arrayContains(getTeamUnits(team), index))
                && getUnitPrice(index, team) <= game.teamGolds[team]
                && game._occupancies[team] + runtime.units[index].occupancy <= game.teamOccupancyCaps[team];
    }

    /**
     * A castle of the current team, empty or held by its commander, while nothing is stacked.
     */
    public boolean checkRecruit(int x, int y) {
        ZetTileDef tile = getTileDef(x, y);
        ZetUnit unit = getUnit(x, y);
        return tile != null && tile.type == TILE_TYPE_CASTLE && map.tileTeamGet(x, y) == game.currentTeam
                && (unit == null || checkCommanderIndex(unit, game.currentTeam)) && game.stackedUnit == null;
    }

    public boolean checkEnemyWithinRange(ZetUnit unit) {
        return checkAnyWithinRange(unit, false, this::checkAttack);
    }

    public boolean checkTombWithinRange(ZetUnit unit) {
        return checkAnyWithinRange(unit, false, this::checkSummon);
    }

    public boolean checkAllyCanHealWithinRange(ZetUnit unit) {
        return checkAnyWithinRange(unit, true, this::checkHeal);
    }

    public boolean checkAllyCanSupportWithinRange(ZetUnit unit) {
        return checkAnyWithinRange(unit, false, this::checkSupport);
    }

    private interface ActionCheck {
        boolean check(ZetUnit unit, int x, int y);
    }

    private boolean checkAnyWithinRange(ZetUnit unit, boolean self, ActionCheck action) {
        for (Position position : calcActionPositions(unit, self)) {
            if (action.check(unit, position.x, position.y)) return true;
        }
        return false;
    }

    private ZetUnitDef def(ZetUnit unit) {
        return runtime.units[unit.index];
    }

    private boolean checkWithinRange(ZetUnit unit, int x, int y) {
        int range = getRange(unit.position.x, unit.position.y, x, y);
        return map.boundsCheck(x, y) && getUnitRangeMin(unit) <= range && range <= getUnitRangeMax(unit);
    }

    /**
     * Water, forest and mountain are home to their sons.
     */
    private boolean checkHomeTerrain(ZetUnit unit, ZetTileDef tile) {
        return tile != null && (!tile.land && checkUnitAbility(unit, SON_OF_WATER)
                || tile.type == TILE_TYPE_FOREST && checkUnitAbility(unit, SON_OF_FOREST)
                || tile.type == TILE_TYPE_MOUNTAIN && checkUnitAbility(unit, SON_OF_MOUNTAIN));
    }

    /**
     * A script override for the unit's code and the tile type comes first. Air units, sons of land
     * on land and sons on their home terrain pay 1; everyone else the tile's points.
     */
    private int getMoveCost(ZetUnit unit, Position position) {
        ZetTileDef tile = getTileDef(position);
        int override = unit.code == null ? -1
                : game.variables.getInt(ZetFormatter.sysMovOverrideKey(unit.code, tile.type), -1);
        if (override >= 0) return override;
        if (checkUnitAbility(unit, AIR_FORCE) || tile.land && checkUnitAbility(unit, SON_OF_LAND) || checkHomeTerrain(unit, tile)) {
            return 1;
        }
        return tile.movement_point;
    }

    private int countTiles(int team, int type) {
        int count = 0;
        for (Position position : map) {
            if (map.tileTeamGet(position) == team && getTileDef(position).type == type) count++;
        }
        return count;
    }

    private boolean checkStacked(int x, int y) {
        return game.stackedUnit != null && game.stackedUnit.position.equals(x, y);
    }

    private void updateOccupancies() {
        Arrays.fill(game._occupancies, 0);
        for (Position position : map._positionsUnit) {
            ZetUnit unit = map.unitGet(position);
            game._occupancies[unit.team] += getUnitOccupancy(unit);
        }
        if (game.stackedUnit != null) game._occupancies[game.stackedUnit.team] += getUnitOccupancy(game.stackedUnit);
    }
}
