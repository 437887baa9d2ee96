/*
 * Picks one action per call for this robot's team. Each call first rebuilds cached facts about the
 * map: castle and village tiles, terrain shares, ability lists, enemy threats, own units and
 * recruitable types. It then chooses a unit to act, or, when none is left, recruits at a castle or
 * ends the turn. For a unit, it lists every reachable tile with the attack, heal, summon, support,
 * occupy and repair options from there. It scores each option by simulated combat plus a
 * positional score. The shared OperableArea is overwritten by each move-area calculation, so
 * helpers that read it depend on the order of calls within one turn.
 */
package net.albetix.zet.shared.robot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.albetix.zet.engine.EngineGlobalConst;
import net.albetix.zet.engine.Zet;
import net.albetix.zet.engine.ZetAction;
import net.albetix.zet.engine.ZetEvent;
import net.albetix.zet.engine.ZetRobot;
import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.game.ZetUnitAbility;
import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.system.OperableArea;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.ZetUtility;
import net.albetix.zet.shared.util.Pair;

/**
 * call() is the only entry point; every other member is private state or a helper used while
 * building the single returned ZetAction.
 */
public class MeaBot extends ZetRobot {

    /**
     * Unit indices recruited once each during rounds 1 to 3. The loop keeps the last missing one,
     * so with neither owned, 18 is chosen over 1.
     */
    private static final int[] STARTING_UNITS = {1, 18};

    /**
     * Pool for the random fallback recruit. calcUnitState filters it to the indices this team can
     * recruit; when none remain, the team's whole list is used instead.
     */
    private static final int[] RANDOM_UNITS = {7, 12, 6, 13, 18};

    // units having any of these abilities act before the other non-commander units
    private static final ZetUnitAbility[] ABILITY_PRIORITIES_ACT = new ZetUnitAbility[]{
            ZetUnitAbility.CLEANSING_AURA, ZetUnitAbility.HEALER,
            ZetUnitAbility.VILLAGE_CAPTOR, ZetUnitAbility.WEAKENING_AURA,
            ZetUnitAbility.POISONER, ZetUnitAbility.BLINDING_ATTACK,
    };

    /**
     * Indices calcCastleDefendUnit may pick to guard a threatened castle. calcStandbyScore also
     * checks membership to decide whether a unit should hold that castle itself.
     */
    private static final int[] CASTLE_DEFENDERS = {6, 2, 0};

    /**
     * Both sentinels are negative, so callers test for a real index with selected >= 0. This one
     * is returned when the chosen defender fails checkRecruitIndex.
     */
    private static final int RECRUIT_IMPOSSIBLE = -2;
    /**
     * Returned by calcCastleDefendUnit when the position is not threatened at all.
     */
    private static final int RECRUIT_NONE = -1;

    /**
     * Used only by the random fallback in calcPreferredRecruitUnit.
     */
    private final Random random = new Random();

    /**
     * Scratch move-area buffer. calcThreat fills it once per enemy, and calcUnitActions refills it
     * for the acting unit. calcPreferredAction and calc2ndMove then read that fill, and
     * calc2ndMove overwrites it with the second-move area.
     */
    private final OperableArea OPA = new OperableArea();

    // castles, villages and ruins reserved for the unit heading to capture or repair them
    private final Map<Position, ZetUnit> assignments = new HashMap<>();

    // location of all accessible units
    private final Set<Position> positionsAccessibleUnit = new HashSet<>();

    // castles distribution in the map
    private final Set<Position> positionsCastle = new HashSet<>();

    // villages distribution in the map
    private final Set<Position> positionsVillage = new HashSet<>();

    // record all units that has each ability as a list
    private final Map<Integer, List<Integer>> unitAbilityMap = new HashMap<>();

    // all units of this team
    private final Set<ZetUnit> units = new HashSet<>();

    // units from RANDOM_UNITS that this team can recruit
    private final List<Integer> unitsRandomAvailable = new ArrayList<>();

    // number of each index of units in this team
    private final Map<Integer, Integer> unitIndexCounts = new HashMap<>();

    // owned castles and villages within reach of enemy captors
    private final Set<Position> positionsThreatened = new HashSet<>();

    // positions of the enemy units threatening owned castles and villages
    private final Set<Position> positionsThreats = new HashSet<>();

    /**
     * Incremented once per castle-captor enemy per reachable own castle, so one castle within
     * reach of two captors counts 2. It is the gold divisor in calcCastleDefendUnit.
     */
    private int countThreatenedCastles;             // number of threatened castles
    /**
     * Divisor for the village share in calcRequiredSoldierCount.
     */
    private int countTeams;                         // number of team participating in the game
    /**
     * Gold threshold below which the random fallback recruit is not tried.
     */
    private int priceAverage;                       // average price of available units of this team
    /**
     * Both shares feed calcUnitLimit; water also switches the base soldier in
     * calcPreferredRecruitUnit.
     */
    private float percentageWater;                  // percentage of water in the area spanned by villages
    private float percentagePlain;                  // percentage of plain in the area spanned by villages

    public MeaBot(Zet zet) {
        super(zet);
    }

    @Override
    public ZetAction call() {
        // The buffer must match the map size before calcThreat writes enemy move areas into it.
        OPA.resize(map().width, map().height);
        countTeams = getRealTeamCount();
        priceAverage = calcAvgPrice();
        // Must run before calcTerrainPercentage, which reads positionsVillage, and before
        // logicNextUnit, which scans positionsCastle.
        calcCrucialMapPositions();
        calcTerrainPercentage();
        calcUnitAbilityMap();
        // Threat sets must be ready before unit choice, because standby, attack, healing and
        // recruit scoring all consult them.
        calcThreat();
        calcUnitState();
        calcAccessibleUnitPositions();
        // A null result means no own unit can still act, so the turn goes to recruiting or ending.
        final ZetUnit next = logicNextUnit();
        if (next == null) {
            return logicRecruitOrFinish();
        }
        return logicUnitAct(next);
    }

    private int getRealTeamCount() {
        int count = 0;
        // Only the first 6 team slots are read. A slot counts unless it is empty or destroyed.
        for (int i = 0; i < EngineGlobalConst.MAX_TEAMS; i++) {
            int type = ZetUtility.arrayGet(game().teamTypes, i, 0);
            if (type != EngineGlobalConst.PLAYER_NONE && type != EngineGlobalConst.PLAYER_DESTROYED) count++;
        }
        return count;
    }

    /**
     * Integer mean of the recruit prices of every index in the team's list. For example, prices
     * 100, 150 and 200 give 150, and prices 100 and 150 give 125.
     */
    private int calcAvgPrice() {
        final int[] list = system.getTeamUnits(team);
        int sum = 0;
        for (final int i : list) {
            sum += system.getUnitPrice(i, team);
        }
        return sum / system.getTeamUnits(team).length;
    }

    /**
     * Both sets are cleared and rebuilt on every call from the current tile definitions; all other
     * tile types are ignored.
     */
    private void calcCrucialMapPositions() {
        positionsCastle.clear();
        positionsVillage.clear();
        final Iterator iterator = map().iterator();
        while (iterator.hasNext()) {
            final Position p = (Position) iterator.next();
            final ZetTileDef def = system.getTileDef(p);
            if (def.type == EngineGlobalConst.TILE_TYPE_CASTLE) {
                positionsCastle.add(p);
            } else if (def.type == EngineGlobalConst.TILE_TYPE_VILLAGE) {
                positionsVillage.add(p);
            }
        }
    }

