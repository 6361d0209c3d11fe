/*
 * Shows one tracked vehicle on a Google map and keeps it current by polling a tracking web
 * service. onCreate binds the views and the map-type buttons, then asks for the map. Once
 * onMapReady has a location permission, it waits for the map to load and starts callLiveTrack.
 * Each good poll parses the reply into pAllLiveTrack and pAdapterTrack, then either slides the
 * existing vehicle marker through animateMarker and rotateMarker or rebuilds the markers through
 * makeMaker1, and fills the detail panel through showDetail. The fields mdraw, prevdatetime,
 * previconname and startorient carry state from one poll to the next, while the device's own
 * position is drawn as a separate marker through the LocationListener callbacks.
 */
package com.daltefen.gpstracker_new.activities.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.daltefen.gpstracker_new.R;
import com.daltefen.gpstracker_new.activities.SplashActivity;
import com.daltefen.gpstracker_new.model.Global;
import com.daltefen.gpstracker_new.model.LiveTrackModel;
import com.daltefen.gpstracker_new.netutil.CommonAsyncTask;
import com.daltefen.gpstracker_new.netutil.WebServiceClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the home row, its own location listener and its own
 * map-ready callback, so all three register with this.
 */
public class LiveStatus_MapViewActivity extends Activity implements View.OnClickListener, LocationListener, OnMapReadyCallback
{

	LinearLayout linearHome;
	TextView txtHome, txtScreenTitle;
	EditText edtVehicleNo;
	RadioButton radioStreet, radioSatellite, radioTraffic;
	LinearLayout linearDetail;
	TextView txtAssetName, txtLocation, txtInputStatus, txtSpeed, txtLastData, txtNetwork;

	/**
	 * Holds the map passed to onMapReady and is null until then, which is why the radio listeners
	 * check it before changing the map type.
	 */
	GoogleMap mv;
	MapView mapView;

	/**
	 * Holds the vehicle marker from the latest makeMaker1 call; animateMarker and rotateMarker
	 * move and turn this marker.
	 */
	Marker m1;
	View markerview;
	LayoutInflater inflater;
	ImageView image_view;
	/**
	 * Rebuilt by each makeMaker1 call with a single position, taken from the first response item.
	 */
	ArrayList<LatLng> aa_list;

	//handler
	Handler handler = new Handler();

	/**
	 * Set to 1 once makeMaker1 has drawn markers; while it is 0, every poll rebuilds the markers
	 * instead of animating them.
	 */
	int mdraw = 0;
	/**
	 * Lets only the first rebuild fit the camera to the vehicle, so later rebuilds keep the user's
	 * own pan and zoom.
	 */
	boolean bMoveCamera = true;

	/**
	 * Both lists are cleared and refilled with the same parsed items on each good poll; the
	 * display code reads pAdapterTrack, while the rotation reads the orientation from
	 * pAllLiveTrack.
	 */
	ArrayList<LiveTrackModel> pAdapterTrack = new ArrayList<>();
	ArrayList<LiveTrackModel> pAllLiveTrack = new ArrayList<>();

	private JSONObject objRes;
	private JSONArray objResArray;
	private String strRes;
	private CommonAsyncTask mAsyncTask = null;

