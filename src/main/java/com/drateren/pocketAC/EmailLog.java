/*
 * Exports the current production day's camera log as a CSV, HTML or landscape PDF file and hands
 * it to a send chooser as an email attachment. onCreate reads the theme, twelve column switches,
 * camera report mode and an optional camera filter into fields. onClick sets fileName, subject and
 * message, then starts one of three AsyncTasks. Each task queries the day's visible log rows,
 * builds the file in the external cache directory, optionally copies it to a public export folder,
 * and calls sendEmail, which finishes the activity. Every format's header, width and row builders
 * test the same flags in the same order, so their columns line up.
 */
package com.drateren.pocketAC;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.drateren.pocketAC.contentprovider.ProductionContentProvider;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This activity emails the currently selected day's camera log- either as a
 * CSV file, a HTML file or a PDF file.
 * 
 */

public class EmailLog extends AppCompatActivity implements View.OnClickListener {

	// Global Vars
	private Button csvButton;
	private Button htmlButton;
	private Button pdfButton;
	private SharedPreferences pSettings;
	private SharedPreferences dSettings;
	private String message;
	private String subject;
	private String path;
	/**
	 * Overwritten by onClick before any task starts. The tasks, writeFile, copyFile and sendEmail
	 * all read it, so the file that is written, copied and attached is always the same one.
	 */
	private String fileName = "Temp.csv";
	/**
	 * Read from the default preferences. When true, each export is also copied from the cache
	 * directory into PocketAC/Camera_Log_Exports under the external storage root.
	 */
	private Boolean saveExport = false;
	/**
	 * When true, every format adds a Circle column before Roll and a Take column after Scene. It
	 * is read from pCameraReportMode, which defaults to true.
	 */
	private Boolean cameraReportMode = false;

	// Column Vars
	private boolean clipCol = false;
	/**
	 * One switch per token of pColumns, in the order clip, description, lens, stop, focus, height,
	 * stock, filter, tilt, pan, roll, notes. These initial values match the default string in
	 * onCreate and stay in force when the stored string does not have exactly twelve tokens.
	 */
	private boolean descriptionCol = true;
	private boolean lensCol = true;
	private boolean stopCol = true;
	private boolean focusCol = true;
	private boolean heightCol = true;
	private boolean stockCol = true;
	private boolean filterCol = true;
	private boolean tiltCol = false;
	private boolean panCol = false;
	private boolean rollCol = false;
	private boolean notesCol = true;

	// Filter Vars
	private String filterCameraString = "";
	/**
	 * Index 1 to 5 selects the A to E Cam title in getLogTitle; 0 or any other value gives the
	 * plain title. filterCameraString is appended unchanged to every log-row selection right after
	 * the day id, so its empty default applies no camera filter.
	 */
	private int filterCameraIndex = 0;

	// PDF Fonts
	private final Font TITLEFONT = new Font(FontFamily.HELVETICA, 18f,
			Font.BOLD);
	/**
	 * TITLEFONT is used for the PDF page title. The LOGINFO fonts are used for the label and value
	 * cells of the info and delivery tables, and LOGHEADER and LOGELEMENT for the log table's
	 * header and body cells.
	 */
	private final Font LOGINFOHEADER = new Font(FontFamily.TIMES_ROMAN, 10f,
			Font.BOLD);
	private final Font LOGINFOELEMENT = new Font(FontFamily.TIMES_ROMAN, 9f,
			Font.NORMAL);
	private final Font LOGHEADER = new Font(FontFamily.TIMES_ROMAN, 9f,
			Font.BOLD);
	private final Font LOGELEMENT = new Font(FontFamily.TIMES_ROMAN, 9f,
			Font.NORMAL);

	// Permissions
	private final int REQUEST_CODE_ASK_PERMISSIONS = 121;

	/**
	 * Loads every setting the exports depend on into fields once. Column, mode and filter values
	 * are therefore fixed for this activity instance, and preference changes made later are not
	 * seen by its exports.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set theme
		SharedPreferences themePrefs = getSharedPreferences("PocketAC",
				MODE_PRIVATE);
		// The theme comes from isLight in the PocketAC preferences and is applied before
		// super.onCreate and setContentView, so the inflated layout uses it.
		boolean isLight = themePrefs.getBoolean("isLight", false);
		if (isLight) {
			setTheme(R.style.Theme_ApertureList_Light);
		} else {
			setTheme(R.style.Theme_ApertureList_Dark);
		}
		super.onCreate(savedInstanceState);

		// Set layout
		setContentView(R.layout.email_log);

		// Get Buttons
		csvButton = (Button) findViewById(R.id.csv_button);
		htmlButton = (Button) findViewById(R.id.html_button);
		pdfButton = (Button) findViewById(R.id.pdf_button);

		// Set Buttons to be clickable
		csvButton.setOnClickListener(this);
		htmlButton.setOnClickListener(this);
		pdfButton.setOnClickListener(this);

		// Store settings to update interface
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(EmailLog.this);
		// Production values (pName, pId, pColumns, pCameraReportMode) and day values (dayId,
		// dayDay, dayDate, dayLocation, dayDelivery) come from two named preference files that
		// every builder reads later.
		saveExport = settings.getBoolean("saveExport", false);
		pSettings = getSharedPreferences("Productions", MODE_PRIVATE);
		dSettings = getSharedPreferences("Production_Days_Fragment",
				MODE_PRIVATE);

		// Find columns to display
		String myString = pSettings.getString("pColumns",
				"0,1,1,1,1,1,1,1,0,0,0,1");
		// Example: the default string has twelve tokens, so clip, tilt, pan and roll come out
		// false and the other eight true. Only the exact token "1" turns a column on; any other
		// token turns it off.
		StringTokenizer st = new StringTokenizer(myString, ",");

		// A string with any other token count is ignored entirely, leaving every field default
		// unchanged.
		if (st.countTokens() == 12) {
			clipCol = st.nextToken().equals("1") ? true : false;
			descriptionCol = st.nextToken().equals("1") ? true : false;
			lensCol = st.nextToken().equals("1") ? true : false;
			stopCol = st.nextToken().equals("1") ? true : false;
			focusCol = st.nextToken().equals("1") ? true : false;
			heightCol = st.nextToken().equals("1") ? true : false;
			stockCol = st.nextToken().equals("1") ? true : false;
			filterCol = st.nextToken().equals("1") ? true : false;
			tiltCol = st.nextToken().equals("1") ? true : false;
			panCol = st.nextToken().equals("1") ? true : false;
			rollCol = st.nextToken().equals("1") ? true : false;
			notesCol = st.nextToken().equals("1") ? true : false;
		}

		// Determine camera report mode
		cameraReportMode = pSettings.getBoolean("pCameraReportMode", true);

		// Check permissions for saving log file
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On Android 6 and later, write access is checked at runtime. If it is missing, it is
			// requested and all three buttons stay disabled until onRequestPermissionsResult
			// reports a grant. Below that version the buttons keep their layout state.
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						REQUEST_CODE_ASK_PERMISSIONS);
				csvButton.setEnabled(false);
				htmlButton.setEnabled(false);
				pdfButton.setEnabled(false);
				Toast.makeText(
						this,
						"Write access denied. Please turn on WRITE permissions for Pocket AC to use allow it to email camera logs.",
						Toast.LENGTH_LONG).show();
			}
		}

		// Retrieve filter info
		Bundle bundle = getIntent().getExtras();
		// Extras are optional. Without them the filter string stays empty and the index stays 0,
		// giving an unfiltered log with the plain title.
		if (bundle != null) {
			this.filterCameraString = bundle.getString("filterCameraString");
			this.filterCameraIndex = bundle.getInt("filterCameraIndex");
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only this activity's request code is handled here. A grant re-enables all three buttons;
		// a denial, or an empty result array from an interrupted request, keeps them disabled and
		// repeats the toast.
		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				csvButton.setEnabled(true);
				htmlButton.setEnabled(true);
				pdfButton.setEnabled(true);
			} else { // Permission was denied
				csvButton.setEnabled(false);
				htmlButton.setEnabled(false);
				pdfButton.setEnabled(false);
				Toast.makeText(
						this,
						"Write access denied. Please turn on WRITE permissions for Pocket AC to use allow it to email camera logs.",
						Toast.LENGTH_LONG).show();
			}
			break;
		// Request codes this activity did not issue go to the superclass unchanged.
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Each branch sets fileName, subject and message before starting its task, because the task
	 * runs later on a background thread and reads those fields, as does sendEmail. Example: pName
	 * "Shoot", dayDay "3" and the CSV button give the subject "Shoot Day 3 Camera Log" and a file
	 * named by findFileName plus ".csv".
	 */
	@Override
	public void onClick(View v) {

		// Determine which button was pressed
		switch (v.getId()) {

		case R.id.csv_button:
			this.fileName = findFileName();
			this.fileName = this.fileName + ".csv";
			this.subject = this.pSettings.getString("pName", "Production")
					+ " Day "
					+ this.dSettings.getString("dayDay", "1")
					+ " Camera Log";
			this.message = "The attached camera log can be viewed in Microsoft Excel, OpenOffice, or Google Docs.";
			// A new task object is created per tap, since an AsyncTask instance can be executed
			// only once.
			new CsvExportTask().execute();
			break;

		case R.id.html_button:
			this.fileName = findFileName();
			this.fileName = this.fileName + ".html";
			this.subject = this.pSettings.getString("pName", "Production")
					+ " Day "
					+ this.dSettings.getString("dayDay", "1")
					+ " Camera Log";
			this.message = "The attached camera log can be viewed in a web browser.";
			new HtmlExportTask().execute();
			break;

		case R.id.pdf_button:
			this.fileName = findFileName();
			this.fileName = this.fileName + ".pdf";
			this.message = "The attached camera log can be viewed in Adobe Reader or Acrobat.";
			this.subject = this.pSettings.getString("pName", "Production")
					+ " Day "
					+ this.dSettings.getString("dayDay", "1")
					+ " Camera Log";
			new PdfExportTask().execute();

		}

	}

