/*
 * Lets the user set one reminder type's time of day and repeat schedule: a time picker holds the
 * time, and a seek bar's position is the schedule code. Saved values arrive as fragment arguments
 * and prefill both controls before their listeners are attached, so opening the screen saves
 * nothing. After that, each time change and each release of the seek bar sends the type, the seek
 * bar position and the picker's time to the host. These go through the nested listener interface,
 * which the host must implement.
 */
package com.galnoza.dini;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

public class ReminderFragment extends Fragment {

    private static final String ARG_TYPE = "type";
    private static final String ARG_DESC = "desc";
    private static final String ARG_REPETITION = "repetition";
    private static final String ARG_HOUR = "hour";
    private static final String ARG_MINUTE = "minute";

    /**
     * These are copies of the arguments: hour and minute are -1 when no time has been saved, and
     * repetition is a schedule code from 0 to 7.
     */
    private int type, repetition, hour, minute;
    private String desc;
    private TimePicker timePicker;
    private SeekBar seekBar;
    private TextView descTextView, seekBarInfoTextView;

    public static ReminderFragment newInstance(int type, String desc, int repetition, int hour, int minute) {
        ReminderFragment fragment = new ReminderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_DESC, desc);
        args.putInt(ARG_REPETITION, repetition);
        args.putInt(ARG_HOUR, hour);
        args.putInt(ARG_MINUTE, minute);
        fragment.setArguments(args);
        return fragment;
    }

    public ReminderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every int stays 0 and desc stays null. The screen then opens with an
        // empty description, and hour 0 counts as a saved time.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
            desc = getArguments().getString(ARG_DESC);
            repetition = getArguments().getInt(ARG_REPETITION);
            hour = getArguments().getInt(ARG_HOUR);
            minute = getArguments().getInt(ARG_MINUTE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reminder, container, false);

        descTextView = view.findViewById(R.id.descTextView);
        timePicker = view.findViewById(R.id.timePicker);
        seekBarInfoTextView = view.findViewById(R.id.seekBarInfoTextView);
        // The label is set directly because setProgress below runs before the seek bar listener
        // exists. It keeps the no-schedule text unless a saved time exists.
        setSeekBarInfoText(Constant.NO_SCHEDULE);

        descTextView.setText(desc);

        // A negative hour means no reminder time has been saved yet
        if(hour >= 0) {
            // setHour and setMinute exist from API 23; older versions use the deprecated
            // setCurrentHour and setCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
            } else {
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }
            setSeekBarInfoText(repetition);
        }

        seekBar = view.findViewById(R.id.seekBar);
        // With a maximum of EVERY_YEAR, positions 0 to 7 are exactly the schedule codes, so
        // position 4 means EVERY_3_MONTHS.
        seekBar.setMax(Constant.EVERY_YEAR);
        seekBar.setKeyProgressIncrement(1);
        seekBar.setProgress(repetition);

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                // The hour and minute parameters shadow the fields, which keep their original
                // values, and the repeat value is the seek bar's current position.
                mListener.onReminderFragmentInteraction(type, seekBar.getProgress(), hour, minute);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the thumb while dragging, but the setting is saved only when
                // the touch ends.
                setSeekBarInfoText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reads the picker with the same API 23 split as above, so the saved time matches
                // what is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mListener.onReminderFragmentInteraction(type, seekBar.getProgress(), timePicker.getHour(), timePicker.getMinute());
                } else {
                    mListener.onReminderFragmentInteraction(type, seekBar.getProgress(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
            }
        });


        return view;
    }

    /**
     * Any value outside 1 to 7, including NO_SCHEDULE, keeps the default label.
     */
    private void setSeekBarInfoText(int progress) {
        String seekBarInfo = "Tidak ada jadwal";
        switch (progress) {
            case Constant.EVERY_DAY: seekBarInfo = "Setiap hari"; break;
            case Constant.EVERY_WEEK: seekBarInfo = "Setiap minggu"; break;
            case Constant.EVERY_MONTH: seekBarInfo = "Setiap bulan"; break;
            case Constant.EVERY_3_MONTHS: seekBarInfo = "Setiap 3 bulan"; break;
            case Constant.EVERY_4_MONTHS: seekBarInfo = "Setiap 4 bulan"; break;
            case Constant.EVERY_6_MONTHS: seekBarInfo = "Setiap 6 bulan"; break;
            case Constant.EVERY_YEAR: seekBarInfo = "Setiap tahun"; break;
        }

        seekBarInfoTextView.setText(seekBarInfo);
    }

    private OnReminderFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener crashes on attach, since both control listeners above rely
        // on mListener.
        if (context instanceof OnReminderFragmentInteractionListener) {
            mListener = (OnReminderFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnReminderFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnReminderFragmentInteractionListener {
        void onReminderFragmentInteraction(int type, int repetition, int hour, int minute);
    }
}
