/*
 * Runs a rail map version check from a headless fragment. newInstance reuses the fragment already
 * added under its tag or adds a new one carrying the file in its arguments. onCreate retains the
 * instance and starts a RailMapVersionCheckTask on the version URL. On success every rail map
 * parameter's files are prepared; on failure or cancel the fragment removes itself.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.fragment.contents.railmap.file.RailMapFiles;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;

import java.io.File;

/**
 * 路線図のバージョン確認を行うフラグメント.
 */
public class RailMapVersionCheckFragment extends Fragment {

    private static final String TAG = RailMapVersionCheckFragment.class.getSimpleName();

    private RailMapVersionCheckTask updateTask = null;

    /**
     * インスタンス生成.
     *
     * @param fragmentManager FragmentManager
     * @param file            ファイル
     * @return インスタンス
     */
    public static RailMapVersionCheckFragment newInstance(FragmentManager fragmentManager, File file) {

        // Looked up by tag so repeated calls share one fragment; when it already exists the file
        // passed in is ignored.
        RailMapVersionCheckFragment fragment = (RailMapVersionCheckFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RailMapVersionCheckFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_key_file", file);
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .add(fragment, TAG)
                    .commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated on configuration changes, so onCreate and the task
        // start only once per instance.
        setRetainInstance(true);

        File file = (File) getArguments().getSerializable("bundle_key_file");
        updateTask = new RailMapVersionCheckTask(file, new RailMapVersionCheckTask.VersionCheckListener() {

            @Override
            public void onSuccess(File folder) {
                // Success prepares files for every known map parameter and, unlike the other two
                // outcomes, leaves the fragment attached.
                for (RailMapParameter param : RailMapParameterLoader.getInstance(getActivity()).getParameters()) {
                    RailMapFiles.prepare(getActivity(), param);
                }
                updateTask = null;
            }

            @Override
            public void onFailed() {
                updateTask = null;
                // commitAllowingStateLoss lets the removal go through even if the callback arrives
                // after the host state was saved.
                if(getFragmentManager() != null && getFragmentManager().beginTransaction() != null){
                    getFragmentManager().beginTransaction().remove(RailMapVersionCheckFragment.this).commitAllowingStateLoss();
                }
            }

            @Override
            public void onCancel() {
                updateTask = null;
                if(getFragmentManager() != null && getFragmentManager().beginTransaction() != null){
                    getFragmentManager().beginTransaction().remove(RailMapVersionCheckFragment.this).commitAllowingStateLoss();
                }
            }
        });
        updateTask.execute(UrlBuilder.getRailMapVersionUrl());
    }
}
