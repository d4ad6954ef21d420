/*
 * Fills the shift list view with rows that come from the auto-logout presenter. redrawList asks
 * the presenter to prepare its data, stores the time list in the adapter only to size the list,
 * then tells the view to redraw. getView then reads each row's slot back from the presenter by
 * position, so the presenter's list and getTimeSlot must stay in step. Row 0 is a summary of shift
 * start and end, and every later row is either a break or a text-only info line. The activity is
 * held weakly, and afterDestroy drops both it and the presenter.
 */
package com.elledor.mytaxidriver.activities.metro.AutoShift;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.metro.AutoLogout.IAutoLogoutPresenter;
import com.elledor.mytaxidriver.activities.metro.AutoLogout.TimeSlot;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Helper class that shows the shift details in a listview
 */
public class AutoShiftInfo {
    private final ListView openLV;
    private final MyListAdapter mListAdapter;
    private IAutoLogoutPresenter presenter;
    /**
     * When the weak reference has been cleared, getView falls back to the activity held by the
     * dependency registry.
     */
    private WeakReference<android.app.Activity> ref; // prevent memory leak!
    private View.OnTouchListener gestureListener;

    public AutoShiftInfo(Activity reference, IAutoLogoutPresenter presenter) {
        this.presenter = presenter;
        ref = new WeakReference<>(reference);
        mListAdapter = new MyListAdapter();
        openLV = (ListView) reference.findViewById(R.id.sectorsList);
        openLV.setAdapter(mListAdapter);
        openLV.setOnTouchListener(gestureListener);
    }

    public void redrawList() {
        // prepareList runs before getTimeList so that the list read next reflects current data.
        presenter.prepareList();
        // This list only decides the row count; getView takes each row's content from
        // presenter.getTimeSlot.
        mListAdapter.lastResult = presenter.getTimeList();
        mListAdapter.notifyDataSetChanged();
    }

    public void afterDestroy() {
        // After this call, redrawList and getView must not run, because both call the presenter.
        presenter = null;
        ref = null;
    }

    private class MyListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public ArrayList<TimeSlot> lastResult;

        @Override
        public int getCount() {
            // Before the first redraw, or when the presenter returns null, the list shows zero
            // rows.
            if (lastResult != null)
                return lastResult.size();
            else return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the TimeSlot; row data has to be taken
            // from the presenter.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Resolves a context in order: the weak reference, then the registry's activity, and
            // if the registry has none, a blank view.
            Activity activity = ref.get();
            if (activity == null) {
                if (!DependencyRegistry.getInstance().notNull()) {
                    return new View(parent.getContext());
                }
                activity = DependencyRegistry.getInstance().activity();
            }
            // The inflater is cached from the first activity seen and reused for all later rows.
            if (mInflater == null)
                mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RelativeLayout layout = null;

            // convertView is ignored and every call inflates a fresh row, so position 0 and the
            // other rows can use different layouts without any recycling checks.
            if (position == 0) {
                // first cell is allways a summary
                layout = (RelativeLayout) mInflater.inflate(R.layout.shiftcell, null, false);

                TimeSlot slot = presenter.getTimeSlot(position);

                String templateStart = activity.getString(R.string.shift_start3);
                String templateEnd = activity.getString(R.string.shift_end3);

                // The slot time fills the template's placeholder; a template of "Start %s" with
                // start "06:00" would give "Start 06:00".
                String startTime = String.format(templateStart, slot.start);
                String endTime = String.format(templateEnd, slot.end);

                TextView start = (TextView) layout.findViewById(R.id.txtAuto2);
                TextView end = (TextView) layout.findViewById(R.id.txtAuto4);

                start.setText(startTime);
                end.setText(endTime);
            } else {
                // all other have to display a time slot
                layout = (RelativeLayout) mInflater.inflate(R.layout.timeslotcell, null, false);
                TextView break1 = (TextView) layout.findViewById(R.id.txtAuto1);
                TextView start = (TextView) layout.findViewById(R.id.txtAuto2);
                TextView end = (TextView) layout.findViewById(R.id.txtAuto3);

                TimeSlot slot = presenter.getTimeSlot(position);
                // A slot whose start contains "INFO" is a message row: its end field holds the
                // text, shown at 18sp in the first field, and the two time fields are blanked.
                if (slot.start.contains("INFO")) {
                    break1.setText(slot.end);
                    break1.setTextSize(18);
                    start.setText("");
                    end.setText("");
                } else {
                    String templateBreak1 = activity.getString(R.string.shift_break1);
                    String templateStart = activity.getString(R.string.shift_break2);
                    String templateEnd = activity.getString(R.string.shift_break3);

                    String startTime = String.format(templateStart, slot.start);
                    String endTime = String.format(templateEnd, slot.end);

                    // The break label is shown as-is, with no formatting.
                    break1.setText(templateBreak1);
                    start.setText(startTime);
                    end.setText(endTime);
                }
            }

            return layout;

        }
    }
}
