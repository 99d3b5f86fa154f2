/*
 * Robolectric tests of app start and the screens reached from it. They cover the launcher's choice
 * between tutorial, settings and the rooted-device warning, the tutorial pager, the settings empty
 * and unsupported states, and the help, FAQ, hotline and about screens. Activities are built with
 * Robolectric, and nothing is really launched; each hand-over is read as the next intent that the
 * starting activity's shadow recorded. The main looper is advanced by hand through idle, and
 * system properties a test sets are cleared in stop so later tests start from defaults.
 */
package com.zallador.eopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.trust.prefs.PrefTrustStore;

import com.zallador.eopapp.activities.DeviceRootedActivity;
import com.zallador.eopapp.activities.SettingsActivity;
import com.zallador.eopapp.help.AboutActivity;
import com.zallador.eopapp.help.FaqActivity;
import com.zallador.eopapp.help.HelpActivity;
import com.zallador.eopapp.help.HotlineActivity;
import com.zallador.eopapp.preferences.PreferenceKey;
import com.zallador.eopapp.preferences.ServerUrl;
import com.zallador.eopapp.tutorial.TutorialActivity;
import com.zallador.eopapp.util.AppPreferences;
import com.zallador.talsec.SecurityControl;

import cz.mvcr.eobcanka.R;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInConfigService;
import standin.server.StandInGateway;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Gives the rooted test a fresh directory to build a system/bin/su path in; JUnit deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        System.clearProperty(SecurityControl.ROOT_PROPERTY);
        System.clearProperty(ServerUrl.PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls yield two successive
     * starts. The non-null assertion fails at this point when no start was recorded, instead of
     * leaving the caller to hit a NullPointerException.
     */
    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Advances the main looper clock by one second and runs everything due in that time, covering
     * delayed posts such as page changes and fragment transactions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * setup runs the launcher through create, start and resume. It must finish itself at once and
     * start a next screen, whose intent is returned.
     */
    private Intent launch() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return nextStarted(launcher);
    }

    /**
     * Pages 0 to 2 each advance by one click, and the loop checks the page before each click. On
     * page 3 the continue button carries the finish text; clicking it starts settings and records
     * the tutorial as finished, which is why the second launch in the same test goes straight to
     * settings.
     */
    @Test
    public void firstLaunchWalksTheTutorialToSettingsAndLaterLaunchesOpenSettings() {
        Intent first = launch();
        assertEquals(TutorialActivity.class.getName(), first.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, first).setup().visible().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorialPager);
        Button next = tutorial.findViewById(R.id.btnTutorialContinue);
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            next.performClick();
            idle();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.tutorial_btn_finish), next.getText().toString());
        next.performClick();
        idle();

        assertEquals(SettingsActivity.class.getName(), nextStarted(tutorial).getComponent().getClassName());
        assertTrue(AppPreferences.getInstance(tutorial).isTutorialFinished());
        assertEquals(SettingsActivity.class.getName(), launch().getComponent().getClassName());
    }

    /**
     * Nothing is stored in this test, so settings must show the "empty" fragment, the add button
     * and the no-reader image, with the wrong-version panel GONE.
     */
    @Test
    public void settingsWithoutReadersShowsTheEmptyStateAndTheAddButton() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();

        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("empty"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.fabAddReader).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.imgNoReader).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.constraintWrongMinVersion).getVisibility());
    }

    /**
     * A stored minimum of 9999 lies above the app, with CONFIG_VERSION 1.0 stored beside it, and
     * the server is started and published so any request settings makes gets an answer. The loop
     * waits up to 300 rounds for the panel to show and the add button to stop being VISIBLE; the
     * button must then be INVISIBLE, not GONE.
     */
    @Test
    public void settingsShowsTheUnsupportedPanelForAStoredMinimumAboveTheApp() throws Exception {
        StandInConfigService config = new StandInConfigService();
        server = new StandInServer(config, new StandInGateway(), "standin");
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        PrefTrustStore store = PrefTrustStore.getInstance(RuntimeEnvironment.getApplication());
        store.putString(PreferenceKey.CONFIG_VERSION.name(), "1.0");
        store.putString(PreferenceKey.MIN_VERSION.name(), "9999");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View panel = settings.findViewById(R.id.constraintWrongMinVersion);
        View add = settings.findViewById(R.id.fabAddReader);
        for (int i = 0; i < 300 && (panel.getVisibility() != View.VISIBLE || add.getVisibility() == View.VISIBLE); i++) {
            idle();
            Thread.sleep(10);
        }

        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, add.getVisibility());
    }

    /**
     * One HelpActivity serves all three entries, and each click is read back through nextStarted.
     * In the FAQ the first entry's answer starts GONE, and each click on its title toggles it. The
     * about screen must show the version text and open the "EULA" fragment from its first message.
     */
    @Test
    public void helpOpensFaqHotlineAboutAndTheEula() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        help.findViewById(R.id.constraintFAQ).performClick();
        idle();
        Intent faqIntent = nextStarted(help);
        assertEquals(FaqActivity.class.getName(), faqIntent.getComponent().getClassName());
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, faqIntent).setup().visible().get();
        RecyclerView list = faq.findViewById(R.id.recyclerFaq);
        idle();
        View question = list.getChildAt(0);
        TextView answer = question.findViewById(R.id.txtFaqText);
        assertEquals(View.GONE, answer.getVisibility());
        View title = question.findViewById(R.id.txtFaqTitle);
        title.performClick();
        idle();
        assertEquals(View.VISIBLE, answer.getVisibility());
        title.performClick();
        idle();
        assertEquals(View.GONE, answer.getVisibility());

        help.findViewById(R.id.constraintHotline).performClick();
        idle();
        assertEquals(HotlineActivity.class.getName(), nextStarted(help).getComponent().getClassName());

        help.findViewById(R.id.constraintAbout).performClick();
        idle();
        Intent aboutIntent = nextStarted(help);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        assertEquals("Version 1.0.3 (2828)", ((TextView) about.findViewById(R.id.txtAboutVersion)).getText().toString());
        about.findViewById(R.id.txtAboutFirstMessage).performClick();
        idle();
        assertNotNull(about.getSupportFragmentManager().findFragmentByTag("EULA"));

        // The first back removes the EULA fragment and leaves the activity open; only the second
        // back finishes it.
        about.onBackPressed();
        idle();
        assertNull(about.getSupportFragmentManager().findFragmentByTag("EULA"));
        assertTrue(!about.isFinishing());
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    /**
     * Creates system/bin/su below the temporary folder and points SecurityControl.ROOT_PROPERTY at
     * that folder, so the launcher's root check finds the file there. The launcher must then hand
     * on to DeviceRootedActivity showing the rooted title.
     */
    @Test
    public void aRootedDeviceGetsTheRootedWarning() throws Exception {
        File su = new File(folder.getRoot(), "system/bin/su");
        // Both calls must succeed: the folder is fresh, so mkdirs creates system/bin and
        // createNewFile creates the empty su file.
        assertTrue(su.getParentFile().mkdirs() && su.createNewFile());
        System.setProperty(SecurityControl.ROOT_PROPERTY, folder.getRoot().getPath());

        Intent next = launch();

        assertEquals(DeviceRootedActivity.class.getName(), next.getComponent().getClassName());
        DeviceRootedActivity rooted = Robolectric.buildActivity(DeviceRootedActivity.class, next).setup().get();
        assertEquals(rooted.getString(R.string.rooted_device_title),
                ((TextView) rooted.findViewById(R.id.txtFinalErrorTitle)).getText().toString());
    }
}
