/*
 * Shows a station's inner map as a vertical stack of downloaded images, headed by a line and
 * direction label and a note taken from the first item of a parsed result. A search built from the
 * InnerMapValue argument fetches and parses the data. onSearchFinish stores the result in the
 * serializable InnerMapArgs kept in the fragment arguments, so a recreated view can reuse it in
 * onCreateView without searching again. showImages adds one ImageView per URL and starts a
 * background loader for each one. onImageLoaded counts the bitmaps it places and switches the
 * layout to NORMAL once the count equals the URL count, or to ERROR on a null bitmap. Decoded
 * bitmaps are collected under the fragment's monitor and recycled in onDestroyView.
 */
package com.sysazo.ui.fragment.contents.innermap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.UrlBuilder.UrlKey;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;
import com.sysazo.ui.widget.LoadStateHolder.LayoutState;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class StationInnerMapFragment extends BasePageSearchFragment {

    /**
     * Arguments key for the InnerMapValue from which startSearch builds the request URL.
     */
    private static final String BUNDLE_KEY_INNER_DATA = "StationInnerMapFragment.BUNDLE_KEY_INNER_DATA";
    /**
     * Arguments key for the InnerMapArgs holder, which getValueHolder reads back lazily.
     */
    private static final String BUNDLE_KEY_VALUE = "StationInnerMapFragment.BUNDLE_KEY_VALUE";

    private PageLayoutSwitcher mLayoutSwitcher;
    private ViewGroup imageContainer;
    private TextView noteView;
    private TextView noteLineView;

    /**
     * Image URLs in item order; entry i matches child i of imageContainer and the order passed to
     * loadImage.
     */
    private ArrayList<String> imageUrls;
    private InnerMapResult innerMapValue;
    /**
     * First item of the result; it supplies the line name, direction name and note shown above the
     * images.
     */
    private InnerMapResult.InnerMapItem currentItem;

    /**
     * Search input read in onCreate; when it is null, startSearch shows ERROR instead of
     * searching.
     */
    private TransferResultSectionValue.InnerMapValue mInnerValue;

    /**
     * Set in onViewCreated; until then a finished search only stores its data, and onCreateView
     * shows it when the view is built.
     */
    private boolean viewCreated = false;
    /**
     * Bitmaps placed in views during the current showImages pass; onImageLoaded compares it with
     * imageUrls.size().
     */
    private int loadedCount = 0;
    private InnerMapArgs valueHolder;

    /**
     * Every decoded result, nulls included; guarded by synchronized on the fragment because
     * loaders add to it from worker threads while onDestroyView recycles on the main thread.
     */
    private ArrayList<Bitmap> bitmaps;

    /**
     * Serializable holder kept in the arguments so the parsed result and URL list outlive the
     * view.
     */
    private static final class InnerMapArgs implements Serializable {
        private InnerMapResult innerMapValue;
        private ArrayList<String> imageUrls;
    }

    private boolean hasInnerMapData() {
        return getValueHolder().innerMapValue != null;
    }

    private SearchCallback createSearchCallback() {
        return new SearchCallback() {
            @Override
            public void onBackgroundParseContents(SearchResult data) {
                // Runs off the main thread; onSearchFinish then reads the parsed value through
                // data.getValue().
                InnerMapParser.parse(data);
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LayoutState.PROGRESS);
            }

            @Override
            public void onSearchFinish(SearchResult data) {
                StationInnerMapFragment.this.setSearchCreated(false);
                if (data.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
                }
                else {
                    final Object obj = data.getValue();
                    // A value of another type leaves any earlier stored result in place; with none
                    // stored, the ERROR branch below runs.
                    if (obj != null && obj instanceof InnerMapResult) {
                        getValueHolder().innerMapValue = (InnerMapResult) obj;
                    }
                    if (hasInnerMapData()) {
                        innerMapValue = getValueHolder().innerMapValue;
                        buildImageUrls();
                        // Without a view yet, the images are shown later by onCreateView, because
                        // hasInnerMapData now returns true.
                        if (viewCreated) {
                            showImages();
                        }
                    }
                    else {
                        mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
                    }
                }
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                mLayoutSwitcher.showContentsError(null);
            }
        };
    }

    /**
     * Null items are skipped, so the list can be shorter than the items: items [A, null, B] yield
     * two URLs, and two image views are added later.
     */
    private void buildImageUrls() {
        // The list is cleared before it is filled, so a second call does not repeat any URL.
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        imageUrls.clear();
        if (innerMapValue != null && innerMapValue.getItemList() != null) {
            final ArrayList<InnerMapResult.InnerMapItem> items = innerMapValue.getItemList().getValueList();
            currentItem = items.get(0);
            for (int i = 0; i < items.size(); i++) {
                final InnerMapResult.InnerMapItem item = items.get(i);
                if (item != null) {
                    imageUrls.add(item.getImageUrl());
                }
            }
            getValueHolder().imageUrls = imageUrls;
        }
    }

    private void showImages() {

        noteLineView.setText(
                getString(R.string.station_inner_map_note_line, currentItem.getLineName(), currentItem.getDirectionName()));
        final String note = currentItem.getNote();
        noteView.setText(note);

        // Without the reset, a second pass would add to the old count: with 3 URLs shown twice, it
        // would reach 6 and never equal 3.
        resetLoadedCount();
        imageContainer.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            final ImageView imageView = new ImageView(getActivity());
            // The view is added before its load starts, so child i exists when the result for
            // order i is delivered.
            imageContainer.addView(imageView);
            loadImage(imageUrls.get(i), i);
        }
    }

    private void resetLoadedCount() {
        loadedCount = 0;
    }

    /**
     * Reads the holder once from the arguments and reuses that instance for the life of this
     * fragment object.
     */
    private InnerMapArgs getValueHolder() {
        if (valueHolder == null) {
            valueHolder = (InnerMapArgs) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return valueHolder;
    }

    /**
     * The cast to LinearLayout.LayoutParams requires imageContainer to be a LinearLayout; the
     * margin of 32 is set in raw pixels.
     */
    private void onImageLoaded(Bitmap bitmap, int order) {
        if (bitmap == null) {
            resetLoadedCount();
            mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
        }
        else {
            if (imageContainer.getChildAt(order) != null) {
                ImageView imageView = ((ImageView) imageContainer.getChildAt(order));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.bottomMargin = 32;
                imageView.setImageBitmap(bitmap);
                imageView.setLayoutParams(layoutParams);
                loadedCount++;
            }
            // With 3 URLs, the third placed bitmap brings the count to 3 and the layout switches
            // to NORMAL.
            if (loadedCount == imageUrls.size()) {
                mLayoutSwitcher.setLayoutState(LayoutState.NORMAL);
            }
        }
    }

    /**
     * Callers are steered to newInstance, which sets the arguments every other method reads.
     */
    @Deprecated
    public StationInnerMapFragment() {
    }

    /**
     * Each new fragment gets an empty InnerMapArgs, so hasInnerMapData is false until a search
     * finishes.
     */
    public static StationInnerMapFragment newInstance(TransferResultSectionValue.InnerMapValue innerData) {
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_INNER_DATA, innerData);
        args.putSerializable(BUNDLE_KEY_VALUE, new InnerMapArgs());

        StationInnerMapFragment fragment = new StationInnerMapFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInnerValue = (TransferResultSectionValue.InnerMapValue) getArguments().getSerializable(BUNDLE_KEY_INNER_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_station_inner_map_layout, container, false);

        setupActionBar(R.string.station_inner_map_title);

        mLayoutSwitcher = new PageLayoutSwitcher(this, root, null);
        imageContainer = (ViewGroup) root.findViewById(R.id.station_inner_map);
        noteView = (TextView) root.findViewById(R.id.station_inner_map_note);
        noteLineView = (TextView) root.findViewById(R.id.station_inner_map_note_line);
        bindButtons(root);

        // Stored data means no search result is awaited; the URL list is reused when already built
        // and rebuilt otherwise.
        if(hasInnerMapData()) {
            setSearchCreated(false);
            if (getValueHolder().imageUrls == null) {
                buildImageUrls();
            }
            else {
                imageUrls = getValueHolder().imageUrls;
            }
            // currentItem is a plain field, so on a new fragment object it is taken again from the
            // first item of the stored result.
            if (currentItem == null) {
                currentItem = getValueHolder().innerMapValue.getItemList().getValueList().get(0);
            }
            showImages();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drawables are detached first, so no view keeps drawing a bitmap that is recycled below.
        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            if (imageContainer.getChildAt(i) != null) {
                ((ImageView) imageContainer.getChildAt(i)).setImageDrawable(null);
            }
        }
        synchronized (this) {
            if (bitmaps != null && !bitmaps.isEmpty()) {
                for (final Bitmap bitmap : bitmaps) {
                    // decodeStream yields null for data that is not an image
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                // Dropping the list lets loads started for a later view begin a fresh one.
                bitmaps = null;
            }
        }
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        startSearch(searcher);
    }

    @Override
    protected void onStartSearch() {
        ContentsSearcher contentsSearch = createContentsSearcher(true);
        contentsSearch.setCallback(createSearchCallback());
        startSearch(contentsSearch);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    /**
     * Fills and wires the two note rows; each click opens a WebViewFragment page for a URL from
     * UrlBuilder.
     */
    private void bindButtons(View root) {
        final View note = root.findViewById(R.id.station_inner_map_attention);
        setNoteText(note, R.string.station_inner_map_attention);
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = UrlBuilder.buildUrl(UrlKey.STATION_INNER_ANNOTATION, getActivity());
                startPage(WebViewFragment.newInstance(url, null), false);
            }
        });

        final View iconList = root.findViewById(R.id.station_inner_map_icon_list);
        setNoteText(iconList, R.string.station_inner_map_icon_list);
        iconList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = UrlBuilder.buildUrl(UrlKey.STATION_INNER_ICON_LIST, getActivity());
                startPage(WebViewFragment.newInstance(url, null), false);
            }
        });
    }

    /**
     * Each call creates its own loader and forceLoad starts it at once; the download runs on a
     * worker thread, and deliverResult passes the bitmap and its order to onImageLoaded.
     */
    private void loadImage(final String url, final int order) {
        new AsyncTaskLoader<Bitmap>(getActivity()) {
            @Override
            public Bitmap loadInBackground() {
                return loadBitmap();
            }

            private Bitmap loadBitmap() {
                URL imageUrl;
                try {
                    imageUrl = new URL(url);
                } catch (MalformedURLException e) {
                    // A malformed URL returns null, which onImageLoaded turns into the ERROR
                    // state.
                    resetLoadedCount();
                    return null;
                }
                Bitmap bitmap = null;
                try {
                    final InputStream inputStream = imageUrl.openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        synchronized (StationInnerMapFragment.this) {
                            if (bitmaps == null) {
                                bitmaps = new ArrayList<>();
                            }
                            // A null result is stored too; onDestroyView skips nulls when
                            // recycling.
                            bitmaps.add(bitmap);
                        }
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // On a read failure the bitmap stays null; if only close fails, the already
                    // decoded bitmap is still returned.
                    resetLoadedCount();
                }
                return bitmap;
            }

            @Override
            public void deliverResult(Bitmap data) {
                this.deliverBitmap(data);
            }

            public void deliverBitmap(Bitmap bitmap) {
                onImageLoaded(bitmap, order);
            }
        }.forceLoad();
    }

    /**
     * The row view must contain a TextView with id cmn_list_item_text.
     */
    private void setNoteText(View note, int noteText) {
        ((TextView) note.findViewById(R.id.cmn_list_item_text)).setText(noteText);
    }

    /**
     * A null mInnerValue shows ERROR without searching; a malformed URL is rethrown as an
     * unchecked exception.
     */
    private void startSearch(ContentsSearcher contentsSearch) {
        try {
            if (mInnerValue != null) {
                contentsSearch.search(getActivity(), UrlBuilder.buildStationInnerMapUrl(mInnerValue));
            }
            else {
                mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
