/*
 * Builds the wiki page for one unit ability. `model(Integer)` turns a code into the ability.
 * `generate()` then adds the ability's description, a link to every unit that lists the ability,
 * and a references section chosen per ability. `model()`, `title()` and `generate()` all read the
 * ability, so `model(Integer)` has to run before any of them. Layout goes through the
 * `BasePageEntry` helpers, which write into the table stored by `generate(HelpDialog, Table)`.
 */
package net.albetix.zet.gui.wiki;

import net.albetix.zet.engine.game.ZetUnitAbility;
import net.albetix.zet.engine.game.ZetUnitStatus;
import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.widget.ReferenceLabel;

public class AbilityPageEntry extends BasePageEntry<Integer> {

    /**
     * Stays null until `model(Integer)` sets it.
     */
    private ZetUnitAbility ability;

    public AbilityPageEntry() {
        super(KEY_ABILITY);
    }

    @Override
    public void generate() {
        text("P_ABILITY3_DESCRIPTION_" + ability.ordinal())
                .padTop(ts / 4).row();
        section("L_UHA").padTop(ts / 4).padBottom(ts / 4).row();
        // The unit's index in `runtime.units` is the link's reference id. A unit whose abilities
        // array holds the ordinal twice gets two links, because nothing removes duplicates.
        for (int unit = 0; unit < context().runtime.units.length; unit++) {
            for (int unit_ability : context().runtime.units[unit].abilities) {
                if (unit_ability == ability.ordinal()) {
                    reference(unit, ReferenceLabel.Type.UNIT)
                            .padBottom(ts / 8).row();
                }
            }
        }
        section("L_REFERENCES").padTop(ts / 8).padBottom(ts / 4).row();
        // Any ability not named in a case goes to `default` and shows "L_NONE", even though
        // `default` is written first. `SUPPORTER` links to two abilities, while `ASSAULT_FORCE`
        // and `CASTLE_CAPTOR` each link back to `SUPPORTER`. `POISONER`, `UNDEAD` and
        // `SELF_REPAIR` share one case and all link to the `POISONED` status.
        switch (ability) {
            default: {
                text("L_NONE").width(page().getWidth()).row();
            }
            break;
            case POISONER:
            case UNDEAD:
            case SELF_REPAIR: {
                reference(ZetUnitStatus.POISONED.ordinal(), ReferenceLabel.Type.STATUS)
                        .padBottom(ts / 8).row();
            }
            break;
            case BLINDING_ATTACK: {
                reference(ZetUnitStatus.BLINDED.ordinal(), ReferenceLabel.Type.STATUS)
                        .padBottom(ts / 8).row();
            }
            break;
            case WEAKENING_AURA: {
                reference(ZetUnitStatus.WEAKENED.ordinal(), ReferenceLabel.Type.STATUS)
                        .padBottom(ts / 8).row();
            }
            break;
            case ATTACK_AURA: {
                reference(ZetUnitStatus.INSPIRED.ordinal(), ReferenceLabel.Type.STATUS)
                        .padBottom(ts / 8).row();
            }
            break;
            case SUPPORTER: {
                reference(ZetUnitAbility.ASSAULT_FORCE.ordinal(), ReferenceLabel.Type.ABILITY)
                        .padBottom(ts / 8).row();
                reference(ZetUnitAbility.CASTLE_CAPTOR.ordinal(), ReferenceLabel.Type.ABILITY)
                        .padBottom(ts / 8).row();
            }
            break;
            case ASSAULT_FORCE: {
                reference(ZetUnitAbility.SUPPORTER.ordinal(), ReferenceLabel.Type.ABILITY)
                        .padBottom(ts / 8).row();
            }
            break;
            case CASTLE_CAPTOR: {
                reference(ZetUnitAbility.SUPPORTER.ordinal(), ReferenceLabel.Type.ABILITY)
                        .padBottom(ts / 8).row();
            }
            break;
            case MARKSMAN: {
                reference(ZetUnitAbility.AIR_FORCE.ordinal(), ReferenceLabel.Type.ABILITY)
                        .padBottom(ts / 8).row();
            }
            break;
        }
    }

    @Override
    public Integer model() {
        // `PageEntry.queue()` stores this ordinal as the page's model value.
        return ability.ordinal();
    }

    @Override
    public void model(Integer model) {
        this.ability = ZetUnitAbility.fromCode(model);
    }

    @Override
    public String title() {
        // The name key uses the same ordinal suffix as the description key in `generate()`.
        return Lang.getText("L_ABILITY3_NAME_" + ability.ordinal());
    }

}
