/*
 * Builds the about page. It shows an intro paragraph, then the home page and forum links only when
 * the launch arguments supply those URLs. A QQ group entry is added only when the locale is
 * Chinese and a group value is present. The page has no model, so `model()` returns null.
 */
package net.albetix.zet.gui.wiki;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import net.albetix.zet.gui.Lang;

public class AboutPageEntry extends BasePageEntry<Void> {

    public AboutPageEntry() {
        super(KEY_ABOUT);
    }

    @Override
    protected void generate() {
        text("P_WIKI_ABOUT_L1").padTop(ts / 4).row();
        if (context().args.urlOfficial != null) {
            text("L_HOME_PAGE").padTop(ts / 4).row();
            url(context().args.urlOfficial).padTop(ts / 8).row();
        }
        if (context().args.urlForum != null) {
            text("L_FORUM").padTop(ts / 4).row();
            url(context().args.urlForum).padTop(ts / 8).row();
        }
        // Both checks must pass: the language code starts with "zh" and `qqGroup` is set. The
        // heading label is a literal string, not a Lang key.
        if (context().args.locale.getLanguage().startsWith("zh")
                && context().args.qqGroup != null) {
            custom(new Label("官方QQ群", skin())).padTop(ts / 4).row();
            custom(new Label(context().args.qqGroup, skin())).padTop(ts / 8).row();
        }
    }

    @Override
    public String title() {
        return Lang.getText("L_WIKI_ABOUT");
    }

    @Override
    public Void model() {
        return null;
    }

    @Override
    public void model(Void model) {
    }

}
