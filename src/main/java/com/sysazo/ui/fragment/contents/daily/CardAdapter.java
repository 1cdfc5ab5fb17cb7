/*
 * RecyclerView adapter for the daily card settings list. It works on its own copy of the card
 * conditions. A touch on a row's handle starts a drag through the owning fragment's
 * ItemTouchHelper, and moveItem applies each reorder to the list and the view. The delete button
 * removes the row, and getSelectedCards hands back the edited order. Row titles come from the
 * fragment's string resources.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.daily.model.ICardCondition;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * カードの並べ替え・削除の一覧. つまみを触るとドラッグが始まり、削除ボタンで一覧から外す.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {

    /**
     * Looks up the title text, drag handle and delete button once per holder so binding does not
     * search the row again.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View handle;
        final View delete;

        CardHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.cmn_list_item_text);
            handle = itemView.findViewById(R.id.daily_card_settings_item_handle);
            delete = itemView.findViewById(R.id.daily_card_settings_item_delete);
        }
    }

    private final DailyCardSettingsFragment mFragment;

    /**
     * Private copy of the list passed in, so reordering and removal never touch the caller's list;
     * it is the only order this adapter shows.
     */
    private final List<ICardCondition> mCards;

    public CardAdapter(DailyCardSettingsFragment fragment, List<ICardCondition> cards) {
        mFragment = fragment;
        mCards = new ArrayList<>(cards);
    }

    /** 並べ替え・削除を反映した今の一覧. */
    public List<ICardCondition> getSelectedCards() {
        // Returns a copy, so later drags or deletions in the list do not change what the caller
        // already holds.
        return new ArrayList<>(mCards);
    }

    /**
     * Moves one row by successive adjacent swaps, which shifts the rows in between by one; e.g.
     * moving 0 to 2 in [A,B,C] swaps 0-1 then 1-2, giving [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        // Any out-of-range position is ignored without a notification, so the list and the view
        // stay in step.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= mCards.size() || toPosition >= mCards.size()) {
            return;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mCards, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mCards, i, i - 1);
            }
        }
        // A single move notification matches the net effect of all the swaps.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.daily_card_settings_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        ICardCondition card = mCards.get(position);
        // Timetable cards put their station name into the formatted title string; every other card
        // shows its type's title.
        if (card instanceof TimetableCardCondition) {
            holder.title.setText(mFragment.getString(R.string.daily_card_settings_sorting_timetable_title,
                    ((TimetableCardCondition) card).getStationName()));
        } else {
            holder.title.setText(card.getType().title);
        }
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touch-down starts the drag; returning false leaves the event unconsumed for
                // other handling.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mFragment.getItemTouchHelper().startDrag(holder);
                }
                return false;
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, because moves
                // and removals shift rows after binding.
                int index = holder.getAdapterPosition();
                // A holder with no adapter position is skipped so a stale row cannot remove some
                // other card.
                if (index != RecyclerView.NO_POSITION) {
                    mCards.remove(index);
                    notifyItemRemoved(index);
                }
            }
        });
    }
}
