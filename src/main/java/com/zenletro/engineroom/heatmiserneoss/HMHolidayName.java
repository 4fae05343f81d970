/*
 * Lets the user set or cancel a holiday, either for the room held in HMStatics.roomDetails or,
 * when that is null, for the whole mesh. With no room, a cancel button appears only if some device
 * in HMUtils.meshStats reports HOLIDAY. That button queues a global away frame and broadcasts
 * HMStatics.filterHoliday with every device id. With a room, btnSetHoliday calls setHoliday or
 * cancelHoliday, chosen by holidaySet. The end date comes from a date dialog, plus a time dialog
 * when connectionType is 2, and the addRooms row passes it on to HeatMiserActivity.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMFrameFactory;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshInfo;
import com.zenletro.engineroom.heatmiserneoss.networking.HMNetworkCall;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class HMHolidayName extends Activity {

	TableRow addRooms;
	EditText etHolidayName;
	private static final int MY_DATE_DIALOG_ID = 3;
	/**
	 * Written by the start-date picker as midnight of the chosen day.
	 */
	Date startDate;
	/**
	 * Stays null until the end-date dialog is confirmed; both the set button and the addRooms row
	 * refuse to go on while it is null.
	 */
	Date endDate;
	/**
	 * Mirrors roomDetails.HOLIDAY at creation and decides whether btnSetHoliday sets or cancels.
	 */
	boolean holidaySet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.addholidayname);

		// Tablets are locked to landscape before any view is used.
		if (HMUtils.isTabletDevice(HMHolidayName.this)) {
			HMHolidayName.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		addRooms = (TableRow) findViewById(R.id.tblRowAddRooms);

		etHolidayName = (EditText) findViewById(R.id.etHolidayName);

		((ImageView) findViewById(R.id.txtHeaderTitle))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtRoomName)).setText("Set holiday");
		((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);

		if (HMStatics.roomDetails == null) {

			boolean showCancel = false;

			// Stops at the first device with HOLIDAY set; if none has it, this branch changes no
			// views and the addRooms row stays usable.
			for (int i = 0; i < HMUtils.meshStats.devices.length; i++) {

				HMMeshInfo stat = HMUtils.meshStats.devices[i];

				if (stat.HOLIDAY) {
					showCancel = true;
					break;
				}

			}

			if (showCancel) {

				addRooms.setVisibility(View.GONE);
				findViewById(R.id.tblLayout).setVisibility(View.GONE);
				((Button) findViewById(R.id.btnCancelHoliday))
						.setVisibility(View.VISIBLE);

				((Button) findViewById(R.id.btnCancelHoliday))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Send a global away frame to cancel all holidays

								HMFrameFactory factory = new HMFrameFactory();
								HMNetworkCall call = new HMNetworkCall();

								HMNetworkCall stat = new HMNetworkCall();

								stat.frame = factory.createGlobalAwayFrame(
										HMStatics.pin, 0);

								stat.callType = 2;
								stat.dataUpdate = null;

								HMUtils.getDownloader(HMHolidayName.this)
										.download("", stat);

								Toast.makeText(HMHolidayName.this,
										"Holidays now cancelled",
										Toast.LENGTH_LONG).show();

								// finish only schedules teardown, so the id table and broadcast
								// below still run in this click.
								HMHolidayName.this.finish();

								// Maps each device id to itself so receivers can test membership
								// by key; repeated ids collapse into one entry.
								Hashtable table = new Hashtable();

								for (int i = 0; i < HMUtils.meshStats.devices.length; i++) {

									table.put(
											HMUtils.meshStats.devices[i].deviceid,
											HMUtils.meshStats.devices[i].deviceid);

								}

								Intent inte = new Intent();
								inte.setAction(HMStatics.filterHoliday);
								inte.putExtra("ids", table);
								// All date fields are sent as "0" strings in the same keys the
								// addRooms row uses for a real end date.
								inte.putExtra("YEAR", "0");
								inte.putExtra("MONTH", "0");
								inte.putExtra("DAY", "0");
								inte.putExtra("HOUR", "0");
								inte.putExtra("MIN", "0");

								HMHolidayName.this.sendBroadcast(inte);

							}
						});

			}

		} else {

			// Both getType() branches record the same flag.
			if (HMStatics.roomDetails.getType() != 5) {

				if (HMStatics.roomDetails.HOLIDAY) {
					holidaySet = true;
				}

			} else {
				if (HMStatics.roomDetails.HOLIDAY) {
					holidaySet = true;
				}

			}

			((Button) findViewById(R.id.btnSetHoliday))
					.setVisibility(View.VISIBLE);

			addRooms.setVisibility(View.GONE);
			((Button) findViewById(R.id.btnCancelHoliday))
					.setVisibility(View.GONE);

			// Type 5 tests holidaySet and the others test HOLIDAY directly; at this point both
			// hold the same value, but only the non-5 text below appends " days".
			if (HMStatics.roomDetails.getType() != 5) {

				if (HMStatics.roomDetails.HOLIDAY) {

					((Button) findViewById(R.id.btnSetHoliday))
							.setText("Cancel Holiday");

					// Outside connectionType 3, HOLIDAY_DAYS is shown as stored.
					if (HMStatics.connectionType != 3) {

						((TextView) findViewById(R.id.txtStatEnd))
								.setText("Holiday Ends : "
										+ HMStatics.roomDetails.HOLIDAY_DAYS
										+ " days");

					} else {

						// Here HOLIDAY_DAYS is read as hours and integer division drops the
						// remainder, so "50" gives 2 days; non-numeric text throws
						// NumberFormatException.
						int days = Integer
								.valueOf(HMStatics.roomDetails.HOLIDAY_DAYS)
								.intValue() / 24;

						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, days);

						// Calendar.MONTH counts from 0, so January becomes "1".
						String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
						// 3 days from the 10th displays as the 13th.
						String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

						((TextView) findViewById(R.id.txtStatEnd))
								.setText("Holiday Ends : " + day + "-" + month
										+ "-" + cal.get(Calendar.YEAR));

					}

					((TextView) findViewById(R.id.txtStatEnd)).setTextSize(18);

					// The end date is hidden and its row disabled, so a room already on holiday is
					// only offered cancellation.
					findViewById(R.id.txtEndDate).setVisibility(View.GONE);

					findViewById(R.id.tblRowEnd).setEnabled(false);

				}

			} else {

				if (holidaySet) {

					((Button) findViewById(R.id.btnSetHoliday))
							.setText("Cancel Holiday");

					if (HMStatics.connectionType != 3) {

						((TextView) findViewById(R.id.txtStatEnd))
								.setText("Holiday Ends : "
										+ HMStatics.roomDetails.HOLIDAY_DAYS);

					} else {

						int days = Integer
								.valueOf(HMStatics.roomDetails.HOLIDAY_DAYS)
								.intValue() / 24;

						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, days);

						String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
						String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

						((TextView) findViewById(R.id.txtStatEnd))
								.setText("Holiday Ends : " + day + "-" + month
										+ "-" + cal.get(Calendar.YEAR));

					}

					((TextView) findViewById(R.id.txtStatEnd)).setTextSize(18);

					findViewById(R.id.txtEndDate).setVisibility(View.GONE);

					findViewById(R.id.tblRowEnd).setEnabled(false);

				}

			}

		}

		findViewById(R.id.btnSetHoliday).setOnClickListener(
				new Button.OnClickListener() {

					@Override
					public void onClick(View v) {

						// holidaySet, fixed in onCreate, chooses between setting and cancelling
						// for the whole life of the screen.
						if (!holidaySet) {

							if (endDate != null) {

								// With connectionType 3 no setHoliday call is made, yet the toast
								// and finish below still run.
								if (HMStatics.connectionType != 3) {

									if (HMStatics.roomDetails.getType() != 5) {

										HMStatics.roomDetails.setHoliday(
												endDate, HMHolidayName.this);

									} else {

										HMStatics.roomDetails.setHoliday(
												endDate, HMHolidayName.this);

									}

								}

								Toast.makeText(HMHolidayName.this,
										"Holiday set", Toast.LENGTH_LONG)
										.show();
								HMHolidayName.this.finish();

							} else
								Toast.makeText(HMHolidayName.this,
										"Please select a start date",
										Toast.LENGTH_LONG).show();

						} else {

							if (HMStatics.roomDetails.getType() != 5) {

								HMStatics.roomDetails
										.cancelHoliday(HMHolidayName.this);

							} else {

								HMStatics.roomDetails
										.cancelHoliday(HMHolidayName.this);

							}

							Toast.makeText(HMHolidayName.this,
									"Holiday Cancelled", Toast.LENGTH_LONG)
									.show();
							HMHolidayName.this.finish();

						}

					}

				});

		addRooms.setOnClickListener(new TableRow.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same endDate guard as the set button, before any hours are worked out.
				if (endDate == null) {
					Toast.makeText(HMHolidayName.this,
							"Please select a start date",
							Toast.LENGTH_LONG).show();
					return;
				}

				// For an end date 2 days and 3 hours ahead the value below is 51; a past date
				// gives a negative count, and truncation drops partial hours.
				Date sysDate = new Date();

				// Get how many hours between system date and input date
				int hours = (int) ((endDate.getTime() - sysDate.getTime()) / 1000
						/ 60 / 60);

				Intent inte = new Intent(HMHolidayName.this,
						HeatMiserActivity.class);
				inte.putExtra("selection", true);

				// Date.getYear counts from 1900 and getMonth from 0, so 2024-03-05 is sent as
				// "2024", "3" and "5".
				inte.putExtra("YEAR",
						String.valueOf(endDate.getYear() + 1900));
				inte.putExtra("MONTH",
						String.valueOf(endDate.getMonth() + 1));
				inte.putExtra("DAY", String.valueOf(endDate.getDate()));
				// connectionType 3 puts the hours left until the end date in HOUR; other types put
				// the clock hour.
				if (HMStatics.connectionType != 3)
					inte.putExtra("HOUR",
							String.valueOf(endDate.getHours()));
				else
					inte.putExtra("HOUR", String.valueOf(hours));
				inte.putExtra("MIN",
						String.valueOf(endDate.getMinutes()));

				inte.putExtra("type", 3);

				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(inte, 0);

			}
		});

		findViewById(R.id.tblRowStart).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						Calendar c = Calendar.getInstance();

						DatePickerDialog dateDlg = new DatePickerDialog(
								HMHolidayName.this,
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										// Time.set with day, month and year gives midnight of that
										// day, and monthOfYear is 0-based on both sides.
										Time chosenDate = new Time();

										chosenDate.set(dayOfMonth,
												monthOfYear, year);
										long millis = chosenDate
												.toMillis(true);

										startDate = new Date(millis);

										CharSequence strDate = DateFormat
												.format("dd/MM/yyyy", millis);
										((TextView) findViewById(R.id.txtStartDate))
												.setText(strDate);
									}
								}, c.get(Calendar.YEAR),
								c.get(Calendar.MONTH),
								c.get(Calendar.DAY_OF_MONTH));
						dateDlg.setMessage("Start Date?");
						dateDlg.show();

					}
				});

		findViewById(R.id.tblRowEnd).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar c = Calendar.getInstance();

				// roll the day of year forward by 7 days
				c.roll(Calendar.DAY_OF_YEAR, 7);

				// No date listener is given because the positive button is replaced below and
				// reads the picker itself.
				dateDlg = new DatePickerDialog(HMHolidayName.this, null,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				dateDlg.setMessage("End Date?");

				try {

					// The dialog's private mDatePicker field is read by reflection; any failure is
					// swallowed, leaving mDatePickerInstance as it was before.
					Field mDatePickerField = dateDlg.getClass()
							.getDeclaredField("mDatePicker");
					mDatePickerField.setAccessible(true);
					mDatePickerInstance = (DatePicker) mDatePickerField
							.get(dateDlg);

				} catch (Exception e) {
				}

				dateDlg.setButton(DatePickerDialog.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Copied into finals so the time dialog's listener can use them
								// after this dialog closes.
								final int _year = mDatePickerInstance.getYear();
								final int _monthOfYear = mDatePickerInstance
										.getMonth();
								final int _dayOfMonth = mDatePickerInstance
										.getDayOfMonth();

								// Closed before any time dialog is shown.
								dateDlg.dismiss();

								// Only connectionType 2 asks for a time, starting at 12:00 in
								// 12-hour display; the others use midnight of the chosen day.
								if (HMStatics.connectionType == 2) {

									TimePickerDialog timeDlg = new TimePickerDialog(
											HMHolidayName.this,
											new OnTimeSetListener() {

												@Override
												public void onTimeSet(
														TimePicker _tpDate,
														int hour, int minute) {

													Time chosenDate = new Time();

													// Time.set takes second, minute, hour, day, month,
													// year in that order.
													chosenDate.set(0, minute,
															hour, _dayOfMonth,
															_monthOfYear, _year);

													long millis = chosenDate
															.toMillis(true);

													// Only the date is shown in txtEndDate; the chosen
													// time lives only in endDate.
													endDate = new Date(millis);
													CharSequence strDate = DateFormat
															.format("dd/MM/yyyy",
																	millis);
													((TextView) findViewById(R.id.txtEndDate))
															.setText(strDate);

												}

											}, 12, 0, false);
									timeDlg.setMessage("End Time?");
									timeDlg.show();

								} else {

									final Time chosenDate = new Time();

									chosenDate.set(0, 0, 0, _dayOfMonth,
											_monthOfYear, _year);

									final long millis = chosenDate
											.toMillis(true);

									endDate = new Date(millis);
									final CharSequence strDate = DateFormat
											.format("dd/MM/yyyy", millis);
									((TextView) findViewById(R.id.txtEndDate))
											.setText(strDate);

								}

							}
						});
				dateDlg.show();

			}

		});

	}

	/**
	 * Reassigned on each click of the end row and shared with its OK handler, which reads the
	 * picker found by reflection.
	 */
	DatePickerDialog dateDlg;
	DatePicker mDatePickerInstance;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the addRooms request shows the toast and closes; any other code
		// leaves the screen open.
		if (requestCode == 0) {
			if (resultCode == 1) {
				Toast.makeText(HMHolidayName.this, "Holiday command sent",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

}