	/**
	 * Both limits are passed to requestLocationUpdates for the GPS provider and for the network
	 * provider.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;   // 1 minute
	/**
	 * The angle the vehicle marker was last told to rotate to, used as the start angle of the next
	 * rotation.
	 */
	public float startorient = 0;
	/**
	 * Timestamp of the previous response; if it has not changed, no animation runs and the marker
	 * is rebuilt in place.
	 */
	public String prevdatetime = "";
	/**
	 * Icon of the last response, so a change of icon redraws the marker instead of moving it.
	 */
	public String previconname = "";
	/**
	 * Posted on handler 15 s after each good poll and removed in onStop; each run sends one new
	 * request.
	 */
	private Runnable runnable = new Runnable()
	{
		public void run()
		{
			callLiveTrack();
		}
	};
	/**
	 * The own-position marker; while it is null, the location callbacks may draw a new one.
	 */
	Marker marker = null;
	TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livestatus_map_view);
		linearHome = findViewById(R.id.linearHome);
		txtHome = findViewById(R.id.txtHome);
		txtScreenTitle = findViewById(R.id.txtScreenTitle);
		edtVehicleNo = findViewById(R.id.edtVehicleNo);
		radioStreet = findViewById(R.id.radioStreet);
		radioSatellite = findViewById(R.id.radioSatellite);
		radioTraffic = findViewById(R.id.radioTraffic);
		linearDetail = findViewById(R.id.linearDetails);
		txtAssetName = findViewById(R.id.txtAssetName);
		txtLocation = findViewById(R.id.txtLocation);
		txtInputStatus = findViewById(R.id.txtInputStatus);
		txtSpeed = findViewById(R.id.txtSpeed);
		txtLastData = findViewById(R.id.txtLastData);
		txtNetwork = findViewById(R.id.txtNetwork);
		// The details stay hidden until showDetail runs after the first good poll.
		linearDetail.setVisibility(View.GONE);
		radioStreet.setChecked(true);
		radioSatellite.setChecked(false);
		radioTraffic.setChecked(false);
		linearHome.setOnClickListener(this);
		// Each radio listener sets its map type and unchecks the other two buttons by hand, so
		// exactly one stays checked.
		radioStreet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mv!=null)
					mv.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				radioStreet.setChecked(true);
				radioSatellite.setChecked(false);
				radioTraffic.setChecked(false);
			}
		});
		radioSatellite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mv!=null)
					mv.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				radioStreet.setChecked(false);
				radioSatellite.setChecked(true);
				radioTraffic.setChecked(false);
			}
		});
		// This button switches to the terrain type, and it is hidden further down in onCreate.
		radioTraffic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mv!=null)
					mv.setMapType(GoogleMap.MAP_TYPE_TERRAIN );
				radioStreet.setChecked(false);
				radioSatellite.setChecked(false);
				radioTraffic.setChecked(true);
			}
		});

		setFont();
		radioTraffic.setVisibility(View.GONE);
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs the activity's lifecycle calls forwarded to it; onCreate must reach it
		// with the saved state before getMapAsync runs.
		mapView.onCreate(savedInstanceState);
		setUpMapIfNeeded();
	}

	public void setFont()
	{
		Typeface font_ft = Typeface.createFromAsset(getAssets(), "ft.ttf");
		Typeface font_quicksand = Typeface.createFromAsset(getAssets(), "quicksand_regular.otf");
		Typeface font_roboto = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
	}

	/**
	 * Loads the map asynchronously if Google Maps is installed, otherwise offers
	 * to open its store page.
	 */
	private void setUpMapIfNeeded()
	{
		if (isGoogleMapsInstalled()) {
			// The view is resumed before getMapAsync so the map can draw once onMapReady hands it
			// over.
			mapView.onResume();
			mapView.getMapAsync(this);
        } else {
            // The dialog cannot be dismissed without its button, and OK opens the store page for
            // Maps; on this branch no map is loaded and no polling ever starts.
            AlertDialog builder = new AlertDialog.Builder(this).create();
            builder.setMessage("Install Google Maps");
            builder.setCancelable(false);
            builder.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
                    startActivity(intent);
                }
            });
            builder.show();
            // The user does not have Google Maps installed
        }
	}



	/**
	 * The lookup throws NameNotFoundException when the Maps package is absent, which becomes
	 * false; flag 0 asks for no extra metadata.
	 */
	public boolean isGoogleMapsInstalled()
	{
		try
		{
			getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		} catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Each call creates a new CommonAsyncTask and replaces mAsyncTask, so onStop can cancel only
	 * the latest request.
	 */
	public void callLiveTrack()
	{
		mAsyncTask = new CommonAsyncTask(LiveStatus_MapViewActivity.this, false, new CommonAsyncTask.asyncTaskListener()
		{
			// Posts the stored username and password from Global.spGlobal, plus the selected
			// vehicle's number, as a multipart form to tracksingle.php. Any exception, including a
			// reply that is not JSON, returns false.
			public Boolean onTaskExecuting()
			{
				try
				{
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("username", Global.spGlobal.getString("username", "")));
					nameValuePairs.add(new BasicNameValuePair("password", Global.spGlobal.getString("password", "")));
					nameValuePairs.add(new BasicNameValuePair("vehicle", Global.g_selectedLiveTrackModel.vehicleNo));
					RequestBody postData = new MultipartBody.Builder().setType(MultipartBody.FORM)
							.addFormDataPart("username", Global.spGlobal.getString("username", ""))
							.addFormDataPart("password", Global.spGlobal.getString("password", ""))
							.addFormDataPart("vehicle", Global.g_selectedLiveTrackModel.vehicleNo)
							.build();
					WebServiceClient api = new WebServiceClient(LiveStatus_MapViewActivity.this);
					objRes = new JSONObject(api.sendDataToServerNew(Global.SERVER_URL + "tracksingle.php",postData));
					if(objRes != null)
						return true;
					return false;
				} catch(Exception ex)
				{
					return false;
				}
			}

			// A false status sends the user back to SplashActivity with CLEAR_TOP. A true status
			// whose JSON "status" field is false does nothing, so polling stops quietly.
			public void onTaskFinish(Boolean status)
			{
				if(status)
				{
					try
					{
						if(objRes.getBoolean("status"))
						{
							// Both lists are cleared first, so items from the previous poll never
							// mix with the new ones.
							pAllLiveTrack.clear();
							pAdapterTrack.clear();
							objResArray = objRes.getJSONArray("response");
							for(int i = 0; i < objResArray.length(); i++)
							{
								// Each key is copied into the model field assigned below.
								// getString and getInt throw JSONException on a missing key, and
								// getInt also throws on a non-numeric value; both end in the
								// catch, with no next poll scheduled.
								JSONObject objItem = objResArray.getJSONObject(i);
								LiveTrackModel liveTrackModel = new LiveTrackModel();
								liveTrackModel.vehicleNo = objItem.getString("a");
								liveTrackModel.latitude = objItem.getString("b");
								liveTrackModel.longitude = objItem.getString("c");
								liveTrackModel.km = objItem.getInt("d");
								liveTrackModel.mainPower = objItem.getString("e");
								liveTrackModel.gpsSignalAvilabilty = objItem.getString("f");
								liveTrackModel.satelliteNo = objItem.getInt("g");
								liveTrackModel.orientation = objItem.getInt("h");
								liveTrackModel.location = objItem.getString("i");
								liveTrackModel.ignition = objItem.getString("j");
								liveTrackModel.idling = objItem.getString("k");
								liveTrackModel.datetime = objItem.getString("l");
								liveTrackModel.standingSince = objItem.getString("m");
								liveTrackModel.iconName = objItem.getString("n");
								liveTrackModel.alertStatus = objItem.getString("o");
								liveTrackModel.speed = objItem.getString("p");
								pAllLiveTrack.add(liveTrackModel);
								pAdapterTrack.add(liveTrackModel);
							}
							// Only the first item of the response is ever used; an empty array ends
							// in the catch below. A green icon that the last poll drew as well
							// (mdraw == 1) is moved in place; any other icon makes the markers be
							// rebuilt.
							if((pAdapterTrack.get(0).iconName.equals("bike-green.png") || pAdapterTrack.get(0).iconName.equals("car-green.png")) && mdraw == 1 && pAdapterTrack.get(0).iconName.equals(previconname))    // only changing position
							{
								// Example: the same green icon arrives with datetime "10:00:00"
								// and then "10:00:15", so the marker slides to the new fix. If the
								// same datetime arrives twice, the marker is rebuilt at the same
								// spot instead.
								if(!prevdatetime.equals(pAdapterTrack.get(0).datetime))
								{
									// Double.valueOf throws NumberFormatException on a non-numeric
									// coordinate, which the catch below handles.
									LatLng markerPosition = new LatLng(Double.valueOf(pAdapterTrack.get(0).latitude), Double.valueOf(pAdapterTrack.get(0).longitude));
									animateMarker(markerPosition, true); // smooth animation to the new position
									showDetail();
								} else
								{
									makeMaker1();
									showDetail();
								}
							} else   // reloading markers
							{
								makeMaker1();
								showDetail();
							}
							// Saved only after the marker work, so the next poll compares its
							// reply with this one.
							prevdatetime = pAdapterTrack.get(0).datetime;
							previconname = pAdapterTrack.get(0).iconName;
							// The next poll is scheduled only after a response with status true
							// that parses. A false status or a parse error ends the 15 s polling
							// loop, and onStop pauses it. The 15 s delay matches the 15 s marker
							// animation, so movement fills the gap between polls.
							handler.postDelayed(runnable, 15000);
						}
					} catch(JSONException | IndexOutOfBoundsException | NumberFormatException e)
					{
						Toast.makeText(LiveStatus_MapViewActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else
				{
					Toast.makeText(LiveStatus_MapViewActivity.this,"Error Please Try Again",Toast.LENGTH_SHORT).show();
					// CLEAR_TOP removes the activities above SplashActivity if it is already in
					// the task, so the user restarts from there.
					Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		mAsyncTask.execute();
	}

	/**
	 * Reads only the first item. Example: speed "40 Km" becomes "40 Km/hour", and every "Km" in
	 * the string is replaced.
	 */
	private void showDetail()
	{
		linearDetail.setVisibility(View.VISIBLE);
		int i = 0;
		txtAssetName.setText(pAdapterTrack.get(i).vehicleNo);
		txtInputStatus.setText("IGNITION " + pAdapterTrack.get(i).ignition);
		if (pAdapterTrack.get(i).speed != null)
			txtSpeed.setText(pAdapterTrack.get(i).speed.replace("Km", "Km/hour"));
		else
			txtSpeed.setText("");
		txtLastData.setText(pAdapterTrack.get(i).datetime);
		// The flag matches "Y" in any case; any other value, including an empty one, shows no
		// signal.
		if (pAdapterTrack.get(i).gpsSignalAvilabilty.equalsIgnoreCase("Y"))
			txtNetwork.setText("GPS SIGNAL OK");
		else
			txtNetwork.setText("GPS NO SIGNAL");
		// Appends to the text set just above. Example: "GPS SIGNAL OK - GSM SIGNAL 7" when
		// satelliteNo is 7.
		txtNetwork.setText(txtNetwork.getText() + " - GSM SIGNAL " + pAdapterTrack.get(i).satelliteNo);
		txtLocation.setText(pAdapterTrack.get(i).location);
	}

	/**
	 * Every 16 ms, a new Handler on the calling thread's looper updates the marker's rotation
	 * until 15 s have passed. Every call starts its own loop.
	 */
	public void rotateMarker(final Marker marker, final float toRotation, final float startRotation)
	{
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final long duration = 15000;
		final Interpolator interpolator = new LinearInterpolator();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				long elapsed = SystemClock.uptimeMillis() - start;
				// LinearInterpolator returns its input unchanged, so t is simply elapsed divided
				// by duration, and the loop stops posting once t reaches 1.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				// Linear blend from startRotation to toRotation over 15 s. With startRotation 90 and
				// toRotation 270, the angle at 7500 ms is 180.
				float rot = t * toRotation + (1 - t) * startRotation;
				marker.setRotation(-rot > 180 ? rot / 2 : rot);
				if(t < 1.0)
				{
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				}
			}
		});
		// Set when the animation is started, not when it ends, so the next call starts from this
		// target angle.
		startorient = toRotation;
	}

	/**
	 * Moves m1 in a straight line in latitude and longitude over 15 s. Example: from latitude 10.0
	 * to 10.3, the marker is at 10.1 after 5000 ms. Any exception, such as no map or no marker
	 * yet, is shown as a long toast.
	 */
	public void animateMarker(final LatLng toPosition, final boolean hideMarke)
	{
		try
		{
			final Handler handler = new Handler();
			final long start = SystemClock.uptimeMillis();
			Projection proj = mv.getProjection();
			// The start is m1's current position, sent through the map projection to screen pixels
			// and back.
			Point startPoint = proj.toScreenLocation(m1.getPosition());
			final LatLng startLatLng = proj.fromScreenLocation(startPoint);
			final long duration = 15000;
			final Interpolator interpolator = new LinearInterpolator();

			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					long elapsed = SystemClock.uptimeMillis() - start;
					float t = interpolator.getInterpolation((float) elapsed / duration);
					double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
					double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
					m1.setPosition(new LatLng(lat, lng));
					if(t < 1.0)
					{
						// Post again 16ms later.
						handler.postDelayed(this, 16);
					}

				}
			});
			// Turns the marker from the last angle to the first item's orientation over the same
			// 15 s as the move.
			rotateMarker(m1, pAllLiveTrack.get(0).orientation, startorient);
			// Fit the camera around the start position and its mirror beyond the target
			LatLng otherSidePos = new LatLng(2 * toPosition.latitude - startLatLng.latitude,
					2 * toPosition.longitude - startLatLng.longitude);
			// Example: start (10.0, 76.0) and target (10.3, 76.2) give the mirror point (10.6,
			// 76.4), so the box is centred on the target, with 50 px of padding.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(startLatLng);
			builder.include(otherSidePos);
			LatLngBounds bounds = builder.build();
			mv.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
		} catch(Exception ex)
		{
			Toast.makeText(this, ex.getMessage().toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Inflates a fresh marker layout, picks its drawable from the icon name, draws the layout into
	 * a bitmap and adds a marker at the first item's position on a cleared map. An icon name not
	 * listed below keeps the layout's default image.
	 */
	public void makeMaker1()
	{
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		markerview = inflater.inflate(R.layout.activity_mapmarker, null);
		image_view = (ImageView) markerview.findViewById(R.id.bike_image);

		// Holds a copy of the coordinate strings; the info window adapter below compares them with
		// the tapped marker's position.
		ArrayList<LiveTrackModel> latlng_list = new ArrayList<>();
		aa_list = new ArrayList<>();
		aa_list.add(new LatLng(Double.valueOf(pAdapterTrack.get(0).latitude), Double.valueOf(pAdapterTrack.get(0).longitude)));
		LiveTrackModel vbean = new LiveTrackModel();
		vbean.latitude = pAdapterTrack.get(0).latitude;
		vbean.longitude = pAdapterTrack.get(0).longitude;
		latlng_list.add(vbean);
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// clear removes every marker, the own-position one included, which is why showMyLocation
		// redraws it right away.
		if(mv != null)
			mv.clear();
		// The own-position marker went with the others.
		marker = null;
		showMyLocation();
		if(aa_list.size() != 0)
		{
			for(int j = 0; j < aa_list.size(); j++)
			{
				if(pAdapterTrack.get(j).iconName.equals("car-red.png"))
				{

					image_view.setImageDrawable(getResources().getDrawable(R.drawable.carred));
					image_view.setRotation(pAdapterTrack.get(j).orientation);
				} else if(pAdapterTrack.get(j).iconName.equals("bike-red.png"))
				{
					image_view.setImageDrawable(getResources().getDrawable(R.drawable.bikered));
					image_view.setRotation(pAdapterTrack.get(j).orientation);
				} else if(pAdapterTrack.get(j).iconName.equals("bike-green.png"))
				{
					image_view.setImageDrawable(getResources().getDrawable(R.drawable.bikegreen));
					image_view.setRotation(pAdapterTrack.get(j).orientation);
				} else if(pAdapterTrack.get(j).iconName.equals("bike-grey.png"))
				{
					image_view.setImageDrawable(getResources().getDrawable(R.drawable.bikegrey));
					image_view.setRotation(pAdapterTrack.get(j).orientation);
				} else if(pAdapterTrack.get(j).iconName.equals("car-green.png"))
				{
					image_view.setImageDrawable(getResources().getDrawable(R.drawable.cargreen));
				} else if(pAdapterTrack.get(j).iconName.equals("car-grey.png"))
				{
					image_view.setImageDrawable(getResources().getDrawable(R.drawable.cargrey));
					image_view.setRotation(pAdapterTrack.get(j).orientation);
				} else if(pAdapterTrack.get(j).iconName.equals("car-sleep.png"))
				{
					image_view.setImageDrawable(getResources().getDrawable(R.drawable.carsleep));
					image_view.setRotation(pAdapterTrack.get(j).orientation);
				} else if(pAdapterTrack.get(j).iconName.equals("car-yellow.png"))
				{
					image_view.setImageDrawable(getResources().getDrawable(R.drawable.caryellow));
					image_view.setRotation(pAdapterTrack.get(j).orientation);
				} else if(pAdapterTrack.get(j).iconName.equals("bike-sleep.png"))
				{
					image_view.setImageDrawable(getResources().getDrawable(R.drawable.bikesleep));
					image_view.setRotation(pAdapterTrack.get(j).orientation);
				} else if(pAdapterTrack.get(j).iconName.equals("bike-yellow.png"))
				{
					image_view.setImageDrawable(getResources().getDrawable(R.drawable.bikeyellow));
					image_view.setRotation(pAdapterTrack.get(j).orientation);
				}
				// With a single position, the bounds collapse to that point, and the camera update
				// below uses 12 px of padding.
				builder.include(aa_list.get(j));

				// The bitmap is a snapshot taken after the drawable and rotation are set; later
				// turns come from setRotation in rotateMarker.
				m1 = mv.addMarker(new MarkerOptions().
						position(aa_list.get(j)).
							icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, markerview))));

			}

			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 12);
			// Runs only on the first rebuild, because bMoveCamera is switched off straight after.
			if(bMoveCamera)
			{
				mv.moveCamera(cu);
				mv.animateCamera(cu);
				bMoveCamera = false;
			}
			mdraw = 1;
			// A click on a shown info window hides it, centres the camera on its marker and zooms
			// to level 13.
			mv.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
			{
				@Override
				public void onInfoWindowClick(Marker arg0)
				{
					if(arg0.isInfoWindowShown())
					{
						arg0.hideInfoWindow();
						CameraUpdate camera = CameraUpdateFactory.newLatLng(arg0.getPosition());
						mv.moveCamera(camera);
						mv.animateCamera(CameraUpdateFactory.zoomTo(13.0f));
					} else
					{
						Toast.makeText(LiveStatus_MapViewActivity.this, "marker is not showing", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// getInfoWindow shows a Dialog with the matching item's details instead of building a
			// view. Both methods return null, so the map falls back to its default window.
			mv.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
			{
				@Override
				public View getInfoWindow(Marker arg0)
				{
					Dialog dia = new Dialog(LiveStatus_MapViewActivity.this);
					dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dia.setContentView(R.layout.dialog_map_view);
					ImageView cancel = (ImageView) dia.findViewById(R.id.imgClose);
					TextView txtDialogTitle = (TextView) dia.findViewById(R.id.txtDialogTitle);
					TextView txtLocationValue = (TextView) dia.findViewById(R.id.txtLocationValue);
					TextView txtCoordinateValue = (TextView) dia.findViewById(R.id.txtCoordinateValue);
					TextView txtGPSSignalValue = (TextView) dia.findViewById(R.id.txtGPSSignalValue);
					TextView txtGSMSignalValue = (TextView) dia.findViewById(R.id.txtGSMSignalValue);
					TextView txtIGNitionValue = (TextView) dia.findViewById(R.id.txtIGNitionValue);
					TextView txtStatusValue = (TextView) dia.findViewById(R.id.txtStatusValue);
					TextView txtSpeedValue = (TextView) dia.findViewById(R.id.txtSpeedValue);
					TextView txtCarBatteryValue = (TextView) dia.findViewById(R.id.txtCarBatteryValue);
					TextView txtRunningSinceLabel = (TextView) dia.findViewById(R.id.txtRunningSinceLabel);
					TextView txtRunningSinceValue = (TextView) dia.findViewById(R.id.txtRunningSinceValue);
					TextView txtOdometerValue = (TextView) dia.findViewById(R.id.txtOdometerValue);
					TextView txtLastDataTimeValue = (TextView) dia.findViewById(R.id.txtLastDataTimeValue);

					for(int i = 0; i < latlng_list.size(); i++)
					{
						// Both coordinate strings are cut to the shorter length and must appear in
						// the marker's text. Example: stored "12.97160" and marker "12.9716" both
						// cut to "12.9716", which matches.
						String marker_latitude = "" + arg0.getPosition().latitude, marker_longitude = "" + arg0.getPosition().longitude;

						int latitude_len = marker_latitude.length() < latlng_list.get(i).latitude.length() ? marker_latitude.length() : latlng_list.get(i).latitude.length();
						int longitude_len = marker_longitude.length() < latlng_list.get(i).longitude.length() ? marker_longitude.length() : latlng_list.get(i).longitude.length();

						String s1 = latlng_list.get(i).latitude.substring(0, latitude_len);
						String s2 = latlng_list.get(i).longitude.substring(0, longitude_len);

						if(marker_latitude.contains(s1) && marker_longitude.contains(s2))
						{
							txtLocationValue.setText(pAdapterTrack.get(i).location);
							txtCoordinateValue.setText(pAdapterTrack.get(i).latitude + "," + pAdapterTrack.get(i).longitude);
							if (pAdapterTrack.get(i).gpsSignalAvilabilty.equalsIgnoreCase("Y"))
								txtGPSSignalValue.setText("OK");
							else
								txtGPSSignalValue.setText("No Signal");
							// "ON" in any case counts as connected; any other value shows the
							// not-connected text.
							if (pAdapterTrack.get(i).mainPower.equalsIgnoreCase("ON"))
									txtCarBatteryValue.setText("CONNECTED");
							else
								txtCarBatteryValue.setText("NOT CONNECTED");

							txtGSMSignalValue.setText(pAdapterTrack.get(i).satelliteNo + "");
							txtIGNitionValue.setText(pAdapterTrack.get(i).ignition);
							txtDialogTitle.setText(pAdapterTrack.get(i).vehicleNo);
							txtOdometerValue.setText(pAdapterTrack.get(i).km + " km");
							txtLastDataTimeValue.setText(pAdapterTrack.get(i).datetime);
							// Example: "A:B" splits into the label "A:" and the value "B". With no
							// colon, or with more than one, the whole string goes into the value
							// and the label keeps its layout text.
							String standingSince = pAdapterTrack.get(i).standingSince;
							if (standingSince.split(":").length == 2)
							{
								txtRunningSinceLabel.setText(standingSince.split(":")[0] + ":");
								txtRunningSinceValue.setText(standingSince.split(":")[1]);
							}
							else
							{
								txtRunningSinceValue.setText(pAdapterTrack.get(i).standingSince);
							}
							if (pAdapterTrack.get(i).speed != null)
								txtSpeedValue.setText(pAdapterTrack.get(i).speed.replace("Km", "Km/hour"));
							else
								txtSpeedValue.setText("");

							txtStatusValue.setText(pAdapterTrack.get(i).alertStatus);
							dia.show();
						}
					}

					// The close icon only dismisses this dialog; it leaves the marker and the map
					// unchanged.
					cancel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dia.dismiss();
						}
					});
					return null;
				}

				@Override
				public View getInfoContents(Marker arg0)
				{
					return null;
				}
			});
			// Turns the freshly built marker from the last angle to the new orientation over 15 s.
			rotateMarker(m1, pAllLiveTrack.get(0).orientation, startorient);
		}
	}

	// Method converts view to bitmap image
	public static Bitmap createDrawableFromView(Context context, View view)
	{
		// The context must be an Activity, because the cast is needed to reach its window manager.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The raw pixel counts are read as measure specs with the UNSPECIFIED mode, so the view
		// takes its wrapped content size, and the bitmap is sized to match.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	@Override
	public void onClick(View v)
	{
		// The home row is the only view wired to this listener, and it closes the screen.
		if(v == linearHome)
		{
			finish();
		}
	}

	/**
	 * getLocation may already draw the marker; drawMyPosition is then called again, and it
	 * replaces the old marker rather than adding another.
	 */
	public void showMyLocation()
	{
		Location location = getLocation();
		if(location != null)
		{
			LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
			drawMyPosition(position);
		}
	}

	/**
	 * Removes any earlier own-position marker before adding the new one; mv must already be set.
	 */
	public void drawMyPosition(LatLng position)
	{
		MarkerOptions markerOptions = new MarkerOptions().position(position).title("").icon(BitmapDescriptorFactory.fromResource(R.drawable.png_location_marker));
		if(marker != null)
		{
			marker.remove();
		}
		marker = mv.addMarker(markerOptions);
		mapView.onResume();
	}

	/**
	 * Tries GPS first and asks the network provider only if GPS has no last fix, registering this
	 * activity for updates from each provider it asks. It returns null without permission on API
	 * 23 and above, when neither provider is on, or when no fix is known.
	 */
	public Location getLocation()
	{
		Location location = null;

		try
		{

			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if(isGPSEnabled || isNetworkEnabled)
			{
				if(isGPSEnabled)
				{
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
						return null;
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					if(locationManager != null)
					{
						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if(location != null)
						{
							double latitude = location.getLatitude();
							double longitude = location.getLongitude();
							LatLng pos = new LatLng(latitude, longitude);
							if(marker == null)
								drawMyPosition(pos);
						}
					}
				}
				if(isNetworkEnabled)
				{
					if(location == null)
					{
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
						if(locationManager != null)
						{
							location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if(location != null)
							{
								double latitude = location.getLatitude();
								double longitude = location.getLongitude();
								LatLng pos = new LatLng(latitude, longitude);
								if(marker == null)
									drawMyPosition(pos);
							}
						}
					}
				}
			} else
			{
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				List<String> matchingProviders = locationManager.getProviders(criteria, true);

				for(String provider : matchingProviders)
				{
					if(provider.contains(LocationManager.GPS_PROVIDER))
					{
						break;
					}
				}
			}
		} catch(Exception ex)
		{
			// On an exception, whatever location was found so far is still returned.
			ex.printStackTrace();
		}
		return location;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Draws only when no own-position marker exists, so a later fix does not move one already
		// on the map.
		LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
		if(marker == null)
			drawMyPosition(position);
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle)
	{

	}

	@Override
	public void onProviderEnabled(String s)
	{

	}

	@Override
	public void onProviderDisabled(String s)
	{

	}

	/**
	 * onRequestPermissionsResult calls this again with the stored map once a permission is
	 * granted.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		mv = googleMap;
		if(mv!=null)
			{
			try
					{
				MapsInitializer.initialize(this);

					} catch(Exception e)
					{
				Toast.makeText(LiveStatus_MapViewActivity.this, e.toString() + "", Toast.LENGTH_LONG).show();
					}
			// When permission has to be requested, this method starts no polling and enables no
			// location layer; onRequestPermissionsResult calls it again once one is granted.
			if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},1);
			else {
				// Turns on the my-location layer, zoom 13, the normal type and traffic, then
				// starts polling only after the map has finished loading.
				mv.setMyLocationEnabled(true);
				mv.animateCamera(CameraUpdateFactory.zoomTo(13.0f));
				mv.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mv.setTrafficEnabled(true);

				mv.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						callLiveTrack();
					}
				});
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The first granted entry is enough to rerun onMapReady. If every entry is denied, nothing
		// happens and polling never starts.
		for(int result : grantResults)
		{
			if(result == PackageManager.PERMISSION_GRANTED)
			{
				onMapReady(mv);
				return;
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// No polls while the screen is out of sight; onRestart takes them up again.
		handler.removeCallbacks(runnable);
		if(mAsyncTask != null)
			mAsyncTask.cancel(true);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Polling resumes only if a request was ever created, meaning the map had already loaded
		// before the stop.
		if(mAsyncTask != null)
			callLiveTrack();
	}

	@Override
	protected void onDestroy()
	{
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}
}
