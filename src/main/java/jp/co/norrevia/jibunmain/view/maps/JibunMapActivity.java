/*
 * Shows a map with the device position and nearby ATM markers, fetched as JSON from a server for
 * the map's current area. initMapControls must be called with zoomControls already assigned: it
 * adds the map fragment, whose getMapAsync leads to onMapReady, then creates the location manager
 * and timeout handler and posts the first location request. A location fix, a geocoded address or
 * the camera settling at a zoom of at least 15.2 leads to searchNearbyAtms, which posts
 * addAtmMarkers and then resetSearch back to the main thread. The location methods do nothing
 * until initLocationManager has set timeoutHandler, and a request that times out after 10 seconds
 * retries with the coarse provider, then falls back to geocoding a fixed station name.
 */
package jp.co.norrevia.jibunmain.view.maps;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.norrevia.jibunmain.BaseActivity;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JibunMapActivity extends BaseActivity implements LocationListener, OnMapReadyCallback {
	/**
	 * Fixed fallback point: the camera starts here when no last known location exists, and
	 * getScaleInPixels always measures its scale here.
	 */
	private final static LatLng TOKYO_STATION = new LatLng(35.681298, 139.766247);

	private GoogleMap googleMap;
	private Circle accuracyCircle;
	private Marker presentMarker;

	/**
	 * Given the map and a 30 dp offset in onMapReady, and the balloon view of each marker whose
	 * info window opens.
	 */
	MapWrapperLayout mapWrapperLayout;

	/**
	 * Set when an info window is built, cleared when its close button fires.
	 */
	Marker selectedMarker;

	private ViewGroup balloonView;
	private TextView balloonTitle;
	private TextView balloonSnippet;
	private TextView closeButton;
	private CloseButtonTouchListener closeButtonListener;

	/**
	 * Filled by refreshLocationProviders; it is only non-null when both GPS and network are
	 * enabled, and it is then used only as a retry after the fine request times out.
	 */
	private String coarseProvider = null;
	private String fineProvider = null;

	/**
	 * Created while the activity is built, so it posts to the main looper; network results come
	 * back to the UI through it.
	 */
	protected final Handler mainHandler = new Handler();

	protected LocationManager locationManager = null;

	public JibunZoomControls zoomControls = null;
	/**
	 * Null until initLocationManager runs; the start, stop and refresh methods return early while
	 * it is null.
	 */
	protected Handler timeoutHandler = null;

	/**
	 * Both are handed to zoomControls, which uses the timer to wait and this handler to hide
	 * itself on the main thread.
	 */
	protected Handler zoomHideHandler = new Handler();
	protected Timer zoomHideTimer = new Timer();

	/**
	 * Guards cameraIdleHandler and cameraIdleRunnable, which are shared by the idle listener, the
	 * runnable itself and cancelCameraIdleTask.
	 */
	private final Object cameraLock = new Object();
	private Handler cameraIdleHandler;
	private Runnable cameraIdleRunnable;

	/**
	 * Static, so the flag is shared by every instance of this activity; only setSearching writes
	 * it.
	 */
	private static boolean isSearching = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.installExceptionReporter(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		DebugLog.logInfo("location changed.");

		// Stopping first limits each request to one fix and removes the pending 10-second timeout
		// message.
		stopLocationUpdates();
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// Rounded to whole metres, e.g. 12.6 becomes 13; with no accuracy the circle gets radius
		// 0.
		int accuracy = location.hasAccuracy() ? Math
				.round(location.getAccuracy()) : 0;
		DebugLog.logInfo(String.format("accuracy is %d", accuracy));

		// A fix that arrives before onMapReady is dropped, and updates have already been stopped
		// above.
		if (googleMap == null)
			return;
		googleMap.moveCamera(CameraUpdateFactory.zoomTo(17.2f));

		// Earlier marker and circle are removed so only one present-location pair is on the map.
		if (presentMarker != null)
			presentMarker.remove();

		if (accuracyCircle != null)
			accuracyCircle.remove();

		LatLng latlng = new LatLng(latitude, longitude);
		presentMarker = googleMap.addMarker(
				new MarkerOptions().position(latlng).icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.present_location)));

		CircleOptions circleOptions = new CircleOptions().center(latlng)
				.radius(accuracy);
		accuracyCircle = googleMap.addCircle(circleOptions);
		// Below Android M the resource getColor is used directly; both branches use the same color
		// for stroke and fill.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			accuracyCircle.setStrokeColor(getResources().getColor(R.color.as0200_radius_bak));
			accuracyCircle.setFillColor(getResources().getColor(R.color.as0200_radius_bak));
		} else {
			accuracyCircle.setStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.as0200_radius_bak));
			accuracyCircle.setFillColor(ContextCompat.getColor(getApplicationContext(), R.color.as0200_radius_bak));
		}


		// Center on the fix at zoom 17.2, then search for ATMs around the same coordinates.
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
		searchNearbyAtms(latitude, longitude);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		googleMap.getUiSettings().setTiltGesturesEnabled(false);
		googleMap.getUiSettings().setRotateGesturesEnabled(false);
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

		// These bounds, 15.2 to 18.2, are the same values the zoom buttons and the idle listener
		// check.
		googleMap.setMinZoomPreference(15.2f);
		googleMap.setMaxZoomPreference(18.2f);
		googleMap.setIndoorEnabled(false);

		googleMap.moveCamera(CameraUpdateFactory.zoomTo(17.2f));

		// Gives a starting view before any fresh fix arrives.
		Location lastKnownLocation = findLastKnownLocation();
		LatLng latLng;
		if (lastKnownLocation == null) {
			latLng = TOKYO_STATION;
		} else {
			latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
		}
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

		googleMap.setOnMapClickListener(mapClickListener);

		googleMap.setOnCameraIdleListener(cameraIdleListener);

		googleMap.setInfoWindowAdapter(infoWindowAdapter);

		// The layout with this id must be a MapWrapperLayout; 30 dp becomes 60 px at density 2.0.
		mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
		mapWrapperLayout.setMapAndOffset(googleMap, dpToPx(this, 30));

		// Inflated once and reused: getInfoWindow refills this one view for every marker.
		this.balloonView = (ViewGroup) getLayoutInflater().inflate(R.layout.maps_atm_balloon, null);
		this.balloonTitle = (TextView) this.balloonView
				.findViewById(R.id.balloon_item_title);
		this.balloonSnippet = (TextView) this.balloonView
				.findViewById(R.id.balloon_item_snippet);

		this.closeButton = (TextView) this.balloonView
				.findViewById(R.id.close_img_button);
		// Hides the window of the marker last bound by setMarker and clears the selection.
		this.closeButtonListener = new CloseButtonTouchListener(closeButton) {
			@Override
			protected void onCloseClick(View v, Marker m) {
				m.hideInfoWindow();
				selectedMarker = null;
			}
		};
		this.closeButton.setOnTouchListener(closeButtonListener);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a pending camera search, stops location updates and clears the searching flag
		// before UiState records the time.
		resetSearch();
		AppState.getUiState().markNow();
	}

	@Override
	public void onProviderDisabled(String provider) {
		DebugLog.logInfo(String.format("provider disabled. (%s)", provider));
		// Re-picks providers; refreshLocationProviders also stops any running request, and nothing
		// here starts a new one.
		refreshLocationProviders();
	}

	@Override
	public void onProviderEnabled(String provider) {
		DebugLog.logInfo(String.format("provider enabled. (%s)", provider));
		refreshLocationProviders();
	}

	@Override
	public void onResume() {
		DebugLog.logEnter();
		super.onResume();
		// Has no effect until initLocationManager has created timeoutHandler.
		refreshLocationProviders();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		DebugLog.logInfo(String.format("status changed. (%s, %d)", provider,
				status));
		// Maps the three known status codes to log text; any other value is logged as an error.
		DebugLog
				.logInfo(status == LocationProvider.OUT_OF_SERVICE ? "status out of service."
						: status == LocationProvider.TEMPORARILY_UNAVAILABLE ? "status temporarily unavailable."
						: status == LocationProvider.AVAILABLE ? "status available."
						: "status Error.");
	}

	/**
	 * Rounds half up, e.g. 30 dp at density 2.625 is 78.75 px, plus 0.5 gives 79.
	 */
	private int dpToPx(Context ctx, float dp) {
		float px = dp * ctx.getResources().getDisplayMetrics().density;
		return (int) (px + 0.5f);
	}

	/**
	 * A tap shows the zoom controls, which also schedules their auto-hide, and ends any running
	 * search; any exception here, such as zoomControls not being set, is ignored.
	 */
	private GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng point) {
			try {

				zoomControls.setVisibility(View.VISIBLE);

				// open up the inputs
				resetSearch();
			} catch (Exception e) {
			}
		}
	};

	private GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
		@Override
		public void onCameraIdle() {

			// The first idle only creates the handler and returns, so the initial camera setup
			// does not start a search.
			synchronized (cameraLock) {
				if (cameraIdleHandler == null) {
					cameraIdleHandler = new Handler();
					return;
				}

				// A runnable from an earlier idle is posted again; if it has already taken its
				// first step, it goes straight to its search branch.
				if (cameraIdleRunnable != null) {
					cameraIdleHandler.post(cameraIdleRunnable);
				}

				// Zooms back out to the minimum if the camera ended below 15.2.
				if (googleMap.getCameraPosition().zoom < 15.2f) {

					// カメラを移動する。
					googleMap.moveCamera(CameraUpdateFactory.zoomTo(15.2f));
				}

				// Two-step runnable: the first run reposts itself 1000 ms later, and the second
				// run removes whatever runnable cameraIdleRunnable then holds from the queue and
				// searches at the camera target.
				cameraIdleRunnable = new Runnable() {
					int attempts = 0;

					@Override
					public void run() {
						if (attempts == 0) {
							cameraIdleHandler.postDelayed(this, 1000);
							attempts++;
						} else {
							synchronized (cameraLock) {
								cameraIdleHandler
										.removeCallbacks(cameraIdleRunnable);
							}

							// マップ呼び出し
							searchAtCameraTarget();
						}
					}
				};

				cameraIdleHandler.post(cameraIdleRunnable);
			}
		}
	};

	GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
		@Override
		public View getInfoWindow(Marker marker) {
			// Markers without a title, such as the present-location marker, get no custom balloon:
			// returning null here and from getInfoContents leaves the map's default behaviour.
			if (marker.getTitle() == null || marker.getTitle().length() == 0) {
				return null;
			}

			// 取得したmarkerのタイトルとスニペットをバルーンにセット
			balloonTitle.setText(marker.getTitle());
			balloonSnippet.setText(marker.getSnippet());

			// Binds the close button to this marker and resets its pending state, so the close
			// button can fire once for each opened window.
			closeButtonListener.setMarker(marker);

			// 返すバルーンビュー
			mapWrapperLayout.setMarkerInfoWindow(marker, balloonView);
			selectedMarker = marker;
			return balloonView;
		}
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	};


	/**
	 * Lazily gets the location manager, then takes the newer fix of the enabled network and GPS
	 * providers, e.g. network time 1000 beats GPS time 900, and a tie picks GPS. With neither
	 * provider, or on a missing permission (SecurityException), it returns null.
	 */
	private Location findLastKnownLocation() {
		Location location = null;
		try {
			if (locationManager == null) {
				locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			}

			Location locationNet = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
			Location locationGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;

			if (locationNet != null && locationGps != null) {
				if (locationNet.getTime() > locationGps.getTime()) {
					location = locationNet;
				} else {
					location = locationGps;
				}
			} else if (locationNet != null) {
				location = locationNet;
			} else if (locationGps != null) {
				location = locationGps;
			}
		} catch (SecurityException e) {
		}

		return location;
	}


	/**
	 * Builds the balloon text: name, address line, place information, a heading, the hours with
	 * each "<br />" turned into a line break, and the update date with a suffix; a missing key
	 * throws JSONException, which addAtmMarkers catches to skip the item.
	 */
	private StringBuilder buildAtmInfo(JSONObject atm) throws JSONException {
		DebugLog.logEnter();

		StringBuilder snippet = new StringBuilder();

		String name = atm.getString("name");
		String line = atm.getString("address_line");
		String info = atm.getString("atm_setting_place_information");
		String hour = atm.getString("atm_business_hours");
		String date = atm.getString("update_at");

		snippet.append(name).append("\n").append(line).append("\n")
				.append(info).append("\n").append("ATM営業時間").append("\n")
				.append(hour.replaceAll("<br />", "\n")).append("\n")
				.append(date).append(" 更新");

		return snippet;
	}

	/**
	 * Kind "1" to "4" each map to a drawable; any other kind returns 0, which addAtmMarkers treats
	 * as "no marker".
	 */
	private int getMarkerIcon(JSONObject atm) throws JSONException {
		DebugLog.logEnter();

		int icon = 0;
		String kind = atm.getString("kind");
		if ("1".equals(kind)) {
			icon = R.drawable.marker_btmu;
		} else if ("2".equals(kind)) {
			icon = R.drawable.marker_7;
		} else if ("3".equals(kind)) {
			icon = R.drawable.marker_lans;
		} else if ("4".equals(kind)) {
			icon = R.drawable.marker_enet;
		}

		return icon;
	}

	/**
	 * Also toggles the indeterminate progress indicator of the window.
	 */
	private void setSearching(boolean value) {
		DebugLog.logEnter();

		setProgressBarIndeterminateVisibility(value);

		JibunMapActivity.isSearching = value;

		DebugLog.logInfo(String.format("isSearching %b", JibunMapActivity.isSearching));
	}

	/**
	 * Geocodes the keyword into up to 10 results and uses the first one whose country code is JP.
	 * No match or any exception ends the search through resetSearch; on a match, searchNearbyAtms
	 * runs in this same call.
	 */
	protected void searchAddress(final String keyword) {
		DebugLog.logEnter();
		DebugLog.logInfo(String.format("keyword is %s", keyword));

		setSearching(true);

		Geocoder coder = new Geocoder(this, Locale.getDefault());
		try {
			List<Address> addresses = coder.getFromLocationName(keyword, 10);
			if (addresses != null) {
				for (Address address : addresses) {
					if ("JP".equals(address.getCountryCode())) {
						double latitude = address.getLatitude();
						double longitude = address.getLongitude();

						// カメラを移動する。
						googleMap.moveCamera(CameraUpdateFactory.zoomTo(17.2f));
						googleMap.moveCamera(CameraUpdateFactory
								.newLatLng(new LatLng(latitude, longitude)));

						// マップ呼び出し
						searchNearbyAtms(latitude, longitude);

						return;
					}
				}
			}
			resetSearch();
		} catch (Exception e) {
			resetSearch();
		}
	}

	/**
	 * Builds a GET URL like host?latitude=35.68&longitude=139.76&distance=1500 and reads the body
	 * in 1024-byte chunks, decoded with the platform default charset. The "items" array is posted
	 * to the main handler. Every exception is ignored, and the finally block always posts
	 * resetSearch, so the searching flag is cleared after the marker task whether or not the
	 * request worked.
	 */
	protected void searchNearbyAtms(double latitude, double longitude) {
		DebugLog.logEnter();

		try {
			// Any pending location request or timeout ends once a search begins.
			stopLocationUpdates();
			String host = AppState.getLifecycleManager().setPage(38, 0);
			StringBuilder uriString = new StringBuilder(host);
			uriString.append("?");
			uriString.append("latitude=").append(latitude);
			uriString.append("&");
			uriString.append("longitude=").append(longitude);

			StringBuilder uriParams = new StringBuilder(buildDistanceParam());
			uriString.append("&");
			uriString.append(uriParams);

			DebugLog
					.logInfo(String.format("request uri: %s", uriString.toString()));

			HttpURLConnection connection = (HttpURLConnection) new URL(
					uriString.toString()).openConnection();
			connection.setRequestMethod("GET");
			String json;
			try {
				connection.connect();
				BufferedInputStream input = new BufferedInputStream(
						connection.getInputStream());
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				while (true) {
					int len = input.read(buf);
					if (len == -1)
						break;
					if (len > 0)
						output.write(buf, 0, len);
				}
				json = new String(output.toByteArray());
			} finally {
				connection.disconnect();
			}
			JSONObject result = new JSONObject(json);
			int count = result.getInt("count");
			final JSONArray items = result.getJSONArray("items");
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					addAtmMarkers(items);
				}
			});

		} catch (SocketException e) {
		} catch (Exception e) {
		} finally {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					resetSearch();
				}
			});
		}
	}


	/**
	 * Converts the screen's longer side into metres: with 1920 px and 480 px per 1000 m,
	 * 1920*1000/480 gives 4000, which is clamped to 3000. A scale of 0 px gives an infinite float
	 * that casts to Integer.MAX_VALUE and also clamps to 3000.
	 */
	private String buildDistanceParam() {
		DebugLog.logEnter();

		final Display display = getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);

		final int length = size.y > size.x ? size.y : size.x;
		int distance = (int) ((float) (length * 1000) / getScaleInPixels(1000.0f));

		// 1kmないし3kmの範囲に調整
		if (distance < 1000) {
			distance = 1000;
		} else if (distance > 3000) {
			distance = 3000;
		}

		StringBuilder params = new StringBuilder();
		params.append("distance=").append(String.valueOf(distance));

		return params.toString();
	}

	/**
	 * Measures the metres in 0.5 degrees of longitude at the fixed station (about 45,200 m at
	 * latitude 35.68), giving degrees per metre. That is multiplied by dp, used here as metres,
	 * and both points are projected through the current map to return the horizontal pixel span.
	 * Near 0.011 degrees result for 1000 m; requires googleMap to be ready.
	 */
	public int getScaleInPixels(float dp) {
		Location locationStart = new Location("");
		locationStart.setLatitude(JibunMapActivity.TOKYO_STATION.latitude);
		locationStart.setLongitude(JibunMapActivity.TOKYO_STATION.longitude);

		Location locationEndTmp = new Location("");
		locationEndTmp.setLatitude(JibunMapActivity.TOKYO_STATION.latitude);
		locationEndTmp.setLongitude(JibunMapActivity.TOKYO_STATION.longitude + 0.5);

		float locationDistanceTmp = locationStart.distanceTo(locationEndTmp);
		double adjust = 0.5 / locationDistanceTmp;

		double tmpOfMap = dp * adjust;
		final Projection projection = googleMap.getProjection();
		Point startPoint = projection.toScreenLocation(JibunMapActivity.TOKYO_STATION);
		LatLng latLng = new LatLng(JibunMapActivity.TOKYO_STATION.latitude, JibunMapActivity.TOKYO_STATION.longitude + tmpOfMap);
		Point endPoint = projection.toScreenLocation(latLng);

		return Math.abs(endPoint.x - startPoint.x);
	}

	/**
	 * Each item is parsed on its own: a JSONException skips and logs only that item. A marker is
	 * added only with a non-empty title and a known icon.
	 */
	protected void addAtmMarkers(JSONArray items) {
		DebugLog.logEnter();

		for (int i = 0; i < items.length(); i++) {
			try {
				JSONObject atm = items.getJSONObject(i);

				double latitude = atm.getDouble("latitude");
				double longitude = atm.getDouble("longitude");
				StringBuilder snippet = buildAtmInfo(atm);
				String title = getAtmName(atm);
				int icon = getMarkerIcon(atm);

				if (!"".equals(title) && icon != 0) {
					googleMap.addMarker(new MarkerOptions()
							.position(new LatLng(latitude, longitude))
							.icon(BitmapDescriptorFactory.fromResource(icon))
							.title(title)
							.snippet(snippet.toString()));
				}

			} catch (JSONException e) {
				DebugLog.logInfo(String.format("exception message is %s.", e.getMessage()));
			}
		}
	}

	/**
	 * Order matters: the fragment is added, the controls are hidden and given their hide handler
	 * and timer before anything can make them visible, then the location manager and
	 * timeoutHandler are created. The start is posted rather than called directly; fineProvider is
	 * set only by refreshLocationProviders, and while it is null the start falls back to the
	 * default search.
	 */
	protected void initMapControls(int did, ScrollView scrollView) {

		showMapFragment(did, scrollView);

		zoomControls.setVisibility(View.GONE);

		zoomControls.setHideHandlerAndTimer(zoomHideHandler, zoomHideTimer);

		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons only step while the zoom is inside the 15.2 to 18.2 bounds set in
				// onMapReady.
				if (googleMap.getCameraPosition().zoom < 18.2f) {
					googleMap.moveCamera(CameraUpdateFactory.zoomIn());
				}
			}
		});

		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (googleMap.getCameraPosition().zoom > 15.2f) {
					googleMap.moveCamera(CameraUpdateFactory.zoomOut());
				}
			}
		});

		initLocationManager();

		timeoutHandler.post(new Runnable() {
			@Override
			public void run() {
				startFineLocationUpdates();
			}
		});
	}

	/**
	 * Adds the map fragment into the container with id tag; getMapAsync later calls onMapReady on
	 * this activity.
	 */
	public void showMapFragment(int tag, ScrollView scrollView) {
		ScrollMapFragment f = ScrollMapFragment.newInstance();
		// If there is a scroll view, the map keeps it from intercepting
		// touch events.
		if (scrollView != null) {
			f.setScrollView(scrollView);
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(tag, f);
		ft.commit();
		f.getMapAsync(this);
	}

	/**
	 * Kinds "3" and "4" use fixed string resources; every other kind uses bank_name as given.
	 */
	private String getAtmName(JSONObject atm) throws JSONException {
		DebugLog.logEnter();

		String name = atm.getString("bank_name");
		String kind = atm.getString("kind");
		int nameId = 0;
		if ("3".equals(kind)) {
			nameId = R.string.As0200_LANS_ATM_NAME;
		} else if ("4".equals(kind)) {
			nameId = R.string.As0200_ENET_ATM_NAME;
		} else {
			return name;
		}

		return getString(nameId);
	}

	public void searchAtCameraTarget() {
		DebugLog.logEnter();

		// Below the minimum zoom the visible area is not searched.
		if (googleMap.getCameraPosition().zoom < 15.2f) {
			// マップ呼び出しは行わない
			return;
		}

		searchNearbyAtms(googleMap.getCameraPosition().target.latitude,
				googleMap.getCameraPosition().target.longitude);
	}



	protected void startFineLocationUpdates() {
		startLocationUpdates(fineProvider);
	}

	/**
	 * Both location permissions must be granted, otherwise the provider is treated as absent and
	 * the default search runs. On success, updates are requested with no minimum time or distance,
	 * and a what=1 message carrying the provider name is queued for 10 000 ms of uptime later as
	 * the timeout.
	 */
	protected void startLocationUpdates(String provider) {
		DebugLog.logInfo(String.format("update location. (%s)",
				provider != null ? provider : "null"));
		if (timeoutHandler == null)
			return;

		boolean isFineAllowed = AndroidUtil
				.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		boolean isCoarseAllowed = AndroidUtil
				.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (!isFineAllowed || !isCoarseAllowed)
			provider = null;

		String msg;
		if (provider != null) {
			// provider available.
			setSearching(true);
			locationManager.requestLocationUpdates(provider, 0, 0, this);
			Message msg2 = timeoutHandler.obtainMessage(1, provider);
			long timeout = SystemClock.uptimeMillis() + 1000 * 10;
			timeoutHandler.sendMessageAtTime(msg2, timeout);
			LocationProvider p = locationManager
					.getProvider(provider);
			msg = String
					.format("provider details. (name = %s, accuracy = %d, power requirement = %d)",
							p.getName(), p.getAccuracy(),
							p.getPowerRequirement());
		} else {
			// provider unavailable.
			searchDefaultLocation();
			msg = getString(R.string.As0200_error_location_provider_notfound);
		}
		DebugLog.logInfo(msg);
	}

	/**
	 * Geocodes a fixed station name as the fallback location.
	 */
	protected void searchDefaultLocation() {
		DebugLog.logEnter();
		searchAddress("東京駅");
	}

	protected void stopLocationUpdates() {
		DebugLog.logEnter();
		if (timeoutHandler == null)
			return;

		// Drops the pending timeout; listener removal below happens only when both permissions are
		// held.
		timeoutHandler.removeMessages(1);

		// unregister location manager listener.
		boolean isFineAllowed = AndroidUtil
				.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		boolean isCoarseAllowed = AndroidUtil
				.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (isFineAllowed && isCoarseAllowed)
			locationManager.removeUpdates(this);
	}

	/**
	 * The Handler is bound to the calling thread's looper. On timeout, e.g. GPS times out with
	 * network as coarse, it retries on network; when network then times out, coarse equals the
	 * timed-out provider, so the default search runs.
	 */
	protected void initLocationManager() {
		DebugLog.logEnter();

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		timeoutHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				DebugLog.logInfo(String.format("handle message. (%d)", msg.what));

				if (msg.what == 1) {
					// 測位タイムアウト
					DebugLog.logInfo("timeout location update.");
					stopLocationUpdates();
					String provider = (String) msg.obj;
					DebugLog.logInfo(String.format("timeout provider. (%s)", provider));
					if (coarseProvider != null
							&& !coarseProvider.equals(provider)) {
						DebugLog
								.logInfo(String.format(
										"retry location update. (%s)",
										coarseProvider));
						startLocationUpdates(coarseProvider);
					} else {
						searchDefaultLocation();
					}
				}
			}
		};
	}

	/**
	 * Both enabled: GPS fine, network coarse; only one enabled: that one becomes fine and coarse
	 * is null; neither: both null.
	 */
	protected void refreshLocationProviders() {
		DebugLog.logInfo("refresh location providers.");
		if (timeoutHandler == null)
			return;

		stopLocationUpdates();

		boolean fineAvailable = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean coarseAvailable = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (fineAvailable && coarseAvailable) {
			fineProvider = LocationManager.GPS_PROVIDER;
			coarseProvider = LocationManager.NETWORK_PROVIDER;
		} else if (fineAvailable && !coarseAvailable) {
			fineProvider = LocationManager.GPS_PROVIDER;
			coarseProvider = null;
		} else if (!fineAvailable && coarseAvailable) {
			fineProvider = LocationManager.NETWORK_PROVIDER;
			coarseProvider = null;
		} else {
			fineProvider = null;
			coarseProvider = null;
		}

		DebugLog.logInfo(String.format("accuracy fine provider. (%s)",
				(fineProvider == null ? "null" : fineProvider)));
		DebugLog.logInfo(String.format("accuracy coarse provider. (%s)",
				(coarseProvider == null ? "null" : coarseProvider)));
	}

	/**
	 * Removes the queued camera runnable and forgets it, so the next idle creates a fresh one.
	 */
	public void cancelCameraIdleTask() {
		synchronized (cameraLock) {
			if (cameraIdleHandler == null) {
			} else {
				if (cameraIdleRunnable != null) {
					cameraIdleHandler.removeCallbacks(cameraIdleRunnable);
					cameraIdleRunnable = null;
				}
			}
		}
	}

	/**
	 * Cancels the camera search first, then location updates, then clears the progress flag.
	 */
	public void resetSearch() {
		DebugLog.logEnter();
		cancelCameraIdleTask();
		stopLocationUpdates();
		setSearching(false);
	}





	/**
	 * Puts an empty FrameLayout on top of the map view so that touches inside the map ask an
	 * enclosing ScrollView to stop intercepting, letting map gestures reach the map.
	 */
	public static class ScrollMapFragment extends MapFragment {
		private ScrollView scrollView = null;

		public static ScrollMapFragment newInstance() {
			return new ScrollMapFragment();
		}

		public void setScrollView(ScrollView view) {
			this.scrollView = view;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup c, Bundle bundle) {
			View view = super.onCreateView(inflater, c, bundle);
			ViewGroup group = (ViewGroup) view;
			// Added last, so it sits above the map and sees each touch first; with no children or
			// click handling it does not consume events, and they go on to the map beneath.
			TouchBlockingFrameLayout frameLayout = new TouchBlockingFrameLayout(this.getActivity());
			group.addView(frameLayout);
			return view;
		}

		private class TouchBlockingFrameLayout extends FrameLayout {
			public TouchBlockingFrameLayout(Context context) {
				super(context);
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				int action = ev.getAction();

				if ((action == MotionEvent.ACTION_DOWN
								|| action == MotionEvent.ACTION_UP)
								&& scrollView != null) {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return super.dispatchTouchEvent(ev);
			}
		}
	}

	/**
	 * Becoming VISIBLE schedules a hide 1000 ms later: the timer task posts to hideHandler, which
	 * sets GONE, and GONE does not reschedule. setHideHandlerAndTimer must be called before the
	 * controls are made visible, since scheduleHide uses both.
	 */
	public static class JibunZoomControls extends ZoomControls {
		private Handler hideHandler;
		private Timer hideTimer;
		private TimerTask hideTask;
		private LinearLayout zoomLayout;

		public JibunZoomControls(Context context) {
			super(context);
			initFields();
		}

		public JibunZoomControls(Context context, AttributeSet attrs) {
			super(context, attrs);
			initFields();
		}

		private void initFields() {
			this.hideHandler = null;
			this.hideTimer = null;
			this.hideTask = null;
			this.zoomLayout = this;
		}

		public void scheduleHide() {
			cancelHide();
			this.hideTask = new TimerTask() {
				@Override
				public void run() {
					hideHandler.post(new Runnable() {
						@Override
						public void run() {
							zoomLayout.setVisibility(View.GONE);
						}
					});
				}
			};
			this.hideTimer.schedule(this.hideTask, 1000);
		}

		public void setHideHandlerAndTimer(Handler hideHandler,
										   Timer hideTimer) {
			this.hideHandler = hideHandler;
			this.hideTimer = hideTimer;
		}

		/**
		 * Cancels the pending hide and purges cancelled tasks from the shared timer's queue.
		 */
		public void cancelHide() {
			if (this.hideTask != null) {
				this.hideTask.cancel();
				this.hideTimer.purge();
				this.hideTask = null;
			}
		}

		@Override
		public void setVisibility(int visibility) {
			super.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				scheduleHide();
			}
		}
	}

	/**
	 * Turns a touch-up on the close view into a call of onCloseClick 150 ms later. Only the first
	 * up after setMarker schedules a call; later ups return false until setMarker resets
	 * clickPending. Down is consumed so that up events follow, and other actions are not consumed.
	 */
	abstract class CloseButtonTouchListener implements View.OnTouchListener {

		private final View closeView;
		private final Handler handler = new Handler();
		private Marker marker;
		private boolean clickPending = false;

		private final Runnable clickRunnable = new Runnable() {
			@Override
			public void run() {
				onCloseClick(closeView, marker);
			}
		};

		public CloseButtonTouchListener(View v) {
			this.closeView = v;
		}

		public void setMarker(Marker m) {
			this.marker = m;
			this.clickPending = false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int evtCode = event.getActionMasked();

			switch (evtCode) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					if (!clickPending) {
						clickPending = true;
						handler.postDelayed(clickRunnable, 150);
						break;
					}
					return false;
				default:
					return false;
			}
			return true;
		}

		protected abstract void onCloseClick(View v, Marker marker);
	}


}
