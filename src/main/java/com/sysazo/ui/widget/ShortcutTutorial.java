/*
 * A dialog fragment that explains a shortcut with a picture. newInstance stores the shortcut type
 * in the fragment arguments, and onCreateView reads it back to choose the transfer or timetable
 * image. The OK button dismisses the dialog, and getDialogTag gives the class name as the tag.
 */
package com.sysazo.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.CustomDialogFragment;

public class ShortcutTutorial extends CustomDialogFragment {

    /**
     * Key under which newInstance stores the ShortcutType in the fragment arguments.
     */
    private static final String BUNDLE_KEY_SHORTCUT_TYPE = "ShortcutTutorial.BUNDLE_KEY_SHORTCUT_TYPE";

    public enum ShortcutType {
        TRANSFER,
        TIMETABLE
    }

    /**
     * Create instances this way, because onCreateView reads the type from getArguments() and that
     * is null for a fragment built with the bare constructor.
     */
    public static ShortcutTutorial newInstance(ShortcutType Type) {
        ShortcutTutorial tutorial = new ShortcutTutorial();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SHORTCUT_TYPE, Type);
        tutorial.setArguments(bundle);
        return tutorial;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_shortcut_tutorial, container);
        ImageView description = (ImageView) view.findViewById(R.id.shortcut_tutorial_description);
        ShortcutType type = (ShortcutType) getArguments().getSerializable(BUNDLE_KEY_SHORTCUT_TYPE);
        // A null or other type leaves whatever image the layout resource defines.
        if (type == ShortcutType.TRANSFER) {
            description.setImageDrawable(getResources().getDrawable(R.drawable.shortcut_tutorial_discription_transfer));
        } else if (type == ShortcutType.TIMETABLE) {
            description.setImageDrawable(getResources().getDrawable(R.drawable.shortcut_tutorial_discription_timetable));
        }
        Button ok = (Button) view.findViewById(R.id.shortcut_tutorial_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public String getDialogTag() {
        // All instances share this tag, whatever their shortcut type.
        return this.getClass().getName();
    }
}
