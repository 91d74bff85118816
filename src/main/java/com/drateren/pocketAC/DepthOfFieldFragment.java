/*
 * Computes depth of field for a camera lens and shows it on one screen, in two modes: from focal
 * length, aperture and focus distance it derives the hyperfocal distance and the near and far
 * limits, and from near and far limits it derives focus distance and aperture. Inputs come from
 * picker activities launched on taps, whose string results onActivityResult routes by keypadType,
 * and from swipes that step aperture and focus. onResume reads units, swipe step and camera format
 * from default preferences and derives the circle of confusion; checkMode then recomputes and
 * updateDisplay writes every field. Distances are held in millimetres, saved to preferences in
 * onDestroy and read back in onCreate.
 */
package com.drateren.pocketAC;

import static java.lang.Double.doubleToLongBits;
import static java.lang.Double.longBitsToDouble;
import static java.lang.Math.abs;
import static java.lang.Math.floor;
import static java.lang.Math.sqrt;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and long-click listener, so onClick and onLongClick dispatch on the view
 * id.
 */
public class DepthOfFieldFragment extends Fragment implements OnClickListener, OnLongClickListener {

	/**
	 * Single request code for every picker; keypadType, not the request code, tells the results
	 * apart.
	 */
	private static final int GET_CODE = 0;
	private TextView focal_length_field;
	private TextView focus_distance_field;
	private TextView near_field;
	private TextView far_field;
	private TextView hyper_focal_field;
	private TextView format;
	private TextView depth_total_field;
	private TextView aperture_field;
	/**
	 * Aperture stops in ascending order; updateSplit relies on this order to find the largest stop
	 * not above a computed aperture, and fstoppos indexes into it.
	 */
	private final double fstops[] = { 0.7, 0.78, 0.79, 0.8, 0.9, 0.92, 1.0, 1.1, 1.12, 1.19, 1.26, 1.3, 1.4, 1.5, 1.6, 1.7, 1.8, 1.83, 2.0, 2.18, 2.2, 2.4, 2.5, 2.6, 2.8, 3.0, 3.2, 3.3,
			3.6, 3.7, 4.0, 4.4, 4.5, 4.8, 5.0, 5.2, 5.6, 6.2, 6.3, 6.7, 7.1, 7.3, 8.0, 8.7, 9.0, 9.5, 10.0, 10.4, 11.0, 12.3, 13.0, 13.5, 14.0, 14.7, 16.0, 17.5, 18.0, 19.0,
			20.0, 21.0, 22.0, 24.7, 25.0, 27.0, 29.0, 29.3, 32.0, 35.0, 36.0, 38.0, 40.0, 42.0, 45.0, 49.0, 51.0, 54.0, 57.0, 59.0, 64.0 };
	/**
	 * Index into fstops; it is static, so it outlives this instance, and onCreateView and onResume
	 * both reset aperture from it.
	 */
	public static int fstoppos;
	/**
	 * Near and far limits, focus distance, hyperfocal distance and focal length, all in
	 * millimetres.
	 */
	private double nearDistance;
	private double farDistance;
	private double focusDistance;
	private double hyperFocal;
	private double focalLength;
	/**
	 * Circle of confusion in millimetres, set in onResume from the chosen format and CoC option.
	 */
	private double coc;
	private double aperture;
	/**
	 * 0 computes depth of field from focus and aperture; 1 computes split focus from near and far
	 * limits.
	 */
	private int calcMode;
	/**
	 * Which picker was launched last, so onActivityResult knows which value the returned string
	 * sets: 1 and 2 focus in metres or feet, 3 focal length, 5 camera format, 6 and 7 near limit
	 * in feet or metres, 8 and 9 far limit in feet or metres.
	 */
	private int keypadType = 0;
	private boolean feet;
	private boolean lensPreset;
	private DecimalFormat df;
	private DecimalFormat df2;
	private DecimalFormat df3;
	private DecimalFormat df4;
	private DecimalFormatSymbols dfs;
	private SharedPreferences settings;
	private SharedPreferences pocketAC;
	/**
	 * Position in the format lists; values below 5 select custom camera slots whose settings live
	 * in preferences keyed by slot number intFormat + 1.
	 */
	private int intFormat;
	private List<String> formatList;
	/**
	 * Parallel lists filled by loadFormats, one entry per format at the same index: stored CoC,
	 * frame diagonal, and pixel pitch, which is 0 where not available.
	 */
	private List<Double> cocValues;
	private List<Double> diagonal;
	private List<Double> res;
	/**
	 * Focus step per horizontal swipe, in millimetres once onResume has scaled the user's value.
	 */
	private double swipe;