	// ------------------------------------- MAIN FILE BUILDING STUFF
	// --------------------------------------

	private class CsvExportTask extends AsyncTask<Void, Void, Void> {

		// Global Vars
		ProgressDialog progress;

		/**
		 * Shows an indeterminate spinner on the UI thread before the background work starts;
		 * onPostExecute dismisses it after doInBackground returns.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(EmailLog.this);
			progress.setMessage("Building CSV");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			progress.dismiss();
		}

		/**
		 * Builds the whole CSV in memory: the header line first, then one line per matching log
		 * row in ascending row order. The string then goes to writeFile, which saves it,
		 * optionally copies it and sends it.
		 */
		@Override
		protected Void doInBackground(Void... v) {

			// Make a String Builder
			StringBuilder sb = new StringBuilder();

			// ---------------------- BUILD HEADER ----------------------------
			sb.append(buildCSVHeader());

			// ---------------------- BUILD BODY ----------------------------

			// Query the content provider
			String[] projection = { "_id", "roll", "scene", "description",
					"lens", "aperture", "focus", "height", "stock", "filters",
					"remarks", "take", "pickup", "footage", "good", "misc6",
					"misc7", "misc8", "row" };
			// Rows must be visible and belong to the stored dayId (default 1). The projection
			// order fixes the indexes the row builders read: 1 roll, 2 scene, 3 description, 11
			// and 12 take and pickup, 13 footage for Clip, 14 good, and 15 to 17 the tilt, pan and
			// roll-angle values.
			String selection = "visible = 1 AND production_day_id = "
					+ dSettings.getLong("dayId", 1)
					+ filterCameraString;
			Cursor cursor = getContentResolver().query(
					ProductionContentProvider.CONTENT_URI_3, projection,
					selection, null, "row ASC");

			// moveToFirst returns false on an empty cursor, so a day with no matching rows yields
			// only the header line. The cursor is closed either way.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					sb.append(buildCSVRow(cursor));
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}

			writeFile(sb.toString());

