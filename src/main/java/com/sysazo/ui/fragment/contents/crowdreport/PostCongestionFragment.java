/*
 * Lets the user pick an operation status and a congestion level for a rail point and posts them,
 * in one of two modes chosen by whether the report carries a train ID. onCreateView reads the
 * CongestionReport from arguments or saved state. bindViews builds icon rows whose clicks write
 * the chosen index into that report, highlight the icon and place a text label over it, and
 * onResume redraws the stored choices. The post button builds a URL with UrlBuilder and sends it
 * through a reused ContentsSearcher, whose callback shows progress and then a completion or error
 * dialog; confirming a completion dialog returns to the previous page.
 */
package com.sysazo.ui.fragment.contents.crowdreport;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.util.DateUtil.DateFormatType;
import com.sysazo.util.DateUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.AppCompatAlertDialogFragment.AppCompatAlertDialogFactory;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.ErrorDialogFragment;
import com.sysazo.ui.dialog.ProgressDialogFragment;
import com.sysazo.ui.fragment.contents.crowdreport.data.CongestionReport;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * 現在の混雑具合を投稿するFragment.
 */
public class PostCongestionFragment extends BasePageFragment implements DialogFragmentListener {

    /**
     * マーカータグ名.
     */
    private static final String TAG_STATUS_LAYOUT = "TAG_STATUS_LAYOUT";
    /**
     * Each option icon is tagged with one of these prefixes followed by its index, for example
     * TAG_LEVEL_LAYOUT2. The click handler tells the rows apart by the status prefix.
     */
    private static final String TAG_LEVEL_LAYOUT = "TAG_LEVEL_LAYOUT";

    /**
     * Filled in bindViews and read later by click listeners and restoreSelections. One index
     * addresses the same option in the text array, both image arrays and the icon's position in
     * its row.
     */
    private String[] levelTexts;
    private String[] statusTexts;
    private TypedArray levelImagesOn;
    private TypedArray levelImagesOff;
    private TypedArray statusImagesOn;
    private TypedArray statusImagesOff;
    private TextView levelText;
    private TextView statusText;
    private LinearLayout levelLayout;
    private LinearLayout statusLayout;
    /**
     * The model being edited. Selection clicks store indexes in it as strings, and
     * onSaveInstanceState writes it out so it survives re-creation.
     */
    private CongestionReport congestionReport;
    private RadioGroup boardingPositionGroup;
    private EditText commentEditText;

    /**
     * Created on the first post and then reused; its callback is replaced before each request.
     */
    private ContentsSearcher apiRequester;

    /**
     * Used for both the argument and the saved state, so onCreateView can read either one with a
     * single key.
     */
    private static final String BUNDLE_KEY_POST_CONGESTION_MODEL = "PostCongestionFragment2.BUNDLE_KEY_POST_CONGESTION_MODEL";

    /**
     * 各状況(レベル、ステータス)に応じた画像を表示する.
     *
     * @param position        変更する画像の位置
     * @param parentView      親Viewグループ
     * @param imgOnTypedArray レベル・ステータス項目毎の画像ON用のTypedArray
     * @param imgOffTypedArray レベル・ステータス項目毎の画像OFF用のTypedArray
     */
    private void highlightSelected(int position, LinearLayout parentView, TypedArray imgOnTypedArray, TypedArray imgOffTypedArray) {
        // Loops over the off array's length and assumes child i of parentView is the ImageView
        // that populateOptions added for entry i. With position 2 in a four-entry row, child 2
        // gets its on image and children 0, 1 and 3 get their off images.
        for (int i = 0; i < imgOffTypedArray.length(); i++) {
            ImageView imageView = (ImageView) parentView.getChildAt(i);
            if (i == position) {
                imageView.setImageDrawable(imgOnTypedArray.getDrawable(i));
            } else {
                imageView.setImageDrawable(imgOffTypedArray.getDrawable(i));
            }
        }
    }