	public static DepthOfFieldFragment newInstance() {
		return new DepthOfFieldFragment();
	}

	/**
	 * These defaults apply only until onCreate and onResume overwrite them from preferences.
	 */
	public DepthOfFieldFragment() {
		keypadType = 0;
		focalLength = 50;
		aperture = 1;
		focusDistance = 10;
		coc = 0.0254;
		feet = true;
		lensPreset = false;
		swipe = 1.0;
		formatList = new ArrayList<String>();
		cocValues = new ArrayList<Double>();
		diagonal = new ArrayList<Double>();
		res = new ArrayList<Double>();
		calcMode = 0;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// keypadType must survive recreation while a picker is open, or the returned value would
		// be routed to the wrong field.
		outState.putInt("keypadType", keypadType);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			keypadType = savedInstanceState.getInt("keypadType", 0);
		setHasOptionsMenu(true);
		pocketAC = getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
		dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		dfs.setGroupingSeparator(',');
		df = new DecimalFormat("0.0#", dfs);
		df2 = new DecimalFormat("#.0#", dfs);
		df3 = new DecimalFormat("#.00000", dfs);
		df4 = new DecimalFormat("#.000", dfs);
		settings = getActivity().getSharedPreferences("DoF", Context.MODE_PRIVATE);
		// Doubles are stored as raw long bits because SharedPreferences has no double type, and
		// each default is given in the same form.
		fstoppos = settings.getInt("fstoppos", 0);
		aperture = longBitsToDouble(settings.getLong("apertureL", doubleToLongBits(2.8)));
		nearDistance = longBitsToDouble(settings.getLong("nearDistanceL", 4658635969981708076L));
		focusDistance = longBitsToDouble(settings.getLong("focusDistanceL", 4658921037946456877L));
		farDistance = longBitsToDouble(settings.getLong("farDistanceL", 4659232608615664150L));
		focalLength = longBitsToDouble(settings.getLong("focalLengthL", doubleToLongBits(50.0)));
		calcMode = settings.getInt("calcMode", 0);
		SharedPreferences shared_lens_pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean canShare = shared_lens_pref.getBoolean("shared_lens", true);
		// When lens sharing is on, focal length and focus distance from the shared keys replace
		// this screen's own saved values; onDestroy writes them back.
		if (canShare) {
			focalLength = longBitsToDouble(shared_lens_pref.getLong("shared_lens_focal_length", doubleToLongBits(50.0)));
			focusDistance = longBitsToDouble(shared_lens_pref.getLong("shared_lens_distance", 4658921037946456877L));
		}
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
		View v = inf.inflate(R.layout.dof3, container, false);

		pocketAC = getActivity().getSharedPreferences("PocketAC", Context.MODE_PRIVATE);

		boolean isTablet = pocketAC.getBoolean("isTablet", false);
		if (!isTablet) {
			android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {
				PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				PocketAC.mTitle = "Depth of Field";
				actionBar.setTitle("Depth of Field");
			}
		}
		focal_length_field = (TextView) v.findViewById(R.id.lens);
		focus_distance_field = (TextView) v.findViewById(R.id.focus_distance);
		near_field = (TextView) v.findViewById(R.id.near_distance);
		far_field = (TextView) v.findViewById(R.id.far_distance);
		hyper_focal_field = (TextView) v.findViewById(R.id.hyper_focal);
		format = (TextView) v.findViewById(R.id.format);
		depth_total_field = (TextView) v.findViewById(R.id.total_depth);
		aperture_field = (TextView) v.findViewById(R.id.aperture);
		focus_distance_field.setOnClickListener(this);
		focus_distance_field.setOnLongClickListener(this);
		focal_length_field.setOnClickListener(this);
		aperture_field.setOnClickListener(this);
		aperture_field.setOnLongClickListener(this);
		format.setOnClickListener(this);
		near_field.setOnClickListener(this);
		near_field.setOnLongClickListener(this);
		far_field.setOnClickListener(this);
		far_field.setOnLongClickListener(this);
		hyper_focal_field.setOnClickListener(this);
		loadFormats();
		// Aperture is taken from the table position here, overriding the value restored in
		// onCreate.
		aperture = fstops[fstoppos];
		resetFieldColor();
		// This first computation uses the constructor's CoC; onResume recomputes the CoC and calls
		// checkMode again.
		checkMode();
		// Vertical swipes step the aperture, horizontal swipes step the focus distance
		final GestureDetector gesture = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true claims the gesture, which the detector needs in order to report
				// the later fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				try {
					// The larger displacement decides the axis, and a drift of over 150 pixels on
					// the other axis cancels the fling.
					if (abs(e1.getY() - e2.getY()) > abs(e1.getX() - e2.getX())) {
						if (abs(e1.getX() - e2.getX()) > 150) {
							return false;
						}
						// Bottom to top swipe
						if (e1.getY() - e2.getY() > 60 && abs(velocityY) > 100) {
							// An upward swipe moves four entries toward higher f-numbers; a step
							// that would pass index 48 is undone, so 46 goes to 50 and back to 46.
							fstoppos += 4;
							if (fstoppos > 48) {
								fstoppos -= 4;
							}
							aperture = fstops[fstoppos];
							checkMode();
						}
						// Top to bottom swipe
						else if (e2.getY() - e1.getY() > 60 && abs(velocityY) > 100) {
							// A downward swipe moves four entries back, undone if it would go
							// below 0, so 2 becomes -2 and returns to 2.
							fstoppos -= 4;
							if (fstoppos < 0) {
								fstoppos += 4;
							}
							aperture = fstops[fstoppos];
							checkMode();
						}
					} else {
						if (abs(e1.getY() - e2.getY()) > 150) {
							return false;

						}
						// Right to left swipe
						if (e1.getX() - e2.getX() > 60 && abs(velocityX) > 100) {
							// A left swipe shortens focus by one step, undone if focus would reach
							// zero or less; a right swipe adds the step with no upper bound.
							focusDistance -= swipe;
							if (focusDistance <= 0) {
								focusDistance += swipe;
							}
							checkMode();
						}
						// Left to right swipe
						else if (e2.getX() - e1.getX() > 60 && abs(velocityX) > 100) {
							focusDistance += swipe;
							checkMode();
						}
					}
				}

