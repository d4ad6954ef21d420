/*
 * Shows and drives the Google map on the driver screen. createMap builds a MapView, requests the
 * map asynchronously and registers a receiver for cab-status broadcasts. When the map arrives,
 * mapReady places the own-position marker, sets up gestures and click listeners, and colours the
 * marker by cab status. Later calls move and recolour that marker, draw a dimming polygon and a
 * two-point route line, place and remove customer, user-position and job markers, and turn marker
 * and map taps into broadcasts or listener calls. Each marker or overlay field holds one live
 * instance, which is removed before it is replaced. The red-taxi, customer and user-position icons
 * are scaled once and cached in descriptor fields.
 */
package com.elledor.mytaxidriver.activities.maps.maphelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.dialogs.IAlerts;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.GraphicTools;
import com.elledor.mytaxidriver.modelLayer.dataLayer.CPoint;
import com.elledor.mytaxidriver.modelLayer.enums.Vars;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse.Job;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import timber.log.Timber;

public class GoogleMapsController extends MapController implements GoogleMap.OnMarkerClickListener, IMapInterface {

	/**
	 * Null until createMap runs; lifecycle forwarding, width and height all check it first.
	 */
	MapView mMapView;
	/**
	 * Set only in mapReady, so it is null until the asynchronous map request has finished.
	 */
	GoogleMap mMap;
	ArrayList<Marker> items;

	/**
	 * Job windows currently open on the map. The showAll methods close every window in these lists
	 * and then clear them before rebuilding.
	 */
	private ArrayList<NewJobWindow> greenJobButtons = new ArrayList<NewJobWindow>();
	private ArrayList<NewJobWindow> redJobButtons = new ArrayList<NewJobWindow>();
	
	/**
	 * Recreated on every mapReady. Its icon is switched between red and yellow by redrawCabStatus.
	 */
	public Marker ownPositionMarker;
	public Marker customerPositionMarker;
	public Marker customerAlphaMarker;
	
	/**
	 * Icons built on first use and then reused. The red one keeps the drawable chosen on the first
	 * call, because this field is assigned at only one place in the class.
	 */
	private BitmapDescriptor redTaxiBitmapDescriptor = null;
	private BitmapDescriptor yellowTaxiBitmapDescriptor = null;
	private BitmapDescriptor customerPositionBitmapDescriptor = null;
	private BitmapDescriptor customerAlphaBitmapDescriptor = null;
	private BitmapDescriptor userPositionBitmapDescriptor = null;
	
	/**
	 * The start and target of the current route, written by makeRouteFromPoints and drawn by
	 * drawAnimatedRouteWithColor.
	 */
	private ArrayList<CPoint> linePoints = new ArrayList<CPoint>();

	/**
	 * The setters change these zoom levels; the new values take effect only on the next setZoomTo*
	 * or doCenterMap call. tmpZoom holds a snapshot taken by setTempZoomToCurrentZoom and starts
	 * at 14.
	 */
	private int ZOOM_RADIUS = 11;
	private int ZOOM_MIN = 14;
	private int ZOOM_MAX = 18;
	private int tmpZoom = 14;
	
	
	Activity mActivity;

	/**
	 * Width and height in pixels of the customer-position icon, not scaled for screen density.
	 */
	int pixels = 20;
	public int pointzaehler = 0;

	/**
	 * The dimming polygon and the route line. Several methods remove each one and set it to null,
	 * so a new one never stacks on an old one.
	 */
	private Polygon blackoverlay;
	private Polyline pathoverlay;

	/**
	 * Ends of the last route. drawAnimatedRouteWithColor puts the alpha marker at geoLetzter.
	 */
	LatLng geoErster = null, geoLetzter = null;
	Handler handler = new Handler();

	//User position related
	private HashMap<String, Marker> userPositionMarkers = new HashMap<String, Marker>();

	/**
	 * Receives showJobDetails and showGreenJob from onMarkerClick.
	 */
	private final IMarkerClickListener listener;

	/**
	 * Only stores its references. No map exists until createMap is called.
	 */
	public GoogleMapsController(Activity context, IMarkerClickListener listener) {
		super(context);
		mActivity = context;
		this.listener = listener;
	}

	public void handleMapReady(GoogleMap googleMap) {
		mapReady(googleMap);
	}

