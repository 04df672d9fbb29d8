/*
 * Hosts every screen in one container, switching between the home grid, HTML pages shown in
 * WebFragment and three reminder screens. Both the navigation drawer and the home-screen buttons
 * pass an id to showFragment to pick the screen. Reminder settings live in one preferences file
 * per reminder type: showFragment reads them to prefill a ReminderFragment, and
 * onReminderFragmentInteraction writes them back and then calls AlarmReceiverUtilities. The action
 * bar stays hidden on home and is shown, titled and coloured for each web page and reminder
 * screen. A launch intent that carries a reminder type also triggers a stored-time update before
 * the UI is built.
 */
package com.galnoza.dini;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.galnoza.dini.alarms.AlarmReceiverUtilities;

import de.cketti.mailto.EmailIntentBuilder;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, HomeFragment.
        OnHomeFragmentInteractionListener, ReminderFragment.OnReminderFragmentInteractionListener {

    private NavigationView navigationView;
    private PendingIntent breastPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is started with a reminder type extra, that type's stored time is
        // refreshed through AlarmReceiverUtilities; a plain launch yields NO_TYPE and skips this.
        Intent reminderIntent = getIntent();
        int reminderType = reminderIntent.getIntExtra(Constant.REMINDER_TYPE, Constant.NO_TYPE);
        if(reminderType != Constant.NO_TYPE) {
            AlarmReceiverUtilities.setNewSharedPreferenceTime(this, reminderType);
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Home is the first screen and has no bar; setActionBarTitle shows the bar again for other
        // screens.
        actionBar.hide();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's drawer button to the drawer, and syncState sets its icon
        // to match whether the drawer is currently open.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        if (findViewById(R.id.mainLayout) != null) {
            // This runs only on first creation: after a configuration change the fragment manager
            // restores the existing fragment, and adding another would put a second home on top.
            if (savedInstanceState == null) {
                HomeFragment firstFragment = HomeFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.mainLayout, firstFragment).commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, and pops the fragment back stack only when the drawer
        // is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves the tapped item unselected in the drawer.
        boolean shouldCheck = showFragment(item.getItemId());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return shouldCheck;
    }

    @Override
    public void onHomeFragmentInteraction(int id) {
        // Keeps the drawer selection in step with a button pressed on the home screen, as the drawer
        // does, so contact and the website stay unchecked. This works because button ids equal menu
        // item ids.
        if (showFragment(id)) {
            navigationView.setCheckedItem(id);
        }
    }

    @Override
    public void onHomeFragmentResume() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    /**
     * Opens the screen or external app for a drawer item id or home button id, and returns whether
     * that item should show as selected. It returns false for the contact and website entries,
     * which leave the app. It returns true otherwise, including for ids that match no branch and
     * so change nothing.
     */
    private boolean showFragment(int id) {

        boolean shouldCheck = true;

        WebFragment newFragment;
        SharedPreferences sharedPreferences;
        ReminderFragment reminderFragment;
        if(id == R.id.nav_contact) {
            shouldCheck = false;

            // Builds an email intent with a fixed recipient and subject for the contact entry.
            Intent mIntent = EmailIntentBuilder.from(this)
                    .to("contact@mail.example")
                    .subject("Halo DINI")
                    .build();
            startActivity(mIntent);

        } else if(id == R.id.nav_gisi) {
            shouldCheck = false;

            String url = "http://program.example";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The view intent starts only when some app can handle it, which avoids an
            // ActivityNotFoundException on devices without a browser.
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);
            }

        } else if (id == R.id.nav_home) {

            // Home is pushed as a new fragment on the back stack rather than popping back to the
            // first one. It skips setActionBarTitle because the fragment's onResume asks this
            // activity to hide the bar.
            HomeFragment newFragmentHome = HomeFragment.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the mainLayout view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            transaction.replace(R.id.mainLayout, newFragmentHome);
            transaction.addToBackStack(null);
            transaction.commit();

        } else if (id == R.id.nav_profile) {
            // The about and breast cancer branches perform the same replace and back-stack steps
            // as replaceFragment, written out inline.
            newFragment = WebFragment.newInstance("about.html");

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the mainLayout view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            transaction.replace(R.id.mainLayout, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            setActionBarTitle(R.string.profile, R.color.aboutColor);
        } else if (id == R.id.nav_breast) {
            newFragment = WebFragment.newInstance("breast_cancer.html");

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the mainLayout view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            transaction.replace(R.id.mainLayout, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            setActionBarTitle(R.string.about_breast_cancer, R.color.breastCancerColor);
        } else if (id == R.id.nav_cerviks) {
            newFragment = WebFragment.newInstance("cerviks_cancer.html");
            replaceFragment(newFragment);
            setActionBarTitle(R.string.about_cerviks_cancer, R.color.cerviksCancerColor);
        } else if (id == R.id.nav_faq) {
            newFragment = WebFragment.newInstance("faq.html");
            replaceFragment(newFragment);
            setActionBarTitle(R.string.faq, R.color.faqColor);
        } else if (id == R.id.nav_breast_dini) {
            newFragment = WebFragment.newInstance("dini_breast.html");
            replaceFragment(newFragment);
            setActionBarTitle(R.string.breast_cancer_dini, R.color.diniBreastColor);
        } else if (id == R.id.nav_cerviks_dini) {
            newFragment = WebFragment.newInstance("dini_cerviks.html");
            replaceFragment(newFragment);
            setActionBarTitle(R.string.cerviks_cancer_dini, R.color.diniCerviksColor);
        } else if (id == R.id.nav_no_panic) {
            newFragment = WebFragment.newInstance("no_panic.html");
            replaceFragment(newFragment);
            setActionBarTitle(R.string.no_panic, R.color.noPanicColor);
        } else if (id == R.id.nav_breast_reminder) {

            // A type that was never saved reads as NO_SCHEDULE with hour and minute -1, which
            // ReminderFragment takes to mean that no time is set.
            sharedPreferences = getMyPreferences(Constant.BREAST_TYPE);
            reminderFragment = ReminderFragment.newInstance(Constant.BREAST_TYPE, getString(R.string.breast_check_reminder_desc),
                    sharedPreferences.getInt(Constant.REPETITION_VALUE, Constant.NO_SCHEDULE),
                    sharedPreferences.getInt(Constant.HOUR_VALUE, -1), sharedPreferences.getInt(Constant.MINUTE_VALUE, -1));
            replaceFragment(reminderFragment);
            setActionBarTitle(R.string.breast_check, R.color.breastCheckReminderColor);

        } else if (id == R.id.nav_papsmear_reminder) {

            sharedPreferences = getMyPreferences(Constant.PAPSMEAR_TYPE);
            reminderFragment = ReminderFragment.newInstance(Constant.PAPSMEAR_TYPE, getString(R.string.papsmear_reminder_desc),
                    sharedPreferences.getInt(Constant.REPETITION_VALUE, Constant.NO_SCHEDULE),
                    sharedPreferences.getInt(Constant.HOUR_VALUE, -1), sharedPreferences.getInt(Constant.MINUTE_VALUE, -1));
            replaceFragment(reminderFragment);
            setActionBarTitle(R.string.papsmear, R.color.papsmearReminderColor);

        } else if (id == R.id.nav_ifa_reminder) {

            sharedPreferences = getMyPreferences(Constant.IFA_TYPE);
            reminderFragment = ReminderFragment.newInstance(Constant.IFA_TYPE, getString(R.string.iva_reminder_desc),
                    sharedPreferences.getInt(Constant.REPETITION_VALUE, Constant.NO_SCHEDULE),
                    sharedPreferences.getInt(Constant.HOUR_VALUE, -1), sharedPreferences.getInt(Constant.MINUTE_VALUE, -1));
            replaceFragment(reminderFragment);
            setActionBarTitle(R.string.ifa, R.color.ivaCheckReminderColor);

        }

        return shouldCheck;

    }

    /**
     * Adding each replacement to the back stack lets back return to the previous screen; once the
     * stack is empty, back falls through to the default and leaves the activity.
     */
    private void replaceFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainLayout, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void setActionBarTitle(int titleId, int color) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(titleId));
        // Context.getColor exists from API 23; older devices fall back to the deprecated
        // Resources.getColor for the same resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(color)));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));
        }
        // Showing the bar here undoes the hide done on home, and onHomeFragmentResume hides it
        // again when home comes back.
        actionBar.show();
    }

    /**
     * Each reminder type gets its own private preferences file, named by the app_name string
     * followed by the type code, so types 1, 2 and 3 never share keys.
     */
    private SharedPreferences getMyPreferences(int type) {
        return getSharedPreferences(getString(R.string.app_name) + type, Context.MODE_PRIVATE);
    }

    /**
     * Called each time the reminder screen reports a change. It overwrites the type's stored
     * schedule and time and stamps the save moment. It then has AlarmReceiverUtilities refresh the
     * stored time and create the alarm for that type.
     */
    @Override
    public void onReminderFragmentInteraction(int type, int repetition, int hour, int minute) {
        SharedPreferences sharedPreferences = getMyPreferences(type);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The VERSION_VALUE constant serves as a key here, and the value 1 is stored under it.
        editor.putInt(Constant.VERSION_VALUE, 1);
        editor.putInt(Constant.REPETITION_VALUE, repetition);
        editor.putInt(Constant.HOUR_VALUE, hour);
        editor.putInt(Constant.MINUTE_VALUE, minute);
        // Records when these settings were saved, in milliseconds since the epoch.
        editor.putLong(Constant.TIME_VALUE, System.currentTimeMillis());
        // commit writes synchronously, so the new values are stored before the
        // AlarmReceiverUtilities calls below run.
        editor.commit();
        AlarmReceiverUtilities.setNewSharedPreferenceTime(this, type);
        AlarmReceiverUtilities.createAlarm(this, type, false);
    }


}
