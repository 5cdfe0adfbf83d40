/*
 * Shows one sports venue on a Baidu map and lets the user plan a route there or start turn-by-turn
 * navigation to it. The venue's name, coordinates and address come from static fields that a
 * caller fills before starting the activity. onCreate places a marker at the venue, starts a
 * one-shot location fix and sets up the navigation engine once the location and storage
 * permissions are granted. The location listener saves the fix in the "user_info" preferences and
 * sets locationSuccessed. begainRouteSearch and navigateToSite read both back as the start point,
 * so neither does anything useful before a fix arrives. Route answers come back through the
 * OnGetRoutePlanResultListener callbacks, which draw the first route line on the map.
 */
package com.lanlevio.sports.sport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import baidumaputil.BikingRouteOverlay;
import baidumaputil.DrivingRouteOverlay;
import baidumaputil.WalkingRouteOverlay;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utility.NetworkService;
import utility.Utilities;

import widget.ZMToast;

/**
 * The activity registers itself as the route-plan listener in onCreate, so the driving, biking and
 * walking results all arrive on this instance.
 */
public class SiteMap_Activity extends ZMBase_Activity implements OnGetRoutePlanResultListener{
    
    /**
     * These static fields are shared by every instance and are read in onCreate, so the caller
     * must set them before the activity is created.
     */
    public static String site_name;//场馆名称
    /**
     * These are boxed Doubles that onCreate, begainRouteSearch and navigateToSite unbox, so a null
     * here throws NullPointerException when the activity starts.
     */
    public static Double latitude,longitude;//场馆经纬度
    public static String site_address;//场馆详细地址
    
    private LocationClient locationClient;//定位服务
    private MapView site_mapview = null;//百度地图控件
    RoutePlanSearch routePlanSearch=null;//百度地图路线规划实例

    /**
     * Only the location listener sets this, after a usable fix. It gates route planning and
     * navigation, and while it stays false onResume restarts the location client.
     */
    private boolean locationSuccessed=false;//定位是否成功

    /**
     * Stays null when external storage is not mounted, and is then passed to the navigation engine
     * as it is.
     */
    private String                 mSDCardPath = null;//SD卡的路径
    private String                 APP_FOLDER_NAME = "BNSDKDemo";//app的目录名称
    /**
     * Only the initSuccess callback of the navigation engine sets this. navigateToSite refuses to
     * navigate while it is false.
     */
    private boolean                mIsEngineInitSuccess = false;//导航引擎是否初始化成功
    /**
     * Lets onRequestPermissionsResult ask for the location permission once more after the first
     * denial; any later denial only shows a toast.
     */
    private boolean notRequest=true;//定位权限被拒后是否尚未再次请求
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局
        setContentView(R.layout.sitemap_layout);
        
        // Location starts here. The listener stops the client after the first non-null result;
        // onResume starts it again until a fix has arrived (after a failure before the location
        // permission was granted, or after onStop stopped it).
        locationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        // The listener is an inner class so that it can stop this activity's locationClient and
        // write to its preferences.
        MyLocationListener myLocationListener=new MyLocationListener();
        locationClient.registerLocationListener(myLocationListener);    //注册监听函数
        // The options must be applied before start() so that the first request already uses them.
        InitLocation();//定位设置
        locationClient.start();
        
