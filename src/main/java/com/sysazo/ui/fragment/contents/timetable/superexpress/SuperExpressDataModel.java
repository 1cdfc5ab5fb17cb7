/*
 * Parses the bundled superexpress.json asset with Gson into a list of line records, each carrying
 * its stations, trains, per-station stop statuses and display labels. The nested record types are
 * Serializable so the fragments can pass a line or station through argument bundles. Their
 * resource fields are filled in afterwards by the list fragment from the identifier strings.
 */
package com.sysazo.ui.fragment.contents.timetable.superexpress;

import android.content.Context;

import com.google.gson.Gson;
import com.sysazo.commons.io.FileUtils;

import java.io.Serializable;
import java.util.List;

public class SuperExpressDataModel {

	public List<SuperExpressLineData> lines = null;
	
	public SuperExpressDataModel (Context context) {
		String json = FileUtils.readString(FileUtils.openAsset(context,
				"superexpress.json"));
		Gson gson = new Gson();
		// Gson builds a throwaway instance without running this constructor, since the class has
		// no no-argument constructor, so parsing does not recurse; only that instance's lines list
		// is kept.
		SuperExpressDataModel data = gson.fromJson(json, SuperExpressDataModel.class);
		this.lines = data.lines;
	}
	
	class SuperExpressLineData implements Serializable{
		private static final long serialVersionUID = 1L;
		String identifier;
		SuperExpressDefinication.SuperExpressLineResource resource;
		String name;
		String lineColor;
		List<SuperExpressStationData> stations;
		List<SuperExpressTrainData> trains;
		String trainLabel;
		String sectionLabel;
	}

	class SuperExpressStationData implements Serializable{
		private static final long serialVersionUID = 1L;
		String nodeId;
		String name;
		List<RailData> lines;
	}

	class SuperExpressTrainData implements Serializable{
		private static final long serialVersionUID = 1L;
		String identifier;
		SuperExpressDefinication.TrainResource resource;
		String name;
		List<StopStatus> statuslist;
	}

	class StopStatus implements Serializable {
		private static final long serialVersionUID = 1L;
		String nodeId;
		int status;
	}

	class RailData implements Serializable {
		private static final long serialVersionUID = 1L;
		String id;
		String updown;
		String direction;
	}
}
