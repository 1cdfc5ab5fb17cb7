/*
 * Switches a container among its normal content, a built-in progress view and an error view. The
 * constructor picks the container and records which views count as content. It also adds progress
 * and error views that start hidden. setLayoutState then makes exactly one of the three visible.
 * Texts, the action button, the offset and colors can be changed at any time, and
 * showContentsError sets the message and switches to ERROR in one call.
 */
package com.sysazo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysazo.net.ContentsError;

import java.util.ArrayList;
import java.util.List;

/**
 * 読み込み中・エラー・通常の3つの表示を切り替える.<br>
 * A progress view and an error view are added to the container. The content is the given view,
 * or, when none is given, every child the container had; it is shown only in NORMAL, and the
 * progress / error view only in their state. The state starts as NORMAL.
 */
public class LoadStateHolder {

    /**
     * 表示状態.
     */
    public enum LayoutState {
        NORMAL,
        PROGRESS,
        ERROR
    }

    private final ViewGroup container;
    private final List<View> contents = new ArrayList<>();
    private final LinearLayout progressView;
    private final TextView progressText;
    private final View errorView;
    private final TextView errorText;
    private final Button actionButton;
    private LayoutState state = LayoutState.NORMAL;

    /**
     * @param root      表示を切り替える領域
     * @param content   通常時に表示するView. nullの場合はrootの子Viewすべて
     * @param errorView エラー時に表示するView. nullの場合は標準のエラー表示
     */
    protected LoadStateHolder(View root, View content, View errorView) {
        ViewGroup group;
        // An AdapterView cannot take added children, and a plain view has none. In either case its
        // parent becomes the container and the root itself becomes the content, so the root must
        // then have a ViewGroup parent.
        if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
            group = (ViewGroup) root;
        } else {
            ViewParent parent = root.getParent();
            group = (ViewGroup) parent;
            if (content == null) {
                content = root;
            }
        }
        container = group;
        if (content != null) {
            contents.add(content);
        } else {
            // The children are captured before the progress and error views are added below, so
            // those two never count as content.
            for (int i = 0; i < container.getChildCount(); i++) {
                contents.add(container.getChildAt(i));
            }
        }

        Context context = container.getContext();
        progressView = new LinearLayout(context);
        progressView.setOrientation(LinearLayout.VERTICAL);
        progressView.setGravity(Gravity.CENTER);
        progressView.addView(new ProgressBar(context));
        progressText = new TextView(context);
        progressText.setGravity(Gravity.CENTER);
        // The caption stays GONE until setProgressText is called, so by default only the spinner
        // shows.
        progressText.setVisibility(View.GONE);
        progressView.addView(progressText);
        progressView.setVisibility(View.GONE);
        container.addView(progressView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The default error layout is built even when a custom errorView is passed. As a result,
        // errorText and actionButton are never null. In that case, though, they are not attached
        // to the container.
        LinearLayout defaultErrorView = new LinearLayout(context);
        defaultErrorView.setOrientation(LinearLayout.VERTICAL);
        defaultErrorView.setGravity(Gravity.CENTER);
        errorText = new TextView(context);
        errorText.setGravity(Gravity.CENTER);
        defaultErrorView.addView(errorText);
        actionButton = new Button(context);
        actionButton.setVisibility(View.GONE);
        defaultErrorView.addView(actionButton);
        // A caller's error view is not added here. It must already sit in the layout, and this
        // class only hides it and toggles it later.
        if (errorView != null) {
            this.errorView = errorView;
        } else {
            this.errorView = defaultErrorView;
            container.addView(defaultErrorView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        this.errorView.setVisibility(View.GONE);
    }

    /**
     * 表示状態を切り替える.
     *
     * @return 状態が変わった場合true
     */
    public boolean setLayoutState(LayoutState layoutState) {
        // A null or unchanged state returns false and touches no views. Because the state starts
        // as NORMAL, a first call with NORMAL changes nothing.
        if (layoutState == null || layoutState == state) {
            return false;
        }
        state = layoutState;
        for (View content : contents) {
            content.setVisibility(layoutState == LayoutState.NORMAL ? View.VISIBLE : View.GONE);
        }
        progressView.setVisibility(layoutState == LayoutState.PROGRESS ? View.VISIBLE : View.GONE);
        errorView.setVisibility(layoutState == LayoutState.ERROR ? View.VISIBLE : View.GONE);
        return true;
    }

    public LayoutState getLayoutState() {
        return state;
    }

    /**
     * エラー表示の文言をサーバのエラー内容にする. nullの場合は文言を変えない.
     */
    public void setContentsError(ContentsError error) {
        // A null error or empty message keeps the current text, for example one set earlier
        // through setErrorMessage.
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            errorText.setText(error.getMessage());
        }
    }

    /**
     * エラー内容を設定してエラー表示にする.
     */
    public void showContentsError(ContentsError error) {
        setContentsError(error);
        setLayoutState(LayoutState.ERROR);
    }

    public void setErrorMessage(int resId) {
        errorText.setText(resId);
    }

    /**
     * エラー表示にボタンを出す.
     */
    public void setActionButton(int resId, View.OnClickListener listener) {
        // The button stays visible after this call, and each call replaces the previous click
        // listener.
        actionButton.setText(resId);
        actionButton.setOnClickListener(listener);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * 読み込み中の文言.
     */
    public void setProgressText(int resId) {
        progressText.setText(resId);
        progressText.setVisibility(View.VISIBLE);
    }

    /**
     * 読み込み中表示の上端からの位置(px). 負の値は中央.
     */
    public void setProgressOffset(int offset) {
        // A negative offset restores the centred layout. For example, an offset of 48 places the
        // spinner 48 px below the top, centred horizontally.
        if (offset < 0) {
            progressView.setGravity(Gravity.CENTER);
            progressView.setPadding(0, 0, 0, 0);
        } else {
            progressView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            progressView.setPadding(0, offset, 0, 0);
        }
    }

    /**
     * 読み込み中・エラー表示の背景色.
     */
    public void setBackgroundColor(int color) {
        progressView.setBackgroundColor(color);
        // A custom error view gets its background replaced too.
        errorView.setBackgroundColor(color);
    }

    /**
     * 読み込み中・エラー表示の文字色.
     */
    public void setTextColor(int color) {
        progressText.setTextColor(color);
        errorText.setTextColor(color);
    }

    /**
     * @return 状態ごとのView. NORMALは(最初の)コンテンツ
     */
    public View getView(LayoutState layoutState) {
        switch (layoutState) {
            case PROGRESS:
                return progressView;
            case ERROR:
                return errorView;
            default:
                // NORMAL gives the first content view. Only a container that had no children, with
                // no content given, leaves contents empty, and then the container itself is
                // returned.
                return contents.isEmpty() ? container : contents.get(0);
        }
    }
}
