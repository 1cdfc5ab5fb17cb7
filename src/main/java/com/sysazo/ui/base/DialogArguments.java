package com.sysazo.ui.base;

import java.io.Serializable;

/**
 * BaseDialogFragmentが標準ダイアログを組み立てるための引数.<br>
 * A resource id of -1 means none; then the text (which may be null) is used.
 */
public class DialogArguments implements Serializable {
    private static final long serialVersionUID = 1L;

    public int iconResId = -1;
    public int titleResId = -1;
    public String title;
    public int messageResId = -1;
    public String message;
    public int positiveButtonResId = -1;
    public String positiveButtonText;
    public int neutralButtonResId = -1;
    public String neutralButtonText;
    public int negativeButtonResId = -1;
    public String negativeButtonText;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
}
