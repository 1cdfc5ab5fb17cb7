/*
 * Rebuilds the initial daily cards for each direction that already has a saved route in
 * CardRepository, leaving any direction without a route untouched.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.content.Context;

import com.sysazo.ui.fragment.contents.daily.repository.CardRepository;

/**
 * 保存されたデイリーのカードを、保存されたルートから作り直す(版の更新時).
 */
public class DailyDataLoader {

    private final Context mContext;

    public DailyDataLoader(Context context) {
        mContext = context;
    }

    /** ルートが保存されている向きだけ、初期カードを作り直す. */
    public void reload() {
        CardRepository repository = new CardRepository(mContext);
        // Checks each direction, going and returning.
        for (Direction direction : Direction.values()) {
            if (repository.findByDirection(direction) != null) {
                repository.initCards(direction);
            }
        }
    }
}
