/*
 * Keeps the GUI's mod registry in step with files on disk and the language tables. Deleting drops
 * a mod from the map and its entry from the campaign or skirmish list. Updating rewrites the
 * archive, replaces the runtime copy, then deletes and re-registers the mod.
 */
package net.albetix.zet.gui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import net.albetix.zet.shared.ZetModRegistry;
import net.albetix.zet.shared.ZetSharedException;
import net.albetix.zet.shared.mod.CampaignScenario;
import net.albetix.zet.shared.mod.SkirmishMode;
import net.albetix.zet.shared.mod.ZetModIndex;
import net.albetix.zet.shared.network.FileHolder;
import net.albetix.zet.shared.util.ModUtil;

public class GuiModRegistry extends ZetModRegistry {

    private final ZetApplication context;

    GuiModRegistry(ZetApplication context) {
        this.context = context;
    }

    /**
     * Unknown ids do nothing, since every branch needs the removed entry. Only the first scenario
     * or skirmish whose id matches is removed.
     */
    public void modDelete(ZetModIndex index, boolean isUpdate) {
        ZetModIndex deleted = mods.remove(index.id);
        if (deleted != null) {
            switch (index.type) {
                case CAMPAIGN:
                    Iterator<CampaignScenario> campaign = scenarios.iterator();
                    while (campaign.hasNext()) {
                        CampaignScenario scenario = campaign.next();
                        if (Objects.equals(index.id, scenario.id)) {
                            campaign.remove();
                            break;
                        }
                    }
                    Lang.removeMod(index);
                    break;
                case SKIRMISH:
                    Iterator<SkirmishMode> iterator = skirmishes.iterator();
                    while (iterator.hasNext()) {
                        SkirmishMode skirmish = iterator.next();
                        if (Objects.equals(index.id, skirmish.id)) {
                            iterator.remove();
                            break;
                        }
                    }
                    Lang.removeMod(index);
                    break;
                case TRANSLATION:
                    // On a real delete of the active translation, the stored translation choice is
                    // reset and the application reloads. Updates pass true and skip this.
                    if (!isUpdate && context.preferences.checkActiveTranslation(deleted.id)) {
                        context.preferences.setActiveTranslation("");
                        context.reload();
                    }
                    break;
            }
        }
    }

    public void modUpdate(ZetModIndex index, FileHolder[] files) {
        // A mod whose uid matches this user's uid is archived into the workspace folder, and any
        // other into the download folder.
        boolean workspace = Objects.equals(index.uid, context.preferences.getUID());
        FileHandle archiveFolder;
        if (workspace) {
            archiveFolder = context.files.getWorkspaceDir();
        } else {
            archiveFolder = context.files.getUserDir(GuiGlobalConst.DIR_DOWNLOAD);
        }
        try {
            ModUtil.archive(index, files, archiveFolder.file(), new GuiJsonAdapter(), workspace);
            // The mod's old runtime folder is cleaned before extraction, so files dropped from the
            // mod do not remain.
            ModUtil.clean(context.files.getUserDir(GuiGlobalConst.DIR_RUNTIME + index.code).file());
            ModUtil.extract(index, files, context.files.getUserDir(GuiGlobalConst.DIR_RUNTIME).file());
            // The update flag keeps an active translation from being reset while the mod is
            // replaced.
            modDelete(index, true);
            modRegister(Collections.singleton(index));
            Lang.initializeMod(index, context, new ObjectMap<>());
        } catch (Exception e) {
            context.printException(e);
        }
    }

    @Override
    protected void printException(Exception e) {
        context.printException(e);
    }

    @Override
    protected CampaignScenario readScenario(ZetModIndex index) throws ZetSharedException {
        return context.files.readScenario(index);
    }

}
