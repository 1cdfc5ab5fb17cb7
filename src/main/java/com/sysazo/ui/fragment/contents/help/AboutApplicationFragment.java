/*
 * Shows the about-application page: it sets the action bar title, inflates the page layout and
 * fills the version text view with the installed package's version name, read from the package
 * manager. The four dialog listener callbacks are empty, so dialog events on this page have no
 * effect.
 */
package com.sysazo.ui.fragment.contents.help;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;

/**
 * アプリケーションに関するフラグメントです.
 */
public class AboutApplicationFragment extends BasePageFragment implements DialogFragmentListener {

    /**
     * インスタンスを返します.
     *
     * @return インスタンス
     */
    public static BasePageFragment newInstance() {
        return new AboutApplicationFragment();
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.set_help_about);
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // taken from a container.
        View rootView = inflater.inflate(R.layout.fragment_about_application, null);

        // アプリバージョンのセット
        TextView versionText = (TextView) rootView.findViewById(R.id.appli_version);
        // getAppVersionName can return null, and that null is passed into the version format
        // string as it is.
        versionText.setText(getString(R.string.set_help_appli_version, getAppVersionName(getActivity())));

        return rootView;
    }

    /**
     * アプリバージョンを取得します.
     *
     * @param context コンテキスト
     * @return アプリバージョン
     */
    public static String getAppVersionName(Context context) {
        // Stays null when the package name cannot be found, so callers must accept a null result.
        String appVersionName = null;
        try {
            // Flags of 0 request only the basic package info, which is enough to read versionName.
            appVersionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 取得できない場合は、あきらめます。
        }
        return appVersionName;
    }

    /**
     * Nothing on this page opens a dialog, so this and the three callbacks below do nothing.
     */
    @Override
    public void onShowDialogFragment(BaseDialogFragment fragment, int dialogContentId) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment fragment, int dialogContentId, int buttonId) {
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment fragment, int dialogContentId) {
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment fragment, int dialogContentId) {
    }

}