				catch (Exception e) {
					// nothing
				}
				return super.onFling(e1, e2, velocityX, velocityY);

			}
		});
		// The root view hands every touch to the gesture detector.
		v.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});
		return v;
	}

	private void loadFormats() {
		// Reads the bundled JSON format table and splits each entry into four parallel lists, so
		// one index reaches a format's title, CoC, diagonal and pixel pitch.
		String json = readJsonFile(getResources().openRawResource(R.raw.formats_v1));
		Gson g = new Gson();
		Type listType = new TypeToken<List<CameraFormat>>() {
		}.getType();
		List<CameraFormat> formats = g.fromJson(json, listType);
		for (CameraFormat format : formats) {
			cocValues.add(format.getCoc());
			diagonal.add(format.getDiagonal());
			res.add(format.getPixelpitch());
			formatList.add(format.getSearchableTitle());
		}
	}

	private String readJsonFile(InputStream is) {
		// Copies the stream in 1 KB chunks and turns the bytes into a string with the platform
		// default charset; on IOException it returns whatever was read so far.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			is.close();
		} catch (IOException e) {
		}
		return out.toString();
	}

	private void checkMode() {
		// Blue marks the computed fields of the current mode before recomputing: near and far for
		// depth of field, focus and aperture for split focus. Other values of calcMode change
		// nothing.
		switch (calcMode) {
		case 0:// DoF
			near_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			far_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			updateDoF();
			break;
		case 1:// Split Focus
			focus_distance_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			aperture_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			updateSplit();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void resetFieldColor() {
		// Green marks all four editable fields as inputs; checkMode then turns the outputs of the
		// current mode blue.
		near_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.green_text_light : R.color.green_text_dark));
		far_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.green_text_light : R.color.green_text_dark));
		focus_distance_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.green_text_light : R.color.green_text_dark));
		aperture_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.green_text_light : R.color.green_text_dark));
	}

	private void updateDoF() {
		// Hyperfocal H = f²/(N·c), near = H·s/(H + (s − f)), far = H·s/(H − (s − f)). With f 50
		// mm, N 2.8, c 0.0254 mm and s 3048 mm, H is about 35152 mm, near about 2808 mm and far
		// about 3332 mm.
		hyperFocal = (focalLength * focalLength) / (aperture * coc);
		nearDistance = (hyperFocal * focusDistance) / (hyperFocal + (focusDistance - focalLength));
		farDistance = (hyperFocal * focusDistance) / (hyperFocal - (focusDistance - focalLength));
		updateDisplay();
	}

	private void updateSplit() {
		// Focus is the harmonic mean of the two limits, H = 2·near·far/(far − near), and the
		// aperture follows from H = f²/(N·c). With limits of 2000 and 4000 mm, focus is about 2667
		// mm and H 8000 mm, so a 50 mm lens with c 0.0254 mm needs about f/12.30.
		focusDistance = (2 * nearDistance * farDistance) / (nearDistance + farDistance);
		hyperFocal = (2 * nearDistance * farDistance) / (farDistance - nearDistance);
		aperture = (focalLength * focalLength) / (hyperFocal * coc);
		// Keeps the last index whose stop is not above the computed aperture and stops at the
		// first larger one, so f/12.30 lands on 12.3. If the aperture is below every stop,
		// fstoppos is left as it was.
		for (int i = 0; i < fstops.length; i++) {
			if (!(aperture < fstops[i])) {
				fstoppos = i;
			} else {
				break;
			}
		}
		updateDisplay();
	}

	private void updateDisplay() {
		focal_length_field.setText(df2.format(focalLength) + "mm");
		aperture_field.setText("f/" + df2.format(aperture));
		if (feet) {
			focus_distance_field.setText(displayInFeet(focusDistance));
			near_field.setText(displayInFeet(nearDistance));
			far_field.setText(displayInFeet(farDistance));
			depth_total_field.setText("Total Depth: " + displayInFeet(farDistance - nearDistance));
			hyper_focal_field.setText("Hyperfocal: " + displayInFeet(hyperFocal));
		} else {
			focus_distance_field.setText(df4.format(PocketAC.convertMMToM(focusDistance)) + " m");
			near_field.setText(df4.format(PocketAC.convertMMToM(nearDistance)) + " m");
			far_field.setText(df4.format(PocketAC.convertMMToM(farDistance)) + " m");
			depth_total_field.setText("Total Depth: " + df4.format(PocketAC.convertMMToM(farDistance - nearDistance)) + " m");
			hyper_focal_field.setText("Hyperfocal: " + df4.format(PocketAC.convertMMToM(hyperFocal)) + " m");
		}
		// At or beyond the hyperfocal distance the far limit and total depth are shown as
		// infinite, overwriting the numbers just written.
		if (focusDistance >= hyperFocal) {
			far_field.setText("Infinity");
			depth_total_field.setText("Total Depth: \u221E");
		}
		// Custom slots take their title from preferences, falling back to a numbered name when it
		// is missing or empty. In feet mode the CoC is shown in inches (mm × 0.0393701), otherwise
		// in millimetres.
		if (feet) {
			if (intFormat < 5) {
				String formatName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("customName" + (intFormat + 1), "Custom Camera " + (intFormat + 1));
				if (formatName.equals("")) {
					formatName = "Custom Camera " + (intFormat + 1);
				}
				format.setText(formatName + "\nCoC: " + df3.format(coc * 0.0393701) + "\"");
			} else {
				format.setText(formatList.get(intFormat) + "\nCoC: " + df3.format(coc * 0.0393701) + "\"");
			}
		} else {
			if (intFormat < 5) {
				String formatName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("customName" + (intFormat + 1), "Custom Camera " + (intFormat + 1));
				if (formatName.equals("")) {
					formatName = "Custom Camera " + (intFormat + 1);
				}
				format.setText(formatName + "\nCoC: " + df4.format(coc) + "mm");
			} else {
				format.setText(formatList.get(intFormat) + "\nCoC: " + df4.format(coc) + "mm");
			}
		}
		format.postInvalidate();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// Aperture is re-read from the table position on every resume, which includes returning
		// from the aperture list.
		aperture = fstops[fstoppos];
		SharedPreferences shared_options_pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Unit preference "1" means feet and "2" metres; any other value keeps the current
		// setting.
		String units = shared_options_pref.getString("units", "1").replace(',', '.');
		if (units.equals("1")) {
			feet = true;
		} else if (units.equals("2")) {
			feet = false;
		}
		String swipe_distance = shared_options_pref.getString("swipe_unit", "1").replace(',', '.');
		if (swipe_distance.equals("")) {
			swipe = 1;
			Toast.makeText(getActivity(), "Please enter a swipe distance", Toast.LENGTH_LONG).show();
		} else {
			swipe = Double.parseDouble(swipe_distance);
		}
		// The swipe step is entered in feet or metres and scaled to millimetres: 1 foot becomes
		// 304.8 mm, 1 metre 1000 mm.
		if (feet) {
			swipe *= 304.8;
		} else {
			swipe *= 1000;
		}
		lensPreset = shared_options_pref.getBoolean("lens_preset", false);
		// Format defaults to position 8 and the CoC option to 12.
		intFormat = Integer.parseInt(shared_options_pref.getString("camera_format", "8").replace(',', '.'));
		int intCoC = Integer.parseInt(shared_options_pref.getString("coc_option", "12").replace(',', '.'));
		boolean customError = false;
		// Custom slots read CoC, frame width, frame height and horizontal resolution from
		// preferences. An empty entry shows a toast, sets the CoC to 0.0254 mm and skips the CoC
		// option below.
		if (intFormat < 5) {
			int temp = intFormat + 1;
			String swx = shared_options_pref.getString("customCoC" + temp, ".0254").replace(',', '.');
			double customCoC = 1;
			if (swx.equals("")) {
				coc = .0254;
				Toast.makeText(getActivity(), "Please enter a valid CoC", Toast.LENGTH_LONG).show();
				customError = true;
			} else {
				customError = false;
				customCoC = Double.parseDouble(swx);
			}
			swx = shared_options_pref.getString("customX" + temp, "24.9").replace(',', '.');
			double x = 1;
			if (swx.equals("")) {
				coc = .0254;
				Toast.makeText(getActivity(), "Please enter a valid horizontal frame dimension", Toast.LENGTH_LONG).show();
				customError = true;
			} else {
				x = Double.parseDouble(swx);
			}
			swx = shared_options_pref.getString("customY" + temp, "18.7").replace(',', '.');
			double y = 1;
			if (swx.equals("")) {
				coc = .0254;
				Toast.makeText(getActivity(), "Please enter a valid vertical frame dimension", Toast.LENGTH_LONG).show();
				customError = true;
			} else {
				y = Double.parseDouble(swx);
			}
			swx = shared_options_pref.getString("customRes" + temp, "1920").replace(',', '.');
			double pixelpitch = 1;
			if (swx.equals("")) {
				coc = .0254;
				Toast.makeText(getActivity(), "Please enter a valid horizontal resolution", Toast.LENGTH_LONG).show();
				customError = true;
			} else {
				pixelpitch = Double.parseDouble(swx);
			}
			if (!customError) {
				// Option 10 uses the entered CoC, 11 to 13 divide the frame diagonal by 1000, 1500
				// or 1730, and 14 takes one pixel width, frame width over resolution. With the
				// default 24.9 × 18.7 mm frame the diagonal is about 31.14 mm, so option 12 gives
				// about 0.0208 mm and option 14 with 1920 pixels about 0.0130 mm.
				switch (intCoC) {
				case 10:
					coc = customCoC;
					break;
				case 11:
					coc = sqrt((x * x) + (y * y)) / 1000;
					break;
				case 12:
					coc = sqrt((x * x) + (y * y)) / 1500;
					break;
				case 13:
					coc = sqrt((x * x) + (y * y)) / 1730;
					break;
				case 14:
					coc = x / pixelpitch;
					break;
				}
			}
		} else {
			// Preset formats take the same options from the loaded lists; option 14 uses the
			// stored pixel pitch directly and falls back to the stored CoC when the pitch is 0. An
			// option outside 10 to 14 keeps the previous CoC.
			switch (intCoC) {
			case 10:
				coc = cocValues.get(intFormat);
				break;
			case 11:
				coc = diagonal.get(intFormat) / 1000;
				break;
			case 12:
				coc = diagonal.get(intFormat) / 1500;
				break;
			case 13:
				coc = diagonal.get(intFormat) / 1730;
				break;
			case 14:
				if (res.get(intFormat) == 0) {// ==0 if the pixelpitch is not available
					coc = cocValues.get(intFormat);
				} else {
					coc = res.get(intFormat);
				}
				break;
			}
		}
		checkMode();
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		mFirebaseAnalytics.setCurrentScreen(getActivity(), "DoF_Fragment", "DoF_Fragment");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the working values as raw double bits under the keys onCreate reads, then writes
		// focal length and focus distance to the shared lens keys that onCreate uses when sharing
		// is on.
		settings.edit().putInt("fstoppos", fstoppos).apply();
		settings.edit().putInt("calcMode", calcMode).apply();
		settings.edit().putLong("focalLengthL", doubleToLongBits(focalLength)).apply();
		settings.edit().putLong("focusDistanceL", doubleToLongBits(focusDistance)).apply();
		settings.edit().putLong("apertureL", doubleToLongBits(aperture)).apply();
		settings.edit().putLong("nearDistanceL", doubleToLongBits(nearDistance)).apply();
		settings.edit().putLong("farDistanceL", doubleToLongBits(farDistance)).apply();
		SharedPreferences shared_lens_pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		SharedPreferences.Editor shared_lens_editor = shared_lens_pref.edit();

		shared_lens_editor.putLong("shared_lens_focal_length", doubleToLongBits(focalLength));
		shared_lens_editor.putLong("shared_lens_distance", doubleToLongBits(focusDistance));
		shared_lens_editor.apply();
	}

	@Override
	public void onClick(View v) {
		// Each tap records keypadType before launching its picker. Focus and aperture pickers open
		// only in depth-of-field mode, near and far only in split-focus mode, since in each mode
		// the other pair is computed.
		switch (v.getId()) {
		case R.id.lens:
			keypadType = 3;
			if (lensPreset) {
				Intent lens1Preset = new Intent(getActivity(), LensPresetList.class);
				lens1Preset.putExtra("editMode", false);
				startActivityForResult(lens1Preset, GET_CODE);
			} else {
				startActivityForResult(new Intent(getActivity(), LensKeypad.class), GET_CODE);
			}
			break;
		// Tapping the hyperfocal readout focuses at the hyperfocal distance, which makes the far
		// limit show as infinite.
		case R.id.hyper_focal:
			if (calcMode == 0) {
				focusDistance = hyperFocal;
				checkMode();
			}
			break;
		case R.id.focus_distance:
			if (calcMode == 0) {
				if (feet) {
					keypadType = 2;
					startActivityForResult(new Intent(getActivity(), FocusFeetKeypad.class), GET_CODE);
				} else {
					keypadType = 1;
					startActivityForResult(new Intent(getActivity(), FocusKeypad.class), GET_CODE);
				}
			}
			break;
		case R.id.aperture:
			if (calcMode == 0) {
				// The aperture list is started without a result; onResume reads the aperture back
				// from fstoppos.
				startActivity(new Intent(getActivity(), ApertureList.class));
			}
			break;
		case R.id.near_distance:
			if (calcMode == 1) {
				if (feet) {
					keypadType = 6;
					Intent feetKey = new Intent(getActivity(), FocusFeetKeypad.class);
					feetKey.putExtra("keypad_title", "Near Limit");
					startActivityForResult(feetKey, GET_CODE);
				} else {
					keypadType = 7;
					Intent focusKey = new Intent(getActivity(), FocusKeypad.class);
					focusKey.putExtra("keypad_title", "Near Limit");
					startActivityForResult(focusKey, GET_CODE);
				}
			}
			break;
		case R.id.far_distance:
			if (calcMode == 1) {
				if (feet) {
					keypadType = 8;
					Intent feetKey = new Intent(getActivity(), FocusFeetKeypad.class);
					feetKey.putExtra("keypad_title", "Far Limit");
					startActivityForResult(feetKey, GET_CODE);
				} else {
					keypadType = 9;
					Intent focusKey = new Intent(getActivity(), FocusKeypad.class);
					focusKey.putExtra("keypad_title", "Far Limit");
					startActivityForResult(focusKey, GET_CODE);
				}
			}
			break;
		case R.id.format:
			keypadType = 5;
			Intent formatList = new Intent(getActivity(), FormatListv2.class);
			// The list opens at the current format position; the position it returns is stored as
			// the camera_format preference and applied by onResume.
			formatList.putExtra("position", intFormat);
			startActivityForResult(formatList, GET_CODE);
			break;
		}

	}

	@Override
	public boolean onLongClick(View v) {
		// A long press switches mode and recolours the fields without recomputing, so values
		// update on the next checkMode. Long pressing focus or aperture selects split focus; near
		// or far selects depth of field.
		resetFieldColor();
		switch (v.getId()) {
		case R.id.aperture:
			calcMode = 1;
			aperture_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			focus_distance_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			Toast.makeText(getActivity(), "Now calculating Split Focus", Toast.LENGTH_SHORT).show();
			break;
		case R.id.focus_distance:
			calcMode = 1;
			aperture_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			focus_distance_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			Toast.makeText(getActivity(), "Now calculating Split Focus", Toast.LENGTH_SHORT).show();
			break;
		case R.id.far_distance:
			calcMode = 0;
			near_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			far_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			Toast.makeText(getActivity(), "Now calculating Depth of Field", Toast.LENGTH_SHORT).show();
			break;
		case R.id.near_distance:
			calcMode = 0;
			near_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			far_field.setTextColor(ContextCompat.getColor(getActivity(), pocketAC.getBoolean("isLight", false) ? R.color.blue_text_light : R.color.blue_text_dark));
			Toast.makeText(getActivity(), "Now calculating Depth of Field", Toast.LENGTH_SHORT).show();
			break;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item ids 2 and 3 are the ones matched in onOptionsItemSelected.
		menu.add(0, 2, 2, "Calculation Mode")
				.setIcon(pocketAC.getBoolean("isLight", false) ? R.drawable.ic_action_calculate_light : R.drawable.ic_action_calculate_dark)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(0, 3, 3, "About")
				.setIcon(pocketAC.getBoolean("isLight", false) ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Going up restores the drawer indicator and pops the back stack only when more than
			// one entry is on it.
			PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
			android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
			if (getFragmentManager().getBackStackEntryCount() > 1) {
				getFragmentManager().popBackStack();
			}
			return true;
		case 2:
			CharSequence mSeq[] = { "Depth of Field", "Split Focus" };
			AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
			ab.setTitle("Calculate...");
			ab.setItems(mSeq, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing a mode resets all colours before checkMode marks and recomputes the
					// new outputs.
					switch (which) {
					case 0: // Depth of Field
						calcMode = 0;
						Toast.makeText(getActivity(), "Now calculating Depth of Field", Toast.LENGTH_SHORT).show();
						break;
					case 1: // Split Focus
						calcMode = 1;
						Toast.makeText(getActivity(), "Now calculating Split Focus", Toast.LENGTH_SHORT).show();
						break;
					}
					resetFieldColor();
					checkMode();
				}
			});
			final AlertDialog alert = ab.create();
			alert.setCancelable(true);
			alert.setCanceledOnTouchOutside(true);
			alert.show();
			return true;
		case 3:

			final android.support.v7.app.AlertDialog.Builder doF1Alert = new android.support.v7.app.AlertDialog.Builder(getActivity());
			doF1Alert.setTitle(getString(R.string.dof_title));
			doF1Alert.setMessage(getString(R.string.about_dof));
			doF1Alert.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			doF1Alert.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every picker shares GET_CODE; the value comes back as the Intent action string and is
		// parsed according to keypadType, metric entries as metres converted to millimetres and
		// feet entries through parseFocusFeet.
		if (requestCode == GET_CODE && resultCode == getActivity().RESULT_OK) {
			if (data != null) {
				switch (keypadType) {
				case 1:
					focusDistance = PocketAC.convertMToMM(Double.parseDouble(data.getAction()));
					break;
				case 2:
					focusDistance = parseFocusFeet(data.getAction());
					break;
				case 3:
					focalLength = Double.parseDouble(data.getAction());
					break;
				case 5:
					int value = data.getIntExtra("position", 6);
					String formatSelected = Integer.toString(value);
					SharedPreferences mActions = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor mActionsEditor = mActions.edit();
					mActionsEditor.putString("camera_format", formatSelected);
					mActionsEditor.apply();
					break;
				case 6:
					nearDistance = parseFocusFeet(data.getAction());
					break;
				case 7:
					nearDistance = PocketAC.convertMToMM(Double.parseDouble(data.getAction()));
					break;
				case 8:
					farDistance = parseFocusFeet(data.getAction());
					break;
				case 9:
					farDistance = PocketAC.convertMToMM(Double.parseDouble(data.getAction()));
					break;
				}
				checkMode();
			}
		}
	}

	/**
	 * Splits on runs of spaces, double quotes and apostrophes, so 5' 6" gives 5 and 6, which is
	 * 5.5 feet. A single number counts as inches when the text has a double quote after its first
	 * character, so 6" is 0.5 feet; otherwise it counts as feet. The total is returned in
	 * millimetres.
	 */
	static double parseFocusFeet(String distanceString) {
		String[] decSplit = distanceString.split("[ \"']+");
		Double feet = 0.00;
		Double inches = 0.00;
		if (decSplit.length == 1) {

			if (distanceString.indexOf("\"") > 0) {
				inches = Double.parseDouble(decSplit[0]);
			} else {
				feet = Double.parseDouble(decSplit[0]);
			}
		}
		if (decSplit.length > 1) {
			feet = Double.parseDouble(decSplit[0]);
			inches = Double.parseDouble(decSplit[1]);
		}
		inches /= 12;
		feet += inches;
		return PocketAC.convertFeetToMM(feet);
	}

	/**
	 * Splits a millimetre distance into whole feet and inches, so 3332.2 mm is 10.93 feet, shown
	 * as 10' 11.19". An inch part of 11.999 or more rolls over into the next foot.
	 */
	private String displayInFeet(double distance) {
		int feet = (int) floor(PocketAC.convertMMtoFeet(distance));
		double inches = (PocketAC.convertMMtoFeet(distance) - feet) * 12;
		if (inches >= 11.999) {
			feet++;
			inches -= 11.999;
		}
		return feet + "' " + df.format(inches) + "\"";

	}
}
