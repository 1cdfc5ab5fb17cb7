/*
 * Loads the user's saved routes, pairs each route with a start and a goal geofence spot, and lets
 * the user save geofence notification settings through Play Services. onStartSearch runs a
 * contents search, and its callback stores the returned MyRouteData in a serializable state object
 * kept in the fragment arguments. For each route item, the spots are either read back from
 * GeofenceStore or built by a per-route transfer search whose callback saves them. Every route
 * ends up either as a spot group or as an error label, and the list is shown once those two counts
 * add up to the number of routes and the view exists. onResume checks Play Services and the
 * location provider and connects a GoogleApiClient, onPause disconnects it, and the done button
 * registers or removes geofences before going back.
 */
package com.sysazo.ui.fragment.contents.myroute;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.app.AppLauncher;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.commons.log.Logger;
import com.sysazo.geofence.GeofenceAvailability;
import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.geofence.GeofenceStore;
import com.sysazo.util.StringUtils;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferCaptureOptions;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.ui.widget.LoadStateHolder.LayoutState;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * マイルートごとのジオフェンス通知設定画面
 */
public class MyRouteGeofenceSettingsFragment extends BasePageSearchFragment implements
                                                                     GoogleApiClient.ConnectionCallbacks,
                                                                     GoogleApiClient.OnConnectionFailedListener,
                                                                     DialogFragmentListener {

    /**
     * Bundle key under which newInstance stores the state object and getGeofenceState reads it
     * back.
     */
    private static final String KEY_GEOFENCE_INFO = "MyRouteGeofenceSettingsFragment.BUNDLE_KEY_VALUE";

	
    /**
     * Serializable so it can travel in the arguments Bundle; all three fields start null and the
     * first contents search fills them. Each routeGroups entry holds the start spot at index 0 and
     * the goal spot at index 1, and errorRoutes holds "start⇔goal" labels for routes that got no
     * spots.
     */
    private static final class GeofenceSettingsState implements Serializable {
        private MyRouteData result;
        private List<List<GeofenceSpot>> routeGroups;
        private List<String> errorRoutes;
    }

    
    
    
    private PageLayoutSwitcher mLayoutSwitcher;
    
    private ListView geofenceList;
    
    /**
     * Filled on first access by getGeofenceState; all later reads and writes of the route data go
     * through this object.
     */
    private MyRouteGeofenceSettingsFragment.GeofenceSettingsState geofenceState;
    
    /**
     * Route list taken from the stored MyRouteData; its size is the target of every completion
     * check.
     */
    private List<MyRouteItem> routeItems;
    
    /**
     * Created anew in each onResume and disconnected in onPause; the done button acts only while
     * it is connected.
     */
    private GoogleApiClient googleApiClient;
    
    private GeofenceStore geofenceStore;
    
    /**
     * Set in onViewCreated; search callbacks build the list only when it is true, because
     * geofenceList and mLayoutSwitcher come from the view.
     */
    private boolean viewCreated = false;
    

    /**
     * Use newInstance instead: getGeofenceState reads the state from the arguments that
     * newInstance sets, and an instance made here has none.
     */
    @Deprecated
    public MyRouteGeofenceSettingsFragment() {
    }
    
    /**
     * Get interface of contents searcher listener.
     *
     * @return コンテンツ検索コールバック
     */
    private SearchCallback createSearchListener() {
        // Callback for the main route-list search; it fills the state and starts the per-route
        // work.
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // Runs off the main thread; the parsed object is read back through getValue in
                // onSearchFinish.
                MyRouteContentsParser.parse(searchResult);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                // Clears the flag that onCreateView sets to true.
                setSearchCreated(false);

                if (searchResult.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
                } else {
                    Object value = searchResult.getValue();

                    // Only a MyRouteData result is stored; any other value leaves result
                    // unchanged, so hasGeofenceState below decides between the list and the error
                    // layout.
                    if (value != null && value instanceof MyRouteData) {
                        getGeofenceState().result = (MyRouteData) value;
                    }

                    if (hasGeofenceState()) {
                    	
                    	
                        if (routeItems == null) {
                        	routeItems = new ArrayList<MyRouteItem>();
                        }
                        
                        
                        // The items from the result drive both the loop below and the completion
                        // count.
                        routeItems = getGeofenceState().result.getValueList();
                        
                        // Lists are created only when absent, so entries from an earlier finish
                        // are kept and new ones are appended.
                        if (getRouteGroups() == null) {
                        	setRouteGroups(new ArrayList<List<GeofenceSpot>>());
                        }
                        
                        if (getErrorRoutes() == null) {
                        	setErrorRoutes(new ArrayList<String>());
                        }
                        
                        
                        for (MyRouteItem item: routeItems) {
                        	
                        	// Spot IDs are built from the route key plus the node ID, the same IDs
                        	// buildRouteGroups matches on.
                        	GeofenceSpot start = geofenceStore.getSpot(GeofenceUtils.createGeofenceId(item.getRouteKey(), item.getStartNodeId()));
                        	GeofenceSpot goal = geofenceStore.getSpot(GeofenceUtils.createGeofenceId(item.getRouteKey(), item.getGoalNodeId()));
                        	
                        	// When both stored spots exist, they are reused as a [start, goal]
                        	// pair with no network call; otherwise searchRoute either labels the
                        	// route at once or reports later through its own callback.
                        	if (start != null && goal != null) {
                        		List<GeofenceSpot> spots = new ArrayList<GeofenceSpot>();
                        		spots.add(start);
                        		spots.add(goal);
                        		getRouteGroups().add(spots);
                        		
                        	} else {
                        	
                        		searchRoute(item);
                        	}
                        	
                        }
                        
                        
                        // Shown here only when every route was found in the store or failed
                        // without a search. Otherwise the last route-search callback shows the
                        // list, counting error labels too.
                        if (viewCreated && routeItems.size() == getRouteGroups().size() + getErrorRoutes().size()) {
                            showGeofenceList();
                        }
                    } else {
                        // A finish with no stored result shows the error layout.
                        mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
                    }
                }
            }

            @Override
            public void onSearchCancel() {
                //処理なし
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A failure with no contents error object is passed as null.
                mLayoutSwitcher.showContentsError(null);
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }
        };
    }

    /**
     * Shows spot groups as list rows and error labels as footer rows, then switches to the normal
     * layout.
     */
    private void showGeofenceList() {
    	
        // Nothing is shown without an attached activity.
        if (getActivity() == null) {
            return;
        }
        
        // Puts the groups back into route order, because per-route callbacks append them in
        // arrival order; this must run before the adapter takes the list.
        buildRouteGroups();

        GeofenceListAdapter adapter = new GeofenceListAdapter(
        		this, R.layout.my_route_geofence_list_item, getRouteGroups());
        
        
        // Each error label becomes its own footer row below the spot rows.
        for (String error: getErrorRoutes()) {
        	
        	
	        final View errorRow = getActivity().getLayoutInflater().inflate(R.layout.my_route_geofence_list_item_error, null);
	        TextView textView = (TextView) errorRow.findViewById(R.id.geofence_setting_title);
	        textView.setText(error);
	        
	        geofenceList.addFooterView(errorRow);
        }
        
        

        // Footers are added before setAdapter because ListView on older Android versions only
        // accepts footers added before the adapter.
        geofenceList.setAdapter(adapter);
        
        
        mLayoutSwitcher.setLayoutState(LayoutState.NORMAL);
    }
    
    /**
     * True once a MyRouteData result has been stored by the main search.
     */
    private boolean hasGeofenceState() {
        return getGeofenceState().result != null;
    }
    
    /**
     * Rebuilds routeGroups in routeItems order by matching each item's start geofence ID against
     * the index-0 spot of each group, taking the first match. Example: items A then B, with groups
     * stored as [B-group, A-group], become [A-group, B-group]. Routes with only an error label add
     * nothing, groups that match no item are dropped, and two items with the same route key and
     * start node both get the same group.
     */
    private void  buildRouteGroups() {
    	
    	List<List<GeofenceSpot>> orderdRouteGroups = new ArrayList<List<GeofenceSpot>>(); 
    	
    	List<List<GeofenceSpot>> unOrderedRouteGroups = getRouteGroups();
    	
    	for (MyRouteItem item: routeItems) {
    		
    		for (List<GeofenceSpot> spotList: unOrderedRouteGroups) {
    			
    			GeofenceSpot spot = spotList.get(0);
    			
    			if (spot.getId().equals(GeofenceUtils.createGeofenceId(item.getRouteKey(), item.getStartNodeId()))) {
    				
    				orderdRouteGroups.add(spotList);
    				
    				break;
    			}
    			
    		}
    		
    	}
    	
    	setRouteGroups(orderdRouteGroups);
    }

    /**
     * Reads the state from the arguments only once; later calls return the cached object.
     */
    private GeofenceSettingsState getGeofenceState() {
    	if (geofenceState == null) {
    		geofenceState = (GeofenceSettingsState) getArguments().getSerializable(KEY_GEOFENCE_INFO);
    	}
        return geofenceState;
    }

    /**
     * 空の設定状態を引数にfragmentを生成する。
     *
     * @return MyRouteGeofenceSettingsFragment
     */
    public static MyRouteGeofenceSettingsFragment newInstance() {
        // An empty state is stored so that getGeofenceState always finds an object and
        // hasGeofenceState is false until a search finishes.
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_GEOFENCE_INFO, new GeofenceSettingsState());

        MyRouteGeofenceSettingsFragment fragment = new MyRouteGeofenceSettingsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }
    
    /**
     * Returns null until the first contents search finishes, as does getErrorRoutes.
     */
    private List<List<GeofenceSpot>> getRouteGroups() {
    	return getGeofenceState().routeGroups;
    }
    
    private List<String> getErrorRoutes() {
    	return getGeofenceState().errorRoutes;
    }
    
    private void setRouteGroups(List<List<GeofenceSpot>> state) {
    	getGeofenceState().routeGroups = state;
    }
    
    private void setErrorRoutes(List<String> state) {
    	getGeofenceState().errorRoutes = state;
    }
    
    /**
     * Returns the index of the option with the smallest numeric sort value, keeping the earliest
     * one on ties because the comparison is strict. Example: sort values "30", "25", "25" give
     * index 1. An empty or single-option list gives 0, and any ParseException from the number
     * conversion goes to the caller.
     */
    private int findShortestRouteIndex(TransferResultValue result) throws ParseException {
    	
        List<TransferCaptureOptions> options = result.getOptionsList().getValueList();
        
        int shortestIndex = 0;
        for (int i = 1; i < options.size(); i++) {
        	
        	TransferCaptureOptions prev = options.get(shortestIndex);
        	TransferCaptureOptions current = options.get(i);
        	
        	if (StringUtils.toNumber(prev.getSortValue()) > StringUtils.toNumber(current.getSortValue())) {
        		shortestIndex = i;
        	}
        }
        
        return shortestIndex;
    }
    
    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialog, int dialogId) {
        // Closing the Play Services update dialog leaves the page, because geofencing cannot be
        // used without it.
        switch (DialogType.fromRequestCode(dialogId)) {
	        case GMS_UPDATE:
	        	backPage();
	        default:
	        	
	        	break;
        }
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialog, int dialogId) {
        // Cancelling the location-settings dialog leaves the page.
        switch (DialogType.fromRequestCode(dialogId)) {
	        case LOCATION_SETTING:
	        	backPage();
	    
	        default:
	        	
	        	break;
        }
    }
    
    @Override
    public void onShowDialogFragment(BaseDialogFragment dialog, int dialogId) {
    }
    
    @Override
    public void onClickDialogFragment(BaseDialogFragment dialog, int dialogId, int which) {
        switch (DialogType.fromRequestCode(dialogId)) {
	        case LOCATION_SETTING:
	        	// Positive opens the system location settings, and the page stays so that onResume
	        	// checks again on return; negative leaves the page.
	        	if (which == DialogInterface.BUTTON_POSITIVE) {
	                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                intent.addCategory(Intent.CATEGORY_DEFAULT);
	                startActivity(intent);
	            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
	                backPage();
	            }
	        	break;
	        	
	        case GMS_UPDATE:
	        	if (which == DialogInterface.BUTTON_POSITIVE) {
	        		AppLauncher launcher = new AppLauncher();
	                // The store URI is formatted from two string resources and opened through
	                // AppLauncher.
	                Uri uri = Uri.parse(getString(R.string.intent_market_nt, getString(R.string.intent_pacage_name_gms))).buildUpon().build();
	                launcher.launch(getActivity(), AppLauncher.LaunchSource.GMS, uri);
	            }
	        	break;
	        	
	        default:
	        	
	        	break;
        }
    }
    
    /**
     * Registers the geofence for one spot with the pending intent from GeofenceUtils; the caller
     * makes sure the client is connected.
     */
    private void addGeofences(GeofenceSpot geofenceSpot) {
    	
        Logger.trace(getActivity(), "addGeofences");
        LocationServices.GeofencingApi.addGeofences(
                googleApiClient,
                GeofenceUtils.createRequest(Arrays.asList(geofenceSpot.toGeofence())),
                GeofenceUtils.createPendingIntent(getActivity())
        );
    }

    
    /**
     * Turns off enter and exit notification, saves that to the store, then removes the geofence by
     * its ID; a null spot is ignored.
     */
    private void removeGeofences(GeofenceSpot geofenceSpot) {
    	if (geofenceSpot != null) {
    		geofenceSpot.setEnterEnabled(false);
    		geofenceSpot.setExitEnabled(false);
    		geofenceStore.save(geofenceSpot);
    		LocationServices.GeofencingApi.removeGeofences(googleApiClient, Arrays.asList(new String[]{geofenceSpot.getId()}));
    	}
    }
    
    /**
     * Saves the start and goal spot of every group to the store; it does nothing when there are no
     * groups or no store.
     */
    private void registerGeofences() {
    	
    	List<List<GeofenceSpot>> geofences = getRouteGroups();
    	if (geofences == null || geofences.isEmpty()) {
    		return;
    	}
    	
    	if (geofenceStore != null) {
	    	for (List<GeofenceSpot> spots: geofences) {
	    		GeofenceSpot startSpot =spots.get(0);
	    		geofenceStore.save(startSpot);
	    		
	    		GeofenceSpot goalSpot = spots.get(1);
	    		geofenceStore.save(goalSpot);
	    	}
    	}
    }
    
    private SearchCallback createRouteSearchListener(final MyRouteItem item) {
        // Callback for one route's transfer search. Every outcome other than a TransferResultValue
        // adds the route's "start⇔goal" label, and every path then runs the same completion check,
        // so the last callback to arrive shows the list.
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
            	//処理なし
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                ResultParser.parse(searchResult);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
            	
                
                
                if (searchResult.isEmpty()) {
                	
                	try {
                		getErrorRoutes().add(item.getStartName() + "⇔" + item.getGoalName());
         
                		// Shows the list once every route has either a group or a label and the
                		// view exists.
                		if (viewCreated && routeItems.size() == getRouteGroups().size() + getErrorRoutes().size()) {
                			showGeofenceList();
                		}
            		} catch (Exception e) {
            			// 例外は無視する
            		}
                } else {
                	
                    Object value = searchResult.getValue();

                    if (value != null && value instanceof TransferResultValue) {
                        TransferResultValue transferResultValue = (TransferResultValue) value;
                        
                        // Falls back to the first route when a sort value cannot be parsed.
                        int  shortestRouteIndex = 0;
                        try {
                        	shortestRouteIndex = findShortestRouteIndex(transferResultValue);
                        } catch (ParseException e) {
                        	e.printStackTrace();
                        }
                        // Details and options are read at the same index, so the sections and the
                        // sort value describe the same chosen route.
                        TransferResultDetailValue detailValue = (TransferResultDetailValue) transferResultValue.getDetailList().getValueList().get(shortestRouteIndex);
                        ArrayList<TransferResultSectionValue> sectionList = detailValue.getSectionList();
                        
                        TransferCaptureOptions option = (TransferCaptureOptions) transferResultValue.getOptionsList().getValueList().get(shortestRouteIndex);
                        
                        // Spots built from the chosen route are saved right away, so a later visit
                        // finds them in the store without searching.
                        List<GeofenceSpot> spots = GeofenceUtils.createGeofenceSpots(getActivity(), item.getRouteKey(), transferResultValue, sectionList, option.getSortValue());
                        	
                        for (GeofenceSpot spot: spots) {
                        	geofenceStore.save(spot);
                        }
                        
                        // Appended in arrival order; showGeofenceList reorders the groups through
                        // buildRouteGroups.
                        getRouteGroups().add(spots);
                                
                        if (viewCreated && routeItems.size() == getRouteGroups().size() + getErrorRoutes().size()) {
                            showGeofenceList();
                        }
                        
                    } else {
                    	
                    	try {
                    		getErrorRoutes().add(item.getStartName() + "⇔" + item.getGoalName());
             
                    		if (viewCreated && routeItems.size() == getRouteGroups().size() + getErrorRoutes().size()) {
                    			showGeofenceList();
                    		}
                		} catch (Exception e) {
                			// 例外は無視する
                		}
                    }
                }
            }

            @Override
            public void onSearchCancel() {
                //処理なし
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
            	
            	try {
            		getErrorRoutes().add(item.getStartName() + "⇔" + item.getGoalName());
     
            		if (viewCreated && routeItems.size() == getRouteGroups().size() + getErrorRoutes().size()) {
            			showGeofenceList();
            		}
        		} catch (Exception e) {
        			// 例外は無視する
        		}
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
            	
            	try {
            		getErrorRoutes().add(item.getStartName() + "⇔" + item.getGoalName());
     
            		if (viewCreated && routeItems.size() == getRouteGroups().size() + getErrorRoutes().size()) {
            			showGeofenceList();
            		}
        		} catch (Exception e) {
        			// 例外は無視する
        		}
            }
        };
    }
    
    /**
     * Runs a searcher against the default URL; a malformed URL shows the error layout and is
     * rethrown unchecked.
     */
    private void startSearch(ContentsSearcher searcher) {
        try {
            searcher.search(this.getActivity(), UrlBuilder.createDefaultUrl());
        } catch (MalformedURLException e) {
            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            throw new RuntimeException(e.toString());
        }
    }
    
    /**
     * Starts the transfer search for one route, or labels the route as an error when no search can
     * start.
     */
    public void searchRoute(MyRouteItem item) {
    	
        URL contentsUrl = null;

        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(createRouteSearchListener(item));

        try {
            contentsUrl = MyRouteUrlBuilder.buildMyRouteUrl(item, false, false);
        } catch (MalformedURLException e) {
            contentsUrl = null;
        }

        // Without a URL or a route key no search starts and no callback runs, so such a route is
        // added as an error label right away.
        if (contentsUrl != null && !TextUtils.isEmpty(item.getRouteKey())) {
        	
            searcher.search(getActivity(), contentsUrl);
        } else {
            // No completion check is needed here, because the main search callback calls this
            // inside its loop and runs the count check after it.
            getErrorRoutes().add(item.getStartName() + "⇔" + item.getGoalName());
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is created once per fragment instance and shared by the lookups, saves and
        // removals.
        if (geofenceStore == null) {
        	geofenceStore = new GeofenceStore(getActivity());
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 検索系のパラメータを初期化して画面を生成し直す場合を想定
        setSearchCreated(true);

        // Sets action bar title.
        setupActionBar(R.string.my_page_settings_remind_notification_settings);

        // Inflated with no parent; the layout holds the list, its empty view and the done button.
        View view = inflater.inflate(R.layout.fragment_my_route_geofence_settings_layout, null);
        Button settingsDone = (Button) view.findViewById(R.id.geofence_setting_done);
        
        // The switcher controls progress, error and normal layouts for this view and its done
        // button.
        mLayoutSwitcher = new PageLayoutSwitcher(MyRouteGeofenceSettingsFragment.this, view, settingsDone);
        
        
        geofenceList = (ListView) view.findViewById(R.id.geofence_list);
        
        TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setText(R.string.my_route_no_data);
        // The empty text shows whenever the adapter has no rows.
        geofenceList.setEmptyView(emptyView);

        settingsDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// When geofencing cannot be used or the client is not connected yet, the tap does
            	// nothing and the page stays open.
            	if (getBaseActivity().checkLocationPermission()
            			&& googleApiClient != null && googleApiClient.isConnected()) {
            		AnalyticsTracker.sendEvent(getActivity(), "ジオフェンス", "ジオフェンス設定", null, 0L);
            		// Spots are saved first, so the enabled flags chosen in the list are persisted
            		// before the geofences are changed.
            		registerGeofences();
                	
                	for (List<GeofenceSpot> spots: getRouteGroups()) {
          
    	            	GeofenceSpot startSpot = spots.get(0);
    	            	// A route counts as on when either its start or its goal spot is enabled.
    	            	// Example: start off and goal on registers both geofences, while both off
    	            	// removes both.
    	            	boolean newNotificationSetting = startSpot.isEnabled();
    	            	
    	                GeofenceSpot goalSpot = spots.get(1);
    	                newNotificationSetting = goalSpot.isEnabled() || newNotificationSetting;
    	            	
    	        
    	            	
    	            	
    	            	// Both spots get a radius of 250 before they are registered or removed.
    	            	startSpot.setRadius(250f);
    	            	goalSpot.setRadius(250f);
    
    	            	
    	            	if (!newNotificationSetting) {
    	            		removeGeofences(startSpot);
    	            		removeGeofences(goalSpot);
    	            		
    	            	} else {
    	            		
    	            		addGeofences(startSpot);
    	            		
    	                    addGeofences(goalSpot);
    
    	            	}
                	}
                	
            		// Leaves the page only after every group has been handled.
            		backPage();
            	}
            }
        });

        return view;
    }
    
    @Override
    protected String getPageFragmentTag() {
        // The class name serves as the page tag.
        return getClass().getName();
    }

    @Override
    protected void onStartSearch() {
        // The main search gets the callback that fills the state and starts the per-route
        // searches.
        ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createSearchListener());
        startSearch(searcher);
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        // A retry reuses the given searcher with its callback already set.
        startSearch(searcher);
    }
    
    @Override
    public void onConnected(Bundle arg0) {
        //処理なし
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    	// Without a Play Services connection geofences cannot be changed, so the page closes.
    	backPage();
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    	// A suspended connection also closes the page.
    	backPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        
        
        // Without geofence support the update dialog is shown and no client is created, so the
        // done button has nothing to act on.
        if (!GeofenceAvailability.isAvailable(getActivity())) {
        	
        	showDialogFragment(AlertDialogFragment.create(getString(R.string.gms_update_dialog_title),
        			getString(R.string.gms_update_dialog_message),
        			R.string.gms_update_dialog_positive_button,
        			-1),
        			DialogType.GMS_UPDATE.getRequestCode());
        	
        	return ;
        }
        
        // A disabled network provider only prompts the user; the client is still connected below.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        	
        	showDialogFragment(AlertDialogFragment.create(getString(R.string.location_setteing_dialog_title),
        			getString(R.string.my_route_geofence_locatoin_setting_message),
        			R.string.location_setteing_btn,
        			R.string.common_cancel),
        			DialogType.LOCATION_SETTING.getRequestCode());
        }
        
        
        // A new client is built on every resume and paired with the disconnect in onPause.
        googleApiClient = new GoogleApiClient.Builder(this.getActivity())
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
        
        if (googleApiClient != null) {
        	
        	googleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnects the client made in onResume.
        if (googleApiClient != null) {
        	googleApiClient.disconnect();
        }
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	
		// From here on, search callbacks are allowed to build the list.
		viewCreated = true;
		
		
		// When the result is already held, for example because the search finished before this
		// view existed, the list is shown now.
		if (hasGeofenceState()) {
            routeItems = getGeofenceState().result.getValueList();
            showGeofenceList();
		}
	}
}
