/*
 * Lets the user reorder the cards registered for one direction and save the new order. The
 * direction comes from the arguments set by newInstance. onCreateView loads the cards through
 * CardRepository into a CardAdapter. The save button writes the adapter's getSelectedCards result
 * back for that direction, then starts the activity built by ActivityIntentBuilder with CLEAR_TOP.
 * Rows move through an ItemTouchHelper whose onMove passes each step to the adapter.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.daily.model.ICardCondition;
import com.sysazo.ui.fragment.contents.daily.repository.CardRepository;

import java.util.List;

public class DailyCardSettingsFragment extends BasePageFragment {

    // カード設定の対象
    private Direction direction;

    private CardAdapter adapter;
    /**
     * Assigned in setupRecyclerView, so it is null until onCreateView has run.
     */
    public ItemTouchHelper itemTouchHelper;

    public static DailyCardSettingsFragment newInstance(Direction direction) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_DIRECTION, direction);

        DailyCardSettingsFragment fragment = new DailyCardSettingsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private static final String BUNDLE_KEY_DIRECTION = "DailyCardSettingsFragment.BUNDLE_KEY_DIRECTION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        direction = (Direction) getArguments().getSerializable(BUNDLE_KEY_DIRECTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_daily);
        View view = inflater.inflate(R.layout.fragment_daily_card_settings, container, false);

        final CardRepository cardRepository = new CardRepository(getActivity());

        Button button = (Button) view.findViewById(R.id.daily_card_settings_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is assigned in setupRecyclerView during onCreateView, before this
                // listener can fire. The saved list is whatever the adapter returns at the moment
                // of the tap.
                cardRepository.saveCards(direction, adapter.getSelectedCards());
                Toast.makeText(getActivity(), R.string.daily_card_settings_set_message, Toast.LENGTH_SHORT).show();

                ActivityIntentBuilder builder = ActivityIntentBuilder.create(getActivity());
                builder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(builder.createIntent());
            }
        });

        setupRecyclerView(view, cardRepository);

        return view;
    }

    private void setupRecyclerView(View view, CardRepository cardRepository) {
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.daily_card_settings_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<ICardCondition> cards = cardRepository.getCards(direction);
        // The adapter receives this fragment along with the cards. getItemTouchHelper is the
        // fragment's public way to reach the drag helper.
        adapter = new CardAdapter(this, cards);
        recyclerView.setAdapter(adapter);

        // The drag flags allow only vertical moves, and the swipe flags are 0, so onSwiped is
        // never given work to do.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Called for each step of a drag. Returning true tells the helper the move was
                // applied, so it keeps tracking the row at its new position.
                adapter.moveItem(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press dragging is off, so a drag starts only through an explicit startDrag
                // call on the helper.
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    // Any non-idle state, which here means dragging, tints the row. clearView
                    // restores the white background when the interaction ends.
                    viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.ab_bg));
                }

                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.common_white));
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    /**
     * Returns null if called before setupRecyclerView has created the helper.
     */
    public ItemTouchHelper getItemTouchHelper() {
        return itemTouchHelper;
    }
}
