package com.sysazo.ui.fragment.contents.daily;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.daily.card.CardType;
import com.sysazo.ui.fragment.contents.daily.card.DailyCard;
import com.sysazo.ui.fragment.contents.daily.model.DailyWeatherResultModel;
import com.sysazo.ui.fragment.contents.daily.model.MyRouteCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.RailInfoCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.WeatherCardCondition;
import com.sysazo.ui.fragment.contents.myroute.MyRouteItem;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

import java.util.ArrayList;
import java.util.List;

/**
 * デイリーTOPのカード一覧. 先頭に追加の項目(混雑アラートなど)、続いて保存されたカードを並べる.
 */
public class DailyCardAdapter extends RecyclerView.Adapter<DailyCardAdapter.CardViewHolder> {

    /** カードのタップを受ける. */
    public interface CardAdapterListener {
        void onWeatherCardClicked(DailyWeatherResultModel resultModel, WeatherCardCondition weatherCondition);

        void onTimetableCardClicked(TimetableCardCondition timetableCondition, String destination);

        void onRailInfoCardClicked(RailInfoDetailData railInfoDetailData);

        void onMyRouteCardClicked(TransferResultValue resultValue, TransferSearchData searchData, MyRouteItem routeItem);

        void onAddCardClicked();

        void onMemberInducementClicked();
    }

    /** 先頭に差し込む項目. タグでまとめて外せる. */
    public interface CardItem {
        String getTag();

        View createView(LayoutInflater inflater, ViewGroup parent);
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        CardViewHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }
    }

    private final Context mContext;

    private final List<DailyCard> mCards;

    private final List<CardItem> mItems = new ArrayList<>();

    private final CardAdapterListener mListener;

    private boolean mShown = true;

    public DailyCardAdapter(Context context, List<DailyCard> cards, CardAdapterListener listener) {
        mContext = context;
        mCards = cards;
        mListener = listener;
    }

    public void show() {
        if (!mShown) {
            mShown = true;
            notifyDataSetChanged();
        }
    }

    public void hide() {
        if (mShown) {
            mShown = false;
            notifyDataSetChanged();
        }
    }

    /** カードを描き直す. */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void addItem(CardItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void removeByTag(String tag) {
        boolean removed = false;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(tag, mItems.get(i).getTag())) {
                mItems.remove(i);
                removed = true;
            }
        }
        if (removed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mShown ? mItems.size() + mCards.size() : 0;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CardViewHolder(container);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        holder.container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        if (position < mItems.size()) {
            view = mItems.get(position).createView(inflater, holder.container);
        } else {
            view = createCardView(inflater, holder.container, mCards.get(position - mItems.size()));
        }
        holder.container.addView(view);
    }

    private View createCardView(LayoutInflater inflater, ViewGroup parent, final DailyCard card) {
        View view = inflater.inflate(R.layout.daily_card_item, parent, false);
        TextView titleView = (TextView) view.findViewById(R.id.daily_card_title);
        TextView textView = (TextView) view.findViewById(R.id.daily_card_text);
        CardType type = card.getType();
        switch (type) {
            case ADD_CARD_BUTTON:
                titleView.setText(R.string.daily_card_add_title);
                textView.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onAddCardClicked();
                    }
                });
                break;
            case MEMBER_REGISTRATION:
                titleView.setText(R.string.daily_card_member_registration_title);
                textView.setText(R.string.daily_card_member_registration_text);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onMemberInducementClicked();
                    }
                });
                break;
            case TIMETABLE:
                final TimetableCardCondition timetable = (TimetableCardCondition) card.getCondition();
                titleView.setText(type.title);
                textView.setText(mContext.getString(R.string.daily_card_settings_sorting_timetable_title,
                        timetable.getStationName()) + " " + nonNull(timetable.getRailName()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onTimetableCardClicked(timetable, timetable.getDestination());
                    }
                });
                break;
            case WEATHER:
                WeatherCardCondition weather = (WeatherCardCondition) card.getCondition();
                titleView.setText(type.title);
                textView.setText(nonNull(weather.getStartName()) + " / " + nonNull(weather.getGoalName()));
                break;
            case RAIL_INFO:
                RailInfoCardCondition railInfo = (RailInfoCardCondition) card.getCondition();
                titleView.setText(type.title);
                StringBuilder names = new StringBuilder();
                for (RailInfoLinkValue link : railInfo.getRailInfoLinkValueList()) {
                    if (names.length() > 0) {
                        names.append('\n');
                    }
                    names.append(link.getLinkName());
                }
                textView.setText(names);
                break;
            case MY_ROUTE:
                MyRouteItem item = ((MyRouteCardCondition) card.getCondition()).getMyRouteItem();
                titleView.setText(type.title);
                textView.setText(nonNull(item.getStartName()) + " - " + nonNull(item.getGoalName()));
                break;
            default:
                break;
        }
        return view;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
