/*
 * Builds the version-up introduction dialog from a release-note model passed in the fragment
 * arguments. onCreateDialog inflates a custom title (text and a close icon) and a content layout
 * (release-note fields, a message and a next button), fills the release-note part through
 * bindReleaseNoteView, and hands both views to an AlertDialog builder. The click helpers each
 * receive this fragment. launchDailyFunction opens DailyFunctionActivity and closes both the
 * dialog and its host activity, and onShow sends an analytics event each time the base class
 * reports the dialog as shown.
 */
package com.sysazo.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.DailyFunctionActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.fragment.contents.releasenote.ReleaseNoteDataModel;

/**
 * バージョンUp.ダイアログ.
 */
public class IntroductionFunctionDialogFragment extends BaseDialogFragment {

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ReviewDialogStyle);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // 内容部分.
        final View layout = inflater.inflate(R.layout.widget_dialog_introduction_function_layout, null);
        // This reads the fragment arguments, so they must already be set when the dialog is
        // created.
        bindReleaseNoteView(layout);

        // タイトル部分.
        final View titleView = inflater.inflate(R.layout.dialog_introduction_function_title, null);

        TextView titleTextView = (TextView) titleView.findViewById(R.id.dialog_introduction_function_title);
        titleTextView.setText(R.string.introduction_title);

        // 閉じるボタン.
        ImageView title = (ImageView) titleView.findViewById(R.id.dialog_introduction_function_cancel);
        // The close, next and promotion helpers are all built with this fragment rather than with
        // a view.
        title.setOnClickListener(new CancelClickListener(this));
        builder.setCustomTitle(titleView);

        // 次に進むボタン.
        Button button = (Button) layout.findViewById(R.id.dialog_introduction_function_next);
        button.setOnClickListener(new NextClickListener(this));

        // メッセージ.
        TextView message = (TextView) layout.findViewById(R.id.dialog_introduction_function_message);
        message.setText(R.string.introduction_function_message);

        builder.setView(layout);
        return builder.create();
    }

    private void bindReleaseNoteView(View top) {
        // The arguments must hold a ReleaseNoteDataModel under this exact key. Without them, the
        // getArguments or dataModel dereference throws a NullPointerException.
        ReleaseNoteDataModel dataModel = (ReleaseNoteDataModel) getArguments().getSerializable("IntroductionFunctionDialogFragment.BUNDLE_KEY_RELEASE_NOTE_DATA_MODELs");
        // Only the first release note is shown. An empty list throws IndexOutOfBoundsException
        // here.
        ReleaseNoteDataModel.ReleaseNoteData data = dataModel.releasenotes.get(0);

        TextView version = (TextView) top.findViewById(R.id.releasenote_version);
        if (dataModel.showsLatestVersion) {
            // The version is formatted into the label string. Without the flag, GONE also frees
            // the label's space in the layout.
            version.setText(getContext().getString(R.string.releasenote_dialog_version_label, data.version));
        } else {
            version.setVisibility(View.GONE);
        }

        TextView date = (TextView) top.findViewById(R.id.releasenote_date);
        // The date text is set before its visibility is decided, so it is filled even when the
        // property hides it.
        date.setText(data.date);
        if (AppProperty.isReleaseNoteDateHidden(getContext())) {
            date.setVisibility(View.GONE);
        } else {
            date.setVisibility(View.VISIBLE);
        }

        TextView message = (TextView) top.findViewById(R.id.releasenote_message);
        String messageText = "";
        // A newline is added only once some text exists, so ["a", "b"] gives "a\nb" and ["", "b"]
        // gives just "b".
        for (String line : data.items) {
            if (messageText.length() > 0) {
                messageText += "\n";
            }
            messageText += line;
        }
        message.setText(messageText);
        // 本文はどの場合も非表示.
        if (AppProperty.isReleaseNoteMessageHidden(getContext()) || AppProperty.isReleaseNoteDateHidden(getContext())) {
            if (AppProperty.isReleaseNoteMessageHidden(getContext())) {
                message.setVisibility(View.GONE);
            } else {
                message.setVisibility(View.GONE);
            }
        } else {
            message.setVisibility(View.GONE);
        }

        ImageView promotionImage = (ImageView) top.findViewById(R.id.releasenote_promotion_image);
        // With the flag off, the image view keeps whatever image and visibility the layout gives
        // it.
        if (dataModel.showsPromotionImage) {
            promotionImage.setImageResource(R.drawable.releasenote_dialog_promotion_image);
            promotionImage.setVisibility(View.VISIBLE);
            // The image only becomes clickable when the release note asks for it. Otherwise no
            // listener is attached.
            if (data.click) {
                promotionImage.setClickable(true);
                promotionImage.setOnClickListener(new PromotionClickListener(this));
            }
        }
    }

    /**
     * 日常機能画面へ進む.
     */
    final void launchDailyFunction() {
        // The activity starts first, then the dialog is dismissed, then the host activity is
        // finished, so going back does not return to it.
        Intent intent = new Intent(getActivity(), DailyFunctionActivity.class);
        startActivity(intent);
        dismiss();
        getActivity().finish();
    }

    @Override
    protected void onShow(DialogInterface dialog) {
        // After the base handling, a display event is sent with two fixed strings as category and
        // action, a null label and a value of 0.
        super.onShow(dialog);

        // 表示ログ.
        AnalyticsTracker.sendEvent(getActivity(), "\u30d0\u30fc\u30b8\u30e7\u30f3UP\u30c0\u30a4\u30a2\u30ed\u30b0",
                "\u8868\u793a", null, 0L);
    }

}