        //标题栏设置
        final RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.sitemap_titlebar);
        TextView title_textView = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
        title_textView.setText(site_name);//场馆名称
        ButtonListener theButtonListener =new ButtonListener();
        Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);
        Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setVisibility(View.GONE);//隐藏右上角按钮
        
        //百度地图控件
        site_mapview = (MapView) findViewById(R.id.site_mapview);
        site_mapview.showZoomControls(false);//不显示地图缩放控件（按钮控制栏）
        
        //构造百度地图上需要显示的坐标
        final LatLng siteLocation=new LatLng(latitude, longitude);
        //构造百度地图MarkerOptions，用于在地图上添加Marker
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_marker);
        // The same siteLocation is used later as the anchor of the info window, so the window sits
        // on this marker.
        OverlayOptions option = new MarkerOptions().position(siteLocation).icon(bitmap);
        //在百度地图上添加Marker，并显示
        site_mapview.getMap().addOverlay(option);
        //定义地图状态  
        MapStatus mMapStatus = new MapStatus.Builder().target(siteLocation).zoom(17).build();  
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化 
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态  
        site_mapview.getMap().setMapStatus(mMapStatusUpdate);
        
        //百度地图Marker点击事件处理
        site_mapview.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @SuppressLint("InflateParams")
            @Override
            public boolean onMarkerClick(Marker marker) {
                
                // The inflated view is never attached to a parent; it is only turned into a bitmap
                // for the InfoWindow, which is why a null root is passed.
                View view = ((LayoutInflater) SiteMap_Activity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.markerinfo_view, null);//获取布局
                TextView content_tv=(TextView) view.findViewById(R.id.content_tv);
                content_tv.setText(site_address);//场馆详细地址
                
                //根据用户手机屏幕调整Y轴偏移量
                int yOffset;
                
                // The offset lifts the info window above the marker icon, with taller screens
                // getting a larger shift. For example, heightPixels 1500 fails the 1920 test and
                // passes the 1280 test, giving -55, while 800 passes no test and gets -30.
                int height=Utilities.getScreen(SiteMap_Activity.this).heightPixels;
                if(height>=1920){
                     yOffset =-74;  
                 }   
                 else if(height>=1280){  
                     yOffset =-55;  
                 }   
                 else if(height>=960){  
                     yOffset =-36;  
                 }
                 else{
                     yOffset =-30;
                 }

                //通过BitmapDescriptorFactory.fromView(view)从android的View中创建BitmapDescriptor
                //然后再新建一个详情信息
                InfoWindow infoWindow=new InfoWindow(BitmapDescriptorFactory.fromView(view), 
                        siteLocation, yOffset, new InfoWindow.OnInfoWindowClickListener(){

                    // Tapping the window hides it, and tapping the marker again builds and shows a
                    // new one.
                    @Override
                    public void onInfoWindowClick() {
                        
                        //关闭InfoWindow         
                        site_mapview.getMap().hideInfoWindow();     
                        
                    }});
                //显示InfoWindow
                site_mapview.getMap().showInfoWindow(infoWindow);
                
                // Reports the marker click as handled.
                return true;
            }
        });
       
        //注册实例化之后的路线监听事件
        routePlanSearch = RoutePlanSearch.newInstance();
        // Results for every search issued from begainRouteSearch come back asynchronously through
        // the callbacks of this activity.
        routePlanSearch.setOnGetRoutePlanResultListener(this);
        
        // Must run before initNavi, because initNavi hands mSDCardPath and APP_FOLDER_NAME to the
        // engine.
        initDirs();//初始化目录

        // May return early after asking for a permission; onRequestPermissionsResult calls it
        // again when the user answers.
        initNavi();//初始化导航引擎
        
    }
    
    
    /**
     * 定位自定义设置
     */
    private void InitLocation(){
        // Uses high accuracy with bd09ll coordinates, the same system that navigateToSite declares
        // for its route nodes. The 2000 ms interval matters little, because the listener stops the
        // client after the first non-null result.
        LocationClientOption option = new LocationClientOption();
        
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        
        option.setCoorType("bd09ll");//设置返回经纬度坐标类型
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //gcj02：国测局经纬度坐标；
        //必须与获取的坐标类型相匹配，否则获取的坐标可能在地图上显示不了
        
        option.setScanSpan(2000);//设置发起定位请求的间隔，int类型，单位ms
        
        // GPS is allowed, so the high-accuracy mode can use satellite positioning as well as
        // network positioning.
        option.setOpenGps(true);//设置使用gps
        
        option.setNeedDeviceDirect(false);//设置返回定位结果中不包含手机机头的方向
        
        
        // Replaces any earlier options on the client. It is called once, from onCreate, before
        // start().
        locationClient.setLocOption(option);
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The MapView needs the activity's lifecycle events forwarded to it. The matching onPause
        // and onDestroy calls are made below.
        site_mapview.onResume();
        
        //检查网络连通性
        Boolean isConnected=new NetworkService().isConnectedToInternet(this);
        // Only warns about a missing network. The screen keeps working, and route planning checks
        // the network again before searching.
        if(!isConnected){
            
            ZMToast.info(this,"\u54c7\u54e6\uff0c\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u770b\u770b\u6709\u6728\u6709\u8fde\u7f51");
        }
        
        // No fix yet: the client was stopped by a failed result or by onStop, so it starts again.
        if(!locationSuccessed && !locationClient.isStarted()){
            locationClient.start();
        }
        
    }
    
    @Override
    protected void onStop() {
        // Stopping here drops a fix still pending when the screen is left; onResume asks again.
        locationClient.stop();//停止定位
        
        // The client is stopped before super.onStop(), so no location callback arrives while the
        // activity is in the background.
        super.onStop();
    }
    
    
    @Override
    protected void onDestroy() {
        // Releases the search instance before the map is destroyed. Any route result that is still
        // pending is then not delivered to a dead map.
        routePlanSearch.destroy();//释放检索实例
        
        //销毁地图
        site_mapview.onDestroy();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // The map is paused before the activity's own onPause runs, which mirrors the order used
        // in onResume.
        site_mapview.onPause();
        
        super.onPause();
    }
    
    
    
    //路线规划按钮点击事件
    public void begainRouteSearch(View v){
        
        //判断定位是否成功
        if(!locationSuccessed){
            // This checks the flag of this instance, so coordinates left in preferences by an
            // earlier session are not used until a new fix arrives on this screen.
            ZMToast.info(this,"\u54c7\u54e6\uff0c\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u786e\u4fdd\u5df2\u7ecf\u8fde\u7f51\uff0c\u5e76\u5f00\u542f\u5b9a\u4f4d\u6743\u9650");
        }
        else{//定位成功，开始路线规划
            
            //检查网络连通性
            Boolean isConnected=new NetworkService().isConnectedToInternet(this);
            // The network is checked again at tap time, because the state may have changed since
            // onResume.
            if(!isConnected){
                
                ZMToast.info(this,"\u54c7\u54e6\uff0c\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u770b\u770b\u6709\u6728\u6709\u8fde\u7f51");
            }
            else{//网络连通
                
                //清除上一次路线规划
                site_mapview.getMap().clear();
                
                //读取用户的定位位置,作为起点
                SharedPreferences userInfo=this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                // Reads the floats written by the location listener. They were narrowed from
                // double to float when stored, so the start point carries float precision only.
                LatLng startPoint=new LatLng(userInfo.getFloat("latitude", 0), userInfo.getFloat("longitude", 0));
                PlanNode startNode = PlanNode.withLocation(startPoint);
                
                //场馆位置作为终点
                LatLng endPoint=new LatLng(latitude,longitude );
                PlanNode endNode = PlanNode.withLocation(endPoint);
                
                // The view id chooses the search type. Any other id still clears the map but
                // starts no search, and each search answers later in the matching callback below.
                if(v.getId()==R.id.car_tv){//开车
                    
                    //开始驾车路线规划
                    routePlanSearch.drivingSearch(new DrivingRoutePlanOption()
                    .from(startNode).to(endNode));
                    //发起检索请求。
                    
                }
                else if(v.getId()==R.id.bus_tv){//该按钮实际规划骑行路线
                    
                  //开始骑行路线规划
                    routePlanSearch.bikingSearch(
                            new BikingRoutePlanOption()
                            .from(startNode)
                            .to(endNode));
                    
                }
                else if(v.getId()==R.id.walk_tv){//步行

                    //开始步行路线规划
                    routePlanSearch.walkingSearch(
                            new WalkingRoutePlanOption()
                            .from(startNode).to(endNode));
                    
                }
                
            }
            
        }

    }
    
    
    
    
    
    //恢复Activity保存在bundle中的状态
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only delegates to the superclass; no fields of this activity are restored, so static
        // venue data must still be present.
        super.onRestoreInstanceState(savedInstanceState);
        
    }
    
    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        
        // A null result or any error code other than NO_ERROR shows the not-found toast. Otherwise
        // the first route line is drawn.
        if (bikingRouteResult == null 
                || bikingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            
            ZMToast.info(this,"\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c");
        }
        else{
            
            if (bikingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
                //起终点或途经点地址有岐义，通过getSuggestAddrInfo获取建议查询信息
                Log.i("result.error", "\u8d77\u7ec8\u70b9\u6216\u9014\u7ecf\u70b9\u5730\u5740\u6709\u5c90\u4e49\uff0cdetail : "+bikingRouteResult.getSuggestAddrInfo());
                ZMToast.info(this,"\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c");
                
                return;
            }
            if (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                
                // A successful search with an empty route list is treated the same as a failure.
                if(bikingRouteResult.getRouteLines().size()<1){
                    
                    //无结果
                    ZMToast.info(this,"\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c");
                    
                }
                else{
                    
                    // The overlay replaces the marker click listener set in onCreate. Because
                    // begainRouteSearch cleared the map, the venue marker and its info window are
                    // gone as well.
                    BikingRouteOverlay overlay = new BikingRouteOverlay(site_mapview.getMap());
                    site_mapview.getMap().setOnMarkerClickListener(overlay);
                    // Only the first route line is drawn; any other returned lines are ignored.
                    overlay.setData(bikingRouteResult.getRouteLines().get(0));
                    overlay.addToMap();
                    // Moves and zooms the camera so that the whole drawn route fits on screen.
                    overlay.zoomToSpan();
                    
                }
                
            }
            
        }
        
    }
    
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        
        // Follows the same flow as the biking callback: errors and empty lists show the toast, and
        // otherwise the first driving line is drawn.
        if (drivingRouteResult == null 
                || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            
            ZMToast.info(this,"\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c");
            
        }
        else{
            
            if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
                //起终点或途经点地址有岐义，通过getSuggestAddrInfo获取建议查询信息
                Log.i("result.error", "\u8d77\u7ec8\u70b9\u6216\u9014\u7ecf\u70b9\u5730\u5740\u6709\u5c90\u4e49\uff0cdetail : "+drivingRouteResult.getSuggestAddrInfo());
                ZMToast.info(this,"\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c");
                
                return;
            }
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                
                if(drivingRouteResult.getRouteLines().size()<1){
                    
                    //无结果
                    ZMToast.info(this,"\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c");
                }
                else{
                    
                    // A new overlay is built for each result; the earlier route was already
                    // removed when begainRouteSearch cleared the map.
                    DrivingRouteOverlay overlay = new DrivingRouteOverlay(site_mapview.getMap());
                    site_mapview.getMap().setOnMarkerClickListener(overlay);
                    overlay.setData(drivingRouteResult.getRouteLines().get(0));
                    overlay.addToMap();
                    overlay.zoomToSpan();
                    
                }
            }
                        
            
        }
        
    }
    
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        
        // Follows the same flow as the biking and driving callbacks, applied to walking results.
        if (walkingRouteResult == null 
                || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            
            ZMToast.info(this,"\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c");
        }
        else{
            
            if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
                //起终点或途经点地址有岐义，通过getSuggestAddrInfo获取建议查询信息
                Log.i("result.error", "\u8d77\u7ec8\u70b9\u6216\u9014\u7ecf\u70b9\u5730\u5740\u6709\u5c90\u4e49\uff0cdetail : "+walkingRouteResult.getSuggestAddrInfo());
                ZMToast.info(this,"\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c");
                
                return;
            }
            if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                
                if(walkingRouteResult.getRouteLines().size()<1){
                    
                    //无结果
                    ZMToast.info(this,"\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c");
                    
                }
                else{
                    
                    // The walking overlay takes over marker clicks in the same way as the other
                    // two overlays.
                    WalkingRouteOverlay overlay = new WalkingRouteOverlay(site_mapview.getMap());
                    site_mapview.getMap().setOnMarkerClickListener(overlay);
                    overlay.setData(walkingRouteResult.getRouteLines().get(0));
                    overlay.addToMap();
                    overlay.zoomToSpan();
                    
                }
                
            }
            
        }
        
    }
    
  //公交路线规划（未使用）
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }
    //未使用
    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }
    //未使用
    @Override
    public void onGetMassTransitRouteResult(
            MassTransitRouteResult massTransitRouteResult) {

    }
    
    
    
    
    /**
     * 定位监听器，接受定位结果
     *
     */
    private class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Handles the one fix this screen needs, then stops the client so that no further requests
         * are made every 2000 ms.
         */
        @Override
        public void onReceiveLocation(BDLocation location){
            //此处的BDLocation为定位结果信息类
            //可由该类获取相应的定位信息
            
            if(location!=null){
                
                //收到定位结果即停止定位
                locationClient.stop();
                
                // Double.MIN_VALUE in either coordinate is treated as no fix. The client has
                // already been stopped, and onResume starts it again because locationSuccessed
                // stays false.
                if(location.getLatitude()!=Double.MIN_VALUE&&location.getLongitude()!=Double.MIN_VALUE){
                    
                    locationSuccessed=true;//定位成功
                    
                    // The "latitude" and "longitude" keys written here are the start point later
                    // read by begainRouteSearch and navigateToSite.
                    SharedPreferences userInfo=getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    //保存用户当前的定位
                    userInfo.edit().putFloat("latitude", (float) location.getLatitude()).apply();
                    userInfo.edit().putFloat("longitude", (float) location.getLongitude()).commit();
                    
                }
  
            }
            
        }
        
        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage){
            // Only diagnostic types 4 and 7 produce a toast and a log line; every other type is
            // ignored. getApplication() is used as the toast context.
            if(diagnosticType == 4){
                ZMToast.info(getApplication(), "\u5b9a\u4f4d\u6743\u9650\u53d7\u9650\uff0c\u8bf7\u6388\u4e88APP\u5b9a\u4f4d\u6743\u9650");
                Log.i("--> Loc Diagnostic", "-----> \u5b9a\u4f4d\u6743\u9650\u53d7\u9650\uff0c\u5efa\u8bae\u63d0\u793a\u7528\u6237\u6388\u4e88APP\u5b9a\u4f4d\u6743\u9650\uff01");
            }else if(diagnosticType == 7){
                ZMToast.info(getApplication(), "\u8bf7\u5173\u95ed\u98de\u884c\u6a21\u5f0f");
                Log.i("--> Loc Diagnostic", "-----> \u624b\u673a\u98de\u884c\u6a21\u5f0f\u9020\u6210\u5b9a\u4f4d\u5931\u8d25\uff0c\u5efa\u8bae\u7528\u6237\u5173\u95ed\u98de\u884c\u6a21\u5f0f\u540e\u518d\u91cd\u8bd5\u5b9a\u4f4d\uff01");
            }
        }
    }
    
   
    //根据控件按钮执行点击操作
    private class ButtonListener implements View.OnClickListener{
      
        @Override
        public void onClick(View v) {
            
            // Only back_btn has this listener, so the cast to Button holds and the switch has a
            // single case.
            Button btn=(Button) v;
            
            switch(btn.getId()){
                
                case R.id.back_btn:
                    finish();
                    break;    
             
            }
            
        }
        
    }
    
    
    /**
     * 在SD卡上创建应用目录
     */
    private boolean initDirs() {
        // Returns false when storage is not mounted or mkdir threw. Both callers ignore the return
        // value, and an existing folder is left untouched.
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {  
            return false;  
        }  
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private String getSdcardDir() {  
        // Any state other than mounted leads to a null path, which initDirs treats as having no
        // folder to create.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {  
            return Environment.getExternalStorageDirectory().toString();  
        }  
        return null;  
    }
    
    //初始化导航引擎
    private void initNavi() {
        
        // 申请权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The permissions are checked one at a time, with request codes 101 and 102. For
            // example, if both are missing, 101 is requested first; once it is granted, the
            // re-entry requests 102; once that is granted, initDirs runs and then the engine init.
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, 101);
            
            return;
        }
        else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 102);
            
            return;
            
        }
        
        // Initialisation is asynchronous; only initSuccess sets mIsEngineInitSuccess, which
        // navigateToSite checks.
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // Status 0 is taken as successful authorisation. Any other status posts a toast
                // through runOnUiThread.
                if (0 == status) {
                    //授权成功
                    
                } else {
                    //授权失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SiteMap_Activity.this, "key\u6821\u9a8c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void initSuccess() {
                //初始化成功
                mIsEngineInitSuccess = true;
            }

            @Override
            public void initStart() {
                //开始初始化
            }

            // Leaves mIsEngineInitSuccess false, so navigateToSite keeps showing its init-failure
            // toast.
            @Override
            public void initFailed() {
                //初始化失败
                Toast.makeText(SiteMap_Activity.this, "\u54c7\u54e6\uff0c\u5bfc\u822a\u5f15\u64ce\u521d\u59cb\u5316\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        }, null, null, null);
        
    }
    
    /**
     * 算路结果回调
     */
    private class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener{

        /**
         * Called by the engine after a route has been computed. It opens SiteNavigator_Activity to
         * run the guidance.
         */
        @Override
        public void onJumpToNavigator() {
            //算路成功，准备进入导航页面
            Intent intent = new Intent(SiteMap_Activity.this, SiteNavigator_Activity.class);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            // Only a toast is shown on failure; the user stays on the map screen and can tap the
            // navigation button again.
            Toast.makeText(SiteMap_Activity.this, "\u5bfc\u822a\u5f00\u5c0f\u5dee\u4e86", Toast.LENGTH_SHORT).show();
        }
    }
    
    /*
     * 导航参数设置：
     * 
     * 起点：当前用户所在位置
     * 
     * 终点：场馆所在位置
     * 
     * 算路结果回调:DemoRoutePlanListener
     */
    
    /**
     * 导航按钮点击事件
     */
    public void navigateToSite(View v) {
        
        //判断定位是否成功
        if(!locationSuccessed){
            ZMToast.info(this,"\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u786e\u4fdd\u5df2\u7ecf\u8fde\u7f51\uff0c\u5e76\u5f00\u542f\u5b9a\u4f4d\u6743\u9650");
        }
        else{//定位成功
        
            // The flag is false both while initialisation is still running and after it has
            // failed, and the same toast is shown in both cases.
            if (!mIsEngineInitSuccess) {  
                
                ZMToast.info(this,"\u5bfc\u822a\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u786e\u4fdd\u5df2\u7ecf\u8fde\u7f51");
                return;  
                
            }
            
            if (BaiduNaviManager.isNaviInited()) {
                
                SharedPreferences userInfo=this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                // BNRoutePlanNode takes longitude first and then latitude, the reverse of LatLng.
                // The BD09LL type matches the bd09ll coordinates stored by the location listener.
                BNRoutePlanNode sNode = new BNRoutePlanNode(
                        userInfo.getFloat("longitude", 0),
                        userInfo.getFloat("latitude", 0),
                        "\u8d77\u70b9",
                        null,
                        BNRoutePlanNode.CoordinateType.BD09LL);
                BNRoutePlanNode eNode = new BNRoutePlanNode(
                        longitude,
                        latitude,
                        site_name, null, BNRoutePlanNode.CoordinateType.BD09LL);
                if (sNode != null && eNode != null) {
                    
                    // The list order gives the route direction: the user's position first, then
                    // the venue.
                    List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();  
                    list.add(sNode);
                    list.add(eNode);  
                    // DemoRoutePlanListener receives the outcome, either opening the navigator
                    // screen or showing a toast.
                    BaiduNaviManager.getInstance().launchNavigator(this,
                            list,
                            1, 
                            true, 
                            new DemoRoutePlanListener());//开始导航
                }
            }
            
        }
    }
    
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request codes match the ones used in initNavi; any other code is ignored here.
        if (requestCode == 101) {
            // An interrupted request gives no results, which counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling initNavi again moves on to the storage check, or straight to the engine
                // init if storage is already granted.
                initNavi();
            } else {
                Toast.makeText(this, "\u7f3a\u5c11\u5b9a\u4f4d\u6743\u9650", Toast.LENGTH_SHORT).show();
                
                // After the first denial the location permission is requested again through
                // initNavi; after the second denial notRequest is false, so nothing more is asked.
                if(notRequest){
                    //再请求一次定位权限
                    notRequest=false;
                    initNavi();
                }
                
            }
        }
        else if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Runs initDirs again so the app folder is created now that storage writes are
                // allowed, before initNavi hands its path to the engine.
                initDirs();
                
                initNavi();
                
            } else {
                Toast.makeText(this, "\u7f3a\u5c11\u5b58\u50a8\u6743\u9650", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    
}
