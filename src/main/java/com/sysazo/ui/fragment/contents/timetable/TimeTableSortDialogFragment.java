/*
 * Builds a filter dialog over a timetable list passed in as arguments: it collects the distinct
 * train types and arrival stations, shows one checkable row per value and an only-first-train
 * switch, and later filters the list by the committed choices. Each list has two parallel boolean
 * arrays: the *Checks arrays, which row clicks write, and the *Selection arrays, which hold the
 * committed state and seed the rows. update*Filter copies Checks into Selection and rebuilds the
 * selected-name lists that getFilteredTrains reads. Cancelling replays pendingChanges to restore
 * the Checks arrays. setFilter has to run before onCreate for earlier choices to seed the
 * Selection arrays.
 */
package com.sysazo.ui.fragment.contents.timetable;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TimeTableSortDialogFragment extends BaseDialogFragment {

    /**
     * Set in initLists when any item has a first-stop mark; without it the first-train switch is
     * shown disabled.
     */
    private boolean hasCrowdedInfo = false;

    /**
     * One recorded toggle: which list it belongs to, the row index (or -1 for the first-train
     * switch), and the value to restore on cancel; reserved is always passed false in this class.
     */
    public static final class CheckState {
        public CheckState(boolean byTrain, int pos, boolean isCheck, boolean res) {
            byTrainType = byTrain;
            position = pos;
            checked = isCheck;
            reserved = res;
        }

        public boolean byTrainType;
        public int position;
        public boolean checked;
        public boolean reserved;
    }

    private static final String BUNDLE_KEY_RESULT_SHOW_DETAIL_LIST = "TimeTableSortDialogFragment.BUNDLE_KEY_RESULT_SHOW_DETAIL_LIST";

    /**
     * Copy of the argument list, filled once, and the default input of getFilteredTrains.
     */
    private List<TimetableItem> detailList;

    /**
     * Distinct non-empty values in first-seen order; both stay null when the argument list is
     * empty, because they are only assigned inside the loops of initLists.
     */
    private List<String> arriveStations, trainTypes;
    private List<String> selectedTrainTypes;
    /**
     * Working state with one entry per value in trainTypes or arriveStations, written by row
     * clicks and restored on cancel.
     */
    private boolean[] trainTypeChecks,  arriveStationChecks;
    /**
     * Committed state used to draw the rows; an all-false array means that list is not filtered,
     * because getSelected* then returns every value.
     */
    private boolean[] trainTypeSelection, arriveStationSelection;
    private List<CheckState> pendingChanges;

    /**
     * onlyFirstTrain is the committed switch value, and firstTrainChecked is the working value the
     * switch edits.
     */
    private boolean onlyFirstTrain;
    private boolean firstTrainChecked = false;

    public static TimeTableSortDialogFragment newInstance(ArrayList<TimetableItem> showDetailList) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_RESULT_SHOW_DETAIL_LIST, showDetailList);
        TimeTableSortDialogFragment fragment = new TimeTableSortDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each step is guarded by a null check, so the lists are built once per instance.
     */
    private void initLists() {
        if (detailList == null) {
            detailList = new ArrayList<>();
            detailList.addAll((List<TimetableItem>) getArguments().getSerializable(BUNDLE_KEY_RESULT_SHOW_DETAIL_LIST));
        }

        if (trainTypes == null) {
            HashSet<String> setList = new HashSet<>();
            List<String> tempList = new ArrayList<>();
            for (TimetableItem d : detailList) {
                String trainType = d.getTrainType();
                trainTypes = addUnique(setList, tempList, trainType);
            }
        }

        if (arriveStations == null) {
            HashSet<String> setList = new HashSet<>();
            List<String> tempList = new ArrayList<>();
            for (TimetableItem d : detailList) {
                String name;
                // A missing arrival name on a train becomes the no-arrival-station label so those
                // trains can still be chosen; headers keep null, which addUnique drops as empty.
                if (d.getArrivalStationName() != null || d.isHeader()) {
                    name = d.getArrivalStationName();
                } else {
                    name = getString(R.string.tmt_result_sort_no_arrive_station);
                }

                arriveStations = addUnique(setList, tempList, name);
            }
        }

        for (TimetableItem d : detailList) {
            if (d.getFirstStopMark() != null) {
                hasCrowdedInfo = true;
                break;
            }
        }
    }

    /**
     * Does nothing when either list is null, which leaves every array null and makes the dialog
     * show its no-data text.
     */
    private void initCheckStates() {
        if (trainTypes == null || arriveStations == null) {
            return;
        }

        int n = trainTypes.size();

        if (trainTypeChecks == null) {
            trainTypeChecks = new boolean[n];
            clearChecks(trainTypeChecks);
        }

        if (trainTypeSelection == null) {
            trainTypeSelection = new boolean[n];

            // With no prior filter every row starts unchecked, which stands for all values.
            if (selectedTrainTypes == null) {
                clearChecks(trainTypeSelection);
            } else {
                markMatches(trainTypeSelection, trainTypes, selectedTrainTypes);
            }
        }

        copyChecks(trainTypeChecks, trainTypeSelection);

        n = arriveStations.size();

        if (arriveStationChecks == null) {
            arriveStationChecks = new boolean[n];
            clearChecks(arriveStationChecks);
        }

        if (arriveStationSelection == null) {
            arriveStationSelection = new boolean[n];

            if (mStationList == null) {
                clearChecks(arriveStationSelection);
            } else {
                markMatches(arriveStationSelection, arriveStations, mStationList);
            }
        }

        copyChecks(arriveStationChecks, arriveStationSelection);

        firstTrainChecked = onlyFirstTrain;
    }

    /**
     * Runs after initCheckStates so a null list there still means no prior filter; the empty lists
     * left here make getFilteredTrains skip that filter.
     */
    private void initSelections() {
        if (selectedTrainTypes == null) {
            selectedTrainTypes = new ArrayList<>();
        }
        if (mStationList == null) {
            mStationList = new ArrayList<>();
        }
    }

    private List<String> mStationList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLists();
        initCheckStates();
        initSelections();

        // Toggles from an earlier instance are never carried over.
        pendingChanges = new ArrayList<>();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogContent = inflater.inflate(R.layout.tmt_sort_dialog, null);

        SwitchCompat onlyFirstTrainSwitch = (SwitchCompat) dialogContent.findViewById(R.id.timetable_filter_only_first_train_switch);
        final View trainTypeView = dialogContent.findViewById(R.id.timetable_filter_sort_train_type);
        final View arriveStationView = dialogContent.findViewById(R.id.timetable_filter_arrive_station);

        if (arriveStations == null || trainTypes == null) {
            dialogContent.findViewById(R.id.tmt_sort_dialog_nodata_text).setVisibility(View.VISIBLE);
        } else if (arriveStations.size() == 1 && trainTypes.size() == 1) {
            // 終点も列車種別も1種類しかない場合
            dialogContent.findViewById(R.id.tmt_sort_dialog_disable_text).setVisibility(View.VISIBLE);
            // The switch is hidden too, so only the message shows.
            onlyFirstTrainSwitch.setVisibility(View.GONE);
        } else {
            // Passing true keeps the switch visible but disabled when no item has crowding data.
            setupSwitch(onlyFirstTrainSwitch, true);

            // A section with a single value is hidden, since filtering on it could not remove
            // anything.
            if (arriveStations.size() == 1) {
                arriveStationView.setVisibility(View.GONE);
            } else {
                final ViewGroup destLayout = (ViewGroup) dialogContent.findViewById(R.id.tmt_sort_dialog_view_arrive_station);
                // Rows are seeded from the Selection array; after initCheckStates the Checks array
                // holds the same values.
                addCheckItems(false, inflater, destLayout, arriveStations, arriveStationSelection);
                arriveStationView.setVisibility(View.VISIBLE);
            }

            if (trainTypes.size() == 1) {
                trainTypeView.setVisibility(View.GONE);
            } else {
                final ViewGroup layout = (ViewGroup) dialogContent.findViewById(R.id.tmt_sort_dialog_view_train_type);
                addCheckItems(true, inflater, layout, trainTypes, trainTypeSelection);
                trainTypeView.setVisibility(View.VISIBLE);
            }
        }

        builder.setTitle(getResources().getString(R.string.tmt_result_sort_dialog_title));
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the button id is passed on; the choices reach the Selection arrays and
                // filter lists only when update*Filter or hasActiveFilter is called.
                notifyClickListeners(which);
            }
        });
        builder.setView(dialogContent);
        return builder.create();
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

    /**
     * Adds word when it is non-empty and not yet in set, keeping first-seen order; e.g. Local,
     * Express, Local, "" gives [Local, Express]. It returns the same list, so callers simply
     * reassign it on each pass.
     */
    private List<String> addUnique(HashSet<String> set, List<String> list, String word) {
        if (!TextUtils.isEmpty(word) && !set.contains(word)) {
            list.add(word);
            set.add(word);
        }
        return list;
    }

    // 同じ位置の変更がまだ記録されていない場合のみ追加する
    private void recordChange(int position, boolean isTrain, boolean checked) {
        // Entries are matched on position and list. When one is already recorded, the later
        // toggle is dropped, so the first recorded value is the one restored.
        if (pendingChanges != null) {
            // An empty list is handled apart because the loop below adds only when it reaches the
            // last entry.
            int size = pendingChanges.size();
            if (size == 0) {
                pendingChanges.add(new CheckState(isTrain, position, checked, false));
            } else if (size > 0) {
                int pos = 0;
                for (pos = 0; pos < pendingChanges.size(); pos ++) {
                    if (pendingChanges.get(pos).position == position
                            && pendingChanges.get(pos).byTrainType == isTrain) {
                        break;
                    }
                    // Reached only if no entry matched; the list then grows by one, so the next
                    // pass hits the new entry, matches and breaks.
                    if (pos == pendingChanges.size() - 1) {
                        pendingChanges.add(new CheckState(isTrain, position, checked, false));
                    }
                }
            }
        }
    }
    /**
     * With no crowding data, allowNoData chooses between a disabled, greyed switch and a hidden
     * one; otherwise the switch starts at the working value.
     */
    private void setupSwitch(final SwitchCompat sw, boolean allowNoData) {
        if (!hasCrowdedInfo) {
            if (allowNoData) {
                sw.setEnabled(false);
                sw.setTextColor(getResources().getColor(R.color.text_disabled));
            } else {
                sw.setVisibility(View.GONE);
                return;
            }
        } else {
            sw.setEnabled(true);
            sw.setChecked(firstTrainChecked);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    firstTrainChecked = isChecked;
                    // -1 marks the switch entry; applyPendingChanges skips it, and the value
                    // recorded here is the new one.
                    recordChange(-1, false, isChecked);
                }
            });
        }

        sw.setVisibility(View.VISIBLE);
    }

    /**
     * Each row's click toggles the check, writes the new value into the matching Checks array and
     * records the old value for cancel.
     */
    private void addCheckItems(final boolean isTrain, final LayoutInflater inflater, final ViewGroup linearLayout, final List<String> items, final boolean[] checks) {
        if (items == null || checks == null) {
            return;
        }

        final int len = items.size();
        for (int i = 0; i < len; ++i) {
            View row = inflater.inflate(R.layout.cmn_list_item_checkbox_base_layout, null);
            final CheckedTextView checkedTextView = (CheckedTextView) row.findViewById(R.id.cmn_list_item_text);

            // The tag carries the row index so the shared click code can find the array slot.
            row.setTag(i);
            checkedTextView.setText(items.get(i));
            checkedTextView.setChecked(checks[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkedTextView.toggle();

                    int pos = (Integer) v.getTag();
                    if (isTrain) {
                        trainTypeChecks[pos] = checkedTextView.isChecked();
                    } else {
                        arriveStationChecks[pos] = checkedTextView.isChecked();
                    }

                    // After toggle(), the negation is the value before the click, so with
                    // recordChange keeping the first entry, cancel restores the state from before
                    // the first click.
                    recordChange(pos, isTrain, !checkedTextView.isChecked());
                }
            });
            linearLayout.addView(row);
        }
    }

    private void clearChecks(boolean[] checks) {
        if (checks == null) {
            return;
        }

        int size = checks.length;
        for (int i = 0; i < size; ++i) {
            checks[i] = false;
        }
    }
    /**
     * Sets checks[i] for each original value found in matches. When both lists have the same size
     * it sets nothing, so a full selection is stored as all unchecked; e.g. types [A, B, C] with
     * matches [A, B, C] stay all false, while matches [C] set only index 2.
     */
    private void markMatches(boolean[] checks, List<String> original, List<String> matches) {
        int n0 = original.size();
        int n1 = matches.size();
        if (n0 == n1) {
            return;
        }

        for (int i = 0; i < n0; ++i) {
            for (int j = 0; j < n1; ++j) {
                if (TextUtils.equals(matches.get(j), original.get(i))) {
                    checks[i] = true;
                }
            }
        }
    }

    /**
     * dst must be at least as long as src.
     */
    private void copyChecks(boolean[] dst, boolean[] src) {
        int n = src.length;
        for (int i = 0; i < n; ++i) {
            dst[i] = src[i];
        }
    }

    /**
     * Keeps a header only when the next item exists and is not a header; e.g. H1, H2, T1, H3 gives
     * H2, T1.
     */
    private List<TimetableItem> removeOrphanRows(List<TimetableItem> trainlist) {
        List<TimetableItem> resultList = new ArrayList<>();

        int size = trainlist.size();
        for (int i = 0; i < size; ++i) {
            TimetableItem item = trainlist.get(i);
            if (item.isHeader()) {
                if (i < size - 1 && !trainlist.get(i+1).isHeader()) {
                    resultList.add(item);
                }
            } else {
                resultList.add(item);
            }
        }

        return resultList;
    }

    /**
     * Same copy as copyChecks, but does nothing when either array is null, which happens when the
     * lists were never built.
     */
    private void copyChecksIfSet(boolean[] dst, boolean[] src) {
        if (dst == null || src == null) {
            return;
        }

        int n = src.length;
        for (int i = 0; i < n; ++i) {
            dst[i] = src[i];
        }
    }

    /**
     * Commits the train-type rows and returns true only when a strict subset is selected; e.g. 3
     * types with only Express checked gives [Express], and since 1 is not 3 it returns true.
     */
    public boolean updateTrainTypeFilter() {
        copyChecksIfSet(trainTypeSelection, trainTypeChecks);

        selectedTrainTypes = getSelectedTrainTypes();
        return selectedTrainTypes == null || selectedTrainTypes.size() == trainTypes.size() ? false : true;
    }

    /**
     * Same commit for arrival stations; all rows unchecked or all checked both yield the full list
     * and return false.
     */
    public boolean updateStationFilter() {
        copyChecksIfSet(arriveStationSelection, arriveStationChecks);

        mStationList = getSelectedStations();
        return mStationList == null || mStationList.size() == arriveStations.size() ? false : true;
    }

    public boolean updateFirstTrainFilter() {
        onlyFirstTrain = isFirstTrainChecked();
        return onlyFirstTrain;
    }

    /**
     * Returns the checked names, or the trainTypes list itself when none are checked, so its size
     * then equals the full count.
     */
    List<String> getSelectedTrainTypes() {
        if (trainTypeSelection == null) {
            return null;
        }

        List<String> selectedTrainTypes = new ArrayList<>();
        int n = trainTypeSelection.length;
        for (int i = 0; i < n; ++i) {
            if (trainTypeSelection[i]) {
                selectedTrainTypes.add(trainTypes.get(i));
            }
        }

        if (selectedTrainTypes.isEmpty()) {
            selectedTrainTypes = trainTypes;
        }

        return selectedTrainTypes;
    }

    List<String> getSelectedStations() {
        if (arriveStationSelection == null) {
            return null;
        }

        List<String> selectedStations = new ArrayList<>();
        int n = arriveStationSelection.length;
        for (int i = 0; i < n; ++i) {
            if (arriveStationSelection[i]) {
                selectedStations.add(arriveStations.get(i));
            }
        }

        if (selectedStations.isEmpty()) {
            selectedStations = arriveStations;
        }

        return selectedStations;
    }

    boolean isFirstTrainChecked() {
        return firstTrainChecked;
    }

    public void clearPendingChanges() {
        if (pendingChanges != null) {
            pendingChanges.clear();
        }
    }

    /**
     * Headers always pass; each train must pass, in order, the first-train, train-type and
     * arrival-station checks.
     */
    List<TimetableItem> getFilteredTrains(List<TimetableItem> trains) {
        if (trains == null) {
            trains = detailList;
        }

        List<TimetableItem> list = new ArrayList<>();

        // A selection that names every type counts as no filter.
        boolean filterTrainType = (selectedTrainTypes == null || selectedTrainTypes.isEmpty()
                || (trainTypes != null && selectedTrainTypes.size() == trainTypes.size())) ? false : true;
        boolean filterArriveStation = (mStationList == null || mStationList.isEmpty()) ? false : true;
        boolean filterFirst = onlyFirstTrain;

        for (TimetableItem t : trains) {
            if (t.isHeader()) {
                list.add(t);
                continue;
            }

            // With only-first-train on, trains without a first-stop mark are dropped.
            if (filterFirst && TextUtils.isEmpty(t.getFirstStopMark())) {
                continue;
            }

            if (filterTrainType && !selectedTrainTypes.contains(t.getTrainType())) {
                continue;
            }

            if (filterArriveStation) {
                // Trains with no arrival name match through the placeholder label that initLists
                // put in the station list.
                if (mStationList.contains(t.getArrivalStationName())) {
                    list.add(t);
                } else if (mStationList.contains(getString(R.string.tmt_result_sort_no_arrive_station))
                        && t.getArrivalStationName() == null) {
                    list.add(t);
                }
                continue;
            } else {
                list.add(t);
            }
        }

        // Headers left with no trains after filtering are removed.
        return removeOrphanRows(list);
    }

    /**
     * Sets the committed filter directly; the check arrays pick it up only when initCheckStates
     * runs.
     */
    void setFilter(List<String> selectedTrainTypes, List<String> mStationList, boolean onlyFirstTrain) {
        this.selectedTrainTypes = selectedTrainTypes;
        this.mStationList = mStationList;
        this.onlyFirstTrain = onlyFirstTrain;
    }

    /**
     * Calls all three update methods first, so it commits the working state as a side effect, even
     * when the first one already returns true.
     */
    boolean hasActiveFilter() {
        boolean t = updateTrainTypeFilter();
        boolean s = updateStationFilter();
        boolean f = updateFirstTrainFilter();

        return (selectedTrainTypes != null || mStationList != null || onlyFirstTrain)
                && (t || s || f);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or an outside touch reverts row toggles made while the dialog was open.
        applyPendingChanges();
    }

    /**
     * Writes each recorded value back into its Checks array; e.g. a row toggled from off to on and
     * back to on again holds one entry with false, so it returns to off. Switch entries (-1) are
     * skipped.
     */
    private void applyPendingChanges() {
        if (pendingChanges != null && pendingChanges.size() > 0) {
            for (CheckState s : pendingChanges) {
                int pos = s.position;
                boolean c = s.checked;
                if (s.position == -1) {
                    continue;
                }

                if (s.byTrainType) {
                    trainTypeChecks[pos] = c;
                } else {
                    arriveStationChecks[pos] = c;
                }
            }
        }
        clearPendingChanges();
    }
}
