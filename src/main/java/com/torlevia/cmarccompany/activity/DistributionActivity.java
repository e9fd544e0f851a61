/*
 * Shows the distribution history of one item, identified by the "seq" extra, as numbered markers
 * and a route on a Baidu map above a list. onCreate initializes the map SDK, sets up a collapsing
 * toolbar whose title fades in, and asks the presenter for the data. The presenter answers through
 * successGetDistributionList, which fills the list and draws the overlays, or closes the screen
 * when there is nothing to show. Activity lifecycle calls are forwarded to the MapView.
 */
package com.torlevia.cmarccompany.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.adapter.AdapterDistributionRecyclerView;
import com.torlevia.cmarccompany.model.Distribution;
import com.torlevia.cmarccompany.model.GPS;
import com.torlevia.cmarccompany.presenter.DistributionActivityPresenter;
import com.torlevia.cmarccompany.util.BitmapUtils;
import com.torlevia.cmarccompany.util.LocationUtil;

import java.util.ArrayList;

public class DistributionActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
	private AppBarLayout appBarLayout;
	Toolbar tb_ToolBar;
	private MapView mapView;
	private BaiduMap baiduMap;

	RecyclerView recyclerView;
	AdapterDistributionRecyclerView adapter;
	ArrayList<Distribution> distributions;

	ArrayList<OverlayOptions> marker;

	/**
	 * -1 when the intent has no "seq" extra; it is passed to the presenter unchanged.
	 */
	private long seq;

	ImageView back;
	TextView rightback;
	TextView tv_title;

    private DistributionActivityPresenter presenter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized and set to GCJ02 before setContentView inflates the layout that
		// holds the MapView; marker coordinates are converted to match.
		SDKInitializer.initialize(getApplicationContext());
		SDKInitializer.setCoordType(CoordType.GCJ02);
		setContentView(R.layout.activity_distribution);
		initMap();

		appBarLayout = (AppBarLayout) findViewById(R.id.activity_distribution_app_bar_layout);
		tb_ToolBar = (Toolbar) findViewById(R.id.activity_distribution_toolbar);
		// The toolbar is padded and made taller by the status bar height, so its content sits
		// below the status bar.
		tb_ToolBar.setPadding(0, getStatusBarHeight(), 0, 0);
		tb_ToolBar.getLayoutParams().height += getStatusBarHeight();

		CoordinatorLayout.LayoutParams layoutParams =
				(CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
		// A Behavior whose canDrag returns false stops the user from dragging the app bar itself.
		AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
		behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
			@Override
			public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
				return false;
			}
		});
		layoutParams.setBehavior(behavior);
		distributions = new ArrayList<Distribution>();

		back = (ImageView)findViewById(R.id.activity_distribution_iv_back);

		tv_title = (TextView)findViewById(R.id.activity_distribution_tv_title);
		rightback = (TextView)findViewById(R.id.activity_distribution_tv_rightback);

		appBarLayout.addOnOffsetChangedListener(this);

        seq = getIntent().getLongExtra("seq", -1);

        presenter = new DistributionActivityPresenter(this);
        // The result arrives later through successGetDistributionList.
        presenter.requset_GetDistributionInfo(seq);

		// The "lefthand" setting chooses which back control is shown; it defaults to the
		// right-side one.
		if(back != null && rightback != null) {
			SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
			boolean isLeft = preferences.getBoolean("lefthand", false);

			if (isLeft) {
				rightback.setVisibility(View.GONE);
				back.setVisibility(View.VISIBLE);
			} else {
				rightback.setVisibility(View.VISIBLE);
				back.setVisibility(View.GONE);
			}
		}

	}

	private void initMap() {
		mapView = (MapView)findViewById(R.id.activity_distribution_map);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(1);
		baiduMap.setIndoorEnable(false);
	}

	public void successGetDistributionList(ArrayList<Distribution> distributions) {
		// An empty or null result shows an alert, and the activity closes when that alert is
		// dismissed through its button.
		if(distributions == null || distributions.size() <= 0) {
			showAlert(getResources().getString(R.string.notExistDistribution), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			},null);
		} else {
			recyclerView = (RecyclerView)findViewById(R.id.activity_distribution_rv_RecyclerView);
			// The entries are appended to the field, so a second call would add to the list
			// instead of replacing it.
			this.distributions.addAll(distributions);
			adapter = new AdapterDistributionRecyclerView(this, recyclerView, this.distributions);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			recyclerView.setAdapter(adapter);
			marker = new ArrayList<OverlayOptions>();
			ArrayList<LatLng> latLngs = new ArrayList<>();
			try {
				// Markers are numbered in reverse, with the same value used as z-index: for three
				// entries, indices 0, 1 and 2 get labels 3, 2 and 1, so the first entry is drawn
				// on top.
				for (int i = 0; i < distributions.size(); i++) {
					LatLng latlng = null;
					// Where the location code calls for it, WGS84 coordinates are converted to
					// GCJ02 to match the SDK coordinate type.
					if (LocationUtil.isNeedToConvertGPS(distributions.get(i).getLocationCd())) {
						GPS gcj02 = LocationUtil.WGS84toGCJ02(distributions.get(i).getDecLatitude(), distributions.get(i).getDecLongitude());
						latlng = new LatLng(gcj02.getLat(), gcj02.getLng());
					} else {
						latlng = new LatLng(distributions.get(i).getDecLatitude(), distributions.get(i).getDecLongitude());
					}

					latLngs.add(latlng);
					marker.add(new MarkerOptions().position(latlng)
							.icon(BitmapUtils.createMarker(this, String.valueOf(distributions.size() - i)))
							.zIndex(distributions.size() - i).draggable(false));
				}
			} catch (Exception e) {
				// On any failure the map is cleared and the method returns before the route,
				// camera move and markers are added; the list has already been populated.
				baiduMap.clear();
				return;
			}

			// A polyline needs at least two points.
			if(distributions.size() >= 2) {
				OverlayOptions options = new PolylineOptions().width(10).color(getColor(this, R.color.colorGreen)).points(latLngs);
				baiduMap.addOverlay(options);
			}

			// Framing uses getModifiedLat/Lng rather than the marker positions. The bounds update
			// is posted to the main looper, so it runs after the current call instead of
			// immediately.
			if (distributions.size() > 1) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (int i = 0; i < distributions.size(); i++) {

					builder.include(new LatLng(distributions.get(i).getModifiedLat(this), distributions.get(i).getModifiedLng(this)));
				}
				final LatLngBounds bounds = builder.build();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
					}
				});
			} else {
				// A single entry is centered at zoom level 11.
				baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(distributions.get(0).getModifiedLat(this), distributions.get(0).getModifiedLng(this)), 11f));
			}
			baiduMap.addOverlays(marker);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The MapView must receive each lifecycle call itself, here and in onResume and onPause.
		mapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

		// Title alpha is the collapsed fraction: 0 when fully expanded, 1 when fully collapsed;
		// e.g. a range of 400 with an offset of -100 gives 0.25.
		float toal = appBarLayout.getTotalScrollRange();
		float val = Math.abs(verticalOffset)/toal;

		tv_title.setAlpha(val);
	}

	/**
	 * Centers the map on the given point at zoom level 20.
	 */
	public void updateMapLocation(LatLng latLng) {
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 20));
	}

	/**
	 * Reads the platform's status_bar_height dimension and returns 0 when the resource is not
	 * found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
