package net.albetix.zet.engine;

import java.util.Collection;
import java.util.Set;

import net.albetix.zet.engine.animation.AttackAnimationPreset;
import net.albetix.zet.engine.game.ZetGame;
import net.albetix.zet.engine.game.ZetMap;
import net.albetix.zet.engine.game.ZetRule;
import net.albetix.zet.engine.game.ZetState;
import net.albetix.zet.engine.game.ZetUnit;
import net.albetix.zet.engine.game.ZetUnitAbility;
import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.engine.persist.ZetMapPrototype;
import net.albetix.zet.engine.runtime.ZetRuntime;
import net.albetix.zet.engine.runtime.ZetTileDef;
import net.albetix.zet.engine.system.OperableArea;
import net.albetix.zet.engine.system.Position;
import net.albetix.zet.engine.util.DataVerifier;
import net.albetix.zet.engine.util.TileValidator;

/**
 * SKELETON: signatures only, bodies to be written.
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

    public ZetSystem(ZetSystem src) {
        throw new UnsupportedOperationException();
    }

    public void reset() {
        throw new UnsupportedOperationException();
    }

    public void initialize() {
        throw new UnsupportedOperationException();
    }

    public ZetMap createMap(ZetMapPrototype prototype) {
        throw new UnsupportedOperationException();
    }

    public ZetGame createGame(long seed, ZetRule rule, int[] golds, int[] assigns, int[] alliances, int[] occupancyCaps) {
        throw new UnsupportedOperationException();
    }

    public void validateInitialTeams() {
        throw new UnsupportedOperationException();
    }

    public void nextTurn() {
        throw new UnsupportedOperationException();
    }

    public long getSeed() {
        throw new UnsupportedOperationException();
    }

    public boolean checkGameStarted() {
        throw new UnsupportedOperationException();
    }

    public void setGameStarted() {
        throw new UnsupportedOperationException();
    }

    public String getStageCode() {
        throw new UnsupportedOperationException();
    }

    public void setStageCode(String code) {
        throw new UnsupportedOperationException();
    }

    public int getStageNumber() {
        throw new UnsupportedOperationException();
    }

    public void setStageNumber(int number) {
        throw new UnsupportedOperationException();
    }

    public boolean checkStageCleared() {
        throw new UnsupportedOperationException();
    }

    public int getCurrentTeamType() {
        throw new UnsupportedOperationException();
    }

    public boolean checkAlly(int team, int other) {
        throw new UnsupportedOperationException();
    }

    public boolean checkAlly(ZetUnit unit, ZetUnit other) {
        throw new UnsupportedOperationException();
    }

    public boolean checkEnemy(int team, int other) {
        throw new UnsupportedOperationException();
    }

    public boolean checkEnemy(ZetUnit unit, ZetUnit other) {
        throw new UnsupportedOperationException();
    }

    public boolean checkTeamActivated(int team) {
        throw new UnsupportedOperationException();
    }

    public boolean checkTeamDestroyed(int team) {
        throw new UnsupportedOperationException();
    }

    public void destroyTeam(int team) {
        throw new UnsupportedOperationException();
    }

    public int[] getTeamUnits(int team) {
        throw new UnsupportedOperationException();
    }

    public void setRecruitUnits(int team, int[] units) {
        throw new UnsupportedOperationException();
    }

    public void changeTeamGold(int team, int delta) {
        throw new UnsupportedOperationException();
    }

    public int calcTeamIncome(int team) {
        throw new UnsupportedOperationException();
    }

    public void addTeamIncome(int team, int income) {
        throw new UnsupportedOperationException();
    }

    public Position calcTeamFocus(int team) {
        throw new UnsupportedOperationException();
    }

    public boolean checkCommanderIndex(int index) {
        throw new UnsupportedOperationException();
    }

    public boolean checkCommanderIndex(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public boolean checkCommanderIndex(ZetUnit unit, int team) {
        throw new UnsupportedOperationException();
    }

    public boolean checkCommanderAlive(int team) {
        throw new UnsupportedOperationException();
    }

    public ZetUnit getCommander(int team) {
        throw new UnsupportedOperationException();
    }

    public ZetUnit restoreCommander(int team, int x, int y) {
        throw new UnsupportedOperationException();
    }

    public ZetTileDef getTileDef(Position position) {
        throw new UnsupportedOperationException();
    }

    public ZetTileDef getTileDef(int x, int y) {
        throw new UnsupportedOperationException();
    }

    public int getRange(int x, int y, int tx, int ty) {
        throw new UnsupportedOperationException();
    }

    public Set<Position> calcPositionsWithinRange(int x, int y, int min, int max) {
        throw new UnsupportedOperationException();
    }

    public ZetUnit createUnit(int index, int team, int level) {
        throw new UnsupportedOperationException();
    }

    public ZetUnit createSampleUnit(int index, int team) {
        throw new UnsupportedOperationException();
    }

    public ZetUnit addUnit(int index, int team, int level, int x, int y) {
        throw new UnsupportedOperationException();
    }

    public void moveUnit(int x, int y, int tx, int ty) {
        throw new UnsupportedOperationException();
    }

    public void removeUnit(int x, int y) {
        throw new UnsupportedOperationException();
    }

    public ZetUnit destroyUnit(int x, int y, int attackerTeam) {
        throw new UnsupportedOperationException();
    }

    public void changeUnitTeam(int x, int y, int team) {
        throw new UnsupportedOperationException();
    }

    public ZetUnit getUnit(int x, int y) {
        throw new UnsupportedOperationException();
    }

    public ZetUnit getUnit(Position position) {
        throw new UnsupportedOperationException();
    }

    public ZetUnit getSelectedUnit() {
        throw new UnsupportedOperationException();
    }

    public void setSelectedUnit(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public void resetUnit(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public void resetUnitMovPoint(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitAttack(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitDefence(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitElementAffinity(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitTotalHitPoint(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitTotalMovPoint(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitElement(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitOccupancy(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitRangeMin(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitRangeMax(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitPrice(int index, int team) {
        throw new UnsupportedOperationException();
    }

    public AttackAnimationPreset getUnitAttackAnimation(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitCurrentExperience(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int getUnitLevelUpExperience(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public ZetUnitStatus getUnitStatus(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public void setUnitStatus(ZetUnit unit, ZetUnitStatus status, int rounds, boolean override) {
        throw new UnsupportedOperationException();
    }

    public void updateUnitStatus(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public void setUnitLevel(ZetUnit unit, int level) {
        throw new UnsupportedOperationException();
    }

    public void setUnitExperience(ZetUnit unit, int experience) {
        throw new UnsupportedOperationException();
    }

    public int changeUnitExperience(ZetUnit unit, int experience) {
        throw new UnsupportedOperationException();
    }

    public int changeUnitHitPoint(ZetUnit unit, int change) {
        throw new UnsupportedOperationException();
    }

    public int validateHitPointChange(ZetUnit unit, int change) {
        throw new UnsupportedOperationException();
    }

    public boolean checkUnitAbility(ZetUnit unit, ZetUnitAbility ability) {
        throw new UnsupportedOperationException();
    }

    public boolean checkUnitAccessible(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public boolean checkUnitAlive(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public boolean checkUnitsIdentical(ZetUnit unit, ZetUnit other) {
        throw new UnsupportedOperationException();
    }

    public int calcAttackDamage(ZetUnit attacker, ZetUnit defender) {
        throw new UnsupportedOperationException();
    }

    public int calcAttackBonus(ZetUnit attacker, ZetUnit defender) {
        throw new UnsupportedOperationException();
    }

    public int calcDefenceBonus(ZetUnit opponent, ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int calcDefenceBonusTerrain(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public void calcAttackStatus(ZetUnit attacker, ZetUnit defender) {
        throw new UnsupportedOperationException();
    }

    public boolean checkCounter(ZetUnit attacker, ZetUnit defender) {
        throw new UnsupportedOperationException();
    }

    public int calcHealerHeal(ZetUnit healer, ZetUnit target) {
        throw new UnsupportedOperationException();
    }

    public int calcRefresherHeal(ZetUnit refresher, ZetUnit target) {
        throw new UnsupportedOperationException();
    }

    public int calcTileHeal(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public int calcTombDamage(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public boolean checkCleanable(ZetUnit cleaner, ZetUnit target) {
        throw new UnsupportedOperationException();
    }

    public boolean checkRefreshable(ZetUnit refresher, ZetUnit target) {
        throw new UnsupportedOperationException();
    }

    public void calcMoveArea(ZetUnit unit, boolean preview, OperableArea area) {
        throw new UnsupportedOperationException();
    }

    public void calcMovePath(int x, int y) {
        throw new UnsupportedOperationException();
    }

    public void calcActionPositions(ZetUnit unit, boolean self, OperableArea area) {
        throw new UnsupportedOperationException();
    }

    public Collection<Position> calcActionPositions(ZetUnit unit, boolean self) {
        throw new UnsupportedOperationException();
    }

    public void calcActionPreview(ZetUnit unit, OperableArea area) {
        throw new UnsupportedOperationException();
    }

    public boolean checkAttack(ZetUnit unit, int x, int y) {
        throw new UnsupportedOperationException();
    }

    public boolean checkHeal(ZetUnit unit, int x, int y) {
        throw new UnsupportedOperationException();
    }

    public boolean checkHeal(ZetUnit unit, ZetUnit target) {
        throw new UnsupportedOperationException();
    }

    public boolean checkSummon(ZetUnit unit, int x, int y) {
        throw new UnsupportedOperationException();
    }

    public boolean checkSupport(ZetUnit unit, int x, int y) {
        throw new UnsupportedOperationException();
    }

    public boolean checkOccupy(ZetUnit unit, int x, int y) {
        throw new UnsupportedOperationException();
    }

    public boolean checkRepair(ZetUnit unit, int x, int y) {
        throw new UnsupportedOperationException();
    }

    public boolean checkMovable(ZetUnit unit, int x, int y) {
        throw new UnsupportedOperationException();
    }

    public boolean checkRecruit(int index, int x, int y) {
        throw new UnsupportedOperationException();
    }

    public boolean checkRecruit(int x, int y) {
        throw new UnsupportedOperationException();
    }

    public boolean checkEnemyWithinRange(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public boolean checkTombWithinRange(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public boolean checkAllyCanHealWithinRange(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }

    public boolean checkAllyCanSupportWithinRange(ZetUnit unit) {
        throw new UnsupportedOperationException();
    }
}
