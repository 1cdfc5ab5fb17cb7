/*
 * Groups four BasisButton children into a single-choice bar, where the view id of the checked
 * button is the chosen basis. initButtons must run after the children exist: it finds them,
 * registers them, labels them, gives them ids from BasisType values and checks departure. A tap
 * that checks a button reaches onCheckedChanged, which calls setCheckedId to uncheck the rest and
 * then passes the new id to the listener.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.sysazo.local.nttransfer.R;
import com.sysazo.search.condition.BasisType;

import java.util.ArrayList;

public class BasisGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * 出発
     */
    private BasisButton departureButton;

    /**
     * 到着
     */
    private BasisButton arrivalButton;

    /**
     * 始発
     */
    private BasisButton firstButton;

    /**
     * 終電
     */
    private BasisButton lastButton;

    private ArrayList<BasisEntry> entries;

    /**
     * Stays -1 until initButtons checks departure.
     */
    private int checkedId = -1;

    private BasisChangedListener basisListener;

    public interface BasisChangedListener {
        void onBasisChanged(int id);
    }

    public BasisGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    private class BasisEntry {
        int id;
        BasisButton button;
    }

    private void addEntry(int id, BasisButton button) {
        BasisEntry entry = new BasisEntry();
        entry.id = id;
        entry.button = button;
        entries.add(entry);
    }

    public int getCheckedId() {
        return checkedId;
    }

    private BasisButton getButtonAt(int i) {
        BasisEntry entry = entries.get(i);
        return entry != null ? entry.button : null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == null) {
            return;
        }
        // Only checks are handled. The unchecks that setCheckedId itself causes arrive with
        // isChecked false and are ignored, and re-checking an already checked button fires nothing
        // because CompoundButton reports only real changes, so the nested call stops after one
        // pass.
        if (isChecked) {
            setCheckedId(buttonView.getId());
            if (basisListener != null) {
                basisListener.onBasisChanged(checkedId);
            }
        }
    }

    private int getBasisTblLength() {
        return entries.size();
    }

    /**
     * Must be called once the four child views are inflated, and before setCheckedId, which walks
     * the entries list built here.
     */
    public void initButtons() {
        departureButton = (BasisButton) findViewById(R.id.trn_datetime_basis_departure);
        arrivalButton = (BasisButton) findViewById(R.id.trn_datetime_basis_arrival);
        firstButton = (BasisButton) findViewById(R.id.trn_datetime_basis_first);
        lastButton = (BasisButton) findViewById(R.id.trn_datetime_basis_last);

        entries = new ArrayList<>();
        addEntry(departureButton.getBasisId(), departureButton);
        addEntry(arrivalButton.getBasisId(), arrivalButton);
        addEntry(firstButton.getBasisId(), firstButton);
        addEntry(lastButton.getBasisId(), lastButton);

        departureButton.setOnCheckedChangeListener(this);
        arrivalButton.setOnCheckedChangeListener(this);
        firstButton.setOnCheckedChangeListener(this);
        lastButton.setOnCheckedChangeListener(this);

        departureButton.setText(R.string.cmn_basis_departure);
        arrivalButton.setText(R.string.cmn_basis_arrival);
        firstButton.setText(R.string.cmn_basis_first);
        lastButton.setText(R.string.cmn_basis_last);

        // View ids come from BasisType here. setCheckedId and the listener work with these ids, so
        // getCheckedId returns a BasisType value.
        departureButton.setId(BasisType.DEPARTURE.getValue());
        arrivalButton.setId(BasisType.ARRIVAL.getValue());
        firstButton.setId(BasisType.FIRST.getValue());
        lastButton.setId(BasisType.LAST.getValue());

        setCheckedId(departureButton.getId());
    }

    public void setCheckedId(int id) {
        checkedId = id;

        int max = getBasisTblLength();

        for (int i = 0; i < max; i++) {
            View view = getButtonAt(i);

            if (view != null && view instanceof CompoundButton) {
                // The checked button is made unclickable so a tap cannot uncheck it and leave the
                // group empty, while the others stay clickable. For example, setCheckedId with the
                // arrival id checks and locks arrival, then unchecks and unlocks departure, first
                // and last.
                if (view.getId() == id) {
                    ((CompoundButton) CompoundButton.class.cast(view)).setChecked(true);

                    // 選択済みの時押せないようにする
                    view.setClickable(false);

                } else {
                    ((CompoundButton) CompoundButton.class.cast(view)).setChecked(false);

                    // 未選択の時押せるようにする
                    view.setClickable(true);
                }
            }
        }
    }

    public void setOnBasisChangedListener(BasisChangedListener listener) {
        basisListener = listener;
    }

}
