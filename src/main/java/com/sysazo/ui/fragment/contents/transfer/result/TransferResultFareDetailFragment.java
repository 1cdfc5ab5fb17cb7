/*
 * Shows a fare breakdown page from section and fare-detail lists passed as serialized arguments,
 * plus two fixed menu rows for pass and fare memo. newInstance stores both lists. onCreate
 * restores them and calls buildFareLists, which splits deep copies of each fare detail into a
 * general list and a special list. onCreateView passes those lists to TransferResultFareDetailView
 * and binds the two rows, so onCreate must run first. Row clicks go to an optional
 * SectionClickListener that code in the same package sets.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultFareDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TransferResultFareDetailFragment extends BasePageFragment {

    private static final String BUNDLE_KEY_SECTION_DATA_LIST = "TransferResultFareDetailFragment.BUNDLE_KEY_SECTION_DATA_LIST";
    private static final String BUNDLE_KEY_FARE_DETAIL_LIST = "TransferResultFareDetailFragment.BUNDLE_KEY_FARE_DETAIL_LIST";

    private List<TransferResultSectionValue> sectionValues;
    private List<TransferResultFareDetailValue> fareDetailValues;
    private SectionClickListener sectionClickListener;
    private List<TransferResultFareDetailValue> generalFareValues;
    private List<TransferResultFareDetailValue> mSpecialFareList;

    /**
     * 運賃詳細を通常運賃のリストと特殊運賃のリストに振り分けます。
     */
    private void buildFareLists() {
        // Both lists are rebuilt from scratch on each call, so a repeat call does not append
        // duplicates.
        generalFareValues = new ArrayList<>();
        mSpecialFareList = new ArrayList<>();

        for (final TransferResultFareDetailValue source : fareDetailValues) {
            // The copy keeps the setSpecialFareList call below from changing objects held in
            // fareDetailValues.
            final TransferResultFareDetailValue value = copyOf(source);
            List<TransferResultFareDetailValue.SpecialFareValue> specialFareValues = new ArrayList<>();

            List<TransferResultFareDetailValue.SpecialFareValue> values = value.getSpecialFareList();
            if (values != null && !values.isEmpty()) {

                // Entries before the first one with an empty type and id 0 count as special; that
                // entry puts the value in the general list and stops the scan. For example, [A, B,
                // marker, C] gives general plus special [A, B], and C is dropped.
                for (final TransferResultFareDetailValue.SpecialFareValue specialFareVal : values) {
                    if (TextUtils.isEmpty(specialFareVal.getType()) && specialFareVal.getId() == 0) {
                        generalFareValues.add(value);
                        break;
                    }

                    // A list with no such entry puts the value only in the special list, and a
                    // null or empty list puts it in neither.
                    specialFareValues.add(specialFareVal);
                }
            }

            // 特殊運賃が含まれていた場合はリスト化
            if (specialFareValues.size() >  0) {
                // This replaces the list on the copy only. The element of fareDetailValues keeps
                // its full list, so a later pass over the same objects sees the same entries.
                value.setSpecialFareList(specialFareValues);
                // When specials precede the marker, this same copy is already in
                // generalFareValues, so that entry also sees the trimmed list.
                mSpecialFareList.add(value);
            }

        }
    }

    /**
     * Deep copies by a serialization round trip, so the value and everything it references must be
     * Serializable.
     */
    private static TransferResultFareDetailValue copyOf(final TransferResultFareDetailValue value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (TransferResultFareDetailValue) in.readObject();
        } catch (Exception e) {
            // Any write, read or cast failure becomes an unchecked exception, which propagates out
            // of onCreate through buildFareLists.
            throw new IllegalStateException(e);
        }
    }

    private void bindSectionView(final TransferResultSectionView.MenuItem menuItem, final View sectionView){
        int iconRes = menuItem.getIconRes();
        ImageView icon = (ImageView) sectionView.findViewById(R.id.cmn_list_item_icon);
        // -1 means the menu item has no icon.
        if (iconRes == -1) {
            // アイコンなしの場合は非表示
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        TextView sectionText = (TextView) sectionView.findViewById(R.id.cmn_list_item_text);
        sectionText.setText(menuItem.getTitleRes());

        sectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The listener is read at click time, so setting it after the view is bound still
                // takes effect; with none set, clicks do nothing.
                if (sectionClickListener != null) {
                    sectionClickListener.onSectionClick(menuItem);
                }
            }
        });
    }

    /**
     * ArrayList is required because putSerializable needs a Serializable type, which List is not.
     */
    public static TransferResultFareDetailFragment newInstance(final ArrayList<TransferResultSectionValue> sectionValues,
                                                                final ArrayList<TransferResultFareDetailValue> fareDetailValues) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SECTION_DATA_LIST, sectionValues);
        args.putSerializable(BUNDLE_KEY_FARE_DETAIL_LIST, fareDetailValues);
        TransferResultFareDetailFragment f = new TransferResultFareDetailFragment();
        f.setArguments(args);

        return f;
    }

    void setSectionClickListener(final SectionClickListener listener) {
        sectionClickListener = listener;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked casts: both arguments must be the ArrayLists stored by newInstance. A missing
        // fare list makes buildFareLists throw on the null.
        sectionValues = (ArrayList<TransferResultSectionValue>) getArguments().getSerializable(BUNDLE_KEY_SECTION_DATA_LIST);
        fareDetailValues = (ArrayList<TransferResultFareDetailValue>) getArguments().getSerializable(BUNDLE_KEY_FARE_DETAIL_LIST);

        // Must follow the reads above because it iterates fareDetailValues.
        buildFareLists();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trn_result_detail_fare_detail_layout, container, false);

        setupActionBar(R.string.transfer_result_detail_fare_breakdown);

        TransferResultFareDetailView fareDetailView = (TransferResultFareDetailView) rootView.findViewById(R.id.transfer_result_fare_detail_view);
        // The general and special lists exist only after onCreate, so this relies on onCreate
        // having run.
        fareDetailView.bindFareDetail(this, sectionValues, generalFareValues, mSpecialFareList);

        View passView = rootView.findViewById(R.id.transfer_result_fare_pass);
        bindSectionView(TransferResultSectionView.MenuItem.PASS, passView);

        View fareMemoView = rootView.findViewById(R.id.transfer_result_fare_memo);
        bindSectionView(TransferResultSectionView.MenuItem.FARE_MEMO, fareMemoView);

        return rootView;
    }

    /**
     * The click passes the row's MenuItem, either PASS or FARE_MEMO here.
     */
    interface SectionClickListener {
        void onSectionClick(TransferResultSectionView.MenuItem item);
    }
}
