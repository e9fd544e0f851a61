/*
 * Runs a camera-based scanning screen. The user picks a distribution tab, a detection mode
 * (sticker or label), three dates and an optional packing list, and each accepted camera result
 * goes to the presenter along with those choices. onCreate creates the presenter, reads the
 * starting menu from the intent, binds the views in setWidget, then applies the tab through
 * selectTab and the mode through seletectDetectMode. getDetectResult ignores results while the
 * drawer, list dialog or alert is open. Otherwise it stops scanning and calls
 * presenter.successDetect. showSuccessToast restarts scanning two seconds later. The packing list
 * in packingDatas is shared with the presenter and the list dialog, and it is cleared whenever the
 * tab changes.
 */
package com.torlevia.cmarccompany.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.dialog.DialogPackingItemList;
import com.torlevia.cmarccompany.icscamera.ICSCameraView;
import com.torlevia.cmarccompany.icscamera.ICSInitializer;
import com.torlevia.cmarccompany.icscamera.model.DetectResult;
import com.torlevia.cmarccompany.model.PackingData;
import com.torlevia.cmarccompany.model.User;
import com.torlevia.cmarccompany.presenter.DetectActivityPresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DetectActivity extends BaseDetectActivity {
	public enum DetectMode {
		GEN1,
		GEN2
	}

	/**
	 * Must equal the number of DetectMode values, because seletectDetectMode matches each
	 * ll_detectMode index against mode.ordinal().
	 */
	final int MODESIZE = 2;
	/**
	 * Tab indices double as MenuActivity.Menu ordinals in selectTab, so they index tabcolor,
	 * tv_tab and ll_tab alike.
	 */
	final int TABSIZE = 6;
	/**
	 * Static, so a picked inspection date outlives this activity instance for the life of the
	 * process; setWidget only falls back to today when it is null or empty.
	 */
	private static String inspectionDate;


	// View
	LinearLayout ll_cancelPacking;
	LinearLayout ll_packing;
	LinearLayout ll_packinglist;
	LinearLayout ll_tabparent;
	LinearLayout ll_createDay;
	LinearLayout ll_releaseDay;
	LinearLayout ll_inspectionDay;
	LinearLayout ll_packingParent; // 박싱 LL
	LinearLayout ll_dateParent; // 날짜 선택하는 LL
	LinearLayout[] ll_tab;
	LinearLayout[] ll_detectMode;
	TextView tv_packingTarget;
	TextView[] tv_tab;
	TextView tv_createDay;
	TextView tv_releaseDay;
	TextView tv_inspectionDay;

	int[] tabcolor;

	/**
	 * The active tab's menu, sent with every successful detection.
	 */
	MenuActivity.Menu distributionMenu;

	/**
	 * Last applied tab ordinal; selectTab returns early when asked for it again.
	 */
	int preMenu;

	DetectMode mode;

	DatePickerDialog datePickerDialog;

	DetectActivityPresenter presenter;
	ArrayList<PackingData> packingDatas;

	DialogPackingItemList dialogPackingItemList;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle(getString(R.string.detectSticker));
		presenter = new DetectActivityPresenter(DetectActivity.this);
		distributionMenu = (MenuActivity.Menu) getIntent().getSerializableExtra("menu");
		mode = DetectMode.GEN1;
		setWidget();
		// Set to -1 before the first selectTab, so tab 0 is still applied; the int field's default
		// of 0 would make selectTab(0) return at once.
		preMenu = -1;
		// Must exist before selectTab, which clears it and reads its size in setPackingCount.
		packingDatas = new ArrayList<>();
		selectTab(distributionMenu.ordinal());
		seletectDetectMode(mode);
	}


	private void setWidget() {
		tabcolor = new int[TABSIZE];
		tabcolor[0] = getColor(this, R.color.colorCyan);
		tabcolor[1] = getColor(this, R.color.colorPink);
		tabcolor[2] = getColor(this, R.color.colorTeal);
		tabcolor[3] = getColor(this, R.color.colorRed);
		tabcolor[4] = getColor(this, R.color.colorYellow);
		tabcolor[5] = getColor(this, R.color.colorPurple);

		tv_tab = new TextView[TABSIZE];
		ll_tab = new LinearLayout[TABSIZE];
		View view = findViewById(R.id.detect);
		ll_createDay = (LinearLayout) view.findViewById(R.id.layout_detect_ll_createDay);
		ll_releaseDay = (LinearLayout) view.findViewById(R.id.layout_detect_ll_releaseDay);
		ll_inspectionDay = (LinearLayout) view.findViewById(R.id.layout_detect_ll_inspectionDay);

		tv_createDay = (TextView) view.findViewById(R.id.layout_detect_tv_createDay);
		tv_releaseDay = (TextView) view.findViewById(R.id.layout_detect_tv_releaseDay);
		tv_inspectionDay = (TextView) view.findViewById(R.id.layout_detect_tv_inspectionDay);

		ll_dateParent = (LinearLayout) view.findViewById(R.id.layout_detect_ll_dateParent);

		tv_tab[0] = (TextView) view.findViewById(R.id.layout_detect_tv_tab1);
		tv_tab[1] = (TextView) view.findViewById(R.id.layout_detect_tv_tab2);
		tv_tab[2] = (TextView) view.findViewById(R.id.layout_detect_tv_tab3);
		tv_tab[3] = (TextView) view.findViewById(R.id.layout_detect_tv_tab4);
		tv_tab[4] = (TextView) view.findViewById(R.id.layout_detect_tv_tab5);
		tv_tab[5] = (TextView) view.findViewById(R.id.layout_detect_tv_tab6);

		ll_tab[0] = (LinearLayout) view.findViewById(R.id.layout_detect_ll_tab1);
		ll_tab[1] = (LinearLayout) view.findViewById(R.id.layout_detect_ll_tab2);
		ll_tab[2] = (LinearLayout) view.findViewById(R.id.layout_detect_ll_tab3);
		ll_tab[3] = (LinearLayout) view.findViewById(R.id.layout_detect_ll_tab4);
		ll_tab[4] = (LinearLayout) view.findViewById(R.id.layout_detect_ll_tab5);
		ll_tab[5] = (LinearLayout) view.findViewById(R.id.layout_detect_ll_tab6);

		User user = AppController.getInstance().getCurrentUser();

		// Users of type DST do not get the fifth and sixth tabs.
		if(user.getType() == User.Type.DST) {
			ll_tab[4].setVisibility(View.GONE);
			ll_tab[5].setVisibility(View.GONE);

		}

		ll_packinglist = (LinearLayout) view.findViewById(R.id.layout_detect_ll_packinglist);
		tv_packingTarget = (TextView) view.findViewById(R.id.layout_detect_tv_packingTargets);
		ll_tabparent = (LinearLayout) view.findViewById(R.id.layout_detect_ll_tabparent);
		ll_packingParent = (LinearLayout) view.findViewById(R.id.layout_detect_ll_packingparent);
		ll_packing = (LinearLayout) view.findViewById(R.id.layout_detect_ll_packing);

		ll_detectMode = new LinearLayout[MODESIZE];
		ll_detectMode[0] = (LinearLayout) view.findViewById(R.id.layout_detect_ll_sticker);
		ll_detectMode[1] = (LinearLayout) view.findViewById(R.id.layout_detect_ll_label);
		ll_cancelPacking = (LinearLayout) view.findViewById(R.id.layout_detect_ll_cancelpacking);
		ll_cancelPacking.setOnClickListener(this);
		ll_packinglist.setOnClickListener(this);
		ll_packing.setOnClickListener(this);
		ll_createDay.setOnClickListener(this);
		ll_releaseDay.setOnClickListener(this);
		ll_inspectionDay.setOnClickListener(this);
		for (int i = 0; i < TABSIZE; i++) {
			ll_tab[i].setOnClickListener(this);
		}

		for (int i = 0; i < MODESIZE; i++) {
			ll_detectMode[i].setOnClickListener(this);
		}

		// Creation and release dates reset to today on each creation, while the inspection date
		// keeps its static value.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		if(inspectionDate == null || inspectionDate.length() == 0) {
			inspectionDate = simpleDateFormat.format(calendar.getTime());
		}
		tv_createDay.setText(simpleDateFormat.format(calendar.getTime()));
		tv_releaseDay.setText(simpleDateFormat.format(calendar.getTime()));
		tv_inspectionDay.setText(inspectionDate);

	}

	/**
	 * Puts the packing controls back in their normal state (packing button shown, cancel hidden)
	 * and shows the item count, e.g. the packingTarget text followed by " : 3" for three items.
	 */
	public void setPackingCount() {
		ll_cancelPacking.setVisibility(View.GONE);
		ll_packing.setVisibility(View.VISIBLE);
		tv_packingTarget.setText(getResources().getText(R.string.packingTarget) + " : " + packingDatas.size());
	}

	/**
	 * True unless the user has confirmed boxing in the packing click handler, which makes the
	 * cancel button visible.
	 */
	public boolean checkPackingAddItemStatus() {
		return ll_cancelPacking.getVisibility() == View.GONE;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dissmissListDialog();
	}

	/**
	 * Exceptions from dismissing are swallowed, so this is harmless during teardown.
	 */
	private void dissmissListDialog() {
		try {
			if (dialogPackingItemList != null) {
				dialogPackingItemList.dismiss();
			}

		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.layout_detect_ll_cancelpacking:
				ll_packing.setVisibility(View.VISIBLE);
				ll_cancelPacking.setVisibility(View.GONE);
				break;
			case R.id.layout_detect_ll_createDay:
				setDateTextView(tv_createDay);
				break;
			case R.id.layout_detect_ll_inspectionDay:
				setDateTextView(tv_inspectionDay);
				break;
			// Label mode swaps in the 2G camera parameters and the PACKAGE mask, then resetDetect
			// restarts scanning with them.
			case R.id.layout_detect_ll_label:
				seletectDetectMode(DetectMode.GEN2);
				icsCameraView.setCameraParamater(ICSInitializer.getInstance().getParameter2G());
				// detection mask for labels
				icsCameraView.setSelectedDetectMode(ICSCameraView.PACKAGE);
				icsCameraView.resetDetect();
				break;
			case R.id.layout_detect_ll_packing:
				// With items present, confirming the alert enters the boxing state (packing
				// hidden, cancel shown); an empty list only gets a warning.
				if (packingDatas.size() > 0) {
					showAlert(getResources().getString(R.string.detectBox), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ll_packing.setVisibility(View.GONE);
							ll_cancelPacking.setVisibility(View.VISIBLE);
						}
					}, null);
				} else {
					showAlert(getResources().getString(R.string.needAddItems), null, null);
				}

				break;
			case R.id.layout_detect_ll_packinglist:
				// Any earlier list dialog is closed first, so the field only ever refers to one
				// dialog.
				dissmissListDialog();

				try {

					dialogPackingItemList = new DialogPackingItemList(this, packingDatas);
					// The window attributes are copied, widened to MATCH_PARENT and applied after
					// show(), so the dialog fills the screen width.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialogPackingItemList.getWindow().getAttributes());
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					dialogPackingItemList.show();
					Window window = dialogPackingItemList.getWindow();
					window.setAttributes(lp);


				} catch (Exception e) {

				}

				break;

			case R.id.layout_detect_ll_releaseDay:
				setDateTextView(tv_releaseDay);
				break;
			case R.id.layout_detect_ll_sticker:
				seletectDetectMode(DetectMode.GEN1);
				// Sticker mode uses the 1G parameters and a bitwise OR of the sticker,
				// wide-sticker and QR flags, so all three targets are detected.
				icsCameraView.setCameraParamater(ICSInitializer.getInstance().getParameter1G());
				// detection mask for stickers
				icsCameraView.setSelectedDetectMode(ICSCameraView.STICKER | ICSCameraView.WIDESTICKER | ICSCameraView.QRCODE);
				icsCameraView.resetDetect();

				break;
			case R.id.layout_detect_ll_tab1:
				selectTab(0);
				break;
			case R.id.layout_detect_ll_tab2:
				selectTab(1);
				break;
			case R.id.layout_detect_ll_tab3:
				selectTab(2);
				break;
			case R.id.layout_detect_ll_tab4:
				selectTab(3);
				break;
			case R.id.layout_detect_ll_tab5:
				selectTab(4);
				break;
			case R.id.layout_detect_ll_tab6:
				selectTab(5);
				break;
		}
	}

	/**
	 * Seeds the picker from the view's current yyyy-MM-dd text. Calendar.MONTH is zero-based, as
	 * DatePickerDialog expects, so no adjustment is needed either way. If the text fails to parse,
	 * only a stack trace is printed and no dialog opens.
	 */
	private void setDateTextView(final TextView textview) {
		hideDatePicker();
		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			calendar.setTime(dateFormat.parse(textview.getText().toString()));
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// Below Android N the dialog gets the Holo light dialog theme through a wrapper; from
			// N on the activity's own theme is used.
			Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				context = DetectActivity.this;
			}

			datePickerDialog = new  DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, month, dayOfMonth);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					// Only the inspection field writes back to the static inspectionDate, so only
					// that choice persists.
					if(textview.getId() == R.id.layout_detect_tv_inspectionDay) {
						inspectionDate = dateFormat.format(calendar.getTime());
					}
					textview.setText(dateFormat.format(calendar.getTime()));
				}
			} , year, month, day);
			datePickerDialog.show();


		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes a picker that is still open, so only one is on screen at a time.
	 */
	private void hideDatePicker() {
		try {
			if(datePickerDialog != null) {
				if(datePickerDialog.isShowing()) {
					datePickerDialog.dismiss();
				}
			}
		} catch (Exception e) {

		}
	}


	@Override
	public void getDetectResult(DetectResult detectResult) {
		// A result is only handled when nothing covers the camera; in any other case, resetDetect
		// just resumes scanning.
		if (!sd_SlidingDrawer.isOpened()
				&& (dialogPackingItemList == null || !dialogPackingItemList.isShowing())
				&& (alert == null || !alert.isShowing())) {

			// 1 means a successful detection
			if (detectResult.getResultType() == 1) {
				// Scanning stays stopped until something calls resetDetect, for example the
				// delayed task in showSuccessToast.
				icsCameraView.stopDetect();
				// QR codes go through only when isICSQR() holds; other QR codes fall to the last
				// branch and use getSeq().
				if (detectResult.getTargetType() == DetectResult.TargetType.QRCODE && detectResult.isICSQR()) {
					presenter.successDetect(detectResult.getSeq(), distributionMenu, tv_createDay.getText().toString(), tv_releaseDay.getText().toString(), tv_inspectionDay.getText().toString());

				} else if (detectResult.getTargetType() == DetectResult.TargetType.BARCODE) {
					try {
						// The barcode text must parse as a long (e.g. "12345" gives 12345L). A
						// NumberFormatException, or any exception thrown from successDetect, lands
						// in the catch block and resumes scanning.
						presenter.successDetect(Long.parseLong(detectResult.getBarcodeResult()), distributionMenu, tv_createDay.getText().toString(), tv_releaseDay.getText().toString(), tv_inspectionDay.getText().toString());
					} catch (Exception e) {
						icsCameraView.resetDetect();
					}
				} else {
					presenter.successDetect(detectResult.getSeq(), distributionMenu, tv_createDay.getText().toString(), tv_releaseDay.getText().toString(), tv_inspectionDay.getText().toString());
				}
			} else {
				icsCameraView.resetDetect();
			}

		} else {
			icsCameraView.resetDetect();
		}
	}

	private void selectTab(final int position) {
		// Leaving for a non-first tab while items are packed asks for confirmation first. On
		// confirm, the list is cleared and the method runs again, now taking the else branch
		// because the list is empty. Moving to tab 0 clears the list without asking.
		if (preMenu == position) return;
		if (position != 0 && packingDatas.size() > 0) {
			showAlert(getResources().getString(R.string.changeMenuFromBoxing), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					packingDatas.clear();
					selectTab(position);
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			packingDatas.clear();
			setPackingCount();
			// Tab positions must follow the order of MenuActivity.Menu, since the menu is looked
			// up by index.
			distributionMenu = MenuActivity.Menu.values()[position];

			preMenu = distributionMenu.ordinal();
			ll_tabparent.setBackgroundColor(tabcolor[position]);
			// The packing panel appears only on the PK tab.
			if (position == MenuActivity.Menu.PK.ordinal()) {
				ll_packingParent.setVisibility(View.VISIBLE);
			} else {
				ll_packingParent.setVisibility(View.GONE);
			}

			// Only a manufacturer's release tab shows the date fields to pick.
			if(position == MenuActivity.Menu.RL.ordinal()) {
				if(AppController.getInstance().getCurrentUser().getType() == User.Type.MF) {
					ll_dateParent.setVisibility(View.VISIBLE);
				} else {
					ll_dateParent.setVisibility(View.GONE);
				}
			} else {
				ll_dateParent.setVisibility(View.GONE);
			}

			// Only the selected tab's label stays visible.
			for (int i = 0; i < TABSIZE; i++) {
				if (i == position) {
					tv_tab[i].setVisibility(View.VISIBLE);
				} else {
					tv_tab[i].setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Highlights the chosen mode's button and dims the others; it does not change camera settings,
	 * which the click handlers do.
	 */
	private void seletectDetectMode(DetectMode mode) {
		this.mode = mode;
		for (int i = 0; i < MODESIZE; i++) {
			if (i == mode.ordinal()) {
				ll_detectMode[i].setBackgroundColor(getColor(this, R.color.colorLightBlueAlpha));
			} else {
				ll_detectMode[i].setBackgroundColor(getColor(this, R.color.viewfinder_mask));
			}
		}
	}

	/**
	 * iconResId is a drawable resource id and color a color value. The Handler is bound to the calling
	 * thread's looper, so this must be called on a looper thread.
	 */
	public void showSuccessToast(String message, int iconResId, int color) {
		// Builds a custom centered short toast with the given icon, text and background color.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_toast, (ViewGroup) findViewById(R.id.toast_custom));
		ImageView imageView = (ImageView) layout.findViewById(R.id.layout_toast_iv_result);
		LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.layout_toast_ll_parent);
		TextView textView = (TextView) layout.findViewById(R.id.layout_toast_tv_result);
		textView.setText(message);
		imageView.setImageResource(iconResId);
		linearLayout.setBackgroundColor(color);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		// Restarts scanning 2000 ms after the toast, undoing the stopDetect in getDetectResult.
		android.os.Handler delayHandler = new android.os.Handler();
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				icsCameraView.resetDetect();
			}
		}, 2 * 1000);
	}

	/**
	 * Returns the live list itself, so changes made by callers are seen by selectTab and
	 * setPackingCount.
	 */
	public ArrayList<PackingData> getPackingDatas() {
		return packingDatas;
	}
}
