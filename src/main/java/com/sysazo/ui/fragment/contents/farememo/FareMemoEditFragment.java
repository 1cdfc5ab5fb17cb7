/*
 * Shows one fare memo so the user can view, edit, register, share or delete it. newInstance puts
 * either an existing FareMemo or a transfer search result plus feedback URL into the arguments.
 * onCreate turns them into the memo, and onCreateView binds the date, route, transfer, fares and
 * memo text from it. The register button saves or updates the memo through FareMemoManager, whose
 * listener shows a toast and, after registration, leaves the page. The share menu item opens
 * FareMemoShareDialogFragment, and its choice, like a delete confirmation, comes back through
 * onClickDialogFragment by request code.
 */
package com.sysazo.ui.fragment.contents.farememo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.transfer.TransferDateFormatter;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.util.AppInstallChecker;
import com.sysazo.util.DateUtil;
import com.sysazo.util.FareUtil;
import com.sysazo.util.LocalSettings;

import java.util.Calendar;

/**
 * 運賃メモ編集クラス
 */
public class FareMemoEditFragment extends BasePageFragment implements DialogFragmentListener {

    /**
     * Argument key for a FareMemo passed by newInstance(FareMemo); onCreate uses the memo under
     * this key as is whenever it is present.
     */
    private static final String BUNDLE_KEY_FAREMEMO_DATA = "FareMemoEditFragment.BUNDLE_KEY_FAREMEMO_DATA";
    /**
     * Argument keys for the search result and feedback URL from
     * newInstance(TransferResultDetailValue, String); onCreate reads them into a new memo only
     * when no FareMemo was passed.
     */
    private static final String BUNDLE_KEY_RESULT_DETAIL_DATA = "FareMemoEditFragment.BUNDLE_KEY_RESULT_DETAIL_DATA";
    private static final String BUNDLE_KEY_ROUTE_FEEDBACK_URL = "FareMemoEditFragment.BUNDLE_KEY_ROUTE_FEEDBACK_URL";

    private FareMemoManager mMemoManager;
    /**
     * Memo shown on this page, set in onCreate and read by every bind method, the share text and
     * the delete and save handlers, so onCreate must run before any of them.
     */
    private FareMemo memo;
    /**
     * Memo text field kept by bindMemoField so that both register button listeners can read the
     * user's text at click time.
     */
    private TextView memoEditText;

    /**
     * デフォルトコンストラクタ
     */
    @Deprecated
    public FareMemoEditFragment() {
    }

    /**
     * 乗車区間の文字列を作成する。
     *
     * @return 乗車区間の文字列
     */
    private String getRouteText() {
        // Joins the start name, the arrow string and the goal name; the null return is reached
        // only if all three appended strings are empty.
        StringBuilder builder = new StringBuilder();
        builder.append(memo.getStartName());
        builder.append(getString(R.string.common_from_to_arrow));
        builder.append(memo.getGoalName());
        if (!TextUtils.isEmpty(builder.toString())) {
            return builder.toString();
        }
        return null;
    }

    /**
     * 運賃メモを共有する。
     */
    private void shareFareMemo() {
        // Only shows the choice dialog; the chosen share type comes back later to
        // onClickDialogFragment under the SHARE_FARE_MEMO request code.
        showDialogFragment(FareMemoShareDialogFragment.newInstance(), DialogType.SHARE_FARE_MEMO.getRequestCode());
    }