			return null;
		}

	}

	/**
	 * Writes its file itself instead of using writeFile, since iText streams the document straight
	 * into a FileOutputStream. It then repeats the same optional export copy and ends with
	 * sendEmail.
	 */
	private class PdfExportTask extends AsyncTask<Void, Void, Void> {

		// Global Vars
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(EmailLog.this);
			progress.setMessage("Building PDF");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// Dismisses only a dialog that is still showing.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Void... v) {

			// When external storage is not mounted, nothing is written and a short toast is shown,
			// yet sendEmail below is still called.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {

				try {

					// The file goes into the app's external cache directory under the name set by
					// onClick; sendEmail builds the same path for the attachment.
					File f = new File(getExternalCacheDir(), fileName);
					FileOutputStream fos = new FileOutputStream(f);
					try {

					// Create the document
					Document document = new Document(PageSize.LETTER.rotate());
					// Letter size rotated to landscape holds the log table, which has between 2
					// and 16 columns. The writer must be bound to the document before open so that
					// every later add is written to the stream.
					PdfWriter writer = PdfWriter.getInstance(document,
							fos);

					// Open the document
					PageFooterHelper event = new PageFooterHelper();
					// The page event is registered before document.open, so onEndPage runs for
					// every page, including the first.
					writer.setPageEvent(event);
					document.open();

					// Add Meta Data
					document.addTitle(pSettings.getString("pName",
							"Production") + "- Camera Log");
					document.addSubject(pSettings.getString("pName",
							"Production"));
					document.addCreator("Pocket AC");

					// Create the page title
					Paragraph title = new Paragraph();
					title.setAlignment(Element.ALIGN_CENTER);
					title.add(new Phrase(getLogTitle(), TITLEFONT));
					addEmptyLine(title, 1);
					document.add(title);

					// Create the log information table
					document.add(createLogInfoTable());

					// Create the spacer
					Paragraph spacer = new Paragraph();
					addEmptyLine(spacer, 1);
					document.add(spacer);

					// Delivery info?
					if (!dSettings.getString("dayDelivery", "").equals("")) {
						// The delivery block appears only when dayDelivery is non-empty. It is a
						// two-column pink table with relative widths 1 and 3, so the label takes a
						// quarter of the page width and the instructions three quarters, with a
						// red bottom rule.
						PdfPTable table = new PdfPTable(2);
						BaseColor pink = new BaseColor(255, 228, 228);
						table.getDefaultCell().setUseVariableBorders(true);
						table.getDefaultCell().setBorderColorBottom(BaseColor.RED);
						table.getDefaultCell().setBorderColorTop(pink);
						table.getDefaultCell().setBorderColorLeft(pink);
						table.getDefaultCell().setBorderColorRight(pink);
						table.getDefaultCell().setBackgroundColor(pink);
						table.setWidthPercentage(100f);
						table.setWidths(new float[] { 1f, 3f });
						addInfo(table, "Delivery Instructions:",
								dSettings.getString("dayDelivery", ""));
						document.add(table);

						// Add spacer
						addEmptyLine(spacer, 1);
						// The same spacer paragraph is reused. addEmptyLine appends a second blank
						// line to it, so this add renders two blank lines before the log table.
						document.add(spacer);
					}

					// Create the camera log table
					document.add(createLogTable());

					// Close the document
					document.close();
					} finally {
						// The stream is closed whether or not building the PDF threw. A throw
						// still reaches the outer catch, which reports Export Error 8 and skips
						// the export copy.
						fos.close();
					}

					// Save external if desired
					if (saveExport) {
						File root = Environment
								.getExternalStorageDirectory();
						path = root + "/PocketAC/Camera_Log_Exports/";
						boolean isPresent = true;
						File dir = new File(path);
						if (!dir.exists()) {
							isPresent = new File(path).mkdirs();
						}
						if (!isPresent) {
							toast("Export Error 3- Unable to create save file"
											+ " directory. Please contact developer "
											+ "at support@developer.example if this occurs again.",
									Toast.LENGTH_LONG);
						} else {
							f = new File(path + fileName);
							try {
								copyFile(new File(getExternalCacheDir(), fileName), f);
							} catch (Exception e) {
								e.printStackTrace();
								toast(e.getMessage()
												+ "; Export Error 9-"
												+ " Unable to save file on external storage. "
												+ "Please contact developer at support@developer.example "
												+ "if this occurs again.",
										Toast.LENGTH_LONG);
							}
						}
					}

					// Catch exceptions
				} catch (Exception e) {
					e.printStackTrace();
					toast(e.getMessage()
									+ "; Export Error 8-"
									+ " Unable to save file. Please contact developer at support@developer.example if this occurs again.",
							Toast.LENGTH_LONG);
				}
			} else {
				toast("External Storage Not Accessible", Toast.LENGTH_SHORT);
				System.out.println("File not accessible");
			}
			// Reached on every path, including unmounted storage and reported errors. sendEmail
			// then finishes the activity.
			sendEmail();
			return null;
		}
	}

	private class HtmlExportTask extends AsyncTask<Void, Void, Void> {

		// Global Vars
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(EmailLog.this);
			progress.setMessage("Building HTML");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			progress.dismiss();
		}

		/**
		 * Produces one complete HTML string: a title, a four-column production info table, an
		 * optional delivery table, the log table and a version footer. writeFile then saves and
		 * sends it.
		 */
		@Override
		protected Void doInBackground(Void... v) {

			// Make a String Builder
			StringBuilder sb = new StringBuilder();

			// Query for production info
			String aspect = "";
			// Empty defaults let the page still render with blank values when the production query
			// returns no row. ditMode defaults to true, so the fourth row then shows Loader.
			String camera = "";
			String codec = "";
			String director = "";
			String dp = "";
			String fps = "";
			String lenses = "";
			String operator = "";
			String firstAC = "";
			String secondAC = "";
			String loader = "";
			String company = "";
			String firmware = "";
			String resolution = "";
			boolean ditMode = true;

			String[] projection1 = { "title", "camera", "aspect",
					"director", "dp", "company", "lenses", "fps", "film",
					"operator", "firstac", "secondac", "loader", "firmware",
					"resolution", "misc1" };
			// The production is looked up by appending the stored pId (default 1) to the
			// production content URI; only the first returned row is read.
			Uri uri1 = Uri.withAppendedPath(
					ProductionContentProvider.CONTENT_URI_1,
					String.valueOf(pSettings.getLong("pId", 1)));
			Cursor mCursor1 = getContentResolver().query(uri1, projection1,
					null, null, null);

			if (mCursor1 != null) {
				try {
				// Indexes follow projection1. Index 8 (film) decides ditMode, indexes 9 to 12 are
				// crew lists formatted by parsePeople, and index 15 (misc1) supplies the codec.
				if (mCursor1.moveToFirst()) {
					camera = mCursor1.getString(1);
					aspect = mCursor1.getString(2);
					director = mCursor1.getString(3);
					dp = mCursor1.getString(4);
					company = mCursor1.getString(5);
					lenses = mCursor1.getString(6);
					fps = mCursor1.getString(7);
					operator = parsePeople(mCursor1.getString(9));
					firstAC = parsePeople(mCursor1.getString(10));
					secondAC = parsePeople(mCursor1.getString(11));
					loader = parsePeople(mCursor1.getString(12));
					firmware = mCursor1.getString(13);
					resolution = mCursor1.getString(14);
					// ditMode is true only when the film value parses to exactly 1.
					ditMode = Integer.parseInt(mCursor1.getString(8)) == 1 ? true
							: false;
					codec = mCursor1.getString(15);
				}
				} finally {
					mCursor1.close();
				}
			}

			// Log Header
			sb.append("<center><h2>" + getLogTitle() + "</h2></center><br>");

			// General Info
			sb.append("<table border=\"0\" bordercolor=\"#FFCC00\""
					+ "style=\"background-color:#FFFFFF\" width=\"800\" cellpadding=\"1\" cellspacing=\"0\">");

			// First Row
			sb.append("<tr>");
			sb.append("<td><b>Production Company: </b>" + company + "</td>");
			sb.append("<td><b>Location: </b>"
					+ dSettings.getString("dayLocation", "") + "</td>");
			sb.append("<td><b>Day: </b>" + dSettings.getString("dayDay", "1")
					+ "</td>");
			sb.append("<td><b>Date: </b>" + dSettings.getString("dayDate", "")
					+ "</td>");
			sb.append("</tr>");

			// Second Row
			sb.append("<tr>");
			sb.append("<td><b>Director: </b>" + director + "</td>");
			sb.append("<td><b>First AC: </b>" + firstAC + "</td>");
			sb.append("<td><b>Camera: </b>" + camera + "</td>");
			sb.append("<td><b>Aspect: </b>" + aspect + "</td>");
			sb.append("</tr>");

			// Third Row
			sb.append("<tr>");
			sb.append("<td><b>Cinematographer: </b>" + dp + "</td>");
			sb.append("<td><b>Second AC: </b>" + secondAC + "</td>");
			sb.append("<td><b>Project FPS: </b>" + fps + "</td>");
			sb.append("<td><b>Lenses: </b>" + lenses + "</td>");
			sb.append("</tr>");

			// Fourth Row
			sb.append("<tr>");
			sb.append("<td><b>Operator: </b>" + operator + "</td>");
			// Each branch fills exactly four cells so the row matches the three above it. ditMode
			// shows Loader plus two empty cells; otherwise the row shows DIT/Data Manager, one
			// codec/resolution cell and Firmware.
			if (ditMode) {
				sb.append("<td><b>Loader: </b>" + loader + "</td>");
				sb.append("<td></td>");
				sb.append("<td></td>");
			} else {
				sb.append("<td><b>DIT/Data Manager: </b>" + loader + "</td>");
				// Example: codec "c" with resolution "r" gives "Codec: c @ r". An empty codec
				// shows Resolution alone, even when the resolution is also empty.
				if (codec.equals("")) {
					sb.append("<td><b>Resolution: </b>" + resolution + "</td>");
				} else if (resolution.equals("")) {
					sb.append("<td><b>Codec: </b>" + codec + "</td>");
				} else {
					sb.append("<td><b>Codec: </b>" + codec + " @ "
							+ resolution + "</td>");
				}
				sb.append("<td><b>Firmware: </b>" + firmware + "</td>");
			}
			sb.append("</tr>");

			sb.append("</table>");

			// Delivery info?
			if (!dSettings.getString("dayDelivery", "").equals("")) {
				sb.append("<br>");
				sb.append("<table border=\"0\" bordercolor=\"#FF0000\""
						+ "style=\"background-color:#ffe4e4\" width=\"800\" cellpadding=\"1\" cellspacing=\"0\">");
				sb.append("<tr>");
				sb.append("<td><b>Delivery Instructions: </b>"
						+ dSettings.getString("dayDelivery", "") + "</td>");
				sb.append("</tr>");
				sb.append("</table>");
			}

			// Create Table
			sb.append("<br><br>");
			sb.append("<table border=\"0\" bordercolor=\"#FFCC00\""
					+ "style=\"background-color:#FFFFFF\" width=\"800\" cellpadding=\"1\" cellspacing=\"0\">");

			// Add Headers
			sb.append(buildHTMLHeader());

			// Query the content provider
			String[] projection = { "_id", "roll", "scene", "description",
					"lens", "aperture", "focus", "height", "stock", "filters",
					"remarks", "take", "pickup", "footage", "good", "misc6",
					"misc7", "misc8", "row" };
			// Same selection and ordering as the CSV task, so both formats list the same rows in
			// the same order.
			String selection = "visible = 1 AND production_day_id = "
					+ dSettings.getLong("dayId", 1)
					+ filterCameraString;
			Cursor cursor = getContentResolver().query(
					ProductionContentProvider.CONTENT_URI_3, projection,
					selection, null, "row ASC");

			// Add body
			if (cursor != null && cursor.moveToFirst()) {
				do {
					sb.append(buildHTMLRow(cursor));
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}

			// Close Table
			sb.append("</table>");

			// Close file
			sb.append("<br><br><br><br><font color=\"#CCCCCC\">//Generated by PocketAC v"
					+ getString(R.string.version) + "</font>");

			writeFile(sb.toString());

			return null;
		}
	}

	// -------------------------------------- WRITE FILE METHOD
	// ---------------------------
	/**
	 * Write file to external storage.
	 * 
	 * @param s
	 *            the String to write
	 */
	private void writeFile(String s) {

		// Shared by the CSV and HTML tasks and run on their background thread. It writes s to
		// fileName in the external cache directory with the writer's default charset, optionally
		// copies the file to the public folder, then always calls sendEmail.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File f = new File(getExternalCacheDir(), fileName);
			try {

				// A failure to open or write the file is reported as Error 2 by toast. It does not
				// stop the copy step or the email step that follow.
				FileOutputStream fos = new FileOutputStream(f);
				try {

				// Open Stream Writer
				OutputStreamWriter out = new OutputStreamWriter(fos);

				// Write and Close Stream Writer
				out.write(s);
				out.flush();
				out.close();

				// Close stream
				fos.flush();
				fos.close();
				} finally {
					fos.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage()
								+ "; Export Error 2- Unable to save file. Please contact developer at support@developer.example if this occurs again.",
						Toast.LENGTH_LONG);
			}

			// Save to external storage?
			if (saveExport) {

				// The export folder is rebuilt from the external storage root on every call and
				// stored in path.
				File root = Environment.getExternalStorageDirectory();
				path = root + "/PocketAC/Camera_Log_Exports/";

				boolean isPresent = true;
				File dir = new File(path);
				if (!dir.exists()) {
					isPresent = new File(path).mkdirs();
				}
				// mkdirs returning false means the folder could not be created, so Error 3 is
				// shown and the copy is skipped.
				if (!isPresent) {
					toast("Export Error 3- Unable to create save file directory. Please contact developer at support@developer.example if this occurs again.",
							Toast.LENGTH_LONG);
				} else {
					f = new File(path + fileName);
					try {
						copyFile(new File(getExternalCacheDir(), fileName), f);
					} catch (Exception e) {
						e.printStackTrace();
						toast(e.getMessage()
										+ "; Export Error 4- Unable to save file on external storage. Please contact developer at support@developer.example if this occurs again.",
								Toast.LENGTH_LONG);
					}
				}

			}
		} else {
			// With storage unmounted nothing is written. sendEmail still runs and, checking the
			// same state, shows its own toast before finishing.
			toast("External Storage Not Accessible",
					Toast.LENGTH_SHORT);
			System.out.println("File not accessible");
		}

		// Email File
		sendEmail();
	}

	/**
	 * Shows a toast on the UI thread, since the export tasks report their errors from their
	 * background thread.
	 */
	private void toast(final String text, final int duration) {
		// Posts the toast to the main thread, where widget calls must happen; when already on the
		// main thread, the runnable runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(EmailLog.this, text, duration).show();
			}
		});
	}

	/**
	 * Emails the file previously saved to external storage.
	 */
	private void sendEmail() {

		// The attachment is always the cache copy named by fileName, never the optional export
		// copy.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			try {

				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				emailIntent.setType("text/plain");

				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

				emailIntent.putExtra(Intent.EXTRA_TEXT, message);

				// FileProvider turns the cache file into a content URI under this authority. The
				// authority must be declared with a path covering the external cache directory, or
				// getUriForFile throws IllegalArgumentException, which is caught here as Error 6.
				Uri uri = FileProvider.getUriForFile(
						EmailLog.this,
						"com.drateren.pocketAC.fileprovider", new File(
								this.getExternalCacheDir(), fileName));

				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

				// The chooser lets the user pick any app that handles a send action for text/plain
				// with a stream extra.
				startActivity(Intent.createChooser(emailIntent, "Email:"));

			} catch (Exception e) {
				toast(e.getMessage()
								+ "; Export Error 6- Unable to send email. Please contact developer at support@developer.example if this occurs again.",
						Toast.LENGTH_LONG);
				e.printStackTrace();
			}

		} else {
			// Whether or not the chooser started, the activity finishes after this branch, so each
			// export is a one-shot action.
			toast("External Storage Not Accessible for email attachment",
					Toast.LENGTH_SHORT);
			System.out.println("File not accessible");
		}

		// Finish the activity
		finish();

	}

	// ----------------------------------- PDF HELPER METHODS
	// -------------------------------

	private void addEmptyLine(Paragraph paragraph, int number) {
		// Each pass adds a paragraph holding a single space, which renders as one blank line; a
		// count of zero or less adds nothing.
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}

	/**
	 * Fills two cells, a bold label and a normal value. In the eight-column info table four calls
	 * make one row; in the two-column delivery table one call makes a row.
	 */
	private void addInfo(PdfPTable table, String s1, String s2) {
		table.addCell(new Phrase(s1, LOGINFOHEADER));

		table.addCell(new Phrase(s2, LOGINFOELEMENT));
	}

	/**
	 * Draws on each finished page's canvas. Pages after the first get a running header at the top,
	 * with the page number at right and production, day and date at left. Every page gets the grey
	 * version line near the bottom, with positions taken from the document's margin box.
	 */
	private class PageFooterHelper extends PdfPageEventHelper {

		final Font font = new Font(FontFamily.HELVETICA, 10f, Font.NORMAL,
				new GrayColor(0.75f));
		final Font pacFont = new Font(FontFamily.HELVETICA, 8f, Font.NORMAL,
				new GrayColor(0.75f));

		@Override
		public void onEndPage(PdfWriter writer, Document document) {

			// Add page numbers and headers
			if (writer.getPageNumber() > 1) {

				ColumnText.showTextAligned(writer.getDirectContent(),
						Element.ALIGN_RIGHT,
						new Phrase("Page " + writer.getPageNumber(), font),
						document.right() - document.rightMargin(),
						document.top() + 10f, 0f);

				ColumnText.showTextAligned(
						writer.getDirectContent(),
						Element.ALIGN_LEFT,
						new Phrase(pSettings.getString("pName", "Production")
								+ "- Day " + dSettings.getString("dayDay", "1")
								+ ", " + dSettings.getString("dayDate", ""),
								font), document.left() + document.leftMargin(),
						document.top() + 10f, 0f);
			}

			// Add footer on all pages
			ColumnText.showTextAligned(writer.getDirectContent(),
					Element.ALIGN_RIGHT,
					new Phrase("//Generated by Pocket AC v"
							+ getString(R.string.version), pacFont),
					document.right() - document.rightMargin(),
					document.bottom() - 10f, 0f);

		}
	}

	/**
	 * Creates the PDF table with a header and info
	 */
	private PdfPTable createLogInfoTable() {

		// Query for production info
		String aspect = "";
		// Runs the same production query as the HTML task and lays the values out as label/value
		// pairs. Either ditMode branch makes sixteen addInfo calls in total, which fill exactly
		// four rows of four pairs.
		String camera = "";
		String codec = "";
		String director = "";
		String dp = "";
		String fps = "";
		String lenses = "";
		String operator = "";
		String firstAC = "";
		String secondAC = "";
		String loader = "";
		String company = "";
		String firmware = "";
		String resolution = "";
		boolean ditMode = true;

		String[] projection1 = { "title", "camera", "aspect", "director",
				"dp", "company", "lenses", "fps", "film", "operator",
				"firstac", "secondac", "loader", "firmware", "resolution",
				"misc1" };
		Uri uri1 = Uri
				.withAppendedPath(ProductionContentProvider.CONTENT_URI_1,
						String.valueOf(pSettings.getLong("pId", 1)));
		Cursor mCursor1 = getContentResolver().query(uri1, projection1, null,
				null, null);

		if (mCursor1 != null) {
			try {
			if (mCursor1.moveToFirst()) {
				camera = mCursor1.getString(1);
				aspect = mCursor1.getString(2);
				director = mCursor1.getString(3);
				dp = mCursor1.getString(4);
				company = mCursor1.getString(5);
				lenses = mCursor1.getString(6);
				fps = mCursor1.getString(7);
				operator = parsePeople(mCursor1.getString(9));
				firstAC = parsePeople(mCursor1.getString(10));
				secondAC = parsePeople(mCursor1.getString(11));
				loader = parsePeople(mCursor1.getString(12));
				firmware = mCursor1.getString(13);
				resolution = mCursor1.getString(14);
				ditMode = Integer.parseInt(mCursor1.getString(8)) == 1 ? true
						: false;
				codec = mCursor1.getString(15);
			}
			} finally {
				mCursor1.close();
			}
		}

		// setup table
		PdfPTable table = new PdfPTable(8);
		// Default cell borders draw only a light grey bottom rule; the other sides are white,
		// matching the page.
		table.getDefaultCell().setUseVariableBorders(true);
		table.getDefaultCell().setBorderColorBottom(BaseColor.LIGHT_GRAY);
		table.getDefaultCell().setBorderColorTop(BaseColor.WHITE);
		table.getDefaultCell().setBorderColorLeft(BaseColor.WHITE);
		table.getDefaultCell().setBorderColorRight(BaseColor.WHITE);
		table.setWidthPercentage(100f);

		// Add role information
		addInfo(table, "Production Company:", company);
		addInfo(table, "Location:", dSettings.getString("dayLocation", ""));
		addInfo(table, "Day:", dSettings.getString("dayDay", "1"));
		addInfo(table, "Date:", dSettings.getString("dayDate", ""));

		addInfo(table, "Director:", director);
		addInfo(table, "Cinematographer:", dp);
		addInfo(table, "Camera:", camera);
		addInfo(table, "Aspect:", aspect);

		addInfo(table, "First AC:", firstAC);
		addInfo(table, "Second AC:", secondAC);
		addInfo(table, "Project FPS:", fps);
		addInfo(table, "Lenses:", lenses);

		addInfo(table, "Operator:", operator);
		// Mirrors the HTML fourth row: Loader with two empty pairs when ditMode is true, otherwise
		// DIT/Data Manager, one codec/resolution pair and Firmware.
		if (ditMode) {
			addInfo(table, "Loader:", loader);
			addInfo(table, "", "");
			addInfo(table, "", "");
		} else {

			addInfo(table, "DIT/Data Manager:", loader);
			if (codec.equals("")) {
				addInfo(table, "Resolution:", resolution);
			} else if (resolution.equals("")) {
				addInfo(table, "Codec:", codec);
			} else {
				addInfo(table, "Codec:", codec + " @ " + resolution);
			}
			addInfo(table, "Firmware:", firmware);
		}

		return table;

	}

	/**
	 * Creates the camera PDF log table
	 */
	private PdfPTable createLogTable() throws DocumentException {

		// setup table
		PdfPTable table = new PdfPTable(columnCount());
		// columnCount, columnWidths, buildPdfHeader and buildPdfRow test the same flags in the
		// same order. setWidths throws DocumentException if the widths array length differs from
		// the column count, and a row with a different cell count would shift cells into the next
		// row.
		table.setWidthPercentage(100f);
		table.setWidths(columnWidths());

		// Add headers
		buildPdfHeader(table);

		// Query the content provider
		boolean rowColor = true;
		String[] projection = { "_id", "roll", "scene", "description",
				"lens", "aperture", "focus", "height", "stock", "filters",
				"remarks", "take", "pickup", "footage", "good", "misc6",
				"misc7", "misc8", "row" };
		String selection = "visible = 1 AND production_day_id = "
				+ dSettings.getLong("dayId", 1)
				+ filterCameraString;
		Cursor cursor = getContentResolver().query(
				ProductionContentProvider.CONTENT_URI_3, projection,
				selection, null, "row ASC");

		// Add data
		if (cursor != null && cursor.moveToFirst()) {
			// rowColor starts true and flips after each row, so the first, third, fifth and later
			// odd rows are shaded grey unless they are marked good.
			do {
				buildPdfRow(cursor, table, rowColor);
				rowColor = !rowColor;
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		return table;
	}

	/**
	 * Builds a borderless cell. A good row always gets the green background; otherwise the cell is
	 * grey only when rowColor is true, and it keeps the default background when rowColor is false.
	 */
	private void addLogCell(PdfPTable table, String s1, boolean rowColor,
			boolean good) {
		PdfPCell c = new PdfPCell(new Phrase(s1, LOGELEMENT));
		c.setBorder(0);
		// Add row color
		if (rowColor && !good) {
			c.setBackgroundColor(new BaseColor(230, 230, 230));
		}
		if (good) {
			c.setBackgroundColor(new BaseColor(188, 245, 169));
		}
		table.addCell(c);
	}

	/**
	 * setHeaderRows(1) is repeated for every header cell with the same value. It marks the first
	 * row as the header, which iText repeats at the top of each page when the table spans pages.
	 */
	private void addHeaderCell(PdfPTable table, String s) {
		PdfPCell c = new PdfPCell(new Phrase(s, LOGHEADER));
		c.setUseVariableBorders(true);
		c.setBorderColorBottom(BaseColor.BLACK);
		c.setBorderColorTop(BaseColor.BLACK);
		BaseColor grey = new BaseColor(204, 204, 204);
		c.setBorderColorLeft(grey);
		c.setBorderColorRight(grey);
		c.setBackgroundColor(grey);
		table.addCell(c);
		table.setHeaderRows(1);

	}

	/**
	 * Calculate the PdfPTable size for the given column selection.
	 */
	private int columnCount() {
		// Report mode counts Circle, Roll, Scene and Take as four fixed columns; otherwise only
		// Roll and Scene count, as two. With the default flags, report mode gives 4 + 8 = 12
		// columns.
		int count = 0;
		if (cameraReportMode) {
			count += 4;
		} else {
			count += 2;
		}
		if (clipCol) {
			count++;
		}
		if (descriptionCol) {
			count++;
		}
		if (lensCol) {
			count++;
		}
		if (stopCol) {
			count++;
		}
		if (focusCol) {
			count++;
		}
		if (heightCol) {
			count++;
		}
		if (stockCol) {
			count++;
		}
		if (filterCol) {
			count++;
		}
		if (tiltCol) {
			count++;
		}
		if (panCol) {
			count++;
		}
		if (rollCol) {
			count++;
		}
		if (notesCol) {
			count++;
		}
		return count;
	}

	/**
	 * Returns float array of column widths.
	 */
	private float[] columnWidths() {
		// The values are relative weights that iText scales to the full table width. With the
		// default flags in report mode they sum to 177, so Description gets 40/177, about 23
		// percent of the width.
		List<Float> floats = new ArrayList<Float>();
		if (cameraReportMode) {
			floats.add(10f); // circle
		}
		floats.add(10f); // roll
		floats.add(10f); // scene
		if (cameraReportMode) {
			floats.add(8f); // take
		}
		if (clipCol) {
			floats.add(10f); // clip
		}
		if (descriptionCol) {
			floats.add(40f); // description
		}
		if (lensCol) {
			floats.add(8f); // lens
		}
		if (stopCol) {
			floats.add(12f); // stop
		}
		if (focusCol) {
			floats.add(10f); // focus
		}
		if (heightCol) {
			floats.add(10f); // height
		}
		if (stockCol) {
			floats.add(9f); // iso
		}
		if (filterCol) {
			floats.add(20f); // filters
		}
		if (tiltCol) {
			floats.add(9f); // tilt
		}
		if (panCol) {
			floats.add(9f); // pan
		}
		if (rollCol) {
			floats.add(9f); // roll
		}
		if (notesCol) {
			floats.add(30f); // notes
		}

		// Convert floats to float[] and return
		float[] f = new float[floats.size()];
		for (int i = 0; i < floats.size(); i++)
			f[i] = floats.get(i);
		return f;
	}

	/**
	 * Builds the header of the table.
	 */
	private void buildPdfHeader(PdfPTable table) {
		// Header labels follow the same order as columnWidths and buildPdfRow. The stock column is
		// labelled ISO here, while the CSV uses ISO/Stock and the HTML uses Stock/ISO.
		if (cameraReportMode) {
			addHeaderCell(table, "Circle");
		}
		addHeaderCell(table, "Roll");
		addHeaderCell(table, "Scene");
		if (cameraReportMode) {
			addHeaderCell(table, "Take");
		}
		if (clipCol) {
			addHeaderCell(table, "Clip");
		}
		if (descriptionCol) {
			addHeaderCell(table, "Description");
		}
		if (lensCol) {
			addHeaderCell(table, "Lens");
		}
		if (stopCol) {
			addHeaderCell(table, "Stop");
		}
		if (focusCol) {
			addHeaderCell(table, "Focus");
		}
		if (heightCol) {
			addHeaderCell(table, "Lens Height");
		}
		if (stockCol) {
			addHeaderCell(table, "ISO");
		}
		if (filterCol) {
			addHeaderCell(table, "Filters");
		}
		if (tiltCol) {
			addHeaderCell(table, "Tilt");
		}
		if (panCol) {
			addHeaderCell(table, "Pan");
		}
		if (rollCol) {
			addHeaderCell(table, "Roll Angle");
		}
		if (notesCol) {
			addHeaderCell(table, "Notes");
		}
	}

	/**
	 * Builds a row of the table.
	 */
	private void buildPdfRow(Cursor cursor, PdfPTable table, boolean rowColor) {
		// good is set only in report mode when index 14 equals "1". Such a row shows "*" in Circle
		// and every cell is green; outside report mode rows only alternate grey.
		boolean good = false;
		if (cameraReportMode) {
			if (cursor.getString(14).equals("1")) {
				addLogCell(table, "  " + "*", rowColor, true);
				good = true;
			} else {
				addLogCell(table, " ", rowColor, false);
			}
		}
		addLogCell(table, cursor.getString(1), rowColor, good);
		addLogCell(table, cursor.getString(2), rowColor, good);
		if (cameraReportMode) {
			// Take is index 11 followed directly by index 12, with no separator.
			addLogCell(table, cursor.getString(11) + cursor.getString(12),
					rowColor, good);
		}
		if (clipCol) {
			addLogCell(table, cursor.getString(13), rowColor, good);
		}
		if (descriptionCol) {
			addLogCell(table, cursor.getString(3), rowColor, good);
		}
		if (lensCol) {
			addLogCell(table, cursor.getString(4), rowColor, good);
		}
		if (stopCol) {
			// Stop and notes pass through replaceCSVChars here too, so in the PDF their commas are
			// removed and fraction and degree signs become plain text.
			addLogCell(table, replaceCSVChars(cursor.getString(5)),
					rowColor, good);
		}
		if (focusCol) {
			addLogCell(table, cursor.getString(6), rowColor, good);
		}
		if (heightCol) {
			addLogCell(table, cursor.getString(7), rowColor, good);
		}
		if (stockCol) {
			addLogCell(table, cursor.getString(8), rowColor, good);
		}
		if (filterCol) {
			addLogCell(table, cursor.getString(9), rowColor, good);
		}
		if (tiltCol) {
			addLogCell(table, cursor.getString(15), rowColor, good);
		}
		if (panCol) {
			addLogCell(table, cursor.getString(16), rowColor, good);
		}
		if (rollCol) {
			addLogCell(table, cursor.getString(17), rowColor, good);
		}
		if (notesCol) {
			addLogCell(table, replaceCSVChars(cursor.getString(10)),
					rowColor, good);
		}

	}

	// --------------------------------- CSV HELPER METHODS
	// -----------------------------

	/**
	 * Gets the first row of the csv.
	 */
	private String buildCSVHeader() {

		// Build a row
		String row = "";

		// CAMERA REPORT
		row += cameraReportMode ? "" + "Circle" + ", " : "";

		// ROLL, BASIC COLS
		row += "Roll" + ", " + "Scene";

		// CAMERA REPORT
		row += cameraReportMode ? ", " + "Take" : "";

		// CLIP
		row += clipCol ? ", " + "Clip" : "";

		// DETAIL COLS
		if (descriptionCol) {
			// Header fields are joined by ", " in the same order as buildCSVRow and are not
			// quoted. Example in report mode with the default flags: Circle, Roll, Scene, Take,
			// Description, Lens, Stop, Focus, Lens Height, ISO/Stock, Filters, Notes.
			row += (", " + "Description");
		}
		if (lensCol) {
			row += (", " + "Lens");
		}
		if (stopCol) {
			row += (", " + "Stop");
		}
		if (focusCol) {
			row += (", " + "Focus");
		}
		if (heightCol) {
			row += (", " + "Lens Height");
		}
		if (stockCol) {
			row += (", " + "ISO/Stock");
		}
		if (filterCol) {
			row += (", " + "Filters");
		}

		// TILT, PAN, ROLL COLS
		if (tiltCol) {
			row += (", " + "Tilt");
		}
		if (panCol) {
			row += (", " + "Pan");
		}
		if (rollCol) {
			row += (", " + "Roll Angle");
		}

		// NOTES
		if (notesCol) {
			row += (", " + "Notes");
		}

		// Lines end with a bare newline, with no carriage return.
		row += "\n";

		return row;
	}

	/**
	 * Builds a row of the csv.
	 */
	private String buildCSVRow(Cursor cursor) {

		// Build a row
		String row = "";

		// CAMERA REPORT
		if (cameraReportMode) {
			// The Circle field is "*" for a row whose good value is "1" and a single space
			// otherwise, so the column count stays fixed.
			if (cursor.getString(14).equals("1")) {
				row += "" + "*" + ", ";
			} else {
				row += "" + " " + ", ";
			}
		}

		// ROLL, SCENE COLS
		row += cursor.getString(1) + ", " + cursor.getString(2);

		// TAKE
		if (cameraReportMode) {
			// Take and pickup are concatenated without a separator, matching the PDF and HTML
			// outputs.
			row += ", " + cursor.getString(11) + cursor.getString(12);
		}

		// CLIP
		if (clipCol) {
			row += ", " + cursor.getString(13);
		}

		// DETAIL COLS: strip the commas from every detail column (focusCol marks are joined
		// with ", ")
		if (descriptionCol) {
			row += ", " + replaceCSVChars(cursor.getString(3));
		}
		if (lensCol) {
			row += ", " + replaceCSVChars(cursor.getString(4));
		}
		if (stopCol) {
			row += ", " + replaceCSVChars(cursor.getString(5));
		}
		if (focusCol) {
			row += ", " + replaceCSVChars(cursor.getString(6));
		}
		if (heightCol) {
			row += ", " + replaceCSVChars(cursor.getString(7));
		}
		if (stockCol) {
			row += ", " + replaceCSVChars(cursor.getString(8));
		}
		if (filterCol) {
			row += ", " + replaceCSVChars(cursor.getString(9));
		}

		// TILT, PAN, ROLL
		if (tiltCol) {
			row += ", " + cursor.getString(15);
		}
		if (panCol) {
			row += ", " + cursor.getString(16);
		}
		if (rollCol) {
			row += ", " + cursor.getString(17);
		}

		// NOTES
		if (notesCol) {
			row += ", " + replaceCSVChars(cursor.getString(10));
		}

		// Each row ends with the same bare newline as the header, so the whole file uses one
		// line-ending style.
		row += "\n";

		return row;
	}

	// ------------------------------- HTML HELPER METHODS
	// ----------------------//

	/**
	 * Returns a string of the HTML header.
	 */
	private String buildHTMLHeader() {

		// Build a row
		String row = "";

		// Open Tag
		row += "<tr style=\"background-color:#cccccc\">";

		// CAMERA REPORT
		row += cameraReportMode ? "<td><b>Circle</b></td>" : "";

		// ROLL, BASIC COLS
		row += "<td><b>Roll</b></td><td><b>Scene</b></td>";

		// CAMERA REPORT
		row += cameraReportMode ? "<td><b>Take</b></td>" : "";

		// CLIP
		row += clipCol ? "<td><b>Clip</b></td>" : "";

		// DETAIL COLS
		if (descriptionCol) {
			// Cells are added in the same order as buildHTMLRow, so each header sits over its
			// values.
			row += "<td><b>Description</b></td>";
		}
		if (lensCol) {
			row += "<td><b>Lens</b></td>";
		}
		if (stopCol) {
			row += "<td><b>Stop</b></td>";
		}
		if (focusCol) {
			row += "<td><b>Focus</b></td>";
		}
		if (heightCol) {
			row += "<td><b>Lens Height</b></td>";
		}
		if (stockCol) {
			row += "<td><b>Stock/ISO</b></td>";
		}
		if (filterCol) {
			row += "<td><b>Filters</b></td>";
		}

		// TILT, PAN, ROLL COLS
		if (tiltCol) {
			row += "<td><b>Tilt</b></td>";
		}
		if (panCol) {
			row += "<td><b>Pan</b></td>";
		}
		if (rollCol) {
			row += "<td><b>Roll Angle</b></td>";
		}

		// NOTES
		if (notesCol) {
			row += "<td><b>Notes</b></td>";
		}

		// Close Tag
		row += "</tr>";

		return row;
	}

	/**
	 * Builds a row of the HTML table.
	 */
	private String buildHTMLRow(Cursor cursor) {

		// Build a row
		String row = "";

		// HIGHLIGHTED ROW
		if (cameraReportMode) {
			// A good row colours the whole table row light green and shows "*" in Circle; other
			// rows get a plain row tag and a cell holding a space. Outside report mode no Circle
			// cell is emitted.
			if (cursor.getString(14).equals("1")) {
				row += "" + "<tr bgcolor="
						+ "\"#BCF5A9\">";
				row += "<td>*</td>";
			} else {
				row += "" + "<tr>";
				row += "<td> </td>";
			}
		} else {
			row += "" + "<tr>";
		}

		// ROLL, SCENE COLS
		row += "<td>" + cursor.getString(1) + "</td>";
		row += "<td>" + cursor.getString(2) + "</td>";

		// IF CAMERA REPORT
		if (cameraReportMode) {
			row += "<td>" + cursor.getString(11) + cursor.getString(12)
					+ "</td>";
		}

		// CLIP
		if (clipCol) {
			row += "<td>" + cursor.getString(13) + "</td>";
		}

		// DETAIL COLS
		if (descriptionCol) {
			row += "<td>" + cursor.getString(3) + "</td>";
		}
		if (lensCol) {
			row += "<td>" + cursor.getString(4) + "</td>";
		}
		if (stopCol) {
			// Only stop and notes go through replaceHTMLChars; all other values are inserted as
			// stored.
			row += "<td>" + replaceHTMLChars(cursor.getString(5))
					+ "</td>";
		}
		if (focusCol) {
			row += "<td>" + cursor.getString(6) + "</td>";
		}
		if (heightCol) {
			row += "<td>" + cursor.getString(7) + "</td>";
		}
		if (stockCol) {
			row += "<td>" + cursor.getString(8) + "</td>";
		}
		if (filterCol) {
			row += "<td>" + cursor.getString(9) + "</td>";
		}

		// TILT, PAN, ROLL
		if (tiltCol) {
			row += "<td>" + cursor.getString(15) + "</td>";
		}
		if (panCol) {
			row += "<td>" + cursor.getString(16) + "</td>";
		}
		if (rollCol) {
			row += "<td>" + cursor.getString(17) + "</td>";
		}

		// NOTES
		if (notesCol) {
			row += "<td>" + replaceHTMLChars(cursor.getString(10))
					+ "</td>";
		}

		// Close Row
		row += "</tr>";

		return row;
	}

	// --------------------------------- HELPER METHODS
	// -----------------------------------
	private String findFileName() {

		// Replace the slashes in the date with _
		String date = dSettings.getString("dayDate", "").replace("/", "_");

		// Example: pName "Shoot" and a dayDate with two slashes give "Shoot_" followed by the date
		// with each slash replaced by an underscore. The caller then adds the extension. An empty
		// dayDate gives "Shoot_".
		return pSettings.getString("pName", "Production") + "_" + date;
	}

	/**
	 * Replace fraction and degree characters with plain text and remove commas.
	 */
	/**
	 * Copies from into to, overwriting it. Both streams are closed on every path.
	 */
	private void copyFile(File from, File to) throws IOException {
		// Reads in 1024-byte chunks until read reports end of file. The destination is truncated
		// on open, and the nested finally blocks close the output stream and then the input
		// stream, even when a read or write throws.
		FileInputStream fis = new FileInputStream(from);
		try {
			FileOutputStream fos = new FileOutputStream(to);
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = fis.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} finally {
			fis.close();
		}
	}

	/**
	 * Commas are removed because fields are joined by commas without quoting. Example: "5½, 90°"
	 * becomes "51/2 90Degrees"; no space is inserted before a replaced symbol.
	 */
	private String replaceCSVChars(String s) {

		// Remove any commas from text
		s = s.replace(",", "");

		// Replace half fractions with text
		s = s.replace("½", "1/2");

		// Replace third fractions with text
		s = s.replace("⅓", "1/3");

		// Replace two third fractions with text
		s = s.replace("⅔", "2/3");

		// Replace quarter fractions with text
		s = s.replace("¼", "1/4");

		// Replace three quarter fractions with text
		s = s.replace("¾", "3/4");

		// Replace degrees symbol
		s = s.replace("°", "Degrees");

		return s;

	}

	/**
	 * Replace fraction and degree characters with HTML entities.
	 */
	private String replaceHTMLChars(String s) {

		// Replace half fractions
		s = s.replace("½", "&#189;");

		// Replace third fractions
		s = s.replace("⅓", "&#8531;");

		// Replace two third fractions
		s = s.replace("⅔", "&#8532;");

		// Replace quarter fractions
		s = s.replace("¼", "&#188;");

		// Replace three quarter fractions
		s = s.replace("¾", "&#190;");

		// Replace degrees symbol
		s = s.replace("°", "&#176;");

		// Commas are kept here because HTML cells need no separator stripping; each symbol becomes
		// a numeric character reference, which is plain ASCII.
		return s;

	}

	/**
	 * Pass in String of names separated by commas to be formatted for display.
	 */
	private String parsePeople(String s) {

		// StringTokenizer skips empty tokens and does not trim, so "x,,y" becomes "x, y", "x, y"
		// becomes "x,  y" with two spaces, and an empty string gives "".
		String out = "";
		StringTokenizer st = new StringTokenizer(s, ",");

		// Parses out the first token
		if (st.hasMoreTokens()) {
			out += "" + st.nextToken();
		}

		// Parses out each token after the first and adds ", " before the token
		while (st.hasMoreTokens()) {
			out += ", " + st.nextToken();
		}

		return out;

	}

	/**
	 * Used to generate the title of the log based on if a camera filter was
	 * applied or not.
	 */
	private String getLogTitle() {
		// Only the title suffix depends on the filter index; the rows themselves are filtered by
		// filterCameraString in the queries.
		switch (filterCameraIndex) {
		case 1:
			return pSettings.getString("pName", "Production") + " - Camera Log - A Cam";
		case 2:
			return pSettings.getString("pName", "Production") + " - Camera Log - B Cam";
		case 3:
			return pSettings.getString("pName", "Production") + " - Camera Log - C Cam";
		case 4:
			return pSettings.getString("pName", "Production") + " - Camera Log - D Cam";
		case 5:
			return pSettings.getString("pName", "Production") + " - Camera Log - E Cam";
		default:
			return pSettings.getString("pName", "Production") + " - Camera Log";
		}
	}
}
