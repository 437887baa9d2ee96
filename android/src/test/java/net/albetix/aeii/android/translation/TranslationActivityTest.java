/*
 * Robolectric tests that drive TranslationActivity through its real views, menu items, dialog
 * fragments, permission flow and back handling. Each test builds a fresh activity with start(),
 * then uses the helpers to lay out the list, commit pending dialog fragments and run posted work
 * on the main looper before asserting. Saved files stay in local storage between starts within one
 * test, so the save test can read back what it wrote.
 */
package net.albetix.aeii.android.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.albetix.aeii.android.R;

/**
 * Test assets (src/test/assets): languages/en_US.lang holds font, L_OK, L_CANCEL, M_INFO_DONE;
 * the campaign c1's mods/c1/default.lang holds C1_NAME and its own L_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationActivityTest {

    /**
     * Taken fresh before each test and used to build intents, grant permissions and reach the
     * shadowed content resolver.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The uid extra names the folder the editor saves into, which is why the save test looks under
     * t7/. The scenarios extra pulls in the campaign c1's keys. setup() runs the activity through
     * create, start and resume, so its views and list are ready on return.
     */
    private TranslationActivity start() {
        Intent intent = new Intent(app, TranslationActivity.class)
                .putExtra("uid", "7")
                .putExtra("username", "ann")
                .putExtra("scenarios", new String[]{"c1"});
        return Robolectric.buildActivity(TranslationActivity.class, intent).setup().get();
    }

    /**
     * The RecyclerView only binds rows after a measure and layout. Without this,
     * findViewHolderForAdapterPosition returns null. The 3000-pixel height leaves room for every
     * row in these small test sets. Call it again after each change to the list's data.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.entry_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Needs a list laid out by list() first, and a position that is on screen.
     */
    private static String rowKey(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_key)).getText().toString();
    }

    /**
     * The dialog fragment's show transaction is only committed once the main looper runs. Without
     * idling, the lookup by tag finds no fragment.
     */
    private static AlertDialog dialog(TranslationActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Idling afterwards lets the dialogs, toasts and activity starts that the menu action posts
     * take effect before the test checks them.
     */
    private static void clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsEntriesFiltersThemAndEditsOneThroughTheDialog() {
        TranslationActivity activity = start();
        // Worked count: en_US gives L_OK, L_CANCEL and M_INFO_DONE once font is dropped, which
        // makes 3. The campaign adds C1_NAME and repeats L_OK, so there are 4 distinct keys.
        RecyclerView list = list(activity);
        // The base keys except font, plus the campaign's; a key in both takes the campaign text.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Okay", activity.getSourceText("L_OK"));

        ((EditText) activity.findViewById(R.id.input_search)).setText("L_");
        // Only L_OK and L_CANCEL contain the text L_, so two rows remain.
        assertEquals(2, list.getAdapter().getItemCount());

        // Lay the list out again, because the filter changed its data and the old view holders no
        // longer match.
        list = list(activity);
        // The test does not assume which of the two filtered keys comes first.
        int row = rowKey(list, 0).equals("L_OK") ? 0 : 1;
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        AlertDialog editor = dialog(activity, "translation");
        assertEquals("Okay", ((TextView) editor.findViewById(R.id.text_source)).getText().toString());
        ((EditText) editor.findViewById(R.id.input_translation)).setText("D'accord");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the OK click, so the translation is stored before it is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("D'accord", activity.getTranslation("L_OK"));

        // Both filters: only the untranslated key starting with L_ stays.
        ((CheckBox) activity.findViewById(R.id.cb_hide_translated)).setChecked(true);
        list = list(activity);
        // L_OK now has a translation and is hidden. L_CANCEL is the only untranslated key that
        // still matches L_.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("L_CANCEL", rowKey(list, 0));
        ((EditText) activity.findViewById(R.id.input_search)).setText("");
        // With the search cleared but hide-translated still on, the 4 keys minus L_OK leave 3.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /**
     * A save with the title or the font missing must mark both fields as required and write
     * nothing. A complete save writes the translated entries and an index, and a second start
     * restores the title, font and texts.
     */
    @Test
    public void savesOnlyWithTitleAndFontAndLoadsTheSavedTranslationOnTheNextStart() {
        TranslationActivity activity = start();
        TextInputLayout title = (TextInputLayout) activity.findViewById(R.id.wrapper_translation_title);
        TextInputLayout font = (TextInputLayout) activity.findViewById(R.id.wrapper_font);
        String required = activity.getString(R.string.error_required);

        clickMenu(activity, R.id.menu_save);
        assertEquals(required, title.getError());
        assertEquals(required, font.getError());
        assertFalse(Gdx.files.local("t7/default.lang").exists());

        ((EditText) activity.findViewById(R.id.input_translation_title)).setText("Français");
        // Tapping the font field opens the font picker under the tag font. Item 0 is the first
        // Font constant, REGULAR.
        activity.findViewById(R.id.input_font).performClick();
        AlertDialog fonts = dialog(activity, "font");
        fonts.getListView().performItemClick(null, 0, 0);
        assertEquals("REGULAR", ((EditText) activity.findViewById(R.id.input_font)).getText().toString());
        // Sets a translation directly, without going through the editor dialog.
        activity.putTranslation("L_OK", "D'accord");

        clickMenu(activity, R.id.menu_save);
        assertNull(title.getError());
        assertNull(font.getError());
        assertEquals("Translation saved.", ShadowToast.getTextOfLatestToast());
        String saved = Gdx.files.local("t7/default.lang").readString("UTF8");
        // Only translated keys are written, so L_CANCEL is absent. The font is stored by its code,
        // font.ttf, and not by its name.
        assertTrue(saved, saved.contains("L_OK=D'accord") && saved.contains("font=font.ttf") && !saved.contains("L_CANCEL"));
        // The index records the translation's title together with the username given in the start
        // intent.
        String info = Gdx.files.local("t7/index.json").readString("UTF8");
        assertTrue(info, info.contains("Français") && info.contains("ann"));

        // A new activity with the same uid reads the saved files back. A key left untranslated
        // comes back as an empty string.
        TranslationActivity next = start();
        assertEquals("Français", ((EditText) next.findViewById(R.id.input_translation_title)).getText().toString());
        assertEquals("REGULAR", ((EditText) next.findViewById(R.id.input_font)).getText().toString());
        assertEquals("D'accord", next.getTranslation("L_OK"));
        assertEquals("", next.getTranslation("L_CANCEL"));
    }

    /**
     * Import first asks to read external storage, with request code 137. Only after the grant is
     * the content picker started. Of the imported lines, only keys the editor lists are taken.
     */
    @Test
    public void importsOnlyKnownKeysOnceReadingIsAllowed() {
        TranslationActivity activity = start();
        clickMenu(activity, R.id.menu_import);
        assertEquals(137, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Only the permission request starts, not the picker.
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // The grant and the permission result are both supplied by hand, so the activity's own
        // result handler is what starts the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(137, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The registered stream stands behind this content URI, so the activity reads these three
        // lines when the picked result arrives.
        Uri uri = Uri.parse("content://files/import.properties");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(
                "L_CANCEL=Annuler\nUNKNOWN=x\nC1_NAME=Première campagne\n".getBytes(StandardCharsets.UTF_8)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // UNKNOWN is not a listed key and is skipped. L_CANCEL and C1_NAME count, which makes 2.
        assertEquals("Successfully imported 2 entries.", ShadowToast.getTextOfLatestToast());
        assertEquals("Annuler", activity.getTranslation("L_CANCEL"));
        assertEquals("Première campagne", activity.getTranslation("C1_NAME"));
    }

    /**
     * The help menu opens the forum thread in a viewer. Back only leaves when pressed twice within
     * the activity's time window.
     */
    @Test
    public void helpOpensItsLinkAndBackLeavesOnlyWhenPressedTwiceInTime() {
        TranslationActivity activity = start();
        clickMenu(activity, R.id.menu_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://forum.example/thread/90/useful-information-game", help.getDataString());

        // The first press only warns with a toast.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Advancing the clock by 2000 ms lets the window lapse, so the next press counts as a
        // first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes right after the previous one, inside the window, so the activity
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
