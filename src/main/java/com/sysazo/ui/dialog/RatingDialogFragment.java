/*
 * Shows a rating prompt whose body is a custom layout with good and bad radio buttons and a submit
 * button, plus a negative button for declining. Checking either radio button enables submit.
 * Submitting records the app as reviewed. A good choice then opens the store page from AdProperty
 * and shows a toast a second later, while a bad choice opens the opinion page. Declining with the
 * negative button and cancelling with the back key both raise one persisted counter and report its
 * new value to analytics. onShow sends an analytics event as well.
 */
package com.sysazo.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AdProperty;
import com.sysazo.preference.AppPreferences;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.fragment.contents.help.OpinionFragment;

public class RatingDialogFragment extends BaseDialogFragment {

    public static RatingDialogFragment newInstance(){
        return new RatingDialogFragment();
    }

    /**
     * Only the negative button is handled here, and that case does not call super, so
     * super.notifyClickListeners is reached only for other buttons. The counter is read, reported
     * plus one, then stored plus one: a stored 2 sends 3 and saves 3.
     */
    @Override
    protected void notifyClickListeners(int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                //アナリティクス「評価しない」
                int placeCancelCount = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_cancel", 0);
                AnalyticsTracker.sendEvent(getActivity(), "\u30ec\u30fc\u30c6\u30a3\u30f3\u30b0\u30c0\u30a4\u30a2\u30ed\u30b0",
                        "\u8a55\u4fa1\u3057\u306a\u3044", null, placeCancelCount + 1);
                //キャンセル回数を更新
                PreferenceHelper.putInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_cancel", placeCancelCount + 1);
                break;

            default:
                super.notifyClickListeners(which);
                break;
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // A back-key cancel uses the same preference key as the negative button, so the counter
        // totals both kinds of dismissal. super runs before the count changes.
        super.onCancel(dialog);
        //アナリティクス「バックキー」
        int backKeyCount = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_cancel", 0);
        AnalyticsTracker.sendEvent(getActivity(), "\u30ec\u30fc\u30c6\u30a3\u30f3\u30b0\u30c0\u30a4\u30a2\u30ed\u30b0",
                "\u30d0\u30c3\u30af\u30ad\u30fc", null, backKeyCount + 1);
        PreferenceHelper.putInt(getActivity(), "pref_sysazo", "count_tap_introduction_dialog_cancel", backKeyCount + 1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ReviewDialogStyle);

        ImageView contentView = new ImageView(getActivity());
        contentView.setImageResource(R.drawable.review_title);
        builder.setCustomTitle(contentView);

        // Android calls this listener with BUTTON_NEGATIVE, which routes to the counting branch of
        // notifyClickListeners above.
        builder.setNegativeButton(R.string.rating_not_review,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        notifyClickListeners(DialogInterface.BUTTON_POSITIVE);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        notifyClickListeners(DialogInterface.BUTTON_NEUTRAL);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        notifyClickListeners(DialogInterface.BUTTON_NEGATIVE);
                        break;
                }
            }
        });

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because the builder hosts it through setView below; the
        // radio and submit views are looked up from this tree.
        final View layout = inflater.inflate(R.layout.widget_dialog_rating_with_opinion_layout, null);


        final RadioButton badButton = (RadioButton)layout.findViewById(R.id.review_bad);
        final RadioButton goodButton = (RadioButton)layout.findViewById(R.id.review_good);
        final Button submitButton = (Button)layout.findViewById(R.id.btn_review);

        // One listener serves both radio buttons. Any check change gives both buttons their
        // selected-style backgrounds and enables submit, whichever one fired.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                badButton.setBackgroundResource(R.drawable.btn_review_bad_selected_selector);
                goodButton.setBackgroundResource(R.drawable.btn_review_good_selected_selector);
                submitButton.setEnabled(true);

            }
        };
        badButton.setOnCheckedChangeListener(listener);
        goodButton.setOnCheckedChangeListener(listener);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked as reviewed before branching, so the review is recorded for either
                // choice.
                AppPreferences.setReviewed(getBaseActivity().getApplicationContext(), true);
                if (goodButton.isChecked()) {
                    // The toast is built now with a custom layout but is shown only from the
                    // delayed runnable, after the store activity has been started.
                    View toastLayout = inflater.inflate(R.layout.introduction_toast_layout, null);
                    final Toast toast = new Toast(getActivity());
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(toastLayout);
                    AnalyticsTracker.sendEvent(getActivity(), "\u30ec\u30fc\u30c6\u30a3\u30f3\u30b0\u30c0\u30a4\u30a2\u30ed\u30b0",
                            "\u8a55\u4fa1\u3059\u308b", "\u3044\u3044\u306d", 0);
                    AppPreferences.setReviewed(getBaseActivity().getApplicationContext(), true);
                    Uri uri = Uri.parse(AdProperty.getMarketUrl(getBaseActivity().getApplicationContext()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The Handler binds to the looper of this click thread, the UI thread, and
                    // runs the runnable 1000 ms later. The runnable checks getDialog() because the
                    // fragment's dialog may be gone by then.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable(){
                        public void run(){
                            if (toast != null) {
                                toast.show();
                            }
                            if (getDialog() != null) {
                                getDialog().dismiss();
                            }
                        }
                    }, 1000);
                } else if (badButton.isChecked()) {
                    AnalyticsTracker.sendEvent(getActivity(), "\u30ec\u30fc\u30c6\u30a3\u30f3\u30b0\u30c0\u30a4\u30a2\u30ed\u30b0",
                            "\u8a55\u4fa1\u3059\u308b", "\u3088\u304f\u306a\u3044", 0);
                    // The cast requires the host activity to be a BasePageActivity; otherwise this
                    // throws ClassCastException.
                    BasePageActivity pageActivity = (BasePageActivity)getActivity();
                    pageActivity.startPage(OpinionFragment.newInstance(), false);
                    Toast.makeText(getActivity(), R.string.rating_bad_toast, Toast.LENGTH_LONG).show();
                }
                // Runs on every submit path, so the dialog closes right after the tap whatever was
                // chosen.
                getDialog().dismiss();

            }
        });

        builder.setView(layout);
        return builder.create();
    }

    @Override
    protected void onShow(DialogInterface dialogInterface) {
        super.onShow(dialogInterface);
        // Sent after the base onShow handling each time the dialog appears.
        AnalyticsTracker.sendEvent(getActivity(), "\u30ec\u30fc\u30c6\u30a3\u30f3\u30b0\u30c0\u30a4\u30a2\u30ed\u30b0",
                "\u8868\u793a", "", 0);
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }
}
