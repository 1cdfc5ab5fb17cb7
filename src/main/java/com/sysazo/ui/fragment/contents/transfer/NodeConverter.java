/*
 * Converts between NodeData and HistoryItem in both directions, copying the name, node id, kana
 * and the two coordinates field by field.
 */
package com.sysazo.ui.fragment.contents.transfer;

import com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem;

/**
 * 駅の値（NodeData）と検索履歴（HistoryItem）の変換.
 */
public final class NodeConverter {

    private NodeConverter() {
    }

    /**
     * The two constructors take their arguments in different orders: NodeData takes name, id,
     * longitude, latitude, kana, while HistoryItem takes id, name, kana, longitude, latitude.
     */
    public static NodeData toNodeData(HistoryItem item) {
        return new NodeData(item.getNodeName(), item.getNodeId(), item.getLongitude(), item.getLatitude(),
                item.getKana());
    }

    /**
     * @return 駅が未入力（null・空）なら null
     */
    public static HistoryItem toHistoryItem(NodeData node, HistoryItem.SuggestNodeType type) {
        // Returning null lets callers such as createHistoryItems drop blank slots.
        if (node == null || node.isEmpty()) {
            return null;
        }
        return new HistoryItem(node.getNodeId(), node.getName(), node.getKana(), node.getLongitudeMillisec(),
                node.getLatitudeMillisec(), type);
    }
}