    /**
     * Builds the plain-text share body: a charge section with the ticket fare in yen, a blank
     * line, the ride section with date, time and departure label, the start-to-goal route, an
     * optional transfer line and, only when the memo text is non-empty, a blank line and the memo
     * section. Only the ticket fare is used here, never the IC fare.
     */
    private String buildShareText() {
        StringBuffer buffer = new StringBuffer();

        // 運賃部分
        buffer.append(getString(R.string.fare_memo_share_charge)).append("\n");
        buffer.append(getString(R.string.common_yen, FareUtil.formatFare(memo.getTicketFare()))).append("\n");
        buffer.append("\n");

        // 乗車日時
        Calendar calendar = DateUtil.parseCalendar(memo.getDate(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss.getPattern());
        buffer.append(getString(R.string.fare_memo_share_route)).append("\n");
        buffer.append(DateUtil.formatDate(getActivity(), calendar));
        buffer.append(DateUtil.formatTime(getActivity(), calendar));
        buffer.append(getString(R.string.cmn_basis_departure)).append("\n");

        // 乗車区間
        buffer.append(memo.getStartName());
        buffer.append(getString(R.string.common_from_to_arrow));
        buffer.append(memo.getGoalName());
        buffer.append("\n");

        // 乗換駅
       if(!TextUtils.isEmpty(memo.getTransfer())) {
            buffer.append(getString(R.string.fare_memo_transfer, memo.getTransfer()));
            buffer.append("\n");
        }

        // メモ
        if(!TextUtils.isEmpty(memo.getMemo())) {
            buffer.append("\n");
            buffer.append(getString(R.string.fare_memo_share_memo)).append("\n");
            buffer.append(memo.getMemo());
        }

        return buffer.toString();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view has focus, because the window token is taken
        // from that focused view.
        if (getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void initManager() {
        // The manager is created once per instance, but its listener is set again on every call.
        if (mMemoManager == null) {
            mMemoManager = new FareMemoManager(this);
        }
        mMemoManager.setListener(new FareMemoManager.FareMemoManagerListener() {
            @Override
            public void onRegistered() {
                // After a memo is registered, the toast is shown and the page is left.
                Toast.makeText(getActivity(), getString(R.string.fare_memo_register_complete), Toast.LENGTH_LONG).show();
                backPage();
            }

            @Override
            public void onDeleted() {
                // Deletion only shows the toast and stays on this page.
                Toast.makeText(getActivity(), getString(R.string.fare_memo_delete_complete), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Used to open a stored memo; onCreate takes it as is.
     */
    public static FareMemoEditFragment newInstance(FareMemo fareMemo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_FAREMEMO_DATA, fareMemo);
        FareMemoEditFragment fragment = new FareMemoEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used to start a new memo from a search result; onCreate asks FareMemoManager to create the
     * memo from these two values.
     */
    public static FareMemoEditFragment newInstance(TransferResultDetailValue resultDetailValue, String routeFeedbackUrl) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_RESULT_DETAIL_DATA, resultDetailValue);
        bundle.putString(BUNDLE_KEY_ROUTE_FEEDBACK_URL, routeFeedbackUrl);
        FareMemoEditFragment fragment = new FareMemoEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViaText(View root) {
        // The transfer line is shown only when the memo has a transfer value and is set to GONE
        // otherwise, so it takes no space.
        TextView viaText = (TextView) root.findViewById(R.id.fare_memo_via);
        if (!TextUtils.isEmpty(memo.getTransfer())) {
            viaText.setText(getString(R.string.fare_memo_transfer, memo.getTransfer()));
            viaText.setVisibility(View.VISIBLE);
        } else {
            viaText.setVisibility(View.GONE);
        }
    }

    private void bindChargeViews(View root) {
        TextView totalChargeView = (TextView) root.findViewById(R.id.fare_memo_totalcharge);
        TextView subTotalChargeView = (TextView) root.findViewById(R.id.fare_memo_sub_totalcharge);
        LocalSettings.FareType mainType = null;
        LocalSettings.FareType subType = null;

        String icFare = memo.getIcFare();
        // With no IC fare (empty or "0"), only the ticket fare is shown and the sub line stays
        // hidden; otherwise the user's fare-type setting picks the main line and the other fare
        // becomes the sub line. Example: IC fare "0" gives main TICKET and no sub; IC fare "200"
        // with setting IC gives main IC and sub TICKET.
        if (TextUtils.isEmpty(icFare) || TextUtils.equals(icFare, "0")) {//IC運賃なし
            mainType = LocalSettings.FareType.TICKET;
        } else {//IC運賃あり
            LocalSettings.FareType setting = LocalSettings.getFareType(getActivity());
            // If the setting matches neither case, both types stay null, so no fare text is set
            // and the sub view is hidden.
            switch (setting) {
                case TICKET:
                    mainType = LocalSettings.FareType.TICKET;
                    subType = LocalSettings.FareType.IC;
                    break;
                case IC:
                    mainType = LocalSettings.FareType.IC;
                    subType = LocalSettings.FareType.TICKET;
                    break;
            }
        }

        if (mainType != null) {
            String mainFare = null;
            int mainTypeNameResId = -1;
            switch (mainType) {
                case TICKET:
                    mainFare = memo.getTicketFare();
                    mainTypeNameResId = R.string.fare_memo_fare_ticket;
                    break;
                case IC:
                    mainFare = memo.getIcFare();
                    mainTypeNameResId = R.string.fare_memo_fare_ic;
                    break;
            }
            // The main text is set only when the chosen fare is non-empty; otherwise the view
            // keeps its inflated text.
            if (!TextUtils.isEmpty(mainFare)) {
                totalChargeView.setText(getString(R.string.fare_memo_fare_yen, getString(mainTypeNameResId), FareUtil.formatFare(mainFare)));
            }
        }

        if (subType != null) {
            String subFare = null;
            int subTypeNameResId = -1;

            switch (subType) {
                case TICKET:
                    subFare = memo.getTicketFare();
                    subTypeNameResId = R.string.fare_memo_fare_ticket;
                    break;
                case IC:
                    subFare = memo.getIcFare();
                    subTypeNameResId = R.string.fare_memo_fare_ic;
                    break;
            }

            // Whenever a sub type was chosen, the sub line is set and made visible.
            subTotalChargeView.setText(getString(R.string.fare_memo_sub_fare_yen, getString(subTypeNameResId), FareUtil.formatFare(subFare)));
            subTotalChargeView.setVisibility(View.VISIBLE);
        } else {
            subTotalChargeView.setVisibility(View.GONE);
        }
    }

    private void bindRegisterButton(View root) {
        Button button = (Button) root.findViewById(R.id.fare_memo_register_button);
        // A non-zero index marks a memo that is already stored, so the button updates it; index 0
        // marks a new memo, which is saved, and the button is made visible. The edit branch leaves
        // the button's visibility as the layout defines it. In both branches the field text is
        // copied into the memo at click time.
        if (memo.getIndex() != 0) {// 編集の場合は編集ボタン
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String memoStr = memoEditText.getText().toString();
                    memo.setMemo(memoStr);
                    mMemoManager.updateMemo(memo);
                }
            });
        } else {// 新規の場合は登録ボタン
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String memoStr = memoEditText.getText().toString();
                    memo.setMemo(memoStr);
                    mMemoManager.saveMemo(memo);
                }
            });
        }

    }

    void bindMemoField(View root) {
        memoEditText = (TextView) root.findViewById(R.id.fare_memo_memo);
        // A null memo text leaves the field as inflated; an empty string is still set.
        if (memo.getMemo() != null) {
            memoEditText.setText(memo.getMemo());
        }
    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment baseDialogFragment, int requestCode) {

    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment baseDialogFragment, int requestCode, int index) {
        // Dialog results for this page arrive here and are told apart by request code.
        switch (DialogType.fromRequestCode(requestCode)) {
            case FARE_MEMO_DELETE:// 1件の削除
                switch (index) {
                    case DialogInterface.BUTTON_POSITIVE:// OK時
                        // Only the positive button deletes the shown memo, by its stored index;
                        // any other button does nothing.
                        mMemoManager.deleteMemo(memo.getIndex());
                        break;
                }
                break;
            // The index is a FareMemoShareType ordinal, as sent by the item listeners of
            // FareMemoShareDialogFragment.
            case SHARE_FARE_MEMO:
                //　共有
                if (index == FareMemoShareType.TEXT.ordinal()) {
                    AppInstallChecker.sendText(getActivity(), buildShareText());
                } else if (index == FareMemoShareType.BUSINESS_SYSAZO.ordinal()) {
                    // Builds a URL from the memo and opens it through a chooser with no title,
                    // offered only to activities that accept the BROWSABLE category.
                    String shareUrl = UrlBuilder.buildUrl(getActivity(), memo);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(Intent.createChooser(intent, null));
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initManager must run first, because the else branch below calls mMemoManager.
        initManager();

        // 引数からデータを取得し、マネージャーからインスタンスを作る。
        TransferResultDetailValue mResultDetailValue = (TransferResultDetailValue) getArguments().getSerializable(BUNDLE_KEY_RESULT_DETAIL_DATA);
        String routeFeedbackUrl = getArguments().getString(BUNDLE_KEY_ROUTE_FEEDBACK_URL);
        FareMemo memoParam = (FareMemo) getArguments().getSerializable(BUNDLE_KEY_FAREMEMO_DATA);
        // A memo passed through newInstance is used as is. Otherwise the search result and
        // feedback URL from newInstance(TransferResultDetailValue, String) are turned into a new memo.
        if (memoParam != null) {
            memo = memoParam;
        } else {
            memo = mMemoManager.createMemo(mResultDetailValue, routeFeedbackUrl);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fare_memo_edit, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_fare_memo_edit_layout, null);
        setupActionBar(R.string.fare_memo_fare_title);

        // 乗車年月日
        TextView yearText = (TextView) root.findViewById(R.id.fare_memo_date);
        // The date is formatted relative to departure, which matches the departure label used in
        // the share text.
        yearText.setText(TransferDateFormatter.formatDateTime(getActivity(), memo.getDate(), String.valueOf(BasisType.DEPARTURE.getValue()),
                DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss, 32790));

        // 乗車区域
        TextView routeText = (TextView) root.findViewById(R.id.fare_memo_fromto);
        routeText.setText(getRouteText());

        // 経由地
        bindViaText(root);

        // 料金
        bindChargeViews(root);

        // メモ
        bindMemoField(root);

        // 登録ボタン
        bindRegisterButton(root);

        return root;
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment baseDialogFragment, int requestCode) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item only opens the choice dialog; every item, handled or not, is still passed
        // on to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_fare_memo_share:
                shareFareMemo();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard opened for the memo field once this page is no longer in front.
        hideKeyboard();
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment baseDialogFragment, int requestCode) {

    }

}
