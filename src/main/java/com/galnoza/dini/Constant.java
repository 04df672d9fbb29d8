/*
 * Holds the preference keys, the intent extra name and the integer codes for reminder types and
 * repeat schedules that the activity, the reminder screen and the alarm code share.
 */
package com.galnoza.dini;

public class Constant {

    public static final String VERSION_VALUE = "1";
    public static final String REMINDER_TYPE = "dini_reminder_type";
    public static final String REPETITION_VALUE = "repetition";
    public static final String HOUR_VALUE = "hour";
    public static final String MINUTE_VALUE = "minute";
    public static final String TIME_VALUE = "time";

    public static final int NO_TYPE = 0;
    public static final int BREAST_TYPE = 1;
    public static final int PAPSMEAR_TYPE = 2;
    public static final int IFA_TYPE = 3;

    /**
     * Schedule codes run from 0 to 7 with no gaps, because a seek bar position is stored as the
     * code itself.
     */
    public static final int NO_SCHEDULE = 0;
    public static final int EVERY_DAY = 1;
    public static final int EVERY_WEEK = 2;
    public static final int EVERY_MONTH = 3;
    public static final int EVERY_3_MONTHS = 4;
    public static final int EVERY_4_MONTHS = 5;
    public static final int EVERY_6_MONTHS = 6;
    public static final int EVERY_YEAR = 7;

}