    /**
     * レベル・ステータス選択領域を作成する.
     *
     * @param parentView    選択肢を追加する領域
     * @param layoutId      タグ名の接頭辞
     * @param imgOnTypedArray アイコンの押下時表示用
     * @param imgOffTypedArray アイコンの通常表示
     */
    private void populateOptions(final LinearLayout parentView, final String layoutId
            , final TypedArray imgOnTypedArray, final TypedArray imgOffTypedArray, final String[] texts) {
        // Adds one icon per entry of the off array, so that array's length sets how many options
        // appear.
        for (int i = 0; i < imgOffTypedArray.length(); i++) {
            final ImageView imageView = new ImageView(getBaseActivity());
            imageView.setTag(layoutId + i);
            imageView.setImageDrawable(imgOffTypedArray.getDrawable(i));
            imageView.setBackgroundResource(R.drawable.cmn_view_selector);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int position;
                    // Any tag without the status prefix is handled as a level. For the tag
                    // TAG_LEVEL_LAYOUT2 the prefix is removed, "2" is stored through
                    // setCongestion, and 2 picks both the label text and the icon to highlight.
                    String tag = (String) view.getTag();
                    if (tag.startsWith(TAG_STATUS_LAYOUT)) {
                        tag = tag.replaceAll(TAG_STATUS_LAYOUT, "");
                        congestionReport.setOperation(tag);
                        position = Integer.parseInt(tag);
                        String position_text = texts[position];
                        // view.getX() is the icon's left edge inside its row; placeLabel may move
                        // the label further left so it fits.
                        placeLabel(statusText, position_text, view.getX());
                    } else {
                        tag = tag.replaceAll(TAG_LEVEL_LAYOUT, "");
                        congestionReport.setCongestion(tag);
                        position = Integer.parseInt(tag);
                        String position_text = texts[position];
                        placeLabel(levelText, position_text, view.getX());
                    }
                    highlightSelected(position, parentView, imgOnTypedArray, imgOffTypedArray);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every icon makes them share the row width evenly.
            params.weight = 1;
            parentView.addView(imageView, params);
        }
    }

    /**
     * 押下したアイコンの位置に合わせてテキストラベルを配置する.
     */
    private void placeLabel(TextView label, String str, float left) {
        // Estimates the label width as text size times character count plus horizontal padding. It
        // then steps the left edge back by a quarter of the text size until the right end fits
        // within statusLayout's right edge, and both labels are checked against statusLayout. With
        // text size 40, three characters and 10 px padding on each side, the width is 140;
        // starting at left 900 against a right edge of 1000, four steps of 10 bring the left edge
        // to 860.
        label.setText(str);
        float width = label.getTextSize() * str.length() + label.getPaddingLeft() + label.getPaddingRight();
        while(true) {
            if (statusLayout.getRight() - (width + left) < 0) {
                left -= label.getTextSize() / 4;
            } else {
                break;
            }
        }
        label.setX(left);
    }