    /**
     * Collects tiles holding own units whose standby flag is unset; units with standby set are
     * left out of every later selection.
     */
    private void calcAccessibleUnitPositions() {
        positionsAccessibleUnit.clear();
        for (final Position p : map()._positionsUnit) {
            final ZetUnit u = map().unitGet(p);
            if (u.team == team && !u.standby) {
                positionsAccessibleUnit.add(p);
            }
        }
    }

    /**
     * Measures terrain inside the bounding box of all villages. With villages at (2,3) and (5,7),
     * the box spans 4 by 5, giving 20 tiles. With no villages, min starts above max, so no tile is
     * counted and both shares become 0.
     */
    private void calcTerrainPercentage() {
        int minx = map().width - 1, miny = map().height - 1;
        int maxx = 0, maxy = 0;
        for (final Position p : positionsVillage) {
            if (p.x < minx) minx = p.x;
            if (p.x > maxx) maxx = p.x;
            if (p.y < miny) miny = p.y;
            if (p.y > maxy) maxy = p.y;
        }
        float totalTiles = 0;
        float totalPlain = 0, totalWater = 0;
        // Each tile adds to the total. Land tiles other than mountain and forest count as plain,
        // and every non-land tile counts as water.
        for (int x = minx; x <= maxx; x++) {
            for (int y = miny; y <= maxy; y++) {
                totalTiles++;
                final ZetTileDef def = system.getTileDef(x, y);
                if (def.land) {
                    // Mountain and forest tiles count towards the area but not as plain.
                    if (def.type == EngineGlobalConst.TILE_TYPE_MOUNTAIN
                            || def.type == EngineGlobalConst.TILE_TYPE_FOREST) continue;
                    totalPlain++;       // find a plain tile
                } else {
                    totalWater++;
                }
            }
        }
        // For example, 10 tiles with 5 plain and 3 water give 0.5 and 0.3.
        this.percentagePlain = totalTiles == 0 ? 0 : totalPlain / totalTiles;
        this.percentageWater = totalTiles == 0 ? 0 : totalWater / totalTiles;
    }

    /**
     * Maps each ability id to the recruitable unit indices that have it; rebuilt each call from
     * the team's current unit list.
     */
    private void calcUnitAbilityMap() {
        unitAbilityMap.clear();
        for (final int u : system.getTeamUnits(team)) {
            for (final int a : system.runtime.units[u].abilities) {
                if (!unitAbilityMap.containsKey(a)) {
                    unitAbilityMap.put(a, new ArrayList<>(4));
                }
                unitAbilityMap.get(a).add(u);
            }
        }
    }

    /**
     * Walks every enemy's move area, computed with the true flag. An own castle counts only when
     * it is empty or holds a unit that is not on standby. The enemy is then recorded as a threat
     * whatever its abilities, but only castle captors mark the castle threatened and bump the
     * counter. Own villages are marked only for village captors.
     */
    private void calcThreat() {
        countThreatenedCastles = 0;
        positionsThreatened.clear();
        positionsThreats.clear();
        for (final ZetUnit u : enemies()) {
            final boolean vc = system.checkUnitAbility(u, ZetUnitAbility.VILLAGE_CAPTOR);
            final boolean cc = system.checkUnitAbility(u, ZetUnitAbility.CASTLE_CAPTOR);
            system.calcMoveArea(u, true, OPA);
            for (final Position p : OPA.positionsMove) {
                final ZetUnit other = map().unitGet(p);
                if (checkMyCastle(p) && (other == null || !other.standby)) {
                    // The enemy's position is recorded once per enemy, since the set ignores
                    // repeats from several reachable tiles.
                    positionsThreats.add(map().positionGet(u));
                    if (cc) {
                        countThreatenedCastles++;
                        positionsThreatened.add(p);
                    }
                }
                if (checkMyVillage(p) && vc) {
                    positionsThreatened.add(p);
                    positionsThreats.add(map().positionGet(u));
                }
            }
        }
    }

    /**
     * Refreshes the own-unit snapshot, the filtered random pool and the per-index counts. For
     * example, three units of index 1 leave unitIndexCounts mapping 1 to 3.
     */
    private void calcUnitState() {
        units.clear();
        units.addAll(units(team));
        unitsRandomAvailable.clear();
        final int[] availableUnits = system.getTeamUnits(team);
        for (final int index : RANDOM_UNITS) {
            if (ZetUtility.arrayContains(availableUnits, index)) {
                unitsRandomAvailable.add(index);
            }
        }
        unitIndexCounts.clear();
        for (final ZetUnit u : units) {
            final int c = u.index;
            if (unitIndexCounts.containsKey(c)) {
                final int p = unitIndexCounts.get(c);
                unitIndexCounts.put(c, p + 1);
            } else {
                unitIndexCounts.put(c, 1);
            }
        }
    }

    /**
     * Returns the first accessible non-commander that has any listed ability. The array order does
     * not rank units; it only decides which check matches first for one unit, and the unit order
     * follows the set's iteration.
     */
    private ZetUnit calcNextUnitUsingAbilityPriority() {
        for (final Position p : positionsAccessibleUnit) {
            final ZetUnit u = map().unitGet(p);
            if (system.checkCommanderIndex(u)) continue;
            if (system.checkUnitAccessible(u)) {
                for (final ZetUnitAbility priority : ABILITY_PRIORITIES_ACT) {
                    if (system.checkUnitAbility(u, priority)) return u;
                }
            }
        }
        return null;
    }

    /**
     * Picks a recruit castle; without one the turn ends. A dead commander is recruited first when
     * affordable and any of three holds: price at most 500, occupancy at least 90% of the cap, or
     * fewer than 3 enemies. For example, a cap of 20 gives (int) 18.0 = 18.
     */
    private ZetAction logicRecruitOrFinish() {
        final Position p = calcPreferredRecruitPosition();
        if (p == null) return ZetAction.createEndTurn();
        final int commanderIndex = game().rule.indexCommander;
        final int commanderPrice = system.getUnitPrice(commanderIndex, team);
        if (!system.checkCommanderAlive(team) && commanderPrice <= gold(team) &&
                (commanderPrice <= 500 || occupancy >= ((int) (occupancyCap * 0.9)) || enemies().size() < 3)
        ) {
            return ZetAction.createRecruit(p, commanderIndex);
        } else {
            int selected = calcPreferredRecruitUnit();
            // A castle defender is tried only when the normal choice found nothing and the chosen
            // castle is threatened.
            if (selected < 0 && checkThreatened(p)) {
                selected = calcCastleDefendUnit(p);
            }
            // checkRecruit is the final guard for this index at this tile; failing it ends the
            // turn rather than trying another unit.
            if (selected >= 0 && system.checkRecruit(selected, p.x, p.y)) {
                return ZetAction.createRecruit(p, selected);
            }
            return ZetAction.createEndTurn();
        }
    }

