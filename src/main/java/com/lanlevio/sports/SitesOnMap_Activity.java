/*
 * Shows one page of the venues nearest the user's stored location as map markers, optionally
 * filtered by the static site_type that the caller sets before starting it. When online, onCreate
 * shows a progress view and calls updateUI once. Its callback fills mapList and adds one marker
 * per venue, using the venue's list index as the marker's z-index. A marker click uses that
 * z-index to look up the row in mapList and shows an info window, and clicking the window opens
 * SiteDetail_Activity through its static fields. The activity forwards lifecycle calls to the
 * MapView, and its buttons zoom the map in or out one level.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import widget.ProgressView;
import widget.ZMToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.Common;
import utility.NetworkService;
import utility.Utilities;

@SuppressLint("InflateParams")
public class SitesOnMap_Activity extends ZMBase_Activity {

	private MapView sites_mapview = null;
	
	/**
	 * Rows kept in the order their markers were added; the marker click finds its row by treating
	 * the marker's z-index as a position in this list, so the two must stay aligned.
	 */
	private List<Map<String, Object>> mapList;
	
	/**
	 * Set by the caller before startActivity; 0 or less means no type filter is applied.
	 */
	public static int site_type;
	
	/**
	 * Created only when online, just before updateUI runs; the query callback dismisses it without
	 * a null check, so updateUI must not run before it exists.
	 */
	private ProgressView pv;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitesonmap_layout);
		
		RelativeLayout titlebar_Layout = (RelativeLayout) this.findViewById(R.id.sitesonmap_titlebar);
		TextView title_tw = ((TextView) titlebar_Layout.findViewById(R.id.title_tw));
		title_tw.setText("附近场馆");
		
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		
		mapList = new ArrayList<Map<String, Object>>();
		
		sites_mapview = (MapView)findViewById(R.id.sites_mapview);
		sites_mapview.showZoomControls(false);
		sites_mapview.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener () {
		    @SuppressLint("InflateParams")
			@Override
		    public boolean onMarkerClick(Marker marker) {
		    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	View markerinfo_view = inflater.inflate(R.layout.markerinfo_view, null);
		    	
		    	// The z-index was set to the loop index i in updateUI, so it gives the row's
		    	// position in mapList.
		    	final Map<String, Object> map = mapList.get(marker.getZIndex());
		    	if (map == null) {
		    		return false;
		    	}
		    	else {
		    		TextView content_tv = (TextView)markerinfo_view.findViewById(R.id.content_tv);
		    		content_tv.setText(map.get("name") + "\n" + map.get("address"));
		    		
		    		// The info window's vertical offset from the marker point depends on screen
		    		// height. A 1920-pixel-high screen gets -74, a 1280 one gets -55, and a 1000
		    		// one gets -36, while anything below 960 keeps -30.
		    		int offset = -30;
		    		int screenHeight = Utilities.getScreen(SitesOnMap_Activity.this).heightPixels;
		    		
		    		if (screenHeight >= 1920) {
		    			offset = -74;
		    		}
		    		else if (screenHeight >= 1280) {
		    			offset = -55;
		    		}
		    		else if (screenHeight >= 960) {
		    			offset = -36;
		    		}
		    		
		    		InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(markerinfo_view),
		    				marker.getPosition(), offset, new InfoWindow.OnInfoWindowClickListener() {
		    			   public void onInfoWindowClick() {
		    				   sites_mapview.getMap().hideInfoWindow();
		    			      
		    				   // The detail screen reads these static fields, so they are set
		    				   // before it starts.
		    				   SiteDetail_Activity.object_id = (String) map.get("object_id");
		    				   SiteDetail_Activity.site_id = (Integer) map.get("site_id");
		    					Intent aIntent = new Intent(SitesOnMap_Activity.this, SiteDetail_Activity.class);
		    					startActivity(aIntent);
		    			    }
		    			});
		    		
		    		sites_mapview.getMap().showInfoWindow(infoWindow);
		    		
		    		return true;
		    	}
		    }
		});
		
		Button zoomin_btn = (Button) findViewById(R.id.zoomin_btn);
		zoomin_btn.setOnClickListener(theButtonListener);
		
		Button zoomout_btn = (Button) findViewById(R.id.zoomout_btn);
		zoomout_btn.setOnClickListener(theButtonListener);
		
		// When offline, no query runs and no progress view or toast appears, so the map stays
		// without markers.
		Boolean isConnected = new NetworkService().isConnectedToInternet(this);
		if (isConnected) {
			pv = new ProgressView(this, false);
			pv.show();
			
			// Emptying the list makes the skip in updateUI start at 0 and lets the markers'
			// z-index values match row positions.
			mapList.clear();
			
			updateUI();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView's own onResume, onPause and onDestroy are forwarded from the matching
		// activity callbacks. In onDestroy and onPause the map's call comes before super.
		sites_mapview.onResume();
	}

	@Override
	protected void onDestroy() {
		sites_mapview.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		sites_mapview.onPause();
		super.onPause();
	}

	private void updateUI() {
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		
		AVQuery<AVObject> query = new AVQuery<AVObject>("Site");
		AVGeoPoint point = new AVGeoPoint(userInfo.getFloat("latitude", 0), userInfo.getFloat("longitude", 0));
		// The near query sorts results by distance from the user's point, nearest first, so index
		// 0 is the closest venue.
		query.whereNear("place", point);
		
		if (site_type > 0) {
			query.whereEqualTo("type", site_type);
		}
		
		// At most Common.PageSize20 venues are returned. Skipping mapList.size() rows passes over
		// any rows already loaded, which is 0 on the single call from onCreate.
		query.setLimit(Common.PageSize20);
		query.setSkip(mapList.size());
		query.findInBackground(new FindCallback<AVObject>() {
		    public void done(List<AVObject> avObjects, AVException e) {
		    	// The progress view is dismissed before the result is checked, so it closes on
		    	// success and on failure.
		    	if (pv.isShowing) {
					pv.dismiss();
				}
		    	
		   		if (e == null) {
		   			if (avObjects.size() > 0) {
		   				for (int i=0; i<avObjects.size(); i++) {
				        	AVObject aSite = avObjects.get(i);
				        	
				        	Map<String, Object> map = new HashMap<String, Object>();
				        	map.put("site_id", aSite.getInt("site_id"));
				        	map.put("object_id", aSite.getObjectId());
				        	map.put("name", aSite.getString("name"));
				        	map.put("address", aSite.getString("address"));
				        	mapList.add(map);
				        	
				        	AVGeoPoint siteLocation = (AVGeoPoint) aSite.get("place");
				        	LatLng position = new LatLng(siteLocation.getLatitude(), siteLocation.getLongitude());
				        	
				        	//构建Marker图标  
							BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.map_marker);
									
							//构建MarkerOption，用于在地图上添加Marker  
							OverlayOptions option = new MarkerOptions()
								.position(position)  
								.icon(bitmap).zIndex(i);
									
							//在地图上添加Marker，并显示  
							sites_mapview.getMap().addOverlay(option);
							
							// The camera centers on the first, nearest venue at zoom level 13, and
							// the later markers do not move it.
							if (i == 0) {
								MapStatus mMapStatus = new MapStatus.Builder().target(position).zoom(13).build();
								MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
								sites_mapview.getMap().setMapStatus(mMapStatusUpdate);
							}
				        }
		   			}
		   			else {
		   				ZMToast.info(SitesOnMap_Activity.this, "附近没有发现场馆哦");
		   			}
		        }
		   		else {
		   			ZMToast.info(SitesOnMap_Activity.this, "哇哦，网络有点不给力");
		   			Log.i("查询失败", "查询错误: " + e.getMessage());
		   		}
				    
				}
		});
	}
	
	@SuppressLint("InflateParams")
	class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			
			switch (btn.getId()) {
				case R.id.back_btn:
					SitesOnMap_Activity.this.finish();
					break;
				case R.id.zoomin_btn:
					MapStatus mapStatus = sites_mapview.getMap().getMapStatus();
					// Zoom goes up or down one level from the map's current zoom, read fresh on
					// each click.
					sites_mapview.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom + 1));
					break;
				case R.id.zoomout_btn:
					MapStatus mapStatus1 = sites_mapview.getMap().getMapStatus();
					sites_mapview.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus1.zoom - 1));
					break;
			}
		}
	}
}