    /**
     * 選択画面をインスタンス化する.
     *
     * @param congestionReport 投稿用の変数
     * @return 選択画面Fragment
     */
    public static BasePageFragment newInstance(CongestionReport congestionReport) {
        PostCongestionFragment fragment = new PostCongestionFragment();
        Bundle args = new Bundle();
        // The report travels as a Serializable argument, which onCreateView reads back.
        args.putSerializable(BUNDLE_KEY_POST_CONGESTION_MODEL, congestionReport);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the mode-dependent title and prompt and fills the station and rail lines. It then loads
     * the status and level arrays and builds both icon rows, which restoreSelections later depends
     * on.
     */
    private void bindViews(View rootView, boolean isCongestionReport) {
        // 先にタイトルとテキストを設定
        View selectLabel = rootView.findViewById(R.id.section_post_congestion_status);
        if (isCongestionReport) {
            setupActionBar(R.string.rail_contribution_title);
            ((TextView) selectLabel).setText(R.string.congestion_report_select_status);
        } else {
            setupActionBar(R.string.rail_point_out_contribution_title);
            ((TextView) selectLabel).setText(R.string.congestion_indicate_select_status);
        }

        // 乗換地点、路線、行き先
        TextView stationText = (TextView) rootView.findViewById(R.id.station_text);
        // With no time, only the node name is shown. Otherwise the time is reformatted from
        // yyyyMMddHHmm to H:mm and combined with the node name.
        if (TextUtils.isEmpty(congestionReport.getTime())) {
            stationText.setText(congestionReport.getNodeName());
        } else {
            String shortTime = DateUtil.convert(
                    congestionReport.getTime(), DateFormatType.DATETIME_yyyyMMddHHmm, DateFormatType.DATETIME_H_mm);
            stationText.setText(getString(R.string.congestion_info_station_format, congestionReport.getNodeName(), shortTime));
        }

        TextView railText = (TextView) rootView.findViewById(R.id.rail_text);
        // This code has no empty check, so getDirection must return a non-null value. The rail
        // name and the formatted direction are joined with nothing between them.
        String direction = getString(R.string.rail_info_congestion_direction,
                congestionReport.getDirection().replace("行", "").replace("方面", ""));
        railText.setText(String.format("%s%s", congestionReport.getRailName(), direction));

        Resources resources = getBaseActivity().getResources();

        // ステータス
        statusTexts = resources.getStringArray(R.array.status_texts);
        statusImagesOn = resources.obtainTypedArray(R.array.status_images_on);
        statusImagesOff = resources.obtainTypedArray(R.array.status_images_off);

        // 込み具合いレベル
        levelTexts = resources.getStringArray(R.array.level_texts);
        levelImagesOn = resources.obtainTypedArray(R.array.level_images_on);
        levelImagesOff = resources.obtainTypedArray(R.array.level_images_off);

        statusText = (TextView) rootView.findViewById(R.id.status_tv);
        statusLayout = (LinearLayout) rootView.findViewById(R.id.status_layout);
        populateOptions(statusLayout, TAG_STATUS_LAYOUT, statusImagesOn, statusImagesOff, statusTexts);

        levelText = (TextView) rootView.findViewById(R.id.level_tv);
        levelLayout = (LinearLayout) rootView.findViewById(R.id.level_layout);
        populateOptions(levelLayout, TAG_LEVEL_LAYOUT, levelImagesOn, levelImagesOff, levelTexts);

        setCommentVisibility(rootView, isCongestionReport);
        setupPostButton(rootView, isCongestionReport);
    }

    /**
     * 乗車位置、コメントのViewを初期化する.
     *
     * @param isCongestionReport true：こみれぽからの起動
     */
    private void setCommentVisibility(View rootView, boolean isCongestionReport) {
        // Both fields are looked up in either mode because postPointOutCongestion reads them.
        // Congestion-report mode hides the boarding position, comment, divider and comment title,
        // and point-out mode shows all four.
        boardingPositionGroup = (RadioGroup) rootView.findViewById(R.id.congestion_report_post_boarding_position);
        commentEditText = (EditText) rootView.findViewById(R.id.congestion_indicate_comment_edit_text);
        if (isCongestionReport) {
            boardingPositionGroup.setVisibility(View.GONE);
            commentEditText.setVisibility(View.GONE);
            View divider = rootView.findViewById(R.id.congestion_indicate_divider);
            divider.setVisibility(View.GONE);
            View commentTitle = rootView.findViewById(R.id.congestion_report_comment_title);
            commentTitle.setVisibility(View.GONE);
        } else {
            boardingPositionGroup.setVisibility(View.VISIBLE);
            commentEditText.setVisibility(View.VISIBLE);
            View divider = rootView.findViewById(R.id.congestion_indicate_divider);
            divider.setVisibility(View.VISIBLE);
            View commentTitle = rootView.findViewById(R.id.congestion_report_comment_title);
            commentTitle.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 投稿ボタンを初期化する.
     *
     * @param isCongestionReport true：こみれぽからの起動
     */
    private void setupPostButton(View rootView, final boolean isCongestionReport) {
        View postButton = rootView.findViewById(R.id.post_crowdreport_btn);
        TextView postBtnText = (TextView) postButton.findViewById(R.id.post_crowdreport_btn_text);
        if (isCongestionReport) {
            postBtnText.setText(R.string.post_congestion_btn_text);
        } else {
            postBtnText.setText(R.string.post_point_out_congestion_btn_text);
        }
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when isInvalidityFragment returns true. Otherwise the analytics
                // event is logged right after the post call, whether or not a URL was built.
                if (!isInvalidityFragment()) {
                    if (isCongestionReport) {
                        postCongestion();
                    } else {
                        postPointOutCongestion();
                    }
                    AnalyticsTracker.sendEvent(getActivity()
                            , "乗換結果混雑状況投稿操作"
                            , "投稿ボタン"
                            , congestionReport.getNodeName(), 0L
                    );
                }
            }
        });
    }