    /**
     * A static unit (checkStatic) is offered only its current tile. The assignment steers the
     * standby score. When the best action is not a standby and the simulated counter-attack does
     * not kill the unit, an assault unit gets a second move: a static one stays on its action
     * tile, and the others pick the best tile reachable with the leftover points.
     */
    private ZetAction logicUnitAct(final ZetUnit unit) {
        final boolean st = checkStatic(unit);
        final Position assignment = calcUnitPositionAssign(unit);
        final Pair<ZetAction, Boolean> ar = calcPreferredAction(unit, assignment, calcUnitActions(unit, st));
        final ZetAction action = ar.left();
        final boolean isCounter = ar.right();
        // assault units move again after acting, unless killed by the counter-attack
        if (!isCounter && action.event != ZetEvent.Op.STANDBY &&
                system.checkUnitAbility(unit, ZetUnitAbility.ASSAULT_FORCE)
        ) {
            if (st) {
                action.secondMoveX = action.moveX;
                action.secondMoveY = action.moveY;
            } else {
                // calc2ndMove reads OPA.MOV_MAP as calcUnitActions left it for this unit, so no
                // other move-area calculation may run between the two.
                calc2ndMove(new ZetUnit(unit), action, assignment);
            }
        }
        return action;
    }

    /**
     * Scores every candidate action and keeps the strictly highest. Ties keep the one met first in
     * set iteration. The Boolean tells whether the simulated counter-attack kills the actor.
     */
    private Pair<ZetAction, Boolean> calcPreferredAction(final ZetUnit self,
                                                         final Position assignment,
                                                         final Set<ZetAction> actions) {

        // prioritySelf becomes 1 when any action besides standby or a self-heal exists. It is then
        // passed as pri, which drops the distance-to-assignment reward, so only units with nothing
        // else to do are pulled towards their assignment.
        int prioritySelf = 0;
        for (final ZetAction l : actions) {
            if (l.event != ZetEvent.Op.STANDBY && !checkSelfHealing(l)) {
                prioritySelf = 1;
                break;
            }
        }
        int priorityHighest = Integer.MIN_VALUE;
        Pair<ZetAction, Boolean> optimal = new Pair<>(null, false);
        for (final ZetAction l : actions) {
            final boolean counter;
            int priority;
            final Pair<Integer, Boolean> result = calcActionScore(new ZetUnit(self), l);
            priority = result.left();
            counter = result.right();
            // avoid calculating standby() in specific cases
            final int x2 = l.moveX, y2 = l.moveY;
            // For assault units, the standby score is added only where the remaining movement at
            // the tile is under half the total. For example, with 6 total points, 2 remaining
            // counts and 4 does not, because the second move chooses the final tile.
            if (!system.checkUnitAbility(self, ZetUnitAbility.ASSAULT_FORCE) ||
                    OPA.MOV_MAP[x2][y2] < system.getUnitTotalMovPoint(self) / 2) {
                priority += calcStandbyScore(new ZetUnit(self), assignment, map().positionGet(l.moveX, l.moveY), prioritySelf != 0);
            }
            if (priority > priorityHighest) {
                priorityHighest = priority;
                optimal.left(l);
                optimal.right(counter);
            }
        }
        return optimal;
    }

    /**
     * A static actor gets only its own tile; otherwise OPA is filled with its move area and every
     * reachable tile becomes a destination.
     */
    private Set<ZetAction> calcUnitActions(final ZetUnit actor, boolean isStatic) {
        final Set<Position> moves = new HashSet<>();
        if (isStatic) {
            moves.add(map().positionGet(actor));
        } else {
            system.calcMoveArea(actor, false, OPA);
            moves.addAll(OPA.positionsMove);
        }
        // The overload rewrites actor.position for each destination, so it is given its own
        // ZetUnit instance.
        return calcUnitActions(new ZetUnit(actor), moves);
    }

    /**
     * For each destination, the actor is placed there and the possible actions are listed. These
     * are a standby, then attack, heal, summon and support at each action position, then
     * self-heal, occupy and repair on the tile itself. All actions keep ap, the starting tile, as
     * their unit coordinates.
     */
    private Set<ZetAction> calcUnitActions(final ZetUnit actor, final Set<Position> moves) {
        final Position ap = map().positionGet(actor);
        final Set<ZetAction> result = new HashSet<>();
        final boolean su = system.checkUnitAbility(actor, ZetUnitAbility.SUMMONER);
        final boolean sp = system.checkUnitAbility(actor, ZetUnitAbility.SUPPORTER);
        for (final Position p1 : moves) {
            result.add(ZetAction.createRegular(ap, p1, null, ZetEvent.Op.STANDBY));
            actor.position.set(p1.x, p1.y);
            for (final Position p2 : system.calcActionPositions(actor, false)) {
                final ZetUnit target = map().unitGet(p2);
                // An attack is considered on any unit, or on an empty tile owned by an enemy team;
                // checkAttack makes the final decision.
                if (target != null || system.checkEnemy(team, map().tileTeamGet(p2))) {
                    if (system.checkAttack(actor, p2.x, p2.y)) {
                        result.add(ZetAction.createRegular(ap, p1, p2, ZetEvent.Op.ATTACK));
                    }
                }
                if (target != null) {
                    // Healing skips the unit at the actor's starting tile and identical units; the
                    // self-heal below targets the destination tile instead.
                    if (!target.position.equals(ap) && !system.checkUnitsIdentical(actor, target)) {
                        if (system.checkHeal(actor, target)) {
                            result.add(ZetAction.createRegular(ap, p1, p2, ZetEvent.Op.HEAL));
                        }
                    }
                }
                if (su) {
                    if (system.checkSummon(actor, p2.x, p2.y)) {
                        result.add(ZetAction.createRegular(ap, p1, p2, ZetEvent.Op.SUMMON));
                    }
                }
                if (sp) {
                    if (system.checkSupport(actor, p2.x, p2.y)) {
                        result.add(ZetAction.createRegular(ap, p1, p2, ZetEvent.Op.SUPPORT));
                    }
                }
            }

            // heal self
            if (system.checkHeal(actor, actor)) {
                result.add(ZetAction.createRegular(ap, p1, p1, ZetEvent.Op.HEAL));
            }
            // occupy the tile
            if (system.checkOccupy(actor, actor.position.x, actor.position.y)) {
                result.add(ZetAction.createRegular(ap, p1, null, ZetEvent.Op.OCCUPY));
            }
            // repair the ruin
            if (system.checkRepair(actor, actor.position.x, actor.position.y)) {
                result.add(ZetAction.createRegular(ap, p1, null, ZetEvent.Op.REPAIR));
            }
        }

        return result;
    }