	/**
	 * Forwards the lifecycle to the MapView. Before createMap this does nothing.
	 */
	public void handleResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	public void handlePause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
	}


	/**
	 * Animates over 500 ms, whereas setZoom jumps to the level at once.
	 */
	@Override
	public void setCurrentZoom(int level) {
		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.zoomTo(level), 500, null);
		}
	}

	@Override
	public void setZoomToMin() {
		setZoom(ZOOM_MIN);
	}

	@Override
	public void setZoomToMax() {
		setZoom(ZOOM_MAX);
	}

	@Override
	public void setZoomForRadarRadius() {
		setZoom(ZOOM_RADIUS);
	}

	/**
	 * Can run more than once, from the getMapAsync callback and from handleMapReady. For that
	 * reason the old own-position marker is removed first, so two markers never exist.
	 */
	public void mapReady(GoogleMap map) {
		mMap = map;

		if (ownPositionMarker != null) {
			ownPositionMarker.remove();
			ownPositionMarker = null;
		}

		// The starting position comes from the static Vars.currentlocation and is used for both
		// the marker and the first camera move.
		LatLng position = new LatLng(Vars.currentlocation.latitude, Vars.currentlocation.longitude);

		// The marker is added with the default icon and a bottom-centre anchor, so the tip of the
		// icon sits on the position. redrawCabStatus then sets the real icon.
		ownPositionMarker = mMap.addMarker(new MarkerOptions()
				.position(position)
				.draggable(false)
				.anchor(0.5f, 1.0f));

		redrawCabStatus();
		UiSettings settings = mMap.getUiSettings();
		// With rotation off, the map stays north-up. The map toolbar is hidden as well.
		settings.setRotateGesturesEnabled(false);
		settings.setMapToolbarEnabled(false);

		mMap.setIndoorEnabled(false);
		mMap.moveCamera(CameraUpdateFactory.newLatLng(position));

		mMap.setOnMarkerClickListener(this);
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				// Every tap on the map background sends two broadcasts, the DEADMAN_RESET action
				// and the MAPTOUCHED action.
				mActivity.sendBroadcast(new Intent("com.elledor.taxibutton.intent.action.DEADMAN_RESET"));

				Intent userMapUntouchedIntent = new Intent("com.elledor.mytaxidriver.intent.action.MAPTOUCHED");
				mActivity.sendBroadcast(userMapUntouchedIntent);
			}

		});


		//@param i The reason for the camera change. One of REASON_GESTURE, REASON_API_ANIMATION or REASON_DEVELOPER_ANIMATION.
		mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {

			@Override
			public void onCameraMoveStarted(int i) {
				// Only camera moves caused by a gesture broadcast MAPCHANGEDBYUSER. The moveCamera
				// and animateCamera calls made in this class report other reasons and stay silent.
				if (i==GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {//User hat das Display berührt!
					Timber.d("onCameraMoveStarted");
					Intent userMapUntouchedIntent = new Intent("com.elledor.taxibutton.intent.action.MAPCHANGEDBYUSER");
					mActivity.sendBroadcast(userMapUntouchedIntent);
				}

			}
		});
		// Runs only while the top bar is shown. It moves the my-location button so the bar does
		// not cover it.
		if (!getVars().isFlagHideTopBar()) {
			//Move the my-location button below the top bar
			try {
				// If no view carries that tag, getParent is called on null and the outer catch
				// only logs the exception.
				ViewGroup parent = (ViewGroup)mMapView.findViewWithTag("GoogleMapMyLocationButton").getParent();
				// Posting to the parent defers the work until after layout, so getHeight below
				// returns the measured size instead of 0.
				parent.post(new Runnable() {
					@Override
					public void run() {
						try {
							Resources r = mActivity.getResources();
							// Margins of 10 dp on the left and 65 dp on top, or 95 dp on top on
							// large screens. They are converted to pixels for the current density.
							int px0To = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
							int px1To = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, r.getDisplayMetrics());
							if (GraphicTools.isLargeScreen(mActivity)) {
								px1To = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, r.getDisplayMetrics());
							}
							int px2To = 0;
							int px3To = 0;
							// Takes the parent's fifth child by index. The square layout params
							// use that child's current height as the side.
							View v = parent.getChildAt(4);
							RelativeLayout.LayoutParams packageProjectOptionsLayoutParams = new RelativeLayout.LayoutParams(v.getHeight(), v.getHeight());

							// An anchor of 0 clears the left-alignment rule, and the next line
							// pins the view to the top of the parent.
							packageProjectOptionsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
							packageProjectOptionsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

							packageProjectOptionsLayoutParams.setMargins(px0To,px1To,px2To,px3To);

							v.setLayoutParams(packageProjectOptionsLayoutParams);
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public boolean createMap(ViewGroup layout, Bundle savedInstanceState) {
		GoogleMapOptions options = new GoogleMapOptions();
		// The camera starts at latitude 0, longitude 0 and ZOOM_MIN. mapReady moves it to the
		// current location once the map exists.
		options.camera(new CameraPosition(new LatLng(0, 0), ZOOM_MIN, 0, 0.0f));
		options.mapType(GoogleMap.MAP_TYPE_NORMAL);

		mMapView = new MapView(mActivity, options);
		layout.addView(mMapView);
		// The MapView must receive onCreate before the map is requested. Resume and pause come
		// later through handleResume and handlePause.
		mMapView.onCreate(savedInstanceState);



		mMapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				mapReady(map);
			}
		});

		// The same receiver is registered both on the activity and on the application context.
		// clearBroadcastReceivers unregisters it from both. RECEIVER_NOT_EXPORTED limits delivery
		// to broadcasts from this app.
		IntentFilter saveCabIntentFilter = new IntentFilter("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
		ContextCompat.registerReceiver(mActivity, savecabreceiver, saveCabIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter saveCabIntentFilter2 = new IntentFilter("com.elledor.taxibutton.intent.action.UPDATECABSTATUS_UI");
		ContextCompat.registerReceiver(mActivity.getApplicationContext(), savecabreceiver, saveCabIntentFilter2, ContextCompat.RECEIVER_NOT_EXPORTED);


		return true;
	}

	/**
	 * Hops to the UI thread before changing marker icons, because Google Maps objects may only be
	 * changed on the main thread.
	 */
	private BroadcastReceiver savecabreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					redrawCabStatus();
				}
			});
		}
	};

	@Override
	public void unDimMap() {
		if (blackoverlay != null) {
			blackoverlay.remove();
			blackoverlay = null;
		}
	}

	/**
	 * Brings the user-position markers in line with the positions map from the jobs registry, in
	 * two passes. The first pass moves existing markers, adds missing ones, and drops the markers
	 * of jobs whose jobdone is neither "4" nor "5". A position whose token matches no job still
	 * gets a marker. The second pass removes markers whose token has left the positions map.
	 * Example: positions {A,B} and markers {A,C} give A moved, B added if its job allows it, and C
	 * removed.
	 */
	public void ShowUserPositions() {
		if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs()!= null) {

			Iterator<Entry<String, LatLng>> it = DependencyRegistry.getInstance().jobs().getUserPositions().entrySet().iterator();
			Entry<String, LatLng> e = null;
			while (it.hasNext()) {
				e = it.next();

				//Wir prüfen den Job ob er noch aktuell ist.
				Job j = DependencyRegistry.getInstance().jobs().findJobWithToken(e.getKey());
				if (j != null) {
					if (j.jobdone.equals("4") || j.jobdone.equals("5")) {
						//Alles ok.
					}
					else {//Der Job ist vorbei. Also Marker entfernen!
						Marker m = userPositionMarkers.get(j.token);
						if (m!=null) {
							m.remove();
							userPositionMarkers.remove(j.token);
						}
						// A finished job is skipped here, so it gets no marker even though its
						// position is still in the map.
						continue;
					}
				}

				LatLng pos = e.getValue();//Neue Position

				Marker m = userPositionMarkers.get(e.getKey());
				if (m!=null) {//Position updaten
					m.setPosition(pos);
				}
				else {
					// Built once at a fixed 108 by 106 pixels, unlike the alpha icon, which is
					// scaled for density.
					if (userPositionBitmapDescriptor == null) {
						Bitmap src=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.person);
						Point size = new Point();
						WindowManager d = mActivity.getWindowManager();
						float dens=mActivity.getResources().getDisplayMetrics().density;
						int newHeight = 106;
						int newWidth = 108;
						Bitmap dest=Bitmap.createScaledBitmap(src, newWidth, newHeight, true);

						userPositionBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(dest);
					}

					m = mMap.addMarker(new MarkerOptions()
							.position(pos)
							.icon(userPositionBitmapDescriptor)
							.draggable(false)
							.anchor(0.5f, 1.0f));
					userPositionMarkers.put(e.getKey(), m);
				}
			}
		}

		// Keys are collected during the loop and removed only afterwards. Removing from the
		// HashMap while iterating it would throw ConcurrentModificationException.
		ArrayList<String> deleteThoseOnes = new ArrayList<String>();
		for (Entry<String, Marker> oldMarker : userPositionMarkers.entrySet()) {
			String pt = oldMarker.getKey();
			boolean hasto = false;

			if (DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().jobs()!= null) {
				Iterator<Entry<String, LatLng>> it = DependencyRegistry.getInstance().jobs().getUserPositions().entrySet().iterator();
				Entry<String, LatLng> e = null;
				while (it.hasNext()) {
					e = it.next();
					if (e.getKey().equals(pt)) {
						hasto = true;
						break;
					}
				}
			}
			if (!hasto) {//Marker ist nicht mehr mit einem Job verknüpft, also entfernen!
				deleteThoseOnes.add(pt);
				userPositionMarkers.get(pt).remove();
			}
		}

		for (int i = 0 ; i < deleteThoseOnes.size(); i++) {
			userPositionMarkers.remove(deleteThoseOnes.get(i));
		}
	}

	@Override
	public void showCustomerAlphaPosition(double latitude, double longitude) {
		// When the mapflag preference is false, nothing is drawn. The preference defaults to true.
		boolean alphaflag=Boolean.valueOf(DependencyRegistry.getInstance().prefs().getBoolean("mapflag", true));

		if (!alphaflag) {
			return;
		}
		LatLng posi = new LatLng(latitude, longitude);

		if (customerAlphaBitmapDescriptor == null) {
			Bitmap src=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.cusposwhite);
			Point size = new Point();
			WindowManager d = mActivity.getWindowManager();
			float dens=mActivity.getResources().getDisplayMetrics().density;
			// 40 dp scaled by density, for example 80 by 80 pixels at density 2.0.
			int newHeight = (int)(40*dens);
			int newWidth = (int)(40*dens);
			Bitmap dest=Bitmap.createScaledBitmap(src, newWidth, newHeight, true);

			customerAlphaBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(dest);
		}

		// Each call adds a new marker and stores it in the field. drawAndCenterOrder calls
		// hideCustomerAlphaMarker before drawing a route, which removes the stored one.
		customerAlphaMarker = mMap.addMarker(new MarkerOptions()
				.position(posi)
				.icon(customerAlphaBitmapDescriptor)
				.draggable(false)
				.anchor(0.5f, 0.5f));

	}

	/**
	 * Places the camera centre south of the given point, so the point appears 30 percent of the
	 * screen height above the centre. Example: a screen height of 2000 px gives 600 px. At 2.4 m
	 * per pixel that is 1440 m, and bearing 180 walks that distance due south. The zoom is cut to
	 * an integer before the meters per pixel are looked up.
	 */
	@Override
	public void centerPointBelowPoint(double latitude, double longitude) {
		if (mActivity == null || mMap == null) {
			return;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		double pixels=metrics.heightPixels * 30.0/100.0;

		double meters=MapTools.getMetersPerPixel(mActivity.getApplicationContext(), (int)mMap.getCameraPosition().zoom) * pixels;
		LatLng punkt=MapTools.getDestinationPoint(new LatLng(latitude,longitude), 180, meters);
		LatLng posi = new LatLng(punkt.latitude, punkt.longitude);
		mMap.moveCamera(CameraUpdateFactory.newLatLng(posi));
	}

	/**
	 * Only stores the endpoints; drawAnimatedRouteWithColor draws them. The route always has
	 * exactly two points.
	 */
	@Override
	public void makeRouteFromPoints(CPoint startPoint, CPoint targetPoint) {
		linePoints.clear();
		linePoints.add(startPoint);
		linePoints.add(targetPoint);

		geoErster = new LatLng(startPoint.latitude, startPoint.longitude);
		geoLetzter = new LatLng(targetPoint.latitude, targetPoint.longitude);
	}

	@Override
	public void drawAnimatedRouteWithColor(ArrayList<CPoint> route, int color, float lineWidth, int pixelsPerGeopoint, int dashWidth, int blackwidth) {
		if (pathoverlay != null) {
			pathoverlay.remove();
			pathoverlay = null;
		}
		if (blackoverlay!=null) {
			blackoverlay.remove();
			blackoverlay = null;
		}

		PolygonOptions rectOptions = new PolygonOptions().fillColor(mActivity.getResources().getColor(R.color.alphablack)).strokeColor(mActivity.getResources().getColor(R.color.black));


		// The polygon is closed by a fifth vertex placed almost on the first. Its vertices are
		// fixed and do not depend on the route.
		rectOptions.add(new LatLng(54.520, -0.19));

		rectOptions.add(new LatLng(56.971, 23.988));

		rectOptions.add(new LatLng(41.005, 28.731));

		rectOptions.add(new LatLng(36.718,-4.519));

		rectOptions.add(new LatLng(54.526,-0.19));

		blackoverlay = mMap.addPolygon(rectOptions);


		PolylineOptions options = new PolylineOptions()
		.width(5)
		.color(mActivity.getResources().getColor(R.color.white));
		for (int i=0; i < linePoints.size(); i++) {
			CPoint p = linePoints.get(i);
			options.add(new LatLng(p.latitude, p.longitude));
		}
		
		if (geoLetzter != null) {
			showCustomerAlphaPosition(geoLetzter.latitude, geoLetzter.longitude);
		}
		
		pathoverlay = mMap.addPolyline(options);

	}

	/**
	 * The three radar factories differ only in layout. The radar colour code is passed through
	 * only when Vars has one; otherwise the constructor without it is used.
	 */
	@Override
	public RadarButton createRedTaxiRadarButton(String key) {
		if (getVars().getRadarColorCode() != null) {
			return new NewTaxiRadarButton(mActivity, R.layout.redradar, mMap, key, getVars().getRadarColorCode());
		}
		return new NewTaxiRadarButton(mActivity, R.layout.redradar, mMap, key);
	}

	@Override
	public RadarButton createGreenTaxiRadarButton(String key) {
		if (getVars().getRadarColorCode() != null) {
			return new NewTaxiRadarButton(mActivity, R.layout.greenradar, mMap, key, getVars().getRadarColorCode());
		}
		return new NewTaxiRadarButton(mActivity, R.layout.greenradar, mMap, key);
	}

	@Override
	public RadarButton createGreyTaxiRadarButton(String key) {
		if (getVars().getRadarColorCode() != null) {
			return new NewTaxiRadarButton(mActivity, R.layout.greyradar, mMap, key, getVars().getRadarColorCode());
		}
		return new NewTaxiRadarButton(mActivity, R.layout.greyradar, mMap, key);
	}


	@Override
	public double drawAndCenterOrder(CPoint end, float mPixel) {

		hideCustomerAlphaMarker();


		if (blackoverlay!=null) {
			blackoverlay.remove();
			blackoverlay = null;
		}

		CPoint startPoint=new CPoint(ownPositionMarker.getPosition().longitude, ownPositionMarker.getPosition().latitude);

		double orderDistance = MapTools.calculatePointDistance(startPoint.latitude, startPoint.longitude, end.latitude, end.longitude, "M");
		double orderDistanceKilometers = orderDistance /1000;
		int orderDistanceLength = Math.round(((float)orderDistanceKilometers) *10.0f);
		orderDistance = orderDistanceLength /10;


		int col = mActivity.getResources().getColor(R.color.white);

		CPoint mittelpunkt=MapTools.midPoint(startPoint, end);
		double m;
		int zoom;
		// Meters per pixel at the current zoom, cut to an integer. The same value feeds both the
		// new zoom level and the return value.
		double mpp = MapTools.getMetersPerPixel(mActivity.getApplicationContext(), (int)mMap.getCameraPosition().zoom);
		zoom= (int) getNewZoomLevel(mpp, startPoint, end);

		m = getC(mpp, startPoint, end);

		if (mMap!= null) {
			// Zoom first and centre second; moveCamera keeps the new zoom when only the target
			// changes.
			mMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));

			LatLng geo2=MapTools.getDestinationPoint(new LatLng(mittelpunkt.latitude,mittelpunkt.longitude), 0, mPixel/2 * mpp);

			if (GraphicTools.isLargeScreen(mActivity)) {
				setCenter(mittelpunkt.latitude, mittelpunkt.longitude);
			}
			else {
				setCenter(mittelpunkt.latitude, mittelpunkt.longitude);
			}
		}
		makeRouteFromPoints(startPoint, end);
		drawAnimatedRouteWithColor(linePoints, col,2.0f, 7, 20, 20);
		
		return m;
	}

	@Override
	public void invalidate() {

	}

	/**
	 * setMinZoom and setMaxZoom only store the level. The camera is not touched until
	 * setZoomToMin, setZoomToMax or doCenterMap runs.
	 */
	@Override
	public void setMinZoom(int zoom) {
		ZOOM_MIN = zoom;
	}

	@Override
	public void setMaxZoom(int zoom) {
		ZOOM_MAX = zoom;
	}

	/**
	 * Jumps without animation. It does nothing before the map is ready.
	 */
	@Override
	public void setZoom(int level)
	{
		if (mMap != null) {
			mMap.moveCamera(CameraUpdateFactory.zoomTo(level));
		}
	}

	@Override
	public void zoomOut() {
		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.zoomOut(), 500, null);
		}
	}

	/**
	 * Unregisters from both contexts used in createMap. The IllegalArgumentException for a
	 * receiver that is not registered is caught, so a repeated call or a call before createMap
	 * only logs.
	 */
	@Override
	public void clearBroadcastReceivers() {
		try {
			mActivity.unregisterReceiver(savecabreceiver);
		}
		catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		try {
			mActivity.getApplicationContext().unregisterReceiver(savecabreceiver);
		}
		catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null before the map is ready. Otherwise it returns screen pixels for the current
	 * camera projection, which change with every pan or zoom.
	 */
	@Override
	public Point pointFromGeoPoint(double latitude, double longitude) {
		if (mMap == null) {
			return null;
		}
		return mMap.getProjection().toScreenLocation(new LatLng(latitude, longitude));
	}

	@Override
	public void clearTileCacheFromMemory() {
	}

	@Override
	public void drawRouteWithColor(final ArrayList<CPoint> route, int color, float lineWidth) {

	}

	@Override
	public void setZoomRadius(int level) {
		ZOOM_RADIUS = level;
	}

	@Override
	public void zoomIn() {
		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.zoomIn(), 500, null);
		}
	}

	@Override
	public void hideKMLineal() {

	}

	@Override
	public int getTaxiPixelSizeForCurrentScreenAndDensity() {
		return 0;
	}

	@Override
	public void addView(View view) {

	}

	@Override
	public void removeView(View view) {

	}

	@Override
	public void addView(View view, double lat, double lon, int alignX, int alignY) {

	}

	@Override
	public void animateToPoint(double latitude, double longitude) {
		if (mMap!= null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude,longitude)), 500, null);
		}
	}

	@Override
	public int getWidth() {
		if (mMapView != null) {
			return mMapView.getWidth();
		}

		return -1;
	}

	@Override
	public int getHeight() {
		if (mMapView != null) {
			return mMapView.getHeight();
		}
		return -1;
	}

	@Override
	public void setCenter(double latitude, double longitude) {
		if (mMap!= null) {
			mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
		}
	}

	/**
	 * Besides moving the marker, it reapplies the icon for the current cab status, so the marker
	 * can turn red despite the method's name.
	 */
	@Override
	public void moveYellowTaxi(double latitude, double longitude) {
		if (ownPositionMarker != null) {
			ownPositionMarker.setPosition(new LatLng(latitude, longitude));
			redrawCabStatus();
		}
	}

	@Override
	public void showTextViewOnRouteWithLength(double length) {

	}

	@Override
	public void showGreenButtonForJob(Job job) {
		if (mMap == null) {
			return;
		}
		// Coordinates arrive as strings. A missing value skips the job, and a parse failure is
		// caught and logged.
		if (job.latitude==null || job.longitude==null) {
			return;
		}
		try {
			double lat = Double.parseDouble(job.latitude);
			double lon = Double.parseDouble(job.longitude);
			LatLng geo2 = new LatLng(lat, lon);

			NewJobWindow jw = new NewJobWindow(mActivity, R.layout.newjob, mMap, job);

			// Opened with offsets 0 and 22 dp converted to pixels. The window is recorded after
			// open, so a window whose open throws is not kept.
			jw.open(mMap, geo2,0, GraphicTools.getPixelsFromDips(mActivity, 22));

			greenJobButtons.add(jw);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void showRedButtonForJob(Job job) {
		if (mMap == null) {
			return;
		}
		// Jobs whose jobdone is "1" get no red window.
		if (job!=null && job.jobdone!=null) {
			if (job.jobdone.equals("1")) {
				return;
			}
		}
		if (job.latitude==null || job.longitude==null) {
			return;
		}
		try {
			double lat = Double.parseDouble(job.latitude);
			double lon = Double.parseDouble(job.longitude);
			LatLng geo2 = new LatLng(lat, lon);

			NewJobWindow jw = new NewJobWindow(mActivity, R.layout.redjob, mMap, job);

			// Unlike the green path, the window is recorded before open, so it is kept even when
			// open throws.
			redJobButtons.add(jw);
			jw.open(mMap, geo2,0, GraphicTools.getPixelsFromDips(mActivity, 22));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void makeOwnTaxiRed() {
		// Gated, like makeOwnTaxiYellow, on the registry, the prefs, Vars and the mapflag
		// preference. If any check fails, the icon stays as it is.
		if (!(DependencyRegistry.getInstance().notNull() && DependencyRegistry.getInstance().prefs()!= null && getVars() != null))  {
			return;
		}
		boolean flag = DependencyRegistry.getInstance().prefs().getBoolean("mapflag", true);
		if (!flag) {
			return;
		}
		if (mActivity == null) {
			return;
		}
		int stdgraphic = R.drawable.ownredtaxi5;
		int truckred = R.drawable.redfleetcar;

		// graphic set 2 is the fleet set
		if (getVars().getGraphicSet() == 2) {
			if (getVars().getCarOrTruck() == 2) {
				truckred = R.drawable.redfleettaxi;
			}
			else {
				truckred = R.drawable.redfleetcar;
			}
		}
		int sourceDrawableId = 0;
		// Graphic set 2 always uses the red fleet taxi drawable; any other set uses the standard
		// red graphic.
		if (getVars().getGraphicSet() == 2) {
			sourceDrawableId = R.drawable.redfleettaxi;
		}
		else {
			sourceDrawableId = stdgraphic;
		}

		if (ownPositionMarker != null) {
			if (redTaxiBitmapDescriptor==null) {
				Bitmap src = BitmapFactory.decodeResource(mActivity.getResources(), sourceDrawableId);
				// Scaled to a fixed 108 by 114 pixels. The scaling happens only while the cache is
				// empty.
				Bitmap dest = Bitmap.createScaledBitmap(src, 108, 114, true);
				redTaxiBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(dest);
			}
			
			ownPositionMarker.setIcon(redTaxiBitmapDescriptor);
		}

		RelativeLayout byLayout = (RelativeLayout)mActivity.findViewById(R.id.relAcceptBottom);
		if (byLayout != null) {
			byLayout.getVisibility();
		}
	}

	@Override
	public void makeOwnTaxiYellow() {
		if (!DependencyRegistry.getInstance().notNull() || getVars() == null || DependencyRegistry.getInstance().prefs()== null) {
			return;
		}
		boolean flag = DependencyRegistry.getInstance().prefs().getBoolean("mapflag", true);
		if (!flag) {
			return;
		}
		int stdgraphic = R.drawable.owntaxi2;
		int truckyellow = R.drawable.fleetcar;

		// graphic set 2 is the fleet set
		if (getVars().getGraphicSet() == 2) {
			if (getVars().getCarOrTruck() == 2) {
				truckyellow = R.drawable.fleettaxi;
			}
			else {
				truckyellow = R.drawable.fleetcar;
			}
		}
		int sourceDrawableId = 0;
		// Graphic set 2 selects the fleet taxi drawable; any other set uses the standard yellow
		// graphic.
		if (getVars().getGraphicSet() == 2) {
			sourceDrawableId = R.drawable.fleettaxi;
		}
		else {
			sourceDrawableId = stdgraphic;
		}



		// Unlike the red icon, this one is decoded and drawn onto a new ARGB_8888 bitmap on every
		// call, then scaled to 108 by 114 pixels.
		Bitmap src = BitmapFactory.decodeResource(mActivity.getResources(), sourceDrawableId);
		if (src!=null) {
			try {
				Bitmap bmOverlay = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
				if (bmOverlay != null) {
					Canvas canvas = new Canvas(bmOverlay);
					canvas.drawBitmap(src, 0, 0, null);


					Bitmap dest = Bitmap.createScaledBitmap(bmOverlay, 108, 114, true);
					if (dest!=null) {
						if (mMapView != null) {
							try {
								// The descriptor is assigned inside the map-ready callback rather
								// than directly. The setIcon below runs only when a descriptor is
								// already stored; otherwise the marker keeps its current icon.
								mMapView.getMapAsync(new OnMapReadyCallback() {
									@Override
									public void onMapReady(GoogleMap googleMap) {
										yellowTaxiBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(dest);
									}
								});
							} catch (Exception e) {
								Timber.d("Nullpointer in makeOwnTaxiYellow!");
							}
						}
					}
				}
			}
			catch (Exception ex) {

			}
		}
		if (ownPositionMarker != null) {
			if (yellowTaxiBitmapDescriptor != null) {
				ownPositionMarker.setIcon(yellowTaxiBitmapDescriptor);
			}
		}

		RelativeLayout byLayout = (RelativeLayout)mActivity.findViewById(R.id.relAcceptBottom);
		if (byLayout != null) {
			byLayout.getVisibility();
		}

	}

	@Override
	public void removeAllRedJobsFromMap() {
		// Closes every red window and empties the list, so the next showRedButtonForJob starts
		// from nothing.
		if (redJobButtons != null) {
			for (int i = 0; i < redJobButtons.size(); i++) {
				NewJobWindow jw =  redJobButtons.get(i);
				if (jw != null) {
					jw.close();
				}
			}
			redJobButtons.clear();
		}
	}
	
	@Override
	public void removeAllOffersFromMap() {
		
	}

	@Override
	public void showAllGreenButtons() {
		// Closes and forgets every green window, then opens one for each current offer.
		// isButtonOnMap, inherited from the superclass, is still asked for each offer first.
		if (greenJobButtons != null) {
			for (int i = 0 ; i < greenJobButtons.size(); i++) {
				NewJobWindow jw = greenJobButtons.get(i);
				if (jw != null) {
					jw.close();
				}
			}
			greenJobButtons.clear();
		}
		ArrayList<Job> offers =  DependencyRegistry.getInstance().jobs().getM_JobOffers();
		if (offers != null) {
			for (int i = 0; i < offers.size() ; i++) {
				Job j = offers.get(i);
				boolean alreadyexists = isButtonOnMap(j);
				if (alreadyexists == false) {
					showGreenButtonForJob(j);
				}
			}
		}
		

	}

	@Override
	public void showAllRedButtons() {
		// Rebuilds the red windows from every stored job except those whose token is on the red
		// blacklist. A job or blacklist entry with a null token never counts as a match. Example:
		// jobs A, B and C with blacklist {B} give windows for A and C, unless their jobdone is
		// "1".
		for (int i = 0 ; i < redJobButtons.size(); i++) {
			NewJobWindow jw = redJobButtons.get(i);
			if (jw != null) {
				jw.close();
			}
		}
		redJobButtons.clear();

		if (!DependencyRegistry.getInstance().notNull() || DependencyRegistry.getInstance().jobs()== null) {
			return;
		}

		ArrayList<Job> allJobs = DependencyRegistry.getInstance().jobs().getAllStoredJobs();
		ArrayList<Job> blacklist=DependencyRegistry.getInstance().jobs().getM_RedBlacklist();

		if (allJobs != null) {
			for (int i = 0; i < allJobs.size(); i++) {
				Job j = allJobs.get(i);
				if (j == null) {
					continue;
				}
				boolean toblacklist = false;
				if (blacklist != null) {
					if (blacklist != null && blacklist.size() > 0) {
						for (int b = 0; b < blacklist.size(); b++) {
							Job bitem = blacklist.get(b);
							if (bitem == null || j== null || bitem.token == null || j.token == null) {
								continue;
							}
							if (bitem.token.equals(j.token)) {
								toblacklist = true;
							}
						}
						if (toblacklist) {//Der Auftrag ist auf der blacklist
							continue;
						}
					}
				}

				showRedButtonForJob(j);
			}
		}

	}
	
	/**
	 * Closes each red window whose job token equals the given token but leaves it in the list.
	 * removeAllRedJobsFromMap or showAllRedButtons clears the list later.
	 */
	void closeRedButtonForJob(Job tmpjob) {
		if (tmpjob == null) {
			return;
		}
		if (redJobButtons != null) {
			if (redJobButtons.size() > 0) {
				for (int i = 0 ; i < redJobButtons.size(); i++) {
					NewJobWindow btn = redJobButtons.get(i);
					Job tmpjob2 = btn.jobdata;
					String tmptoken = btn.jobdata.token;

					if (tmpjob == null||btn.jobdata == null ||  btn.jobdata.token == null) {
						continue;
					}
					if (btn.jobdata.token.equals(tmpjob.token)) {
						btn.close();
					}
				}
			}
		}
	}

	/**
	 * Green counterpart of closeRedButtonForJob. It matches by token and also leaves closed
	 * windows in the list.
	 */
	void closeGreenButtonForJob(Job tmpjob) {
		if (tmpjob == null) {
			return;
		}
		if (greenJobButtons != null) {
			if (greenJobButtons.size() > 0) {
				for (int i = 0 ; i < greenJobButtons.size(); i++) {
					NewJobWindow btn = greenJobButtons.get(i);
					Job tmpjob2 = btn.jobdata;
					String tmptoken = btn.jobdata.token;

					if (tmpjob == null||btn.jobdata == null ||  btn.jobdata.token == null) {
						continue;
					}
					if (btn.jobdata.token.equals(tmpjob.token)) {
						btn.close();
					}
				}
			}
		}
	}

	/**
	 * Cuts the zoom to an integer, so 15.7 is stored as 15. It does nothing before the map is
	 * ready.
	 */
	@Override
	public void setTempZoomToCurrentZoom() {
		if (mMap != null) {
			tmpZoom = (int) mMap.getCameraPosition().zoom;
		}
	}

	@Override
	public int getTmpZoom() {
		return tmpZoom;
	}

	/**
	 * Jumps to ZOOM_MIN, reapplies the cab-status icon at the current position, then animates over
	 * 500 ms to centre on the own marker.
	 */
	@Override
	public void doCenterMap() {
		if (ownPositionMarker != null) {
			LatLng position = ownPositionMarker.getPosition();
			setZoom(ZOOM_MIN);
			moveYellowTaxi(position.latitude, position.longitude);
			this.animateToPoint(position.latitude, position.longitude);
		}
	}

	/**
	 * Removes the old marker before checking the flag, so a false flag from the main presenter
	 * also hides it. The icon is pixels by pixels, 20 by 20 px, anchored at its centre.
	 */
	@Override
	public void showCustomerPosition(double latitude, double longitude) {
		if (customerPositionMarker != null) {
			customerPositionMarker.remove();
			customerPositionMarker = null;
		}

		boolean alphaflag = DependencyRegistry.getInstance().getMainPresenter().getMapFlag();

		if (!alphaflag) {
			return;
		}

		LatLng posi = new LatLng(latitude,longitude);

		if (customerPositionBitmapDescriptor == null) {
			Bitmap src=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.cuspos);
			Bitmap dest=Bitmap.createScaledBitmap(src, pixels, pixels, true);
			customerPositionBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(dest);
		}

		customerPositionMarker = mMap.addMarker(new MarkerOptions()
				.position(posi)
				.icon(customerPositionBitmapDescriptor)
				.draggable(false)
				.anchor(0.5f, 0.5f));
	}

	/**
	 * Vertical screen distance in pixels between the point and a point km kilometres due north at
	 * the current zoom. For example, if 1 km north projects 150 px higher, it returns 150. The
	 * method needs the map to be ready, because pointFromGeoPoint returns null before that.
	 */
	@Override
	public int getPixelRange(int km, double latitude, double longitude) {
		LatLng center = new LatLng(latitude, longitude);
		LatLng pointer = MapTools.getDestinationPoint(center, 0, km*1000);
		Point pixels1 = pointFromGeoPoint(latitude,longitude);
		Point pixels2 = pointFromGeoPoint(pointer.latitude, pointer.longitude);

		return Math.abs(pixels1.y - pixels2.y);
	}

	@Override
	public void hideCustomerPositionMarker() {
		if (customerPositionMarker != null) {
			customerPositionMarker.remove();
			customerPositionMarker = null;
		}
	}

	@Override
	public void hideCustomerAlphaMarker() {
		if (customerAlphaMarker != null) {
			customerAlphaMarker.remove();
			customerAlphaMarker = null;
		}
	}

	@Override
	public void hideRoute() {
		if (pathoverlay != null) {
			pathoverlay.remove();
			pathoverlay = null;
		}
	}

	/**
	 * The marker's alpha acts as a type tag and is compared exactly, so markers must be created
	 * with these exact values. 0.95 opens job details, 0.90 broadcasts a radar press with the
	 * driver id, and any other alpha is looked up as a new job; 0.93 first shows the user-position
	 * toast. Every branch returns false, so the map's default marker behaviour still runs.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.getAlpha() == 0.95f) {//job
			String tmpDriverId = MarkerDictionary.getInstance().getTokenForMarker(marker);
			if (tmpDriverId!=null) {
				Job j = DependencyRegistry.getInstance().jobs().findJobWithToken(tmpDriverId);
				if (j!=null) {
					listener.showJobDetails(j);
				}
			}
		}
		else if (marker.getAlpha() == 0.90f) {//Taxi RadarButton
			String tmpDriverId = MarkerDictionary.getInstance().getTokenForMarker(marker);
			if (tmpDriverId!=null) {
				Intent intent = new Intent("com.elledor.taxibutton.intent.action.RADARBUTTONPRESSED");
				intent.putExtra("com.elledor.mytaxidriver.serviceextra.driverid", tmpDriverId);
				DependencyRegistry.getInstance().activity().sendBroadcast(intent);
			}
			return false;
		}
		else {
			if (marker.getAlpha() == 0.93f) {
				getAlerts().showUserpositionToast();
			}
			//new job
			String tmpDriverId = MarkerDictionary.getInstance().getTokenForMarker(marker);
			if (tmpDriverId!=null) {
				Job j = DependencyRegistry.getInstance().jobs().findNewJobWithToken(tmpDriverId);
				if (j!=null) {
					listener.showGreenJob(j);
				}
			}
		}
		return false;
	}

	/**
	 * "busy" and "break" give the red icon. Any other status, including null, gives yellow.
	 */
	@Override
	public void redrawCabStatus() {
		if (getVars().getCabStatus() != null && getVars().getCabStatus().equals("busy")) {
			makeOwnTaxiRed();
		}
		else if (getVars().getCabStatus() != null && getVars().getCabStatus().equals("break")) {
			makeOwnTaxiRed();
		}
		else {
			makeOwnTaxiYellow();
		}
	}

	/**
	 * These getters look up the registry on every call instead of holding a reference.
	 */
	protected Vars getVars() {
		return DependencyRegistry.getInstance().vars();
	}

	protected Context getContext() {
		return DependencyRegistry.getInstance().context();
	}

	protected IAlerts getAlerts() {
		return DependencyRegistry.getInstance().alerts();
	}
}
