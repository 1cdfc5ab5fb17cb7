/*
 * Dialog that lists the rail map parameters and reports which one the user taps. newInstance
 * builds it through a private factory with a fixed title. customizeBuilder fills a ListView from
 * RailMapParameterLoader. A tap sends the row position to the target listener with the
 * RAIL_MAP_SELECT request code, and then the dialog closes.
 */
package com.sysazo.ui.fragment.contents.railmap.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;
import com.sysazo.ui.base.BaseFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.railmap.RailMapMenuAdapter;
import com.sysazo.ui.fragment.contents.railmap.RailMapParameterLoader;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;

import java.util.List;

public class RailMapMenuDialogFragment extends BaseDialogFragment {

    public static RailMapMenuDialogFragment newInstance() {
        MenuDialogFactory factory = new MenuDialogFactory();
        factory.setTitle(R.string.rm_map_change_dialog_title);
        // The cast holds because MenuDialogFactory creates only this class.
        return (RailMapMenuDialogFragment) factory.create();
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        super.customizeBuilder(builder);
        List<RailMapParameter> dataList = RailMapParameterLoader.getInstance(getActivity()).getParameters();
        ListView listView = new ListView(getActivity());
        // The target listener must be a BaseFragment, or this cast throws; the adapter receives it
        // together with this dialog.
        BaseFragment baseFragment = (BaseFragment) getTargetListener();
        RailMapMenuAdapter menuAdapter = new RailMapMenuAdapter(getActivity(), -1, dataList, baseFragment, this);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is passed where a button type would normally go, so the
                // receiver must read it as an index into the parameter list.
                getTargetListener().onClickDialogFragment(RailMapMenuDialogFragment.this, DialogType.RAIL_MAP_SELECT.getRequestCode(), position);
                RailMapMenuDialogFragment.this.dismiss();
            }
        });
        builder.setView(listView);
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment common, int dialogType, int buttonType) {
        super.onClickDialogFragment(common, dialogType, buttonType);
        Toast.makeText(getActivity(), "onClickDialogFragment ", Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getDialogTag() {
        return this.getClass().getName();
    }

    /**
     * Supplies the concrete dialog class to the base factory, which applies the title set in
     * newInstance.
     */
    private static class MenuDialogFactory extends BaseDialogFragmentFactory {
        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new RailMapMenuDialogFragment();
        }
    }
}
