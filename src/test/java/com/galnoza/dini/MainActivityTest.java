/*
 * Drives MainActivity as a user would under Robolectric. Each test starts from the package's
 * launch intent and then navigates with home-screen buttons and drawer items. It checks which
 * fragment fills mainLayout, the toolbar's visibility, title and colour, the reminder preferences
 * and alarms, and the intents started for outside apps. Helpers drain the main looper before
 * reading the current fragment, so that pending fragment transactions have taken effect.
 * Preferences are read from the same per-type file the app writes.
 */
package com.galnoza.dini;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galnoza.dini.alarms.AlarmReceiver;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context context;
    private MainActivity activity;

    @Before
    public void launch() {
        context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms the manifest's launcher is MainActivity, so every test begins where a tapped
        // app icon would.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Runs before every test, giving each one a fresh activity with no back stack.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private Fragment screen() {
        // Fragment transactions commit through posted main-looper work, so the lookup would see
        // the previous screen without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private void pickInDrawer(int id) {
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // Invokes the menu item's action directly with no flags, so the drawer does not have to be
        // opened first.
        drawer.getMenu().performIdentifierAction(id, 0);
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private String pageOf(Fragment fragment) {
        // The shadow only records the URL passed to loadUrl; nothing is fetched, so this compares
        // the requested asset path.
        return shadowOf((WebView) fragment.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private SharedPreferences preferences(int type) {
        // The file name is the app_name string followed by the type number, so type n uses the app
        // name plus "n".
        return context.getSharedPreferences(context.getString(R.string.app_name) + type, Context.MODE_PRIVATE);
    }

    @Test
    public void launchShowsHomeWithActionBarHidden() {
        assertTrue(screen() instanceof HomeFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        // The count covers every item in the drawer menu, so adding or removing an entry means
        // changing this number.
        assertEquals(13, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
    }

    @Test
    public void infoPagesOpenFromHomeAndDrawerAndBackReturns() {
        activity.findViewById(R.id.nav_profile).performClick();
        Fragment profile = screen();
        assertEquals("file:///android_asset/about.html", pageOf(profile));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Profil", title());
        // The cast assumes the toolbar background is a plain colour drawable.
        assertEquals(context.getColor(R.color.aboutColor),
                ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());

        pickInDrawer(R.id.nav_no_panic);
        assertEquals("file:///android_asset/no_panic.html", pageOf(screen()));
        assertEquals("Jangan Panik", title());

        // Back closes an open drawer first, then returns to the screen before.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        // The drawer slides shut: let its animation's time pass and draw one frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll lets the drawer's drag helper finish settling, which is what updates its
        // open or closed state.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("file:///android_asset/no_panic.html", pageOf(screen()));
        // Each navigation was added to the back stack: this pop returns to the profile page, and
        // the next one returns to home.
        activity.onBackPressed();
        assertEquals(profile, screen());
        activity.onBackPressed();
        assertTrue(screen() instanceof HomeFragment);
        assertFalse(activity.getSupportActionBar().isShowing());

        activity.findViewById(R.id.nav_faq).performClick();
        // Commits the FAQ transaction so that choosing home afterwards navigates away from a real
        // page.
        screen();
        pickInDrawer(R.id.nav_home);
        assertTrue(screen() instanceof HomeFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void reminderScreensShowDescriptionAndSavedValues() {
        activity.findViewById(R.id.nav_breast_reminder).performClick();
        Fragment breast = screen();
        assertEquals(context.getString(R.string.breast_check_reminder_desc), textOf(breast, R.id.descTextView));
        // With nothing saved for this type, the label shows the text used when the preference file
        // is empty.
        assertEquals("Tidak ada jadwal", textOf(breast, R.id.seekBarInfoTextView));

        // Values are written before navigating because the fragment reads them when it builds its
        // view.
        preferences(Constant.PAPSMEAR_TYPE).edit().putInt(Constant.REPETITION_VALUE, Constant.EVERY_6_MONTHS)
                .putInt(Constant.HOUR_VALUE, 7).putInt(Constant.MINUTE_VALUE, 45).commit();
        pickInDrawer(R.id.nav_papsmear_reminder);
        Fragment papsmear = screen();
        assertEquals("Pengingat Pap Smear", title());
        assertEquals(context.getString(R.string.papsmear_reminder_desc), textOf(papsmear, R.id.descTextView));
        assertEquals("Setiap 6 bulan", textOf(papsmear, R.id.seekBarInfoTextView));
        TimePicker timePicker = (TimePicker) papsmear.getView().findViewById(R.id.timePicker);
        assertEquals(7, timePicker.getHour());
        assertEquals(45, timePicker.getMinute());
        // The seek bar's progress equals the stored repetition constant, so those constants double
        // as seek bar positions.
        assertEquals(Constant.EVERY_6_MONTHS, ((SeekBar) papsmear.getView().findViewById(R.id.seekBar)).getProgress());
    }

    private static String textOf(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void settingReminderSavesAndSchedulesAlarmAndZeroCancels() {
        activity.findViewById(R.id.nav_ifa_reminder).performClick();
        Fragment ifa = screen();
        TimePicker timePicker = (TimePicker) ifa.getView().findViewById(R.id.timePicker);
        SeekBar seekBar = (SeekBar) ifa.getView().findViewById(R.id.seekBar);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Changing the time alone saves the hour right away, but repetition remains NO_SCHEDULE
        // and no alarm is set.
        timePicker.setHour(6);
        SharedPreferences saved = preferences(Constant.IFA_TYPE);
        assertEquals(6, saved.getInt(Constant.HOUR_VALUE, -1));
        assertEquals(Constant.NO_SCHEDULE, saved.getInt(Constant.REPETITION_VALUE, -1));
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        // Captured before scheduling so the trigger can be shown to lie in the future.
        long before = System.currentTimeMillis();
        seekBar.setProgress(Constant.EVERY_WEEK);
        assertEquals("Setiap minggu", textOf(ifa, R.id.seekBarInfoTextView));
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(Constant.EVERY_WEEK, saved.getInt(Constant.REPETITION_VALUE, -1));
        assertEquals(timePicker.getMinute(), saved.getInt(Constant.MINUTE_VALUE, -1));

        ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        // The alarm fires exactly at the time saved in the preferences, so the screen and the
        // receiver share one value.
        assertEquals(saved.getLong(Constant.TIME_VALUE, 0), alarm.getTriggerAtMs());
        assertTrue(alarm.getTriggerAtMs() > before);
        // The shadow exposes the Intent wrapped inside the PendingIntent, which is how the
        // receiver and the reminder type are checked.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(Constant.IFA_TYPE, fired.getIntExtra(Constant.REMINDER_TYPE, -1));

        // Setting NO_SCHEDULE and releasing the bar removes the alarm scheduled above.
        seekBar.setProgress(Constant.NO_SCHEDULE);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void contactSendsEmailAndStaysUnchecked() {
        pickInDrawer(R.id.nav_contact);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:contact@mail.example?subject=Halo%20DINI", email.getData().toString());
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // Choosing an item that leaves the app does not mark it as the current drawer selection.
        assertFalse(drawer.getMenu().findItem(R.id.nav_contact).isChecked());
    }

    @Test
    public void websiteOpensOnlyWhenAnAppCanShowIt() {
        pickInDrawer(R.id.nav_gisi);
        // With nothing installed that can show the URL, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // Registers a made-up activity so the package manager has something that can resolve the
        // view intent.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // The DEFAULT category is needed because implicit startActivity resolution only matches
        // filters that declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // This second attempt uses the home-screen button with the same id, and now the view
        // intent is started.
        activity.findViewById(R.id.nav_gisi).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://program.example"), view.getData());
    }
}