    /**
     * Tries roles in a fixed order: supporter, castle captor, village captor, repairer, healer,
     * then the best enemy. Only the captor and repairer targets are written to assignments.
     * Because the map is not cleared between calls, later units look for other castles, villages
     * or ruins.
     */
    private Position calcUnitPositionAssign(final ZetUnit u) {
        Position assignment = null;
        // if supporter, assign it to the strongest unit
        if (system.checkUnitAbility(u, ZetUnitAbility.SUPPORTER)) {
            final int power = calcUnitPower(u);
            int powerSup = Integer.MIN_VALUE;
            ZetUnit assigned = null;
            for (final ZetUnit other : units(team)) {
                final int op = calcUnitPower(other);
                // op > power requires a strictly stronger ally. The unit itself, also returned by
                // units(team), has equal power and is never chosen.
                if (op > power && op > powerSup) {
                    powerSup = op;
                    assigned = other;
                }
            }
            // assign it to the stronger unit
            if (assigned != null) {
                assignment = map().positionGet(assigned);
                return assignment;
            }
        }
        // castle captors: nearest unassigned weakly held enemy castle
        if (system.checkUnitAbility(u, ZetUnitAbility.CASTLE_CAPTOR)) {
            final Position castle = calcNearestUnassignedCastlePosition(u);
            if (castle != null) {
                assignment = castle;
                assignments.put(assignment, u);
                return castle;
            }
        }
        // village captors: nearest unassigned capturable village not owned by allies
        if (system.checkUnitAbility(u, ZetUnitAbility.VILLAGE_CAPTOR)) {
            final Position village = calcNearestUnassignedVillagePosition(u);
            if (village != null) {
                assignment = village;
                assignments.put(assignment, u);
                return village;
            }
        }
        // repairers: nearest unassigned repairable ruin
        if (system.checkUnitAbility(u, ZetUnitAbility.REPAIRER)) {
            final Position ruin = calcNearestUnassignedRuinPosition(u);
            if (ruin != null) {
                assignment = ruin;
                assignments.put(assignment, u);
                return ruin;
            }
        }
        // healers follow the most valuable ally
        if (system.checkUnitAbility(u, ZetUnitAbility.HEALER)) {
            final Position healer = calcHealerTargetPosition(u);
            if (healer != null) {
                return healer;
            }
        }
        final Position enemy = calcEnemyFocusPosition(u);
        if (enemy != null) return enemy;
        // Reached only with no enemies, since calcEnemyFocusPosition returns a position whenever
        // one exists.
        return null;
    }

    private ZetUnit logicNextUnit() {
        // While a unit is already selected (first-move state), that unit keeps acting.
        if (system.state.code == ZetState.STATE_1ST_MOVE) {
            return new ZetUnit(system.getSelectedUnit());
        }
        // Unit act order: castle-spawn, ability-priority, grim reapers, others
        for (final Position p : positionsCastle) {
            final ZetUnit u = map().unitGet(p);
            if (system.checkUnitAccessible(u)) {
                return new ZetUnit(u);
            }
        }
        final ZetUnit u1 = calcNextUnitUsingAbilityPriority();
        if (u1 != null) return new ZetUnit(u1);
        if (positionsAccessibleUnit.size() > 0) {
            // grim reapers first, every unit follows next
            for (final Position p : positionsAccessibleUnit) {
                final ZetUnit u = map().unitGet(p);
                if (system.checkUnitAbility(u, ZetUnitAbility.GRIM_REAPER)) {
                    return new ZetUnit(u);
                }
            }
            // With no reaper, the unit is whichever accessible position the set yields first.
            return new ZetUnit(map().unitGet(positionsAccessibleUnit.iterator().next()));
        } else {
            return null;
        }
    }

    /**
     * Splits gold evenly over threatened castles; for example, 900 gold and 3 threatened castles
     * give a limit of 300. When p is a castle entered into positionsThreatened by calcThreat, the
     * counter was incremented with it, so the divisor is at least 1. The scan starts from the
     * team's first index and stops at the first affordable defender priced above the current
     * option.
     */
    private int calcCastleDefendUnit(final Position p) {
        if (!checkThreatened(p)) return RECRUIT_NONE;
        final int[] allyUnits = system.getTeamUnits(team);
        final int priceLimit = gold(team) / countThreatenedCastles;
        int option = allyUnits[0];
        search:
        for (final int index : allyUnits) {
            if (system.getUnitPrice(index, team) <= priceLimit) {
                // index 9 is taken at once while the commander is dead
                if (9 == index && !system.checkCommanderAlive(team)) {
                    option = 9;
                    break;
                }
                for (final int c : CASTLE_DEFENDERS) {
                    if (c == index && system.getUnitPrice(index, team) > system.getUnitPrice(option, team)) {
                        option = index;
                        break search;
                    }
                }
            }
        }
        // The chosen option must still pass the gold, occupancy and team-list checks, or the
        // caller receives RECRUIT_IMPOSSIBLE.
        if (checkRecruitIndex(option)) {
            return option;
        } else {
            return RECRUIT_IMPOSSIBLE;
        }
    }

    /**
     * Early on (round 3 or less, or occupancy under 7), the count is ceil(villages / teams * 0.3 +
     * 1). For example, 20 villages and 2 teams give 10 * 0.3 + 1 = 4. Later it is occupancy / 7,
     * so an occupancy of 21 gives 3.
     */
    private int calcRequiredSoldierCount() {
        if (game().round <= 3 || occupancy < 7) {
            final int numberOfVillage = positionsVillage.size();
            int soldierCount = (int) Math.ceil(numberOfVillage / (double) countTeams * 0.3 + 1);
            if (soldierCount <= 0) soldierCount = 1;
            return soldierCount;
        } else {
            return occupancy / 7;
        }
    }

    /**
     * The base soldier is index 0, or 19 when water is at least 30% and the team has 19. It is
     * taken while below both the required count and its limit. Otherwise the order is: starting
     * units in rounds 1 to 3; one 3 at occupancy 10 or more; one 20 at occupancy 15 or more; the
     * best recruit score; and finally a random pick.
     */
    private int calcPreferredRecruitUnit() {
        final int[] allyUnits = system.getTeamUnits(team);
        int selected = 0;

        if (this.percentageWater >= 0.3) {
            int si = 19;
            if (!ZetUtility.arrayContains(allyUnits, si)) si = 0;
            selected = si;
        }
        final int selectedCount = countUnit(selected);
        if (checkRecruitIndex(selected) && selectedCount < calcRequiredSoldierCount() && selectedCount < calcUnitLimit(selected)) {
            return selected;
        } else {
            selected = -1;
        }

        // in the first rounds, recruit one of each starting unit
        if (game().round <= 3) {
            for (final int i : STARTING_UNITS) {
                if (!checkRecruitIndex(i)) continue;
                if (countUnit(i) < 1) {
                    selected = i;
                }
            }
        }
        if (selected < 0) {
            if (occupancy >= 10 && countUnit(3) < 1 && checkRecruitIndex(3)) {
                return 3;
            }
            if (occupancy >= 15 && countUnit(20) < 1 && checkRecruitIndex(20)) {
                return 20;
            }
            // Strictly greater scores replace the running maximum, so ties keep the lower index.
            final float[] value = calcRecruitScores();
            float max = value[0];
            for (int i = 0; i < value.length; i++) {
                final float ov = value[i];
                if (ov > max) {
                    max = ov;
                    selected = i;
                }
            }
            // completely random
            if ((selected < 0 || max < 1) && gold(team) >= priceAverage) {
                final int s2;
                if (unitsRandomAvailable.size() == 0) {
                    final int index = random.nextInt(allyUnits.length);
                    s2 = allyUnits[index];
                } else {
                    final int index = random.nextInt(unitsRandomAvailable.size());
                    s2 = unitsRandomAvailable.get(index);
                }
                if (checkRecruitIndex(s2)) {
                    selected = s2;
                }
            }
        }
        return selected;
    }

    /**
     * Starts from the first available castle and replaces it whenever compareRecruitPosition
     * prefers the next one. With no available castle it returns null, and the caller ends the
     * turn.
     */
    private Position calcPreferredRecruitPosition() {
        Position chosen = null;
        for (final Position castle : positionsCastle) {
            if (!checkCastleAvailable(castle)) continue;
            if (chosen == null) chosen = castle;
            if (compareRecruitPosition(castle, chosen) > 0) {
                chosen = castle;
            }
        }
        return chosen;
    }

