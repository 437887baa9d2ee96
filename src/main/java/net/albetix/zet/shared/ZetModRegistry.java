/*
 * Keeps the installed mods in memory: a map keyed by mod id, plus campaign scenarios and skirmish
 * modes that point back to a mod by id and are looked up by code. modRegister routes each index by
 * its type, and campaign data is read through the subclass's readScenario. Every public method
 * locks the registry object, and the private lookups assume the caller already holds that lock.
 */
package net.albetix.zet.shared;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.albetix.zet.shared.mod.CampaignScenario;
import net.albetix.zet.shared.mod.SkirmishMode;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.mod.ZetModType;

public abstract class ZetModRegistry {

    /**
     * Mod id to index; scenarios and skirmishes store these ids as their link back to the mod.
     */
    protected final Map<String, ZetModIndex> mods;
    protected final List<SkirmishMode> skirmishes;
    protected final List<CampaignScenario> scenarios;

    public ZetModRegistry() {
        this.mods = new HashMap<>();
        this.skirmishes = new ArrayList<>();
        this.scenarios = new ArrayList<>();
    }

    public void clear() {
        synchronized (this) {
            mods.clear();
            skirmishes.clear();
            scenarios.clear();
        }
    }

    public ZetModIndex modGet(String key) {
        synchronized (this) {
            return mods.get(key);
        }
    }

    /**
     * A non-negative stage selects the campaign list and a negative one the skirmish list; the
     * stage value itself is not checked here. Returns null when no entry has the key as its code.
     */
    public ZetModIndex modGet(String key, int stage) {
        synchronized (this) {
            String id;
            if (stage >= 0) {
                CampaignScenario scenario = scenarioGetInternal(key);
                id = scenario != null ? scenario.id : null;
            } else {
                SkirmishMode skirmish = skirmishGetInternal(key);
                id = skirmish != null ? skirmish.id : null;
            }
            return id != null ? mods.get(id) : null;
        }
    }

    public Collection<ZetModIndex> modList() {
        synchronized (this) {
            // Returns a snapshot copy, so callers can iterate it without the lock.
            return new ArrayList<>(mods.values());
        }
    }

    public void modRegister(Collection<ZetModIndex> collection) {
        synchronized (this) {
            for (ZetModIndex index : collection) {
                // Any type outside the three cases is ignored by the switch.
                switch (index.type) {
                    case TRANSLATION:
                        modRegisterTranslation(index);
                        break;
                    case CAMPAIGN:
                        modRegisterCampaign(index);
                        break;
                    case SKIRMISH:
                        modRegisterSkirmish(index);
                        break;
                }
            }
        }
    }

    /**
     * True when the id is already taken or any mod already uses the code; a null code matches only
     * a mod whose code is also null.
     */
    public boolean modRegisterCheck(String id, String code) {
        synchronized (this) {
            if (mods.containsKey(id)) {
                return true;
            }
            for (ZetModIndex index : mods.values()) {
                if (Objects.equals(code, index.code)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes the entry under the old id before adding one under the new id, so when the id is
     * unchanged the index is simply replaced.
     */
    public void modUpdate(String id, ZetModIndex index) {
        synchronized (this) {
            mods.remove(id);
            mods.put(index.id, index);
            // A scenario or skirmish mode finds its mod by id, so it follows the new one.
            for (CampaignScenario scenario : scenarios) {
                if (Objects.equals(id, scenario.id)) {
                    scenario.id = index.id;
                }
            }
            for (SkirmishMode skirmish : skirmishes) {
                if (Objects.equals(id, skirmish.id)) {
                    skirmish.id = index.id;
                }
            }
        }
    }

    /**
     * Checks that the mod behind a campaign stage or a skirmish still carries the given modified
     * timestamp. For campaigns the stage must be below the stage count, so 3 stages accept stages
     * 0 to 2.
     */
    public boolean modValidityCheck(String key, int stage, long timestamp) {
        synchronized (this) {
            String id;
            if (stage >= 0) {
                CampaignScenario scenario = scenarioGetInternal(key);
                if (scenario == null || scenario.stages.length <= stage) {
                    return false;
                }
                id = scenario.id;
            } else {
                SkirmishMode skirmish = skirmishGetInternal(key);
                if (skirmish == null) {
                    return false;
                }
                id = skirmish.id;
            }
            return mods.get(id).modified == timestamp;
        }
    }

    public CampaignScenario scenarioGet(String code) {
        synchronized (this) {
            return scenarioGetInternal(code);
        }
    }

    public CampaignScenario[] scenarioList() {
        synchronized (this) {
            // The arrays are fresh copies of the lists, but the entries in them are the registry's
            // own objects.
            CampaignScenario[] array = new CampaignScenario[scenarios.size()];
            return scenarios.toArray(array);
        }
    }

    public SkirmishMode skirmishGet(String code) {
        synchronized (this) {
            return skirmishGetInternal(code);
        }
    }

    public SkirmishMode[] skirmishList() {
        synchronized (this) {
            SkirmishMode[] array = new SkirmishMode[skirmishes.size()];
            return skirmishes.toArray(array);
        }
    }

    public ZetModIndex translationGet(String code) {
        synchronized (this) {
            for (ZetModIndex index : mods.values()) {
                // Only translation mods match; code must not be null here, because equals is
                // called on it.
                if (index.type == ZetModType.TRANSLATION && code.equals(index.code)) {
                    return index;
                }
            }
            return null;
        }
    }

    /**
     * The scenario is added and the mod is stored only if readScenario and the field copies
     * succeed; on any exception, printException receives it and nothing is registered.
     */
    private void modRegisterCampaign(ZetModIndex index) {
        try {
            CampaignScenario scenario = readScenario(index);
            scenario.id = index.id;
            scenario.code = index.code;
            scenarios.add(scenario);
            mods.put(index.id, index);
        } catch (Exception ex) { printException(ex); }
    }

    /**
     * Skirmish modes need no data read: a fresh SkirmishMode just carries the mod's id and code.
     */
    private void modRegisterSkirmish(ZetModIndex index) {
        SkirmishMode skirmish = new SkirmishMode();
        skirmish.id = index.id;
        skirmish.code = index.code;
        skirmishes.add(skirmish);
        mods.put(index.id, index);
    }

    private void modRegisterTranslation(ZetModIndex index) {
        mods.put(index.id, index);
    }

    /**
     * The first match by code wins, so a duplicate code hides any later entry; callers must hold
     * the lock.
     */
    private CampaignScenario scenarioGetInternal(String code) {
        for (CampaignScenario scenario : scenarios) {
            if (scenario.code.equals(code)) {
                return scenario;
            }
        }
        return null;
    }

    private SkirmishMode skirmishGetInternal(String code) {
        for (SkirmishMode skirmish : skirmishes) {
            if (skirmish.code.equals(code)) {
                return skirmish;
            }
        }
        return null;
    }

    protected abstract void printException(Exception ex);

    protected abstract CampaignScenario readScenario(ZetModIndex index) throws Exception;

}
