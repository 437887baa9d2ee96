/*
 * Bracketed, tinted link in the help dialog that names an ability, status or unit by its numeric
 * id. When clicked, it opens that entry's page in the same HelpDialog. The display name is
 * resolved once at construction, and the click handler switches on the same type and value.
 */
package net.albetix.zet.gui.widget;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import net.albetix.zet.gui.Lang;
import net.albetix.zet.gui.dialog.HelpDialog;

public class ReferenceLabel extends LabelButton {

    public enum Type {ABILITY, STATUS, UNIT}

    private final HelpDialog wiki;
    private final int value;
    private final Type type;

    public ReferenceLabel(HelpDialog wiki, int value, Type type) {
        super(wiki.context, "");
        this.wiki = wiki;
        this.value = value;
        this.type = type;

        // Names resolve in two steps. The key built from the prefix and value, such as
        // "L_UNIT_NAME_3", yields an internal name, and that name is looked up again to get the
        // text shown.
        String name = "";
        switch (type) {
            case ABILITY: {
                String internal_name = Lang.getText("L_ABILITY3_NAME_" + value);
                name = Lang.getText(internal_name);
                break;
            }
            case STATUS: {
                String internal_name = Lang.getText("L_STATUS3_NAME_" + value);
                name = Lang.getText(internal_name);
                break;
            }
            case UNIT: {
                String internal_name = Lang.getText("L_UNIT_NAME_" + value);
                name = Lang.getText(internal_name);
                break;
            }
        }

        setText("[" + name + "]");
        setColor(0.6328125f, 0.83984375f, 0.95703125f, 1f);

        // This listener is added alongside the one from LabelButton, so a press still shows the
        // highlight while this one navigates to the page.
        addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                switch (ReferenceLabel.this.type) {
                    case ABILITY: {
                        ReferenceLabel.this.wiki.gotoAbilityPage(ReferenceLabel.this.value);
                        break;
                    }
                    case STATUS: {
                        ReferenceLabel.this.wiki.gotoStatusPage(ReferenceLabel.this.value);
                        break;
                    }
                    case UNIT: {
                        ReferenceLabel.this.wiki.gotoUnitPage(ReferenceLabel.this.value);
                        break;
                    }
                }
            }

        });
    }

}