    /**
     * Scores holding tile p; u.position is moved there, so callers pass a fresh instance. The
     * terms are terrain defence, healing when at half hit points or less, tombs, progress towards
     * the assignment, ally and enemy spread, castle rules, and aura effects. For example, being 6
     * away from the assignment at the start and 4 away at p adds 1000.
     */
    private int calcStandbyScore(final ZetUnit u, final Position assignment, final Position p, final boolean pri) {
        final Position original = map().positionGet(u);
        u.position.set(p.x, p.y);
        int value = 0;
        value += system.calcDefenceBonusTerrain(u) * 5;
        if (checkHealingPosition(u, p) && u.hitPoint <= system.getUnitTotalHitPoint(u) / 2) {
            int hr = system.calcTileHeal(u);
            value += hr * calcUnitValue(u) / 10;
        }
        if (map().tombCheck(p)) {
            if (system.checkUnitAbility(u, ZetUnitAbility.UNDEAD)) {
                value += calcUnitValue(u) / 10;
            } else {
                value -= calcUnitValue(u) / 10;
            }
        }
        if (assignment != null) {
            if (!pri) {
                // reward the distance gained towards the assignment
                value += (distance(original, assignment) - distance(p, assignment)) * 500;
                if (checkEnemyCastle(assignment)) {
                    value += 2000;
                }
            }
        }
        // calcAverageEnemyDistance gives 999 without enemies, so this penalty then only applies
        // when no allies exist either.
        if (calcAverageAllyDistance(p) > calcAverageEnemyDistance(p)) {
            value -= calcUnitValue(u);
        }
        // For example, a unit value of 300 gives a penalty of 300 * 50 / 20 = 750 on an enemy
        // castle.
        if (!system.checkCommanderIndex(u)) if (checkEnemyCastle(p)) {
            value -= calcUnitValue(u) * 50 / 20;
        }
        if (checkAllyCastle(p)) {
            value -= 10000;
        }
        // Only units at 80% health or more take part in defending a threatened tile. For example,
        // 16 of 20 hit points qualifies and 15 does not.
        if (checkThreatened(p) && u.hitPoint >= system.getUnitTotalHitPoint(u) * 4 / 5) {
            if (checkMyCastle(p)) {
                if (countThreatenedCastles <= 1) {
                    // With a single threatened castle, a unit leaves the castle (-5000) when a
                    // defender can be recruited there, unless it is the commander or a
                    // castle-defender type that the offered defender would not replace.
                    final int defender = calcCastleDefendUnit(p);
                    if (defender != RECRUIT_IMPOSSIBLE &&
                            !system.checkCommanderIndex(u.index) &&
                            (!ZetUtility.arrayContains(CASTLE_DEFENDERS, u.index) || defender < 0 || defender >= u.index)) {
                        value -= 5000;
                    } else {
                        value += 10000;
                    }
                } else {
                    value += 10000;
                }
            }
            if (checkMyVillage(p)) {
                value += 5000;
            }
        } else if (checkMyCastle(p) && !system.checkCommanderIndex(u, team)) {
            // don't occupy castle if no menace was detected
            value -= 5000;
        }

        // units affected
        final boolean wa = system.checkUnitAbility(u, ZetUnitAbility.WEAKENING_AURA);
        final boolean aa = system.checkUnitAbility(u, ZetUnitAbility.ATTACK_AURA);
        final boolean ca = system.checkUnitAbility(u, ZetUnitAbility.CLEANSING_AURA);
        if (wa || aa || ca) {
            // Aura effects cover every position 0 to 2 tiles from p.
            for (final Position p1 : system.calcPositionsWithinRange(p.x, p.y, 0, 2)) {
                final ZetUnit aff = map().unitGet(p1);
                // weakening
                if (wa && system.checkEnemy(u, aff) && system.getUnitStatus(aff) == ZetUnitStatus.NONE) {
                    value += calcUnitValue(aff) / 4;
                }
                // fortify
                if (aa && system.checkAlly(u, aff) && system.getUnitStatus(aff) == ZetUnitStatus.NONE) {
                    value += calcUnitValue(aff) / 5;
                }
                // cleanse
                if (ca && system.checkAlly(u, aff)) {
                    if (aff.hitPoint < system.getUnitTotalHitPoint(aff)) {
                        // Division comes first: a value of 300 gives 15, times level + 2, so 45 at
                        // level 1.
                        value += calcUnitValue(aff) / 20 * (u._level + 2);
                    }
                    if (system.getUnitStatus(aff).negative) {
                        value += calcUnitValue(aff) / 5;
                    }
                }
            }
        }

        return value;
    }

    /**
     * Chooses the most valuable own unit other than the healer, using the snapshot taken in
     * calcUnitState.
     */
    private Position calcHealerTargetPosition(final ZetUnit u) {
        Position pos = null;
        int targetValueBest = Integer.MIN_VALUE;
        ZetUnit target = null;
        for (final ZetUnit u1 : units) {
            if (u1.equals(u)) continue;
            final int targetValue = calcUnitValue(u1);
            if (targetValue > targetValueBest) {
                targetValueBest = targetValue;
                target = u1;
            }
        }
        if (target != null) pos = map().positionGet(target);
        return pos;
    }

    /**
     * Chooses the enemy with the highest calcTargetScore for this unit; null only when there are
     * no enemies.
     */
    private Position calcEnemyFocusPosition(final ZetUnit u) {
        Position pos = null;
        int targetValueBest = Integer.MIN_VALUE;
        ZetUnit target = null;
        for (final ZetUnit u1 : enemies()) {
            final int targetValue = calcTargetScore(u, u1);
            if (targetValue > targetValueBest) {
                targetValueBest = targetValue;
                target = u1;
            }
        }
        if (target != null) pos = map().positionGet(target);
        return pos;
    }

    private int countUnit(final int index) {
        final Integer count = unitIndexCounts.get(index);
        return count == null ? 0 : count;
    }

    /**
     * Integer mean distance from p to every allied unit on the map. The result is 999 when there
     * are none.
     */
    private int calcAverageAllyDistance(final Position p) {
        int count = 0, distance = 0;
        for (final Position unitPosition : map()._positionsUnit) {
            final ZetUnit aUnit = map().unitGet(unitPosition);
            if (system.checkAlly(team, aUnit.team)) {
                count++;
                distance += distance(unitPosition, p);
            }
        }
        return count == 0 ? 999 : distance / count;
    }

    private int calcAverageEnemyDistance(final Position p) {
        int count = 0, distance = 0;
        for (final Position unitPosition : map()._positionsUnit) {
            final ZetUnit aUnit = map().unitGet(unitPosition);
            if (system.checkEnemy(team, aUnit.team)) {
                count++;
                distance += distance(unitPosition, p);
            }
        }
        return count == 0 ? 999 : distance / count;
    }

