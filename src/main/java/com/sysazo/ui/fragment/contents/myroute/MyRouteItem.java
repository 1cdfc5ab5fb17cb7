package com.sysazo.ui.fragment.contents.myroute;

import android.content.Context;

import com.sysazo.util.LocalSettings;
import com.sysazo.ui.fragment.contents.daily.model.DailyRouteValue;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Holds the information of one MyRoute entry.<p>
 * It can be created from {@link TransferSearchData}, {@link DailyRouteValue} or a parsed JSONObject.<p>
 * This class implements {@link Serializable}.
 */
public class MyRouteItem implements Serializable {

	/** 出発地名 */
	private String mStartName;

	/** 目的地名 */
	private String mGoalName;

	/** 出発地ノードID */
	private String mStartNodeId;

	/** 目的地ノードID */
	private String mGoalNodeId;

	/** 速度 */
	private String mWalkSpeed;

	/** ソート方法 */
	private String mSort;

	/** リクエスト用パラメータ */
	private String mMyRouteParam;

	/** 順番インデックス */
	private int mOrderIndex;

	/**
	 * Set only by the JSONObject constructor. The other constructors leave it null, and the
	 * settings screen never searches routes for items without a key.
	 */
	private String mRouteKey;

	/**
	 * 駅データを元にインスタンスを生成する
	 *
	 * @param dailyRouteValue 駅データ
	 * @param param リクエスト用パラメータ
	 * @param context コンテキスト
	 */
	public MyRouteItem(DailyRouteValue dailyRouteValue, String param, Context context) {
		mStartName = dailyRouteValue.getStationInfo().getStartStation().getName();
		mGoalName = dailyRouteValue.getStationInfo().getGoalStation().getName();
		mStartNodeId = dailyRouteValue.getStationInfo().getStartStation().getNodeId();
		mGoalNodeId = dailyRouteValue.getStationInfo().getGoalStation().getNodeId();
		// Walk speed and sort come from local settings at creation time.
		mWalkSpeed = LocalSettings.getWalkSpeed(context);
		mSort = LocalSettings.getSort(context);
		mMyRouteParam = param;
		mOrderIndex = 0;
	}

	/**
	 * 検索データを元にインスタンス生成する
	 *
	 * @param data 乗り換え検索時に保持する検索データ
	 * @param param リクエスト用パラメータ
	 */
	public MyRouteItem(TransferSearchData data, String param) {
		mStartName = data.getStartNode().getName();
		mGoalName = data.getGoalNode().getName();
		mStartNodeId = data.getStartNode().getNodeId();
		mGoalNodeId = data.getGoalNode().getNodeId();
		mWalkSpeed = data.getWalkSpeed();
		mSort = data.getSort();
		mMyRouteParam = param;
		mOrderIndex = 0;
	}

	/**
	 * 解析済みのJSONObjectを元にインスタンスを生成する
	 *
	 * @param myRouteObject 解析済みマイルート情報のJSONObject
	 */
	public MyRouteItem(JSONObject myRouteObject) {
		// Absent string keys give empty strings, not null.
		mStartName = myRouteObject.optString("startNodeName");
		mGoalName = myRouteObject.optString("goalNodeName");
		mStartNodeId = myRouteObject.optString("startNodeId");
		mGoalNodeId = myRouteObject.optString("goalNodeId");
		// A missing or non-numeric value becomes "0", since optInt returns 0.
		mWalkSpeed = String.valueOf(myRouteObject.optInt("walkSpeed"));
		mSort = String.valueOf(myRouteObject.optInt("sort"));
		mMyRouteParam = myRouteObject.optString("para");
		mOrderIndex = myRouteObject.optInt("orderIndex");
		mRouteKey = myRouteObject.optString("key");
	}

	/**
	 * @return 目的地名
	 */
	public String getGoalName() {
		return mGoalName;
	}

	/**
	 * @return 目的地ノードID
	 */
	public String getGoalNodeId() {
		return mGoalNodeId;
	}

	/**
	 * @return リクエスト用パラメータ
	 */
	public String getMyRouteParam() {
		return mMyRouteParam;
	}
	
	public String getRouteKey() {
		return mRouteKey;
	}

	/**
	 * @return ソート方法
	 */
	public String getSort() {
		return mSort;
	}

	/**
	 * @return 出発地名
	 */
	public String getStartName() {
		return mStartName;
	}

	/**
	 * @return 出発地ノードID
	 */
	public String getStartNodeId() {
		return mStartNodeId;
	}

	/**
	 * @return MyRouteの出発地と目的地を切り替えた {@link MyRouteItem}
	 */
	public MyRouteItem getSwitchItem() {
		NodeData startNode = new NodeData(mStartName, mStartNodeId);
		NodeData goalNode = new NodeData(mGoalName, mGoalNodeId);

		// Passing goalNode first swaps start and goal. The route key and order index are not
		// carried over, so the returned item has a null key.
		TransferSearchData data = new TransferSearchData(goalNode, startNode, null, null, null,
                1, mSort, mWalkSpeed, null);
		return new MyRouteItem(data, mMyRouteParam);
	}

	/**
	 * @return 速度
	 */
	public String getWalkSpeed() {
		return mWalkSpeed;
	}
}
