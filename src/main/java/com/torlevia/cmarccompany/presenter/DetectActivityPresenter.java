/*
 * Handles the result of a sticker scan on the detect screen and picks one of three flows from the
 * menu: packing, unpacking, or reporting a distribution step with location data. In packing,
 * scanned items collect in the activity's packing list until a box sticker is confirmed, and then
 * the whole list is sent in one request. Unpacking asks for confirmation and then sends one
 * request. Every other menu gathers location, resolves a country code, encrypts the coordinates
 * and address, and posts them. Success replies go to successProccessDistribution for a toast, a
 * 403 leads to forbiddenStartPage, and other errors show an alert whose button calls resetCamera
 * so scanning can resume.
 */
package com.torlevia.cmarccompany.presenter;

import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.baidu.location.BDLocation;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.DetectActivity;
import com.torlevia.cmarccompany.activity.MenuActivity.Menu;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.BaseResponse;
import com.torlevia.cmarccompany.model.GPS;
import com.torlevia.cmarccompany.model.PackingData;
import com.torlevia.cmarccompany.retorfit.TorleviaRetrofit;
import com.torlevia.cmarccompany.util.AESModule;
import com.torlevia.cmarccompany.util.ConnectionUtil;
import com.torlevia.cmarccompany.util.LocationUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DetectActivityPresenter {

	/**
	 * The activity this presenter drives: every dialog, sound, toast and the packing list itself
	 * are reached through it, and the presenter holds no other state.
	 */
	DetectActivity view;

	public DetectActivityPresenter(DetectActivity activity) {
		this.view = activity;
	}

	/**
	 * createdAt, releaseAt and timelimit are only forwarded on the distribution path; packing and
	 * unpacking ignore them.
	 */
	public void successDetect(final long sequnece, final Menu menu, final String createdAt, final String releaseAt, final String timelimit) {
		if (sequnece < 0) {
			// 스티커코드가 잘못된 경우
			view.resetCamera();
			return;
		}
		if (menu == Menu.PK) { // 패킹 버튼을 누른 경우
			detectPackingMode(sequnece);
		} else if (menu == Menu.UP) { // 패킹 해제 버튼을 누른 경우
			detectUnpackingMode(sequnece);
		} else { // 각각의 메뉴버튼을 누른 경우
			request_SendDistributionInfo(sequnece, menu, createdAt, releaseAt, timelimit);
		}
	}

	/**
	 * Nothing is sent until the user confirms; the negative button just reopens the camera.
	 */
	private void detectUnpackingMode(final long sequnece) {
		view.playBeepSoundAndVibrate();
		view.showAlert(view.getResources().getString(R.string.releaseAllBoxingItem),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						request_SendUnpackingInfo(sequnece);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						view.resetCamera();
					}
				});

	}

	/**
	 * A sticker already in the packing list resets the camera with no beep or alert. If the view
	 * is in add-item status, the sticker is recorded as an item and the generic detect toast is
	 * shown. Otherwise the sticker is treated as the box, and "-" in the prompt is replaced by the
	 * item count (3 items gives "3"). On confirmation the box sequence and the list are sent
	 * together.
	 */
	private void detectPackingMode(final long sequence) {
		PackingData packingData = new PackingData(sequence);
		if(checkItemOverlap(packingData)) {
			view.playBeepSoundAndVibrate();
			// 커버의 체크인 경우
			if (view.checkPackingAddItemStatus()) {
				// Inserting at index 0 keeps the list newest-first, which is the order
				// request_SendPackingInfo joins the sequences in.
				view.getPackingDatas().add(0, packingData);
				view.setPackingCount();
				// A null menu selects the "item detected" toast without touching the list.
				successProccessDistribution(null);
			}
			// 박스를 체크한경우
			else {
				view.showAlert(view.getResources().getString(R.string.boxingItems).replace("-",
						view.getPackingDatas().size() + ""), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						request_SendPackingInfo(sequence, view.getPackingDatas());
					}
				},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								view.resetCamera();
							}
						});
			}
		}else {
			view.resetCamera();
		}
	}

	/**
	 * Returns true when the sequence is not yet in the list, so true means the item may be added;
	 * an empty list always gives true. Linear scan comparing primitive long sequences.
	 */
	private boolean checkItemOverlap(PackingData packingData){
		for(int i = 0; i < view.getPackingDatas().size(); i++){
			if(view.getPackingDatas().get(i).getSequence() == packingData.getSequence()){
				return false ;
			}
		}
		return true;
	}

	/**
	 * The counter is raised before the location check, so it also counts scans that are aborted
	 * for missing GPS or that later fail.
	 */
	public void request_SendDistributionInfo(long sequence, Menu menu, String createdAt, String releaseAt, String timelimit) {
		view.playBeepSoundAndVibrate();
		AppController.tempDistributionCount++;
		view.showPrgressDialog();

		BDLocation location = view.getLocation();
		// A one-element array lets the Runnable below replace the code, since captured locals must
		// be effectively final.
		final String[] locationCode = {view.getLastLocationCode()};

		// Without a location or a resolved street address, no request is made and the user is sent
		// back to scanning after the alert.
		if (location == null || location.getAddress().address == null) {
			view.dismissProgressDialog();
			view.showAlert(view.getResources().getString(R.string.unableGPS), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					view.resetCamera();
				}
			}, null);
			return;
		}

		// getCountryCode uses Retrofit's blocking execute(), so this work runs on a new thread
		// rather than the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				/*
				*  국가코드(locationCode)가 알수 없는 경우 좌표로 국가코드 가져오기
				*  좌표 GCJ-02 ==> WGS-84     좌표 변환 필요시
				* */
				if (locationCode[0] == null || locationCode[0].length() != 2){
					// The lookup runs only when the cached code is null or not exactly two
					// characters, and any exception from it falls back to "CN".
					try {
						locationCode[0] = getCountryCode(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
					}catch (Exception e){
						locationCode[0] = "CN";
					}
				}

				try {
					String temp_Ids = AppController.getInstance().getIds();
					String temp_Token = AppController.getInstance().getCurrentUser().getToken();
					String temp_Lat = null;
					String temp_lng = null;
					// The country code decides whether GCJ-02 coordinates are converted to WGS-84.
					// Latitude, longitude and the address are AES-encrypted, while province, city
					// and district go out as plain text.
					if(LocationUtil.isNeedToConvertGPS(locationCode[0])){
						GPS gps = LocationUtil.GCJ02toWGS84(location.getLatitude(), location.getLongitude());
						temp_Lat = AESModule.aesEncrypt(String.valueOf(gps.getLat()));
						temp_lng = AESModule.aesEncrypt(String.valueOf(gps.getLng()));
					}else{
						temp_Lat = AESModule.aesEncrypt(String.valueOf(location.getLatitude()));
						temp_lng = AESModule.aesEncrypt(String.valueOf(location.getLongitude()));
					}
					String temp_Loc = AESModule.aesEncrypt(String.valueOf(location.getAddress().address));
					// Missing address parts become empty strings so the request never carries null
					// for them.
					String temp_Province = location.getAddress().province != null ? location.getAddress().province : "";
					String temp_City = location.getAddress().city != null ? location.getAddress().city : "";
					String temp_District = location.getAddress().district != null ? location.getAddress().district : "";

					// Reads view.getLocation() again rather than location. If it now returns
					// null, the exception lands in the catch below.
					if (view.getLocation().getAddress().address == null) {
						view.showAlert(view.getResources().getString(R.string.unableGPS), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								view.resetCamera();
								dialog.dismiss();
							}
						}, null);
						return;
					} else {
						// enqueue returns at once; the reply arrives in the callbacks below, which
						// are responsible for closing the progress dialog.
						ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class).request_SendDistributionInfo(
								temp_Ids, temp_Token, sequence, temp_Lat, temp_lng, menu, temp_Province, temp_City, temp_District, temp_Loc, createdAt, releaseAt, timelimit, locationCode[0])
								.enqueue(new Callback<BaseResponse>() {
									@Override
									public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
										// Outcomes are chosen from the resultCode in the body, not
										// the HTTP status; a null body falls through to the
										// unknownError alert.
										if (response.body() != null && response.body().getResultCode() == 200) {
											successProccessDistribution(menu);
										} else if (response.body() != null && response.body().getResultCode() == 403) {
											view.forbiddenStartPage();
										} else if (response.body() != null && response.body().getResultCode() == 401) {
											view.showAlert(view.getResources().getString(R.string.forbiddenAuth), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													view.resetCamera();
												}
											}, null);
										} else if (response.body() != null && response.body().getResultCode() == 404) {
											view.showAlert(view.getResources().getString(R.string.notExistProudct), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													view.resetCamera();
												}
											}, null);
										} else if (response.body() != null && response.body().getResultCode() == 409) {
											// For a 409 the label is picked from the menu; a menu
											// other than WH, RL, SL or TB leaves it empty.
											String status = "";
											switch (menu) {
												case WH:
													status = "已入库";
													break;
												case RL:
													status = "已出库";
													break;
												case SL:
													status = "已销售";
													break;
												case TB:
													status = "已退货";
													break;
											}
											// ARGB 0xFFFF0000 is opaque red, applied over the
											// whole label.
											ForegroundColorSpan fcsRed = new ForegroundColorSpan(0xFFFF0000);
											SpannableStringBuilder ssbBuilder = new SpannableStringBuilder(status);
											ssbBuilder.setSpan(fcsRed, 0, status.length(), Spanned.SPAN_PARAGRAPH);
											view.showAlert(ssbBuilder, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													view.resetCamera();
												}
											}, null);
										} else if (response.body() != null && (response.body().getResultCode() >= 410 && response.body().getResultCode() <= 413)) {
											// Codes 410 to 413 inclusive show the server's own
											// resultMsg in red.
											ForegroundColorSpan fcsRed = new ForegroundColorSpan(0xFFFF0000);
											SpannableStringBuilder ssbBuilder = new SpannableStringBuilder(response.body().getResultMsg());
											ssbBuilder.setSpan(fcsRed, 0, response.body().getResultMsg().length(), Spanned.SPAN_PARAGRAPH);
											view.showAlert(ssbBuilder, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													view.resetCamera();
												}
											}, null);
										} else {
											view.showAlert(view.getResources().getString(R.string.unknownError), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													view.resetCamera();
												}
											}, null);
										}
										// Runs after every branch above, including the
										// forbiddenStartPage one.
										view.dismissProgressDialog();
									}

									@Override
									public void onFailure(Call<BaseResponse> call, Throwable t) {
										view.dismissProgressDialog();
										view.showAlert(view.getResources().getString(R.string.failedToConnectServer),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														view.resetCamera();
													}
												},
												null);
									}
								});
					}
				} catch (Exception e) {
					// Reached on failures before the request is queued, such as encryption errors,
					// a missing current user, or the re-read location being null.
					view.dismissProgressDialog();
					view.showAlert(view.getResources().getString(R.string.failedToConnectServer), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							view.resetCamera();
						}
					}, null);
				}
			}
		}).start();
	}

	/**
	 * Joins item sequences with "-" in list order, for example [12, 7, 30] gives "12-7-30", and
	 * sends the count separately with the box sequence. The list must not be empty, since get(0)
	 * throws otherwise, and unlike the other requests nothing here is wrapped in a try.
	 */
	public void request_SendPackingInfo(long sequence, ArrayList<PackingData> packingDatas) {
		view.showPrgressDialog();
		String temp_Ids = AppController.getInstance().getIds();
		String temp_Token = AppController.getInstance().getCurrentUser().getToken();
		String temp_ItemSeq = String.valueOf(packingDatas.get(0).getSequence());
		if(packingDatas.size() > 1){
			for(int i = 1; i < packingDatas.size(); i++){
				temp_ItemSeq += "-" + packingDatas.get(i).getSequence();
			}
		}
		ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class).request_SendPackingInfo(
				temp_Ids, temp_Token, sequence, packingDatas.size(),temp_ItemSeq)
				.enqueue(new Callback<BaseResponse>() {
					@Override
					public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
						if (response.body() != null && response.body().getResultCode() == 200) {
							// A PK success also clears the packing list and refreshes its count
							// inside successProccessDistribution.
							successProccessDistribution(Menu.PK);
						} else if (response.body() != null && response.body().getResultCode() == 403) {
							view.forbiddenStartPage();
						} else if (response.body() != null && response.body().getResultCode() == 401) {
							// In this request 401 means the items are already packed, unlike the
							// auth failure it means for distribution.
							view.showAlert(view.getResources().getString(R.string.allreadyPacked), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									view.resetCamera();
								}
							}, null);
						} else if (response.body() != null && response.body().getResultCode() == 402) {
							view.showAlert(view.getResources().getString(R.string.failedPacking), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									view.resetCamera();
								}
							}, null);
						} else {
							view.showAlert(view.getResources().getString(R.string.unknownError), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									view.resetCamera();
								}
							}, null);
						}
						view.dismissProgressDialog();
					}

					@Override
					public void onFailure(Call<BaseResponse> call, Throwable t) {
						view.dismissProgressDialog();
						view.showAlert(view.getResources().getString(R.string.failedToConnectServer),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										view.resetCamera();
										dialog.dismiss();
									}
								},
								null);
					}
				});
	}

	/**
	 * Only 200 and 403 are told apart; every other result code shows unknownError. The try only
	 * covers synchronous failures while building and queueing the call.
	 */
	public void request_SendUnpackingInfo(long sequence) {
		view.showPrgressDialog();
		try {
			String temp_Ids = AppController.getInstance().getIds();
			String temp_Token = AppController.getInstance().getCurrentUser().getToken();
			ConnectionUtil.getRetrofit(view).create(TorleviaRetrofit.class).request_SendUnpacking(
					temp_Ids, temp_Token, sequence).enqueue(new Callback<BaseResponse>() {
				@Override
				public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
					if (response.body() != null && response.body().getResultCode() == 200) {
						successProccessDistribution(Menu.UP);
					} else if (response.body() != null && response.body().getResultCode() == 403) {
						view.forbiddenStartPage();
					} else {
						view.showAlert(view.getResources().getString(R.string.unknownError), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								view.resetCamera();
							}
						}, null);
					}
					view.dismissProgressDialog();
				}

				@Override
				public void onFailure(Call<BaseResponse> call, Throwable t) {
					view.dismissProgressDialog();
					view.showAlert(view.getResources().getString(R.string.failedToConnectServer),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									view.resetCamera();
									dialog.dismiss();
								}
							},
							null);
				}
			});
		} catch (Exception e) {
			view.dismissProgressDialog();
			view.showAlert(view.getResources().getString(R.string.failedToConnectServer),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							view.resetCamera();
							dialog.dismiss();
						}
					},
					null);
		}
	}

	/**
	 * Maps the menu to a message, icon and color for the success toast. Null means an item was
	 * added to the packing list, PK also empties the list and updates the count, and any menu not
	 * matched earlier, including UP, gets the unpack result.
	 */
	public void successProccessDistribution(Menu menu) {

		String successMsg = "";
		int contentResId = 0;
		int color = 0;

		if (menu == null) {
			successMsg = view.getResources().getString(R.string.successDetect);
			contentResId = R.drawable.ic_sticker;
			color = view.getColor(view, R.color.colorCyan);
		} else if (menu == Menu.WH) {
			successMsg = view.getResources().getString(R.string.successStock);
			contentResId = R.drawable.ic_warehousing;
			color = view.getColor(view, R.color.colorTeal);
		} else if (menu == Menu.RL) {
			successMsg = view.getResources().getString(R.string.successRelease);
			contentResId = R.drawable.ic_release;
			color = view.getColor(view, R.color.colorRed);
		} else if (menu == Menu.SL) {
			successMsg = view.getResources().getString(R.string.successSell);
			contentResId = R.drawable.ic_sell;
			color = view.getColor(view, R.color.colorYellow);
		} else if (menu == Menu.TB) {
			successMsg = view.getResources().getString(R.string.successRefund);
			contentResId = R.drawable.ic_refund;
			color = view.getColor(view, R.color.colorPurple);
		} else if (menu == Menu.PK) {
			view.getPackingDatas().clear();
			view.setPackingCount();
			successMsg = view.getResources().getString(R.string.successPacking);
			contentResId = R.drawable.ic_packing;
			color = view.getColor(view, R.color.colorAmber);
		} else {
			successMsg = view.getResources().getString(R.string.successUnpack);
			contentResId = R.drawable.ic_unpacking;
			color = view.getColor(view, R.color.colorPink);
		}
		view.showSuccessToast(successMsg, contentResId, color);
	}


	// 주어진 좌표에 대한 국가 정보 가져오기
	private static String getCountryCode(String lat_Lng) throws Exception {
		// Builds its own Retrofit instance for the geocoding service, separate from
		// ConnectionUtil, and calls it synchronously with a "lat,lng" string.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://maps.googleapis.com/maps/api/geocode/")
				.addConverterFactory(GsonConverterFactory.create()).build();
		JsonObject result = retrofit.create(TorleviaRetrofit.class).request_ReverseGeocoding(
				lat_Lng, AppController.getInstance().getResources().getString(R.string.reverseGeocodingKey))
				.execute().body();
		// Only the first result is read; an empty results array throws from get(0), which the
		// caller turns into "CN".
		if (result != null) {
			JsonArray jsonAddrComa = result.getAsJsonArray("results")
					.get(0).getAsJsonObject().getAsJsonArray("address_components");
			for (int i = 0; i < jsonAddrComa.size(); i++) {  // 국가번호 추출후 리턴
				JsonObject json = jsonAddrComa.get(i).getAsJsonObject();
				// Matches by searching the JSON text of the types array, and returns the
				// short_name of the first component that lists "country".
				if (json.get("types").getAsJsonArray().toString().contains("country")) {
					return json.get("short_name").getAsString();
				}
			}
		}
		// 국가를 알 수 없으면 CN 반환
		return "CN";
	}
}