    /**
     * Accepts a non-allied castle only when its owner has at most one unit, less than 400 gold,
     * and no one has reserved the castle; the nearest of these wins.
     */
    private Position calcNearestUnassignedCastlePosition(final ZetUnit u) {
        Position result = null;
        int distance = Integer.MAX_VALUE;
        for (final Position position : positionsCastle) {
            final int owner = map().tileTeamGet(position);
            if (!system.checkAlly(team, owner)) {
                if (map().unitCount(owner) <= 1 && gold(owner) < 400 && !assignments.containsKey(position)) {
                    final int d = distance(u.position, position);
                    if (d < distance) {
                        distance = d;
                        result = position;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Nearest capturable village not owned by an ally and not already reserved.
     */
    private Position calcNearestUnassignedVillagePosition(final ZetUnit u) {
        Position result = null;
        int distance = Integer.MAX_VALUE;
        for (final Position position : positionsVillage) {
            if (system.getTileDef(position).capturable) {
                if (!system.checkAlly(team, map().tileTeamGet(position))) {
                    if (!assignments.containsKey(position)) {
                        final int d = distance(u.position, position);
                        if (d < distance) {
                            distance = d;
                            result = position;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Ruins are looked for among positionsVillage only. A tile counts when its definition has a
     * repaired_tile of 0 or more.
     */
    private Position calcNearestUnassignedRuinPosition(final ZetUnit u) {
        Position result = null;
        int distance = Integer.MAX_VALUE;
        for (final Position position : positionsVillage) {
            if (system.getTileDef(position).repaired_tile >= 0) {
                if (!system.checkAlly(team, map().tileTeamGet(position))) {
                    if (!assignments.containsKey(position)) {
                        final int d = distance(u.position, position);
                        if (d < distance) {
                            distance = d;
                            result = position;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The remaining movement at the action tile becomes the new budget; with none left, the action
     * keeps its unset second-move fields. The move area is recomputed from the action tile. The
     * starting tile is added explicitly when MOV_MAP marks it reachable.
     */
    private void calc2ndMove(final ZetUnit su, final ZetAction la, final Position assignment) {
        final int movPoint = OPA.MOV_MAP[la.moveX][la.moveY];
        if (movPoint <= 0) return;
        su.position.set(la.moveX, la.moveY);
        su.movPoint = movPoint;
        system.calcMoveArea(su, false, OPA);
        if (OPA.MOV_MAP[la.unitX][la.unitY] >= 0) {
            OPA.positionsMove.add(map().positionGet(la.unitX, la.unitY));
        }
        int priorityHighest = Integer.MIN_VALUE;
        // Scored with pri false, so the distance-to-assignment reward always applies here.
        Position preferredPosition = OPA.positionsMove.iterator().next();
        for (final Position p : OPA.positionsMove) {
            int score = calcStandbyScore(new ZetUnit(su), assignment, p, false);
            if (score > priorityHighest) {
                priorityHighest = score;
                preferredPosition = p;
            }
        }
        la.secondMoveX = preferredPosition.x;
        la.secondMoveY = preferredPosition.y;
    }

    /**
     * Builds one score per unit index from counters to enemy types and complements to own types.
     * Indices up to 19 are written, so the runtime unit table needs at least 20 entries. For
     * example, two enemies of index 3 and one of 17 give [1]=2, [16]=0.5, [2]=1 and [19]=1.
     */
    private float[] calcRecruitScores() {
        final float[] priorities = new float[system.runtime.units.length];
        // counter the enemy units
        for (final ZetUnit u : enemies()) {
            switch (u.index) {
                case 3:
                case 4:
                case 20:
                    priorities[1] += 1f;
                    priorities[16] += 0.25f;
                    break;
                case 17:
                    priorities[2] += 1f;
                    priorities[19] += 1f;
                    break;
                case 18:
                    priorities[14] += 0.5f;
                    priorities[18] += 1f;
                    priorities[15] += 0.5f;
                    priorities[17] += 0.3f;
                    break;
                case 6:
                    priorities[15] += 0.5f;
                    priorities[4] += 0.5f;
                    priorities[8] += 0.5f;
                    priorities[17] += 0.5f;
                    break;
                case 8:
                case 14:
                case 15:
                case 7:
                    priorities[1] += 1f;
                    priorities[16] += 0.25f;
                    break;
            }
        }
        // complement the own units
        for (final ZetUnit u : units) {
            final int index = u.index;
            switch (index) {
                case 6:
                    priorities[14] += 2f;
                    break;
                case 12:
                    priorities[5] += 1f;
                    priorities[8] += 1f;
                    break;
                case 15:
                    priorities[14] += 1f;
                    break;
            }
        }
        for (int i = 0; i < priorities.length; i++) {
            // Indices missing from calcUnitLimit get a limit of 0, so their score is always
            // zeroed.
            if (!checkRecruitIndex(i) || countUnit(i) >= calcUnitLimit(i)) priorities[i] = 0;
        }
        return priorities;
    }

    /**
     * Prices below 150 count as 150, scaled by (level + 3) / 3. For example, price 200 at level 3
     * gives 400. An enemy on an own castle adds 5000; a commander adds 200 plus 100 per level, and
     * a target unit adds 5000.
     */
    private int calcUnitValue(final ZetUnit u) {
        int price = Math.max(150, system.getUnitPrice(u.index, u.team));
        price = price * (u._level + 3) / 3;
        // special bonus for any attacking squad
        if (system.checkEnemy(team, u.team)) {
            if (checkMyCastle(u.position)) {
                price += 5000;
            }
        }
        if (system.checkCommanderIndex(u)) {
            price += 200;
            price += u._level * 100;
        } else if (checkTarget(u)) {
            price += 5000;
        }
        return price;
    }

    /**
     * A limit of 0 for unlisted indices blocks them both as the base soldier and in the score
     * path. Index 0 is effectively unlimited. For example, 35% water gives index 2 a limit of 2
     * and index 17 a limit of 3.
     */
    private int calcUnitLimit(int index) {
        switch (index) {
            case 1:
            case 7:
                return 4;
            case 0:
                return 999;
            case 3:
                return 1;
            case 18:
                return percentagePlain < 0.3f ? 1 : 2;
            case 19:
                return this.percentageWater < 0.6f ? 5 : 6;
            case 17:
                if (this.percentageWater < 0.2f) return 1;
                if (this.percentageWater < 0.3f) return 2;
                return 3;
            case 5:
            case 6:
            case 16:
            case 12:
                return 2;
            case 2:
                if (this.percentageWater < 0.2f) return 1;
                if (this.percentageWater < 0.4f) return 2;
                return 3;
            case 4:
                return 2;
            case 8:
                return 5;
            case 14:
                return 2;
            case 15:
                return 2;
            case 13:
                return 2;
        }
        return 0;
    }

    /**
     * Attack minus defence, with element affinity subtracted for matching elements and added
     * otherwise; halved for ranged attackers. Then 15 is added for a marksman against air and 25
     * for commander or target units, and 5 is taken per tile of distance. For example, 30 - 20 - 5
     * = 5, minus 15 at distance 3, gives -10.
     */
    private int calcTargetScore(final ZetUnit au, final ZetUnit du) {
        int score = 0;
        int atkDelta = 0;
        final boolean sameElement = system.getUnitElement(au) == system.getUnitElement(du);
        if (sameElement) {
            atkDelta = system.getUnitAttack(au) - system.getUnitDefence(du) - system.getUnitElementAffinity(du);
        } else {
            atkDelta = system.getUnitAttack(au) - system.getUnitDefence(du) + system.getUnitElementAffinity(du);
        }
        if (system.checkEnemy(au, du) && system.getUnitRangeMin(au) > 1) {
            atkDelta /= 2;
        }
        score += atkDelta;
        if (system.checkUnitAbility(au, ZetUnitAbility.MARKSMAN) && system.checkUnitAbility(du, ZetUnitAbility.AIR_FORCE)) {
            score += 15;
        }
        final boolean humanEnemy = system.checkCommanderIndex(du) || checkTarget(du);
        if (humanEnemy) score += 25;
        score -= distance(map().positionGet(au), map().positionGet(du)) * 5;
        return score;
    }

    /**
     * The actor is placed on the move tile before scoring. Cases that assign nothing keep -2000.
     * Those cases are healing a same-index unit without moving, and supporting a healer that is
     * not threatened.
     */
    private Pair<Integer, Boolean> calcActionScore(final ZetUnit actor, final ZetAction action) {
        boolean counterAttack = false;
        final Position actorPosition = actor.position;
        actorPosition.set(action.moveX, action.moveY);
        int priority = -2000;
        switch (action.event) {
            case ATTACK:
                final ZetUnit target = map().unitGet(action.targetX, action.targetY);
                if (system.checkEnemy(actor, target)) {
                    final ZetUnit attacker = new ZetUnit(actor);
                    attacker.position.set(action.moveX, action.moveY);
                    final Pair<Integer, Boolean> sam = calcAttackScore(attacker, new ZetUnit(target));
                    priority = 0;
                    priority += sam.left();
                    priority += calcUnitValue(target) / 50;
                    counterAttack = sam.right();
                } else if (target == null) {
                    // An attack on an empty enemy-owned tile scores 1000 when it is an enemy
                    // village, and 0 otherwise.
                    if (checkEnemyVillage(map().positionGet(action.targetX, action.targetY))) {
                        priority = 1000;
                    } else {
                        priority = 0;
                    }
                } else {
                    priority = 0;
                }
                break;
            case HEAL:
                final ZetUnit aTarget = map().unitGet(action.targetX, action.targetY);
                int healValue = calcHealingScore(actor, aTarget);
                if (aTarget != null && aTarget.standby) healValue = (int) (healValue * 1.2);
                // relocation penalty
                if (action.moveX == action.targetX && action.moveY == action.targetY) {
                    if (actor.hitPoint > system.getUnitTotalHitPoint(actor) / 2) {
                        healValue = -50;
                    } else {
                        healValue += 50;
                    }
                } else if (system.checkEnemy(actor, aTarget)) {
                    if  (!system.checkUnitAbility(actor, ZetUnitAbility.UNDEAD) ) {
                        healValue = -healValue;
                    }
                } else if (aTarget != null) {
                    if (actor.index == aTarget.index && action.unitX == action.moveX && action.unitY == action.moveY) {
                        break;
                    }
                    healValue += 50;
                }
                priority = healValue;
                break;
            case REPAIR:
                priority = 2500;
                break;
            case SUMMON:
                priority = 500;
                break;
            case SUPPORT:
                final ZetUnit another = map().unitGet(action.targetX, action.targetY);
                if (another != null) {
                    // Support is worth (power + mobility) * 20 for a non-healer target that is not
                    // threatened. For example, power 30 and mobility 4 give 680.
                    if (!checkThreatened(another.position)) {
                        final int po = calcUnitPower(another);
                        final int mo = calcUnitMobility(another);
                        if (!system.checkUnitAbility(another, ZetUnitAbility.HEALER)) {
                            priority = (po + mo) * 20;
                        }
                    } else {
                        priority = 0;
                    }
                } else {
                    priority = 0;
                }
                break;
            case OCCUPY:
                final ZetTileDef def = system.getTileDef(actor.position);
                if (def != null) {
                    // Occupying a castle scores 10000 and a village 5000; other tile types score
                    // 0.
                    priority = def.type == EngineGlobalConst.TILE_TYPE_CASTLE ? 10000 : 0;
                    if (def.type == EngineGlobalConst.TILE_TYPE_VILLAGE) priority += 5000;
                } else {
                    priority = 0;
                }
                break;
            default:
                priority = 0;
                break;
        }
        return new Pair<>(priority, counterAttack);
    }

    // the boolean tells whether the attacker is killed by the counter-attack
    private Pair<Integer, Boolean> calcAttackScore(final ZetUnit attacker, final ZetUnit defender) {
        // Simulates the exchange on the given instances. Damage is worth damage * value / 20, so
        // 10 damage on a value of 300 gives 150. A kill adds 2.5 times the value plus role
        // bonuses. The sum is doubled when the defender stands on a recorded threat position.
        boolean attackerKilled = false;
        final int damage = system.calcAttackDamage(attacker, defender);
        system.changeUnitHitPoint(defender, -damage);
        final int damageValue = damage * calcUnitValue(defender) / 20;
        int killValue = 0;
        if (defender.hitPoint <= 0) {
            killValue = calcUnitValue(defender) * 10 / 4;
            if (system.checkCommanderIndex(defender)) {
                killValue += defender._level * 200;
            }
            if (checkTarget(defender)) {
                killValue += 1000;
            }
            if (system.checkUnitAbility(defender, ZetUnitAbility.HEALER)) {
                killValue += defender._level * 100;
            }
            if (system.checkUnitAbility(defender, ZetUnitAbility.CLEANSING_AURA)) {
                killValue += defender._level * 150;
            }
            if (system.checkUnitAbility(defender, ZetUnitAbility.SUPPORTER)) {
                killValue += defender._level * 200;
            }
        }
        int score = (int) ((damageValue + killValue) * (checkThreat(defender) ? 2.0f : 1.0f));
        // status inflicted on the defender
        if (system.getUnitStatus(defender) == ZetUnitStatus.NONE) {
            // A status is simulated only on a defender that has none, and its effect is read back
            // from the defender.
            system.calcAttackStatus(attacker, defender);
            switch (system.getUnitStatus(defender)) {
                case POISONED:
                    if (system.checkUnitAbility(defender, ZetUnitAbility.UNDEAD)) {
                        score -= calcUnitValue(defender) / 4;
                    } else {
                        score += calcUnitValue(defender) / 4;
                    }
                    break;
                case BLINDED:
                    score += calcUnitValue(defender) / 2;
                    break;
                default:
                    break;
            }
        }
        // The counter-attack is applied to the attacker instance. Losing a commander costs 20
        // times its value, against 10 times for other units. Damage taken costs twice as much per
        // point for a commander.
        if (system.checkCounter(attacker, defender)) {
            final int counterDamage = system.calcAttackDamage(defender, attacker);
            system.changeUnitHitPoint(attacker, -counterDamage);
            if (system.checkCommanderIndex(attacker)) {
                score -= attacker.hitPoint <= 0 ? calcUnitValue(attacker) * 20 : counterDamage * calcUnitValue(attacker) / 10;
            } else {
                score -= attacker.hitPoint <= 0 ? calcUnitValue(attacker) * 10 : counterDamage * calcUnitValue(attacker) / 20;
            }
            // status inflicted on the attacker
            if (system.getUnitStatus(attacker) == ZetUnitStatus.NONE) {
                system.calcAttackStatus(defender, attacker);
                switch (system.getUnitStatus(attacker)) {
                    case POISONED:
                        if (system.checkUnitAbility(attacker, ZetUnitAbility.UNDEAD)) {
                            score += calcUnitValue(defender) / 4;
                        } else {
                            score -= calcUnitValue(defender) / 4;
                        }
                        score -= calcUnitValue(attacker) / 4;
                        break;
                    case BLINDED:
                        score -= calcUnitValue(attacker) / 2;
                        break;
                    default:
                        break;
                }
            }
            if (!system.checkUnitAlive(attacker)) {
                attackerKilled = true;
            }
        }
        if (system.getTileDef(defender.position).repaired_tile >= 0
                && system.checkUnitAbility(defender, ZetUnitAbility.REPAIRER)) {
            score += calcUnitValue(defender) / 4;
        }
        // A summoner's attack that does not kill is worth a flat -1000, replacing the computed
        // score. The counter-kill flag is still reported.
        if (system.checkUnitAbility(attacker, ZetUnitAbility.SUMMONER) && killValue == 0) {
            return new Pair<>(-1000, attackerKilled);
        }
        return new Pair<>(score, attackerKilled);
    }

    /**
     * Returns 0 with a null unit, or for a healer target above half health. The weight is (attack
     * * hitPoint / total + mobility * 5) / 5. For example, attack 30 at 10 of 20 hit points gives
     * 15, and mobility 4 adds 20, giving 35 / 5 = 7. The commander's weight rises 1.5 times below
     * half health.
     */
    private int calcHealingScore(final ZetUnit healer, final ZetUnit target) {
        if (healer == null || target == null) return 0;
        final int totalHitPoint = system.getUnitTotalHitPoint(target);
        if (system.checkUnitAbility(target, ZetUnitAbility.HEALER) && target.hitPoint > totalHitPoint / 2) {
            return 0;
        }
        final int heal = system.calcHealerHeal(healer, target);
        int weight = (system.getUnitAttack(target) * target.hitPoint / totalHitPoint + calcUnitMobility(target) * 5) / 5;
        if (system.checkCommanderIndex(target, team) && target.hitPoint < totalHitPoint / 2) {
            weight = (int) (weight * 1.5);
        }
        final int castleBonus = checkMyCastle(target.position) && checkThreatened(target.position) ? 5000 : 0;
        final int price = system.getUnitPrice(target.index, team);
        // The last term uses integer division: with 10 of 20 hit points, -10 / 20 is 0.
        return heal * weight + (castleBonus + (target.hitPoint - totalHitPoint) / totalHitPoint * price * 2);
    }

    /**
     * Total movement minus 2 plus maximum range; air units add 2, else son-of-land adds 1. For
     * example, movement 5 and range 1 give 4.
     */
    private int calcUnitMobility(final ZetUnit u) {
        int mo = system.getUnitTotalMovPoint(u) - 2;
        mo += system.getUnitRangeMax(u);
        if (system.checkUnitAbility(u, ZetUnitAbility.AIR_FORCE)) mo += 2;
        else if (system.checkUnitAbility(u, ZetUnitAbility.SON_OF_LAND)) mo += 1;
        return mo;
    }

    /**
     * Attack minus 20 plus ability bonuses, scaled by remaining health; multiplying first keeps
     * precision. For example, attack 30 with bloodthirsty at level 1 gives 40, and at 15 of 20 hit
     * points, 600 / 20 = 30.
     */
    private int calcUnitPower(final ZetUnit u) {
        int po = system.getUnitAttack(u) - 20;
        if (system.checkUnitAbility(u, ZetUnitAbility.BLOODTHIRSTY)) {
            po += 20 + u._level * 10;
        }
        if (system.checkUnitAbility(u, ZetUnitAbility.SUMMONER)) {
            po += 15 + u._level * 15;
        }
        if (system.checkUnitAbility(u, ZetUnitAbility.HEALER) || system.checkUnitAbility(u, ZetUnitAbility.CLEANSING_AURA)) {
            po += 15 + u._level * 5;
        }
        if (system.checkUnitAbility(u, ZetUnitAbility.MELEE_MASTER)) {
            po += 10 + u._level * 5;
        }
        if (system.checkUnitAbility(u, ZetUnitAbility.MARKSMAN) || system.checkUnitAbility(u, ZetUnitAbility.SON_OF_WATER)
                || system.checkUnitAbility(u, ZetUnitAbility.SON_OF_MOUNTAIN) || system.checkUnitAbility(u, ZetUnitAbility.SON_OF_FOREST)) {
            po += 5;
        }
        po *= u.hitPoint;
        po /= system.getUnitTotalHitPoint(u);
        return po;
    }

    private boolean checkThreatened(final Position p) {
        return positionsThreatened.contains(p);
    }

    /**
     * Only empty tiles count. Castles heal only the commander, and only on an own castle. Villages
     * must be owned, and other tiles need a recovery value above 0.
     */
    private boolean checkHealingPosition(final ZetUnit u, final Position p) {
        boolean result = false;
        final ZetUnit other = system.getUnit(p);
        if (other == null) {
            final ZetTileDef def = system.getTileDef(p);
            switch (def.type) {
                case EngineGlobalConst.TILE_TYPE_CASTLE:
                    if (system.checkCommanderIndex(u, team)) {
                        if (checkMyCastle(p)) {
                            result = true;
                        }
                    }
                    break;
                case EngineGlobalConst.TILE_TYPE_VILLAGE:
                    result = checkMyVillage(p);
                    break;
                default:
                    result = def.recovery > 0;
            }
        }
        return result;
    }

    private boolean checkThreat(final ZetUnit u) {
        // Matches by position equality, so a moved simulation instance no longer counts as a
        // threat.
        return positionsThreats.contains(u.position);
    }

    private boolean checkSelfHealing(final ZetAction la) {
        return la.event == ZetEvent.Op.HEAL && la.targetX == la.moveX && la.targetY == la.moveY;
    }

    /**
     * The recruit must be affordable, fit under the occupancy cap, and be in the team's unit list;
     * the sample unit is used only for its occupancy.
     */
    private boolean checkRecruitIndex(final int index) {
        final ZetUnit u = system.createSampleUnit(index, team);
        return gold(team) >= system.getUnitPrice(index, team) &&
                occupancy + system.getUnitOccupancy(u) <= occupancyCap &&
                ZetUtility.arrayContains(system.getTeamUnits(team), index);
    }

    /**
     * A return of 1 means p1 is preferred, -1 that it is not.
     */
    private int compareRecruitPosition(Position p1, Position p2) {
        // Never returns 0; equal enemy distances give -1, so the current choice is kept. With both
        // castles threatened, an empty p1 wins; otherwise the castle farther from enemies wins.
        // With neither threatened, the one nearer to enemies wins.
        if (p1 == null) return -1;
        if (p2 == null) return 1;
        if (checkThreatened(p1) && checkThreatened(p2)) {
            if (map().unitGet(p1) == null) return 1;
            if (map().unitGet(p1) == null) return 1;
            return calcAverageEnemyDistance(p1) > calcAverageEnemyDistance(p2) ? 1 : -1;
        }
        // prefer the threatened castle
        if (checkThreatened(p1)) return 1;
        if (checkThreatened(p2)) return -1;
        // otherwise the castle closer to the enemies
        return calcAverageEnemyDistance(p1) < calcAverageEnemyDistance(p2) ? 1 : -1;
    }
}