    /**
     * 各選択に応じたラベル・画像を設定する.
     */
    private void restoreSelections() {
        // Runs on every resume. operation and congestion must already hold numeric index strings,
        // because Integer.parseInt throws NumberFormatException on null or other text. Only the
        // stored icons are switched on; the other icons keep whatever image they already had.
        int statusIndex = Integer.parseInt(congestionReport.getOperation());
        final ImageView statusImage = (ImageView) statusLayout.getChildAt(statusIndex);
        statusImage.setImageDrawable(statusImagesOn.getDrawable(statusIndex));

        int levelIndex = Integer.parseInt(congestionReport.getCongestion());
        final ImageView levelImage = (ImageView) levelLayout.getChildAt(levelIndex);
        levelImage.setImageDrawable(levelImagesOn.getDrawable(levelIndex));

        final int statusIndexF = statusIndex;
        final int levelIndexF = levelIndex;
        // レイアウト完了後のアイコン位置でラベルを配置する
        getView().post(new Runnable() {
            @Override
            public void run() {
                placeLabel(statusText, statusTexts[statusIndexF], statusImage.getX());
                placeLabel(levelText, levelTexts[levelIndexF], levelImage.getX());
            }
        });
    }

    private void postCongestion() {

        // The callback is set before search so the response reaches this post's handlers. When
        // UrlBuilder returns null, nothing is sent and no dialog appears, and a
        // MalformedURLException is rethrown unchecked.
        if (apiRequester == null) {
            apiRequester = new ContentsSearcher();
        }
        apiRequester.setCallback(createPostCallback());

        try {
            // URLを生成
            URL requesUrl = UrlBuilder.buildUrl(congestionReport);
            if (requesUrl != null) {
                apiRequester.search(getActivity(), requesUrl);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private void postPointOutCongestion() {

        if (apiRequester == null) {
            apiRequester = new ContentsSearcher();
        }
        apiRequester.setCallback(createPointOutCallback());

        try {
            String position = null;
            // Maps the checked radio button to the value sent in the URL. With nothing checked,
            // getCheckedRadioButtonId returns -1 and position stays null.
            switch (boardingPositionGroup.getCheckedRadioButtonId()) {
                case R.id.radio_position_front:
                    position = "forward";
                    break;
                case R.id.radio_position_middle:
                    position = "middle";
                    break;
                case R.id.radio_position_rear:
                    position = "backward";
                    break;
                default:
                    position = null;
                    break;
            }
            // The comment is trimmed of surrounding whitespace before it is passed to UrlBuilder.
            String comment = commentEditText.getText().toString().trim();
            // URLを生成
            URL requesUrl = UrlBuilder.buildUrl(congestionReport, position, comment);
            if (requesUrl != null) {
                apiRequester.search(getActivity(), requesUrl);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private SearchCallback createPostCallback() {
        // One progress dialog per callback, shown on start and dismissed on every ending path.
        final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstanceWithMessage(getString(R.string.post_congestion_progress));

        return new SearchCallback() {

            @Override
            public void onSearchStart() {
                showDialogFragment(progressDialog, DialogType.PROGRESS.getRequestCode());
            }

            @Override
            public void onSearchCancel() {
                progressDialog.dismiss();
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                progressDialog.dismiss();

                if (result.isSuccess()) {
                    JSONObject jsonObject = result.getJson();
                    // Success needs both result.isSuccess() and a JSON "success" field equal to
                    // "1". optString yields an empty string for a missing key, which leads to
                    // showPostError. When isSuccess() is false, the progress dialog just closes
                    // with no message.
                    if (jsonObject != null && TextUtils.equals(jsonObject.optString("success"), "1")) {
                        // The completion dialog receives the report's station, rail, direction,
                        // congestion index and operation index.
                        BaseDialogFragment dialog = PostCongestionCompleteDialog.newInstance(
                                congestionReport.getNodeName(), congestionReport.getRailName(), congestionReport.getDirection(),
                                congestionReport.getCongestion(), congestionReport.getOperation());
                        showDialogFragment(dialog, DialogType.POST_CONGESTION_COMPLETE.getRequestCode());
                    } else {
                        showPostError();
                    }
                }
            }

            @Override
            public void onSearchFailure(SearchFailure searchFailure) {
                progressDialog.dismiss();
                showPostError();
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                progressDialog.dismiss();
                showPostError();
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
            }
        };
    }

    /**
     * Follows the same flow as createPostCallback, except that success shows a plain alert with an
     * OK button under POINT_OUT_CONGESTION_COMPLETE.
     */
    private SearchCallback createPointOutCallback() {
        final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstanceWithMessage(getString(R.string.post_point_out_congestion_progress));

        return new SearchCallback() {

            @Override
            public void onSearchStart() {
                showDialogFragment(progressDialog, DialogType.PROGRESS.getRequestCode());
            }

            @Override
            public void onSearchCancel() {
                progressDialog.dismiss();
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                progressDialog.dismiss();

                if (result.isSuccess()) {
                    JSONObject jsonObject = result.getJson();
                    if (jsonObject != null && TextUtils.equals(jsonObject.optString("success"), "1")) {
                        BaseDialogFragment dialog = new AppCompatAlertDialogFactory().setTitle(R.string.post_point_out_congestion_dialog_title)
                                .setMessage(R.string.post_point_out_congestion_dialog_messagse).setPositiveButton(R.string.common_ok).create();
                        showDialogFragment(dialog, DialogType.POINT_OUT_CONGESTION_COMPLETE.getRequestCode());
                    } else {
                        showPostError();
                    }
                }
            }

            @Override
            public void onSearchFailure(SearchFailure searchFailure) {
                progressDialog.dismiss();
                showPostError();
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                progressDialog.dismiss();
                showPostError();
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
            }
        };
    }

    /**
     * Shows the registration-failure error dialog and logs the failure with the station name as
     * its label.
     */
    private void showPostError() {
        BaseDialogFragment dialog = ErrorDialogFragment.create(R.string.connect_error_dialog_title
                , R.string.congestion_text_regist_failure, R.string.common_ok, -1);
        showDialogFragment(dialog, DialogType.ERROR.getRequestCode());
        AnalyticsTracker.sendEvent(getActivity()
                , "乗換結果混雑状況投稿操作"
                , "投稿失敗ダイアログ"
                , congestionReport.getNodeName(), 0L);
    }

    @Override
    protected String getPageFragmentTag() {
        // Uses the class name alone, so every instance shares one tag.
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        congestionReport = (CongestionReport) getArguments().getSerializable(BUNDLE_KEY_POST_CONGESTION_MODEL);

        // Saved state wins over the arguments when present, so selections made before re-creation
        // are kept.
        if (savedInstanceState != null && savedInstanceState.getSerializable(BUNDLE_KEY_POST_CONGESTION_MODEL) != null) {
            congestionReport = (CongestionReport) savedInstanceState.getSerializable(BUNDLE_KEY_POST_CONGESTION_MODEL);
        }

        // レイアウトを設定
        View rootView = inflater.inflate(R.layout.fragment_post_congestion, container, false);
        // An empty train ID selects congestion-report mode; otherwise the point-out mode with
        // boarding position and comment is used.
        bindViews(rootView,
                TextUtils.isEmpty(congestionReport.getTrainId()));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the views exist, so the stored selections are redrawn each time the page
        // returns to the foreground.
        restoreSelections();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the edited report, including its selections, under the same key that onCreateView
        // checks.
        outState.putSerializable(BUNDLE_KEY_POST_CONGESTION_MODEL, congestionReport);
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialog, int id) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialog, int id, int which) {
        // Only the two completion dialogs close the page through backPage; any other request code
        // is ignored.
        switch (DialogType.fromRequestCode(id)) {
            case POST_CONGESTION_COMPLETE:
            case POINT_OUT_CONGESTION_COMPLETE:
                backPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialog, final int id) {
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment dialog, int id) {
    }
}
