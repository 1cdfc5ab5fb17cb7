/*
 * Shows the cards that can still be added to a daily screen for one direction, lets the user tick
 * some, and saves them after the cards already registered. newInstance puts the direction and a
 * copy of the full card list into the arguments, and onCreate reads them back. onCreateView
 * creates the repository before initView runs, because populateCandidates loads the registered
 * cards through it. A card from the full list becomes a candidate unless isSameCard matches it to
 * a registered card; route and rail-info cards are also left out for non-members. Ticking rows
 * fills selectedCards and changes the add button's activated state, which the button's click
 * handler then reads.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.daily.repository.CardRepository;
import com.sysazo.ui.fragment.contents.daily.model.ICardCondition;
import com.sysazo.ui.fragment.contents.daily.model.MyRouteCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.RailInfoCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardCondition;

import java.util.ArrayList;
import java.util.List;

public class DailyAddCardFragment extends BasePageFragment {

    // カード追加の対象
    private Direction direction;
    // 既に登録済みのカードリスト
    private List<ICardCondition> registeredCards = new ArrayList<>();
    // 追加可能なカード候補リスト
    private List<ICardCondition> candidateCards = new ArrayList<>();
    // 選択中のカードリスト
    private List<ICardCondition> selectedCards = new ArrayList<>();

    // 表示するすべてのカード
    private List<ICardCondition> allCards = new ArrayList<>();

    /**
     * Created in onCreateView, so populateCandidates and the add button's handler can use it only
     * after that point.
     */
    private CardRepository cardRepository;

    /**
     * The list is copied into an ArrayList because putSerializable needs a Serializable value and
     * the List interface is not declared as one.
     */
    public static DailyAddCardFragment newInstance(Direction direction, List<ICardCondition> allCards) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_DIRECTION, direction);
        bundle.putSerializable(BUNDLE_KEY_ALL_CARD_LIST, new ArrayList<>(allCards));

        DailyAddCardFragment fragment = new DailyAddCardFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private static final String BUNDLE_KEY_DIRECTION = "DailyAddCardFragment.BUNDLE_KEY_DIRECTION";
    private static final String BUNDLE_KEY_ALL_CARD_LIST = "DailyAddCardFragment.BUNDLE_KEY_ALL_CARD_LIST";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        direction = (Direction) getArguments().getSerializable(BUNDLE_KEY_DIRECTION);
        // Unchecked cast of the ArrayList stored by newInstance; it replaces the empty list the
        // field starts with.
        allCards = (List<ICardCondition>) getArguments().getSerializable(BUNDLE_KEY_ALL_CARD_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_daily);
        View view = inflater.inflate(R.layout.fragment_daily_add_card, container, false);

        // Must be assigned before initView, since populateCandidates calls getCards on it.
        cardRepository = new CardRepository(getActivity());

        initView(view);

        return view;
    }

    private void initView(View view) {
        final Button addButton = (Button) view.findViewById(R.id.daily_add_card_button);
        // Activated, not enabled, records whether anything is ticked. The button stays clickable,
        // so a tap with nothing selected reaches the error toast.
        addButton.setActivated(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!addButton.isActivated()) {
                    Toast.makeText(getActivity(), getString(R.string.daily_add_card_error_message), Toast.LENGTH_SHORT).show();
                } else if (registeredCards.size() + selectedCards.size() > 10) {
                    Toast.makeText(getActivity(), getString(R.string.daily_add_card_card_limit_message, 10 - registeredCards.size()), Toast.LENGTH_LONG).show();
                } else {
                    // カードを追加する
                    for (ICardCondition card : selectedCards) {
                        // Selected cards are appended after the registered ones in the order they
                        // were ticked. The whole combined list is then saved for this direction.
                        registeredCards.add(card);
                    }
                    cardRepository.saveCards(direction, registeredCards);
                    Toast.makeText(getActivity(), getString(R.string.daily_add_card_success_message), Toast.LENGTH_SHORT).show();

                    ActivityIntentBuilder builder = ActivityIntentBuilder.create(getActivity());
                    // CLEAR_TOP brings an existing instance of the target activity to the front
                    // and closes the activities above it; finishing this activity keeps it from
                    // being left behind.
                    builder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(builder.createIntent());
                    getActivity().finish();
                }
            }
        });

        // カードリストを表示
        populateCandidates(view, addButton);

        // 会員誘導リンク（表示非表示）
        final View memberRegistrationLayout = view.findViewById(R.id.daily_add_card_member_registration_layout);
        // Non-members keep the registration link. Tapping it opens the member inducement page and
        // sends an analytics event.
        boolean isMember = AppProperty.isMember(getActivity());
        if (isMember) {
            memberRegistrationLayout.setVisibility(View.GONE);
        } else {
            TextView memberRegistrationTextView = (TextView) view.findViewById(R.id.daily_member_registration);
            memberRegistrationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.DAILY), false);
                    AnalyticsTracker.sendEvent(getActivity(), "デイリー","会員誘導ボタンタップ", "カード追加画面", 0L);
                }
            });
        }
    }

    /**
     * カードリストを表示する（既に登録済みのカードは排除してから表示）
     */
    private void populateCandidates(View view, final Button addButton) {
        // すでに登録済みのカードリストを取得
        registeredCards = cardRepository.getCards(direction);

        // 追加可能なカード候補をフィルタ
        candidateCards = new ArrayList<>();
        boolean isMember = AppProperty.isMember(getActivity());
        // Each card from the full list is compared with every registered card using isSameCard,
        // and any match skips that card.
        for (ICardCondition card : allCards) {
            // すでに登録済みのカードを除外
            boolean isAlreadyRegistered = false;
            for (ICardCondition regsiteredCard : registeredCards) {
                if (isSameCard(card, regsiteredCard)) {
                    isAlreadyRegistered = true;
                }
            }
            if (isAlreadyRegistered) {
                continue;
            }

            // （非会員には）表示しない項目を除外
            if (card instanceof MyRouteCardCondition || card instanceof RailInfoCardCondition) {
                // These two card types are listed only for members. For non-members they are
                // skipped even when they are not yet registered.
                if (isMember) {
                    candidateCards.add(card);
                }
                continue;
            } else {
                candidateCards.add(card);
            }
        }

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.daily_add_card_list);
        for (final ICardCondition card : candidateCards) {
            View cardView = LayoutInflater.from(getActivity()).inflate(R.layout.daily_add_card_item, null);

            // テキストをセット
            TextView textView = (TextView) cardView.findViewById(R.id.cmn_list_item_text);
            // Timetable cards show the station name in the title, and they show the sub-text line
            // only when a rail name is present. All other cards show the title resource of their
            // type.
            if (card instanceof TimetableCardCondition) {
                // 時刻表は駅名をセットする
                TimetableCardCondition timetableCardCondition = (TimetableCardCondition) card;
                textView.setText(getString(R.string.daily_card_settings_sorting_timetable_title, timetableCardCondition.getStationName()));

                // 路線名を設定
                TextView subTextView = (TextView) cardView.findViewById(R.id.cmn_list_item_sub_text);
                if (!TextUtils.isEmpty(timetableCardCondition.getRailName())) {
                    subTextView.setText(timetableCardCondition.getRailName());
                    subTextView.setVisibility(View.VISIBLE);
                }
            } else {
                textView.setText(getString(card.getType().title));
            }

            // クリック時のチェック切り替え
            final CheckBox checkBox = (CheckBox) cardView.findViewById(R.id.cmn_list_item_checkbox);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox state decides which branch runs, and selectedCards is kept in
                    // step with it. The add button goes inactive only when the last ticked row is
                    // unticked.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        selectedCards.remove(card);

                        // すべての項目が選択解除されている場合、追加ボタンを非活性にする
                        if (selectedCards.size() == 0) {
                            addButton.setActivated(false);
                        }
                    } else {
                        checkBox.setChecked(true);
                        selectedCards.add(card);
                        addButton.setActivated(true);
                    }
                }
            });

            layout.addView(cardView);
        }
    }

    /**
     * 2つのカードが同じかの判定
     */
    private boolean isSameCard(ICardCondition card1, ICardCondition card2) {
        // Cards of different types never match. For the same type, they match on type alone unless
        // both are timetable cards, so a route or rail-info card is hidden once any card of that
        // type is registered. Two timetable cards match only when both the node id and the rail id
        // are equal, and TextUtils.equals treats two nulls as equal.
        if (card1.getType() == card2.getType()) {
            // マイルートと鉄道運行情報については、その種別が同じであれば同一カードと判定
            if (!(card1 instanceof TimetableCardCondition) || !(card2 instanceof TimetableCardCondition)) {
                return true;
            }

            // 時刻表の場合はnodeid、railidが同じか
            if (TextUtils.equals(((TimetableCardCondition) card1).getNodeId(), ((TimetableCardCondition) card2).getNodeId())
                    && TextUtils.equals(((TimetableCardCondition) card1).getRailId(), ((TimetableCardCondition) card2).getRailId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }
}
