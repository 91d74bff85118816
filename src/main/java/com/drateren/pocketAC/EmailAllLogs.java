/*
 * Exports one production's camera log as CSV, HTML or PDF and passes the file to an email app.
 * onCreate picks the theme and loads default column flags from preferences. On API 23 and up it
 * requests storage write access and disables the buttons until that is granted. Each click sets
 * the file name, subject and body, then starts a background task. The task reads the production
 * row, its visible days and their visible takes from the content provider, replacing the shared
 * column flags before building output. The result lands in the external cache directory and may be
 * copied to a public folder; sendEmail then shares it and finishes the activity.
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
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Serves as the click listener for its own three export buttons. Instance fields carry the chosen
 * file name, email text, production id and column layout from onClick, through the background
 * task, to writeFile and sendEmail, so they describe one export at a time.
 */
public class EmailAllLogs extends AppCompatActivity  implements View.OnClickListener{

    /**
     * Disabled in onCreate when WRITE_EXTERNAL_STORAGE is not yet granted on API 23 and up, and
     * enabled again by onRequestPermissionsResult once the user grants it.
     */
    private Button csvButton;
    private Button htmlButton;
    private Button pdfButton;

    /**
     * Replaced in onClick with productionName plus the format's extension. writeFile, sendEmail
     * and the PDF task all resolve this same name inside getExternalCacheDir(), and the copy
     * reuses it under the export folder. For example, "Pilot" with the PDF button gives
     * "Pilot.pdf".
     */
    private String fileName = "Temp.csv";
    /**
     * Export folder on external storage, with a trailing slash so path + fileName forms the copy's
     * full path; it is set right before each copy.
     */
    private String path;
    /**
     * Read from the default shared preferences key "saveExport". When true, a copy of each export
     * is kept in PocketAC/Camera_Log_Exports on external storage besides the cache file that gets
     * attached.
     */
    private Boolean saveExport = false;
    /**
     * Adds the Circle and Take columns and turns green the takes whose good value is "1". Its
     * start value comes from the "Productions" preferences in onCreate, and each export task
     * replaces it with the production row's report value, where 1 means on.
     */
    private Boolean cameraReportMode = false;
    /**
     * Twelve column switches in the order of the comma-separated columns string: clip,
     * description, lens, stop, focus, height, stock, filter, tilt, pan, roll, notes. The initial
     * values equal the default string "0,1,1,1,1,1,1,1,0,0,0,1". The header, row, count and width
     * builders all read these same flags, which keeps their cells aligned.
     */
    private boolean clipCol = false;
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
    /**
     * Production row _id used in the days query. Each export task sets it from the production row;
     * it keeps its prior value, 1 at first, when that row is not found.
     */
    private long productionId = 1;

    /**
     * PDF fonts: the 18 pt title, the bold label and plain value of each addInfo pair, and the 8
     * pt header and body cells of the log table.
     */
    private final Font TITLEFONT = new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD);
    private final Font LOGINFOHEADER = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD);
    private final Font LOGINFOELEMENT = new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.NORMAL);
    private final Font LOGHEADER = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
    private final Font LOGELEMENT = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);

    /**
     * Row id appended to CONTENT_URI_1 to fetch the production. Read from the intent's "editRow"
     * extra; Bundle.getLong returns 0 when extras exist but that key is missing.
     */
    private long editRow = 1;
    /**
     * Set in onClick for the chosen format and sent by sendEmail as EXTRA_TEXT; subject goes out
     * as EXTRA_SUBJECT.
     */
    private String message;
    private String subject;
    /**
     * Comes from the intent's "productionName" extra and stays "Title" when the intent has no
     * extras. It names the output file and the email subject. In the PDF it sets the title and
     * metadata, and the header drawn on each page after the first.
     */
    private String productionName = "Title";

    /**
     * Matched in onRequestPermissionsResult to pick out the answer to this activity's storage
     * request; other codes go to super.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 121;

    /**
     * Sets the theme first, then inflates the layout, loads column defaults, reads the intent and
     * checks write permission. No export starts here; only the buttons start them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        SharedPreferences preferences = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean isLight = preferences.getBoolean("isLight", false);

        // setTheme runs before super.onCreate and setContentView so the inflated views take the
        // chosen theme. "isLight" in the "PocketAC" preferences picks light; false or absent picks
        // dark.
        if (isLight) {
            setTheme(R.style.Theme_ApertureList_Light);

        }else {
            setTheme(R.style.Theme_ApertureList_Dark);

        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.email_log);

        csvButton = (Button)findViewById(R.id.csv_button);
        htmlButton = (Button)findViewById(R.id.html_button);
        pdfButton = (Button)findViewById(R.id.pdf_button);

        csvButton.setOnClickListener(this);
        htmlButton.setOnClickListener(this);
        pdfButton.setOnClickListener(this);

        // The variable is reused for the "Productions" preferences. They hold the default report
        // mode (true when absent) and the default columns string; saveExport and date_option live
        // in the default preferences instead.
        preferences = getSharedPreferences("Productions",
                MODE_PRIVATE);
        cameraReportMode = preferences.getBoolean("pCameraReportMode", true);

        // Get the shared preferences first so that we know whether to save the exports
        //  to external device or not
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here; the export path later uses it to decide whether to copy the file to the
        // public folder.
        saveExport = sharedPrefs.getBoolean("saveExport", false);
        String columnString = preferences.getString("pColumns", "0,1,1,1,1,1,1,1,0,0,0,1");

        // Applied only when the string has exactly 12 tokens; otherwise the field initializers
        // stay. StringTokenizer drops empty tokens, so "0,,1" counts as two. A token is on only
        // when it equals "1"; "0", "2" or " 1" with a space are off. For example,
        // "1,0,1,1,1,1,1,1,0,0,0,1" turns clip on and description off.
        StringTokenizer tokenizer = new StringTokenizer(columnString, ",");
        if(tokenizer.countTokens() == 12){
            clipCol = tokenizer.nextToken().equals("1");
            descriptionCol = tokenizer.nextToken().equals("1");
            lensCol = tokenizer.nextToken().equals("1");
            stopCol = tokenizer.nextToken().equals("1");
            focusCol = tokenizer.nextToken().equals("1");
            heightCol = tokenizer.nextToken().equals("1");
            stockCol = tokenizer.nextToken().equals("1");
            filterCol = tokenizer.nextToken().equals("1");
            tiltCol = tokenizer.nextToken().equals("1");
            panCol = tokenizer.nextToken().equals("1");
            rollCol = tokenizer.nextToken().equals("1");
            notesCol = tokenizer.nextToken().equals("1");
        }

        // getExtras() returns null when the intent carries none, leaving editRow at 1 and
        // productionName at "Title".
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            editRow = bundle.getLong("editRow");
            productionName = bundle.getString("productionName");
        }

        // Confirm they are allowed to write
        if(Build.VERSION.SDK_INT >= 23){
            // Runtime checks exist only from API 23. On older versions the manifest grant applies
            // and this code leaves the buttons as inflated.
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The request is asynchronous: the buttons are disabled now, and the answer
                // arrives in onRequestPermissionsResult, where a grant enables them again. The
                // toast appears while the system dialog is shown.
                requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
                csvButton.setEnabled(false);
                htmlButton.setEnabled(false);
                pdfButton.setEnabled(false);

                Toast.makeText(EmailAllLogs.this, "Write access denied. Please " +
                                "turn on WRITE permissions for Pocket AC to use allow it to email camera logs.",
                        Toast.LENGTH_LONG).show();

            }

        }

    }

    @Override
    public void onClick(View view) {

        // Each branch sets fileName, subject and message before starting its task, because the
        // task and sendEmail read these fields later on another thread. A new task object is made
        // per click, since an AsyncTask instance can execute only once.
        switch(view.getId()){
            case(R.id.csv_button):
                // Example: productionName "Pilot" gives "Pilot.csv" and the subject "Pilot Camera
                // Log".
                fileName = productionName;
                fileName = fileName+".csv";
                subject = productionName + " Camera Log";
                message = "The attached camera log can be viewed in Microsoft Excel or OpenOffice, or Google Docs.";
                CsvExportTask task = new CsvExportTask();
                task.execute();
                break;
            case(R.id.html_button):
                fileName = productionName;
                fileName = fileName+".html";
                subject = productionName + " Camera Log";
                message = "The attached camera log can be viewed in a web browser.";
                HtmlExportTask task2 = new HtmlExportTask();
                task2.execute();
                break;
            case(R.id.pdf_button):
                fileName = productionName;
                fileName = fileName+".pdf";
                message = "The attached camera log can be viewed in Adobe Reader or Acrobat.";
                subject = productionName + " Camera Log";
                PdfExportTask task3 = new PdfExportTask();
                task3.execute();

                break;
        }

    }

    /**
     * Re-enables the buttons only on a grant. On denial, or on an empty grantResults array
     * (delivered when the request is interrupted), they stay disabled and a toast asks the user to
     * turn the permission on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case ((REQUEST_CODE_ASK_PERMISSIONS)):
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    csvButton.setEnabled(true);
                    htmlButton.setEnabled(true);
                    pdfButton.setEnabled(true);
                }else{

                    csvButton.setEnabled(false);
                    htmlButton.setEnabled(false);
                    pdfButton.setEnabled(false);
                    Toast.makeText(EmailAllLogs.this, "Write access denied. Please " +
                                    "turn on WRITE permissions for Pocket AC to use allow it to email camera logs.",
                            Toast.LENGTH_LONG).show();
                }
                break;

            // Codes this activity did not issue are left to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
    /**
     * Runs on the CSV or HTML task's background thread. Writes the text to fileName in
     * getExternalCacheDir(), the same file sendEmail exposes through the FileProvider. When
     * saveExport is on, it then copies the file to the public export folder. Both the mounted and
     * unmounted branches end in the sendEmail call at the bottom.
     */
    private void writeFile(String fileContents){

        // The literal equals Environment.MEDIA_MOUNTED; the cache file written below lives on that
        // storage.
        if ("mounted".equals(Environment.getExternalStorageState())) {

            // A second export of the same format and production name overwrites this file, since
            // FileOutputStream truncates an existing file.
            File file = new File(getExternalCacheDir(), fileName);

            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
                // Encodes with the platform default charset, which is UTF-8 on Android, so symbols
                // such as ½ left in the text are stored as multi-byte sequences.
                OutputStreamWriter myOutWriter =
                        new OutputStreamWriter(os);

                // The whole export is written in one call from the in-memory string built by the
                // task.
                myOutWriter.write(fileContents);

                myOutWriter.flush();
                // Closing the writer closes os too. If write or flush throws first,
                // closeQuietly(os) in the finally block still releases the file handle.
                myOutWriter.close();

                os.flush();
                os.close();

            }catch(Exception e){
                e.printStackTrace();
                // Error text goes through toast(), which posts to the UI thread, because this code
                // runs on the task's background thread.
                toast(e.getMessage() +
                                "; Export Error 2- Unable to save file. Please contact developer at contact@developer.example if this occurs again.",
                        Toast.LENGTH_LONG);
            }finally{
                closeQuietly(os);
            }

            // The copy reads back the cache file just written, so the saved copy has the same
            // bytes as the attachment.
            if(saveExport){
                boolean success = true;
                // The trailing slash matters because the copy's path is built by plain string
                // concatenation, giving Camera_Log_Exports/Pilot.csv for a production named Pilot.
                path = Environment.getExternalStorageDirectory() + "/PocketAC/Camera_Log_Exports/";

                // success starts true so an existing folder passes straight to the copy. mkdirs
                // also creates a missing PocketAC parent, and returns false when the folder cannot
                // be made.
                if (!new File(path).exists()) {
                    success = new File(path).mkdirs();
                }
                if (!success) {
                    toast("Export Error 3- Unable to create save file directory. " +
                                    "Please contact developer at contact@developer.example if this occurs again.",
                            Toast.LENGTH_LONG);
                } else {

                    // An earlier copy with the same name is overwritten.
                    File outputFile = new File(path+fileName);
                    InputStream in = null;
                    OutputStream out = null;
                    try{
                        in = new FileInputStream(file);
                        out = new FileOutputStream(outputFile);

                        // Copies in 1024-byte chunks until read returns -1 at end of file; a
                        // 2500-byte file goes as 1024, 1024 and 452 bytes.
                        byte[] buf = new byte[1024];
                        int len;
                        while((len = in.read(buf)) > 0){
                            out.write(buf, 0, len);
                        }
                        in.close();

                        out.flush();
                        out.close();
                    }catch (Exception e){
                        e.printStackTrace();
                        toast(e.getMessage() +
                                        "; Export Error 4- Unable to save file on external storage. " +
                                        "Please contact developer at contact@developer.example if this occurs again.",
                                Toast.LENGTH_LONG);
                    }finally{
                        // These cover the exception path. On success the streams are already
                        // closed, and closing a FileInputStream or FileOutputStream again has no
                        // effect.
                        closeQuietly(in);
                        closeQuietly(out);
                    }

                }
            }


        }else{
            // The write is skipped, but control still reaches sendEmail, which checks the storage
            // state again and posts its own message before finishing.
            System.out.println("File not accessible");
            toast("External Storage Not Accessible", Toast.LENGTH_SHORT);
        }
        sendEmail();

    }

    /**
     * Shows a toast on the UI thread, since the export tasks report their errors from their
     * background thread.
     */
    private void toast(final String text, final int duration){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EmailAllLogs.this, text, duration).show();
            }
        });
    }

    /**
     * Null-tolerant close used in finally blocks, where a stream may never have been opened
     * because its constructor threw. A failure while closing is only logged, so the finally block
     * does not throw and does not hide the error already reported.
     */
    private void closeQuietly(Closeable c){
        if(c != null){
            try{
                c.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares the cache file through ACTION_SEND with a chooser titled "Email:". The file goes out
     * as a FileProvider content URI rather than a file path. After either branch the activity
     * calls finish().
     */
    private void sendEmail(){

        if ("mounted".equals(Environment.getExternalStorageState())) {

            try {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.setType("text/plain");

                // subject and message were set by onClick before the task started.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                // getUriForFile throws IllegalArgumentException when the authority or the file's
                // directory is not configured for the provider; the catch below turns that into a
                // toast.
                Uri uri = FileProvider.getUriForFile(this,
                        "com.drateren.pocketAC.fileprovider",
                        new File(getExternalCacheDir(), fileName));
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Wrapping the intent in createChooser shows the app list each time instead of
                // going to a saved default app.
                startActivity(Intent.createChooser(emailIntent, "Email:"));
            }catch(Exception e){
                e.printStackTrace();
                toast(e.getMessage() +
                                "; Export Error 6- Unable to save file. Please contact developer at contact@developer.example if this occurs again.",
                        Toast.LENGTH_LONG);
            }
        }else{
            toast("External Storage Not Accessible for email attachment", Toast.LENGTH_SHORT);
            System.out.println("File not accessible");
        }

        // finish() runs in both branches, so the screen closes once the chooser is started or
        // after an error message is posted.
        finish();
    }

    /**
     * Runs the CSV export off the UI thread. onPreExecute shows an indeterminate spinner on the UI
     * thread. doInBackground queries the data, builds the text and calls writeFile, which in turn
     * calls sendEmail. onPostExecute dismisses the spinner after all of that has returned.
     */
    private class CsvExportTask extends AsyncTask<Void, Void, Void>{

        /**
         * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread.
         */
        ProgressDialog progress;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progress = new ProgressDialog(EmailAllLogs.this);

            progress.setMessage("Building CSV");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            progress.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Holds the header and one line per take in memory until the single writeFile call at
            // the end.
            StringBuilder buildCSV = new StringBuilder();

            String[] infoColumns = {
                    "_id",
                    "columns",
                    "report"
            };

            // The production row's own "columns" value overrides the flags read from preferences
            // in onCreate, but only when it has exactly 12 tokens; its "report" value sets camera
            // report mode. Index 1 is "columns", 0 is "_id" and 2 is "report", by their position
            // in infoColumns. The header is built after them.
            Cursor information = getContentResolver().query(Uri.withAppendedPath(
                    ProductionContentProvider.CONTENT_URI_1, String.valueOf(editRow)),
                    infoColumns, null, null, null);


            // moveToFirst returns false for an empty result, so a missing production skips this
            // block and the earlier flags, mode and productionId stay.
            if(information != null && information.moveToFirst()){
                String columnString = information.getString(1);

                StringTokenizer tokenizer = new StringTokenizer(columnString, ",");
                if(tokenizer.countTokens() == 12){
                    clipCol = tokenizer.nextToken().equals("1");
                    descriptionCol = tokenizer.nextToken().equals("1");
                    lensCol = tokenizer.nextToken().equals("1");
                    stopCol = tokenizer.nextToken().equals("1");
                    focusCol = tokenizer.nextToken().equals("1");
                    heightCol = tokenizer.nextToken().equals("1");
                    stockCol = tokenizer.nextToken().equals("1");
                    filterCol = tokenizer.nextToken().equals("1");
                    tiltCol = tokenizer.nextToken().equals("1");
                    panCol = tokenizer.nextToken().equals("1");
                    rollCol = tokenizer.nextToken().equals("1");
                    notesCol = tokenizer.nextToken().equals("1");
                }

                // Set before the days query below, which filters on this id.
                productionId = information.getLong(0);
                cameraReportMode = information.getInt(2) == 1;
            }
            if(information != null){
                information.close();
            }
            buildCSV.append(buildCSVHeader());

            String[] dayColumns = {
                    "month",
                    "day",
                    "year",
                    "daynumber",
                    "_id"
            };

            // Concatenating the long gives a plain number, e.g. "visible = 1 AND production_id =
            // 7". No sort order is passed, so days arrive in the provider's default order.
            String dayWhere = "visible = 1 AND production_id = " + productionId;

            Cursor productionDayCursor = getContentResolver().query(ProductionContentProvider.CONTENT_URI_2,
                    dayColumns, dayWhere, null, null);

            // Positions the row builders read: 1 roll, 2 scene, 3 description, 4 lens, 5 aperture
            // (Stop), 6 focus, 7 height, 8 stock, 9 filters, 10 remarks (Notes), 11 take, 12
            // pickup, 13 footage (Clip), 14 good, 15 to 17 misc6 to misc8 (Tilt, Pan, Roll Angle).
            // The HTML and PDF paths hold identical arrays, so a change here must be made in all
            // three.
            String[] columns = {
                    "_id",
                    "roll",
                    "scene",
                    "description",
                    "lens",
                    "aperture",
                    "focus",
                    "height",
                    "stock",
                    "filters",
                    "remarks",
                    "take",
                    "pickup",
                    "footage",
                    "good",
                    "misc6",
                    "misc7",
                    "misc8"
            };

            if(productionDayCursor != null && productionDayCursor.moveToFirst()){
                do{
                    // getLong(4) is the current day's _id, the fifth entry in dayColumns.
                    String where = "visible = 1" +
                            " AND production_day_id = " + productionDayCursor.getLong(4);

                    // A separate takes query runs per day; "row ASC" keeps the takes in logged
                    // order within the day.
                    Cursor takeCursor = getContentResolver().query(ProductionContentProvider.CONTENT_URI_3,
                            columns, where, null, "row ASC");

                    // A day with no visible takes adds no lines, since the CSV has no per-day
                    // heading.
                    if(takeCursor != null && takeCursor.moveToFirst()){
                        do{

                            // The day number and formatted date lead each line and buildCSVRow
                            // adds the rest, matching buildCSVHeader, whose first two names are
                            // Day and Date.
                            String date = displayDate(productionDayCursor.getString(0), productionDayCursor.getString(1)
                                    , productionDayCursor.getString(2));
                            buildCSV.append(productionDayCursor.getString(3)+", "+ date + ", ");

                            buildCSV.append(buildCSVRow(takeCursor));


                        }while(takeCursor.moveToNext());
                    }// End takeCursor
                    // Each day's takes cursor is closed before moving to the next day, so only one
                    // takes cursor is open at a time.
                    if(takeCursor != null){
                        takeCursor.close();
                    }

                }while(productionDayCursor.moveToNext());
            }
            if(productionDayCursor != null){
                productionDayCursor.close();
            }
            // writeFile runs here on the background thread and ends by calling sendEmail.
            writeFile(buildCSV.toString());
            return null;
        }

    }

    /**
     * Runs the HTML export with the same spinner lifecycle as the CSV task. The page is one
     * string: a title and a four-column info table, then a day table and a log table of visible
     * takes for each visible day, and a version line at the end.
     */
    private class HtmlExportTask extends AsyncTask<Void, Void, Void>{
        ProgressDialog progress;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progress = new ProgressDialog(EmailAllLogs.this);

            progress.setMessage("Building HTML");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            progress.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Holds the whole page until the single writeFile call.
            StringBuilder buildHTML = new StringBuilder();

            // Empty defaults keep the info table printable when the production row is missing;
            // isLoader defaults to the Loader layout.
            String title = "";
            String camera ="";
            String aspect = "";
            String director = "";
            String cinematographer = "";
            String company = "";
            String lenses = "";
            String project_fps= "";
            boolean isLoader = true;
            String operator = "";
            String firstAc = "";
            String secondAc = "";
            String loader = "";
            String firmware = "";
            String resolution = "";
            String codec = "";

            // Positions used below: 8 film, 15 _id, 16 columns, 17 misc1 (shown as Codec), 18
            // report. The people columns 9-12 go through parsePeople.
            String[] infoColumns = {
                    "title",
                    "camera",
                    "aspect",
                    "director",
                    "dp",
                    "company",
                    "lenses",
                    "fps",
                    "film",
                    "operator",
                    "firstac",
                    "secondac",
                    "loader",
                    "firmware",
                    "resolution",
                    "_id",
                    "columns",
                    "misc1",
                    "report"
            };
            // Same production row lookup as in the CSV task, this time asking for the full set of
            // info columns.
            Cursor information = getContentResolver().query(Uri.withAppendedPath(
                    ProductionContentProvider.CONTENT_URI_1, String.valueOf(editRow)),
                    infoColumns, null, null, null);


            // When the row is missing, the flags, camera report mode and productionId keep their
            // earlier values, and each info value prints empty.
            if(information != null && information.moveToFirst()){
                String columnString = information.getString(16);

                StringTokenizer tokenizer = new StringTokenizer(columnString, ",");
                if(tokenizer.countTokens() == 12){
                    clipCol = tokenizer.nextToken().equals("1");
                    descriptionCol = tokenizer.nextToken().equals("1");
                    lensCol = tokenizer.nextToken().equals("1");
                    stopCol = tokenizer.nextToken().equals("1");
                    focusCol = tokenizer.nextToken().equals("1");
                    heightCol = tokenizer.nextToken().equals("1");
                    stockCol = tokenizer.nextToken().equals("1");
                    filterCol = tokenizer.nextToken().equals("1");
                    tiltCol = tokenizer.nextToken().equals("1");
                    panCol = tokenizer.nextToken().equals("1");
                    rollCol = tokenizer.nextToken().equals("1");
                    notesCol = tokenizer.nextToken().equals("1");
                }
                title = information.getString(0);
                camera = information.getString(1);
                aspect = information.getString(2);
                director = information.getString(3);
                cinematographer = information.getString(4);
                company = information.getString(5);
                lenses = information.getString(6);
                project_fps= information.getString(7);
                // The four people columns hold comma-separated names; parsePeople rejoins them
                // with ", " and drops empty entries.
                operator = parsePeople(information.getString(9));
                firstAc = parsePeople(information.getString(10));
                secondAc = parsePeople(information.getString(11));
                loader = parsePeople(information.getString(12));
                firmware = information.getString(13);
                resolution = information.getString(14);
                codec = information.getString(17);
                // The film column holds an integer flag: 1 selects the Loader layout; any other
                // integer selects the DIT/Data Manager layout with codec, resolution and firmware.
                isLoader = (Integer.parseInt(information.getString(8)) == 1)? true: false;

                productionId = information.getLong(15);
                cameraReportMode = information.getInt(18) == 1;

            }
            if(information != null){
                information.close();
            }

            // The info table keeps four cells per row; empty td cells pad rows with fewer values
            // so the labels line up in columns.
            buildHTML.append("<center><h2>"+title+"- Camera Log</h2></center><br>");

            buildHTML.append("<table border=\"0\" bordercolor=\"#FFCC00\"style=\"background-color:#FFFFFF\" width=\"1200\" cellpadding=\"1\" cellspacing=\"0\">");
            buildHTML.append("<tr>");
            buildHTML.append("<td><b>Production Title: </b>"+title+"</td>");
            buildHTML.append("<td><b>Production Company: </b>"+company+"</td>");
            buildHTML.append("<td></td>");
            buildHTML.append("<td></td>");
            buildHTML.append("</tr>");
            buildHTML.append("<tr>");
            buildHTML.append("<td><b>Director: </b>"+director+"</td>");
            buildHTML.append("<td><b>First AC: </b>"+firstAc+"</td>");
            buildHTML.append("<td><b>Camera: </b>"+camera+"</td>");
            buildHTML.append("<td><b>Aspect: </b>"+aspect+"</td>");
            buildHTML.append("</tr>");
            buildHTML.append("<tr>");
            buildHTML.append("<td><b>Cinematographer: </b>"+cinematographer+"</td>");
            buildHTML.append("<td><b>Second AC: </b>"+secondAc+"</td>");
            buildHTML.append("<td><b>Project FPS: </b>"+project_fps+"</td>");
            buildHTML.append("<td><b>Lenses: </b>"+lenses+"</td>");
            buildHTML.append("</tr>");
            buildHTML.append("<tr>");
            buildHTML.append("<td><b>Operator: </b>"+operator+"</td>");
            // Both branches fill the fourth row to four cells: Loader plus two blanks, or DIT/Data
            // Manager, the codec or resolution cell, and Firmware.
            if(isLoader){
                buildHTML.append("<td><b>Loader: </b>"+loader+"</td>");
                buildHTML.append("<td></td>");

                buildHTML.append("<td></td>");
            }else{
                buildHTML.append("<td><b>DIT/Data Manager: </b>"+loader+"</td>");
                // Only resolution is shown when codec is empty, only codec when resolution is
                // empty, and otherwise "codec @ resolution". For example, codec "C1" and
                // resolution "2K" give "C1 @ 2K". With both empty, the first branch prints an
                // empty Resolution cell.
                if(codec.equals("")){
                    buildHTML.append("<td><b>Resolution: </b>"+resolution+"</td>");
                }else if(resolution.equals("")){
                    buildHTML.append("<td><b>Codec: </b>"+codec+"</td>");
                }else{
                    buildHTML.append("<td><b>Codec: </b>"+codec+ " @ " + resolution +"</td>");
                }
                buildHTML.append("<td><b>Firmware: </b>"+firmware+"</td>");
            }
            buildHTML.append("</tr>");
            buildHTML.append("</table>");
            buildHTML.append("<br><br>");
            // Adds location at 5 and misc4 at 6, which the day table shows as Location and
            // Delivery Instructions. The first five entries keep the positions the CSV path uses.
            String[] dayColumns = {
                    "month",
                    "day",
                    "year",
                    "daynumber",
                    "_id",
                    "location",
                    "misc4"
            };

            String dayWhere = "visible = 1 AND production_id = " + productionId;

            Cursor productionDayCursor = getContentResolver().query(ProductionContentProvider.CONTENT_URI_2,
                    dayColumns, dayWhere, null, null);
            String[] columns = {
                    "_id",
                    "roll",
                    "scene",
                    "description",
                    "lens",
                    "aperture",
                    "focus",
                    "height",
                    "stock",
                    "filters",
                    "remarks",
                    "take",
                    "pickup",
                    "footage",
                    "good",
                    "misc6",
                    "misc7",
                    "misc8"
            };

            if(productionDayCursor != null && productionDayCursor.moveToFirst()){
                do{
                    String where = "visible = 1" +
                            " AND production_day_id = " + productionDayCursor.getLong(4);

                    Cursor takeCursor = getContentResolver().query(ProductionContentProvider.CONTENT_URI_3,
                            columns, where, null, "row ASC");

                    // The day table and the log table's header go out before the takes, so a day
                    // with no visible takes still gets its heading and an empty log table.
                    buildHTML.append(buildHTMLDayTable(productionDayCursor));
                    buildHTML.append(buildHTMLHeader());
                    if(takeCursor != null && takeCursor.moveToFirst()){
                        do{

                            buildHTML.append(buildHTMLRow(takeCursor, productionDayCursor));

                        }while(takeCursor.moveToNext());

                    }
                    if(takeCursor != null){
                        takeCursor.close();
                    }

                    // Closes the log table that buildHTMLHeader left open.
                    buildHTML.append("</table><br><br>");

                }while(productionDayCursor.moveToNext());
            }// End productionDayCursor
            if(productionDayCursor != null){
                productionDayCursor.close();
            }
            // getString resolves the version resource; the grey line closes the page.
            buildHTML.append("<br><br><font color=\"#CCCCCC\">//Generated by PocketAC v" + getString(R.string.version) + "</font>");

            // writeFile stores the page and calls sendEmail.
            writeFile(buildHTML.toString());
            return null;
        }

    }

    /**
     * Runs the PDF export. Unlike the other two tasks, it writes the file itself through iText
     * instead of writeFile. It copies the file when saveExport is on, then calls sendEmail
     * directly from doInBackground.
     */
    private class PdfExportTask extends AsyncTask<Void, Void, Void>{
        ProgressDialog progress;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progress = new ProgressDialog(EmailAllLogs.this);

            progress.setMessage("Building PDF");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            progress.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Same storage-state check as in writeFile; when storage is not mounted no PDF is
            // written, but sendEmail still runs below.
            if("mounted".equals(Environment.getExternalStorageState())){
                FileOutputStream fos = null;
                try{
                    // Written to the cache directory because sendEmail builds its FileProvider URI
                    // from that directory and fileName.
                    File file = new File(getExternalCacheDir(), fileName);
                    fos = new FileOutputStream(file);
                    // Landscape US Letter: rotate() swaps the page's width and height, giving the
                    // wide log table room.
                    Document doc = new Document(com.itextpdf.text.PageSize.LETTER.rotate());
                    // getInstance ties the writer to fos. The footer handler is set before
                    // doc.open(), so it is in place when the first page ends.
                    PdfWriter writer = PdfWriter.getInstance(doc, fos);
                    writer.setPageEvent(new PdfPageFooter());
                    doc.open();
                    // The metadata uses productionName; the visible title line repeats it with "-
                    // Camera Log".
                    doc.addTitle(productionName+"- Camera Log");
                    doc.addSubject(productionName);
                    doc.addCreator("Pocket AC");

                    Paragraph header = new Paragraph();
                    header.setAlignment(Element.ALIGN_CENTER);
                    header.add(new Phrase(productionName + "- Camera Log", TITLEFONT));
                    // One blank line under the title, before the info table.
                    addEmptyLine(header, 1);
                    doc.add(header);

                    // createLogInfoTable() must run before createLogTable(). It sets productionId
                    // and the column flags and camera report mode that the day query, columnCount()
                    // and columnWidths() read.
                    doc.add(createLogInfoTable());

                    Paragraph logPara = new Paragraph();
                    addEmptyLine(logPara, 1);
                    doc.add(logPara);

                    // Adds a day table and a log table for each visible day, straight into doc.
                    createLogTable(doc);
                    // Closing the document finishes the PDF in fos; the copy below must come after
                    // it so it reads a complete file.
                    doc.close();

                    // Save a copy of the PDF camera log to external storage
                    if(saveExport){
                        boolean success = true;
                        // Same public folder and folder-creation rules as the copy in writeFile.
                        path = Environment.getExternalStorageDirectory() + "/PocketAC/Camera_Log_Exports/";

                        if (!new File(path).exists()) {
                            success = new File(path).mkdirs();
                        }
                        if (!success) {
                            toast("Export Error 3- Unable to create save " +
                                            "file directory. Please contact developer at contact@developer.example if this occurs again.",
                                    Toast.LENGTH_LONG);
                        } else {

                            File outputFile = new File(path+fileName);
                            InputStream in = null;
                            OutputStream out = null;
                            try{
                                in = new FileInputStream(file);
                                out = new FileOutputStream(outputFile);

                                // Same 1024-byte copy loop as in writeFile.
                                byte[] buf = new byte[1024];
                                int len;
                                while((len = in.read(buf)) > 0){
                                    out.write(buf, 0, len);
                                }
                                in.close();

                                out.close();
                            }catch (Exception e){
                                e.printStackTrace();
                                toast(e.getMessage() +
                                                "; Export Error 9- Unable to save file on external storage. " +
                                                "Please contact developer at contact@developer.example if this occurs again.",
                                        Toast.LENGTH_LONG);
                            }finally{
                                closeQuietly(in);
                                closeQuietly(out);
                            }

                        }
                    }

                }catch (Exception e){
                    // Any iText or I/O failure lands here and its message goes into the toast;
                    // sendEmail below still runs.
                    e.printStackTrace();
                    toast(e.getMessage() +
                                    "; Export Error 8- Unable to save file. Please contact developer at contact@developer.example if this occurs again.",
                            Toast.LENGTH_LONG);
                }finally{
                    // Releases fos when an exception stopped the task before doc.close().
                    closeQuietly(fos);
                }
            }else{
                toast("External Storage Not Accessible", Toast.LENGTH_SHORT);
                System.out.println("File not accessible");
            }

            sendEmail();
            return null;
        }
    }

    /**
     * A paragraph holding a single space adds one text line of vertical space; a number of 0 or
     * less adds nothing.
     */
    private void addEmptyLine(Paragraph paragraph, int number){
        for(int i = 0; i < number; i++){
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Adds a bold label cell and a plain value cell, so each call fills two columns. Four calls
     * fill one row of the 8-column info table; two calls fill one row of the 4-column day table.
     */
    private void addInfo(PdfPTable table, String title, String data)
    {
        table.addCell(new Phrase(title, LOGINFOHEADER));
        table.addCell(new Phrase(data, LOGINFOELEMENT));
    }

    /**
     * Reads the production row and sets the shared column flags, productionId and camera report
     * mode. Returns the production info as label/value pairs in an 8-column table.
     */
    private PdfPTable createLogInfoTable(){
        String title = "";
        String camera ="";
        String aspect = "";
        String director = "";
        String cinematographer = "";
        String company = "";
        String lenses = "";
        String project_fps= "";
        boolean isLoader = true;
        String operator = "";
        String firstAc = "";
        String secondAc = "";
        String loader = "";
        String firmware = "";
        String resolution = "";
        String codec = "";

        String[] infoColumns = {
                "title",
                "camera",
                "aspect",
                "director",
                "dp",
                "company",
                "lenses",
                "fps",
                "film",
                "operator",
                "firstac",
                "secondac",
                "loader",
                "firmware",
                "resolution",
                "_id",
                "columns",
                "misc1",
                "report"
        };
        Cursor information = getContentResolver().query(Uri.withAppendedPath(
                ProductionContentProvider.CONTENT_URI_1, String.valueOf(editRow)),
                infoColumns, null, null, null);


        if(information != null && information.moveToFirst()){
            String columnString = information.getString(16);

            StringTokenizer tokenizer = new StringTokenizer(columnString, ",");
            if(tokenizer.countTokens() == 12){
                clipCol = tokenizer.nextToken().equals("1");
                descriptionCol = tokenizer.nextToken().equals("1");
                lensCol = tokenizer.nextToken().equals("1");
                stopCol = tokenizer.nextToken().equals("1");
                focusCol = tokenizer.nextToken().equals("1");
                heightCol = tokenizer.nextToken().equals("1");
                stockCol = tokenizer.nextToken().equals("1");
                filterCol = tokenizer.nextToken().equals("1");
                tiltCol = tokenizer.nextToken().equals("1");
                panCol = tokenizer.nextToken().equals("1");
                rollCol = tokenizer.nextToken().equals("1");
                notesCol = tokenizer.nextToken().equals("1");
            }
            title = information.getString(0);
            camera = information.getString(1);
            aspect = information.getString(2);
            director = information.getString(3);
            cinematographer = information.getString(4);
            company = information.getString(5);
            lenses = information.getString(6);
            project_fps= information.getString(7);
            operator = parsePeople(information.getString(9));
            firstAc = parsePeople(information.getString(10));
            secondAc = parsePeople(information.getString(11));
            loader = parsePeople(information.getString(12));
            firmware = information.getString(13);
            resolution = information.getString(14);
            codec = information.getString(17);
            // A 1 in the film column selects the Loader layout; any other integer selects the
            // DIT/Data Manager layout.
            isLoader = (Integer.parseInt(information.getString(8)) == 1)? true: false;

            productionId = information.getLong(15);
            cameraReportMode = information.getInt(18) == 1;

        }
        if(information != null){
            information.close();
        }

        // Eight columns hold four label/value pairs per row. The calls below add 16 pairs, 32
        // cells, exactly four rows. iText does not draw a row left short, which is why both
        // branches at the end add three pairs.
        PdfPTable logInfoTable = new PdfPTable(8);

        // Variable borders let each side take its own color. White top, left and right hide those
        // edges against the page, and the light grey bottom underlines each cell.
        logInfoTable.getDefaultCell().setUseVariableBorders(true);
        logInfoTable.getDefaultCell().setBorderColorBottom(BaseColor.LIGHT_GRAY);
        logInfoTable.getDefaultCell().setBorderColorTop(BaseColor.WHITE);
        logInfoTable.getDefaultCell().setBorderColorLeft(BaseColor.WHITE);
        logInfoTable.getDefaultCell().setBorderColorRight(BaseColor.WHITE);
        logInfoTable.setWidthPercentage(100f);

        addInfo(logInfoTable, "Production Title:", title);
        // Empty pairs pad the first row so it holds only Title and Company; Director,
        // Cinematographer, Camera and Aspect start row two.
        addInfo(logInfoTable, "", "");
        addInfo(logInfoTable, "Production Company:", company);
        addInfo(logInfoTable, "", "");
        addInfo(logInfoTable, "Director:", director);
        addInfo(logInfoTable, "Cinematographer:", cinematographer);
        addInfo(logInfoTable, "Camera:", camera);
        addInfo(logInfoTable, "Aspect:", aspect);
        addInfo(logInfoTable, "First AC:", firstAc);
        addInfo(logInfoTable, "Second AC:", secondAc);
        addInfo(logInfoTable, "Project FPS:", project_fps);
        addInfo(logInfoTable, "Lenses:", lenses);
        addInfo(logInfoTable, "Operator:", operator);
        if(isLoader){
            addInfo(logInfoTable, "Loader:", loader);
            addInfo(logInfoTable, "", "");
            addInfo(logInfoTable, "", "");
        }else{
            addInfo(logInfoTable, "DIT/Data Manager:", loader);
            // Same codec and resolution choice as the HTML table: codec "C1" with resolution "2K"
            // prints "C1 @ 2K", and an empty codec prints Resolution alone.
            if(codec.equals("")){
                addInfo(logInfoTable, "Resolution:", resolution);
            }else if(resolution.equals("")){
                addInfo(logInfoTable, "Codec:", codec);
            }else{
                addInfo(logInfoTable, "Codec:", codec + " @ " + resolution);
            }
            addInfo(logInfoTable, "Firmware:", firmware);
        }

        return logInfoTable;
    }

    /**
     * For each visible day of productionId, adds a spacer, the day table, and a log table with a
     * header row and one row per visible take. productionId and the column flags must already be
     * set. iText's DocumentException propagates to the PDF task, which catches it.
     */
    private void createLogTable(Document doc) throws DocumentException {

        String[] dayColumns = {
                "month",
                "day",
                "year",
                "daynumber",
                "_id",
                "location",
                "misc4"
        };

        // Same where clause as the other formats, with no sort order, so days come in the
        // provider's default order.
        String dayWhere = "visible = 1 AND production_id = " + productionId;

        Cursor productionDayCursor = getContentResolver().query(ProductionContentProvider.CONTENT_URI_2,
                dayColumns, dayWhere, null, null);
        String[] columns = {
                "_id",
                "roll",
                "scene",
                "description",
                "lens",
                "aperture",
                "focus",
                "height",
                "stock",
                "filters",
                "remarks",
                "take",
                "pickup",
                "footage",
                "good",
                "misc6",
                "misc7",
                "misc8"
        };

        if(productionDayCursor != null && productionDayCursor.moveToFirst()){
            // Declared outside the day loop, so row shading continues from the previous day's last
            // take instead of restarting with each table.
            boolean shade = true;
            do{
                String where = "visible = 1" +
                        " AND production_day_id = " + productionDayCursor.getLong(4);

                Cursor takeCursor = getContentResolver().query(ProductionContentProvider.CONTENT_URI_3,
                        columns, where, null, "row ASC");

                // The same spacer paragraph is added before the day table and again after the log
                // table.
                Paragraph bodyPara = new Paragraph();
                addEmptyLine(bodyPara, 1);
                doc.add(bodyPara);

                doc.add(buildPdfDayTable(productionDayCursor));
                // columnCount() and columnWidths() read the same flags, so their sizes agree.
                // setWidths throws DocumentException when the widths array length differs from the
                // column count.
                PdfPTable logTable = new PdfPTable(columnCount());
                logTable.setWidthPercentage(100f);
                logTable.setWidths(columnWidths());

                // The header row comes first and is marked as a header, so iText repeats it when a
                // day's table runs onto a new page.
                buildPdfHeader(logTable);

                if(takeCursor != null && takeCursor.moveToFirst()){
                    do{

                        buildPdfRow(takeCursor, productionDayCursor, logTable, shade);

                        // Flips shade after each take, so consecutive takes alternate grey and
                        // white: if a day's first take is grey, the second is white and the third
                        // grey.
                        if(shade){
                            shade = false;
                        }else{
                            shade = true;
                        }

                    }while(takeCursor.moveToNext());
                }
                if(takeCursor != null){
                    takeCursor.close();
                }
                // The table is added after all its rows are built, and iText splits it across
                // pages as needed.
                doc.add(logTable);
                doc.add(bodyPara);

            }while(productionDayCursor.moveToNext());
        }// End productionDayCursor
        if(productionDayCursor != null){
            productionDayCursor.close();
        }
    }

    /**
     * Builds a borderless 8 pt cell. greenRow wins over shade: green (188, 245, 169) marks a
     * circled take; otherwise the fill is light grey (230, 230, 230) when shade is set, or none.
     */
    private void addLogCell(PdfPTable table, String value, boolean shade, boolean greenRow){
        PdfPCell cell = new PdfPCell(new Phrase(value, LOGELEMENT));
        cell.setBorder(0);

        if(shade && !greenRow){
            cell.setBackgroundColor(new BaseColor(230, 230, 230));
        }
        if(greenRow){
            cell.setBackgroundColor(new BaseColor(188, 245 , 169));
        }

        table.addCell(cell);
    }

    /**
     * Grey header cell with black top and bottom borders; its left and right borders match the
     * fill, so neighbouring header cells merge into one band.
     */
    private void addHeaderCell(PdfPTable table, String value){
        PdfPCell cell = new PdfPCell(new Phrase(value, LOGHEADER));
        cell.setUseVariableBorders(true);
        cell.setBorderColorBottom(BaseColor.BLACK);
        cell.setBorderColorTop(BaseColor.BLACK);
        BaseColor color = new BaseColor(204, 204, 204);
        cell.setBorderColorLeft(color);
        cell.setBorderColorRight(color);
        cell.setBackgroundColor(color);

        table.addCell(cell);
        // Marks the table's first row as its header so iText repeats it at the top of each page
        // the table spans; calling it once per cell only sets the same value again.
        table.setHeaderRows(1);
    }

    /**
     * Builds a 4-column day table with relative widths 1, 3, 1 and 4 and a label and value twice
     * per row: Day and Location form row one, Date and Delivery Instructions row two. The pink
     * fill and matching borders hide cell edges apart from a red bottom line.
     */
    private PdfPTable buildPdfDayTable(Cursor productionDayCursor){
        PdfPTable productionDayTable = new PdfPTable(new float[] { 1, 3, 1, 4 });
        productionDayTable.getDefaultCell().setUseVariableBorders(true);
        productionDayTable.getDefaultCell().setBorderColorBottom(BaseColor.RED);
        BaseColor color = new BaseColor(255, 228, 228);
        productionDayTable.getDefaultCell().setBorderColorTop(color);
        productionDayTable.getDefaultCell().setBorderColorLeft(color);
        productionDayTable.getDefaultCell().setBorderColorRight(color);
        productionDayTable.getDefaultCell().setBackgroundColor(color);
        productionDayTable.setWidthPercentage(100f);

        // Index 3 is daynumber, 5 location, 0 to 2 month, day and year, and 6 misc4, by the day
        // columns in createLogTable.
        addInfo(productionDayTable, "Day:", productionDayCursor.getString(3));
        addInfo(productionDayTable, "Location:", productionDayCursor.getString(5));
        String date = displayDate(productionDayCursor.getString(0), productionDayCursor.getString(1)
                , productionDayCursor.getString(2));
        addInfo(productionDayTable, "Date:", date);
        addInfo(productionDayTable, "Delivery Instructions:", productionDayCursor.getString(6));

        return productionDayTable;
    }

    /**
     * Number of cells per row of the PDF log table. Keep it in step with columnWidths() and
     * buildPdfHeader(): 4 fixed columns (Day, Circle or Date, Roll, Scene), 1 more (Take) in
     * camera report mode, then one per enabled flag. With camera report mode on and the default
     * flags "0,1,1,1,1,1,1,1,0,0,0,1" this gives 5 + 8 = 13.
     */
    private int columnCount(){

        int count = 4;
        if(cameraReportMode){
            count += 1;
        }
        if(clipCol){
            count += 1;
        }
        if(descriptionCol){
            count += 1;
        }
        if(lensCol){
            count += 1;
        }
        if(stopCol){
            count += 1;
        }
        if(focusCol){
            count += 1;
        }
        if(heightCol){
            count += 1;
        }
        if(stockCol){
            count += 1;
        }
        if(filterCol){
            count += 1;
        }
        if(tiltCol){
            count += 1;
        }
        if(panCol){
            count += 1;
        }
        if(rollCol){
            count += 1;
        }
        if(notesCol){
            count += 1;
        }

        return count;
    }

    /**
     * Relative widths, one per column in buildPdfHeader's order; iText scales them to the table's
     * full width. With camera report mode and the default flags, the 13 widths are
     * 10+10+10+10+8+40+8+12+10+10+9+20+30 = 187, so Description takes 40/187 of the width, a
     * little over a fifth.
     */
    private float[] columnWidths(){
        float [] width;
        List<Float> stuff = new ArrayList<Float>();
        stuff.add(10.0f);
        stuff.add(10.0f); // Circle, or Date outside camera report mode
        stuff.add(10.0f);
        stuff.add(10.0f);
        if(cameraReportMode){
            stuff.add(8.0f);
        }
        if(clipCol){
            stuff.add(10.0f);
        }
        if(descriptionCol){
            stuff.add(40.0f);
        }
        if(lensCol){
            stuff.add(8.0f);
        }
        if(stopCol){
            stuff.add(12.0f);
        }
        if(focusCol){
            stuff.add(10.0f);
        }
        if(heightCol){
            stuff.add(10.0f);
        }
        if(stockCol){
            stuff.add(9.0f);
        }
        if(filterCol){
            stuff.add(20.0f);
        }
        if(tiltCol){
            stuff.add(9.0f);
        }
        if(panCol){
            stuff.add(9.0f);
        }
        if(rollCol){
            stuff.add(9.0f);
        }
        if(notesCol){
            stuff.add(30.0f);
        }

        // setWidths takes a primitive float array, so the boxed list is copied into one by
        // auto-unboxing.
        width = new float[stuff.size()];
        for (int i=0; i< stuff.size(); i++) {
            width[i] = stuff.get(i);
        }
        return width;
    }

    /**
     * Adds header cells in the order buildPdfRow and columnWidths use, cell for cell; any mismatch
     * puts values under the wrong headings. The stock column is headed "ISO" here.
     */
    private void buildPdfHeader(PdfPTable logTable){
        addHeaderCell(logTable, "Day");
        if(cameraReportMode){
            addHeaderCell(logTable, "Circle");
        }else{
            addHeaderCell(logTable, "Date");
        }
        addHeaderCell(logTable, "Roll");
        addHeaderCell(logTable, "Scene");
        if(cameraReportMode){
            addHeaderCell(logTable, "Take");
        }
        if(clipCol){
            addHeaderCell(logTable, "Clip");
        }
        if(descriptionCol){
            addHeaderCell(logTable, "Description");
        }
        if(lensCol){
            addHeaderCell(logTable, "Lens");
        }
        if(stopCol){
            addHeaderCell(logTable, "Stop");
        }
        if(focusCol){
            addHeaderCell(logTable, "Focus");
        }
        if(heightCol){
            addHeaderCell(logTable, "Lens Height");
        }
        if(stockCol){
            addHeaderCell(logTable, "ISO");
        }
        if(filterCol){
            addHeaderCell(logTable, "Filters");
        }
        if(tiltCol){
            addHeaderCell(logTable, "Tilt");
        }
        if(panCol){
            addHeaderCell(logTable, "Pan");
        }
        if(rollCol){
            addHeaderCell(logTable, "Roll Angle");
        }
        if(notesCol){
            addHeaderCell(logTable, "Notes");
        }
    }

    /**
     * Adds one row of exactly columnCount() cells for one take. In camera report mode a good value
     * of "1" marks the Circle cell with "*" and turns the whole row green. Outside that mode the
     * second cell is the day's formatted date, and no row is green.
     */
    private void buildPdfRow(Cursor takeCursor, Cursor productionDayCursor, PdfPTable logTable, boolean shade){

        boolean greenRow = false;
        if(cameraReportMode){
            if(takeCursor.getString(14).equals("1")){
                // The first two cells pass their green flag directly; greenRow is set after them
                // and used for the rest of the row.
                addLogCell(logTable, productionDayCursor.getString(3), shade, true);
                addLogCell(logTable, "  *", shade, true);
                greenRow = true;
            }else{
                addLogCell(logTable, productionDayCursor.getString(3), shade, false);
                addLogCell(logTable, " ", shade, false);
            }
        }else{
            addLogCell(logTable, productionDayCursor.getString(3), shade, false);
            String date = displayDate(productionDayCursor.getString(0), productionDayCursor.getString(1)
                    , productionDayCursor.getString(2));
            addLogCell(logTable, date, shade, false);
        }

        addLogCell(logTable, takeCursor.getString(1), shade, greenRow);
        addLogCell(logTable, takeCursor.getString(2), shade, greenRow);

        if(cameraReportMode){
            // Take and pickup are joined without a separator; take "3" and pickup "A" give "3A".
            String takeString = takeCursor.getString(11)+ takeCursor.getString(12);
            addLogCell(logTable, takeString, shade, greenRow);
        }
        if(clipCol){
            addLogCell(logTable, takeCursor.getString(13), shade, greenRow);
        }
        if(descriptionCol){
            addLogCell(logTable, takeCursor.getString(3), shade, greenRow);
        }
        if(lensCol){
            addLogCell(logTable, takeCursor.getString(4), shade, greenRow);
        }
        if(stopCol){
            // Stop and Notes go through replaceCSVChars, which drops commas and writes fractions
            // and the degree sign as ASCII, e.g. "⅓" as "1/3"; the other cells print as stored.
            addLogCell(logTable, replaceCSVChars(takeCursor.getString(5)), shade, greenRow);

        }
        if(focusCol){
            addLogCell(logTable, takeCursor.getString(6), shade, greenRow);

        }
        if(heightCol){
            addLogCell(logTable, takeCursor.getString(7), shade, greenRow);

        }
        if(stockCol){
            addLogCell(logTable, takeCursor.getString(8), shade, greenRow);

        }
        if(filterCol){
            addLogCell(logTable, takeCursor.getString(9), shade, greenRow);

        }
        if(tiltCol){
            addLogCell(logTable, takeCursor.getString(15), shade, greenRow);
        }
        if(panCol){
            addLogCell(logTable, takeCursor.getString(16), shade, greenRow);
        }
        if(rollCol){
            addLogCell(logTable, takeCursor.getString(17), shade, greenRow);
        }
        if(notesCol){
            addLogCell(logTable, replaceCSVChars(takeCursor.getString(10)), shade, greenRow);
        }
    }
    // CSV Code

    private String buildCSVHeader(){
        // Builds the CSV header line in the order of the task's day-and-date prefix followed by
        // buildCSVRow's fields. Camera report mode gives "Day, Date, Circle, Roll, Scene, Take"
        // followed by the enabled columns. Both branches start with "Day, Date, " since each CSV
        // line carries the date in both modes.
        String output = "";


        if(cameraReportMode){
            output += "Day, Date, ";
            output += "Circle, ";
        }else{
            output += "Day, Date, ";
        }
        output += "Roll, Scene";

        if(cameraReportMode){
            output += ", Take";
        }
        if(clipCol){
            output += ", Clip";
        }
        if(descriptionCol){
            output += ", Description";
        }
        if(lensCol){
            output += ", Lens";
        }
        if(stopCol){
            output += ", Stop";
        }
        if(focusCol){
            output += ", Focus";
        }
        if(heightCol){
            output += ", Lens Height";
        }
        if(stockCol){
            output += ", ISO/Stock";
        }
        if(filterCol){
            output += ", Filters";
        }
        if(tiltCol){
            output += ", Tilt";
        }
        if(panCol){
            output += ", Pan";
        }
        if(rollCol){
            output += ", Roll Angle";
        }
        if(notesCol){
            output += ", Notes";
        }

        // Header and rows each end in a single "\n", so lines end with a bare newline.
        output += "\n";

        return output;
    }

    /**
     * Fields are joined with ", " and never quoted. replaceCSVChars therefore strips commas from
     * the free-text fields, such as focus (its marks are joined with ", "), so the column count holds.
     * The day and date prefix comes from the caller. Camera report mode starts with the circle
     * field: "*" when good is "1", otherwise a blank.
     */
    private String buildCSVRow(Cursor takeCursor){
        String output = "";
        // The circle field is "*, " or " , ", so the field count stays the same whether or not a
        // take is circled.
        if(cameraReportMode){
            if(takeCursor.getString(14).equals("1")){
                output += "*, ";
            }else{
                output += " , ";
            }

        }

        // Roll and scene are appended as stored, separated by ", " like the other fields.
        output += takeCursor.getString(1)+ ", " + takeCursor.getString(2);

        if(cameraReportMode){
            // Take and pickup are joined without a separator, as in the other formats.
            String takeString = ", " + takeCursor.getString(11)+ takeCursor.getString(12);
            output += takeString;
        }
        if(clipCol){
            output += ", " + takeCursor.getString(13);
        }
        if(descriptionCol){
            output += ", " + replaceCSVChars(takeCursor.getString(3));
        }
        if(lensCol){
            output += ", " + replaceCSVChars(takeCursor.getString(4));

        }
        if(stopCol){
            output += ", " + replaceCSVChars(takeCursor.getString(5));

        }
        if(focusCol){
            output += ", " + replaceCSVChars(takeCursor.getString(6));

        }
        if(heightCol){
            output += ", " + replaceCSVChars(takeCursor.getString(7));

        }
        if(stockCol){
            output += ", " + replaceCSVChars(takeCursor.getString(8));

        }
        if(filterCol){
            output += ", " + replaceCSVChars(takeCursor.getString(9));

        }
        if(tiltCol){
            output += ", " + takeCursor.getString(15);
        }
        if(panCol){
            output += ", " + takeCursor.getString(16);
        }
        if(rollCol){
            output += ", " + takeCursor.getString(17);
        }
        if(notesCol){
            output += ", " + replaceCSVChars(takeCursor.getString(10));
        }
        // The line ends with "\n" so the next take's day-and-date prefix starts a new line.
        output+="\n";
        return output;
    }

    // HTML Code

    private String buildHTMLDayTable(Cursor productionDayCursor){
        // Builds the day header as a two-row table on a pink background: Day and Location, then
        // Date and Delivery Instructions from misc4 at index 6. It is closed here; the log table
        // that follows is a separate table.
        String output= "<table border=\"0\" bordercolor=\"#FFCC00\"style=\"background-color:#ffe4e4\" width=\"1200\" cellpadding=\"1\" cellspacing=\"0\">";

        output += "<tr>";
        output += "<td><b>Day:</b></td>";
        output += "<td>"+productionDayCursor.getString(3)+"</td>";
        output += "<td><b>Location:</b></td>";
        output += "<td>"+productionDayCursor.getString(5)+"</td>";
        output += "</tr>";
        output += "<tr>";
        output += "<td><b>Date:</b></td>";
        String date = displayDate(productionDayCursor.getString(0), productionDayCursor.getString(1)
                , productionDayCursor.getString(2));
        output += "<td>"+ date +"</td>";
        output += "<td><b>Delivery Instructions:</b></td>";
        output += "<td>"+ productionDayCursor.getString(6) +"</td>";
        output += "</tr>";

        output += "</table>";

        return output;
    }

    private String buildHTMLHeader(){
        // Opens the log table and writes its grey header row. The table stays open for
        // buildHTMLRow rows, and the caller closes it after the day's takes.
        String output= "<table border=\"0\" bordercolor=\"#FFCC00\"style=\"background-color:#FFFFFF\" width=\"1200\" cellpadding=\"1\" cellspacing=\"0\">";

        output += "<tr style=\"background-color:#cccccc\">";

        output += "<td><b>Day</b></td>";
        // Same column order as buildHTMLRow and buildPdfHeader; the stock column is headed
        // "Stock/ISO" here.
        if(cameraReportMode){
            output += "<td><b>Circle</b></td>";
        }else{
            output += "<td><b>Date</b></td>";
        }
        output += "<td><b>Roll</b></td>";
        output += "<td><b>Scene</b></td>";

        if(cameraReportMode){
            output += "<td><b>Take</b></td>";
        }
        if(clipCol){
            output += "<td><b>Clip</b></td>";
        }
        if(descriptionCol){
            output += "<td><b>Description</b></td>";
        }
        if(lensCol){
            output += "<td><b>Lens</b></td>";
        }
        if(stopCol){
            output += "<td><b>Stop</b></td>";
        }
        if(focusCol){
            output += "<td><b>Focus</b></td>";
        }
        if(heightCol){
            output += "<td><b>Lens Height</b></td>";
        }
        if(stockCol){
            output += "<td><b>Stock/ISO</b></td>";

        }
        if(filterCol){
            output += "<td><b>Filters</b></td>";

        }
        if(tiltCol){
            output += "<td><b>Tilt</b></td>";
        }
        if(panCol){
            output += "<td><b>Pan</b></td>";
        }
        if(rollCol){
            output += "<td><b>Roll Angle</b></td>";
        }
        if(notesCol){
            output += "<td><b>Notes</b></td>";
        }

        output += "</tr>";
        return output;
    }

    /**
     * Builds one table row per take in buildHTMLHeader's cell order. A circled take (good "1" in
     * camera report mode) gets bgcolor #BCF5A9, the same green as the PDF's (188, 245, 169), and
     * "*" in the Circle cell.
     */
    private String buildHTMLRow(Cursor takeCursor, Cursor productionDayCursor){
        String output = "";
        if(cameraReportMode){
            if(takeCursor.getString(14).equals("1")){
                output += "<tr bgcolor=\"#BCF5A9\">";
                output += "<td>"+productionDayCursor.getString(3)+"</td>";
                output += "<td>*</td>";
            }else{
                output += "<tr>";
                output += "<td>"+productionDayCursor.getString(3)+"</td>";
                output += "<td> </td>";
            }
        }else{
            output += "<tr>";
            output += "<td>"+productionDayCursor.getString(3)+"</td>";
            String date = displayDate(productionDayCursor.getString(0), productionDayCursor.getString(1)
                    , productionDayCursor.getString(2));
            output += "<td>"+date+"</td>";
        }
        output += "<td>"+takeCursor.getString(1)+"</td>";
        output += "<td>"+takeCursor.getString(2)+"</td>";
        if(cameraReportMode){
            String takeString = takeCursor.getString(11) + takeCursor.getString(12);
            output += "<td>"+takeString+"</td>";

        }
        if(clipCol){
            output += "<td>"+takeCursor.getString(13)+"</td>";
        }
        if(descriptionCol){
            output += "<td>"+takeCursor.getString(3)+"</td>";
        }
        if(lensCol){
            output += "<td>"+takeCursor.getString(4)+"</td>";
        }
        if(stopCol){
            // Stop and Notes go through replaceHTMLChars; the other cells are inserted as stored.
            output += "<td>"+replaceHTMLChars(takeCursor.getString(5))+"</td>";
        }
        if(focusCol){
            output += "<td>"+takeCursor.getString(6)+"</td>";
        }
        if(heightCol){
            output += "<td>"+takeCursor.getString(7)+"</td>";
        }
        if(stockCol){
            output += "<td>"+takeCursor.getString(8)+"</td>";
        }
        if(filterCol){
            output += "<td>"+takeCursor.getString(9)+"</td>";
        }
        if(tiltCol){
            output += "<td>"+takeCursor.getString(15)+"</td>";
        }
        if(panCol){
            output += "<td>"+takeCursor.getString(16)+"</td>";
        }
        if(rollCol){
            output += "<td>"+takeCursor.getString(17)+"</td>";
        }
        if(notesCol){
            output += "<td>"+replaceHTMLChars(takeCursor.getString(10))+"</td>";

        }
        output += "</tr>";
        return output;
    }

    // Fix text for csv
    private String replaceCSVChars(String filterString){
        // Removes every comma, then writes common fractions and the degree sign in ASCII: "T2.8 ⅓"
        // becomes "T2.8 1/3", "45°" becomes "45Degrees" and "1,5" becomes "15". String.replace
        // swaps every occurrence, not just the first.
        String output;

        output = filterString.replace(",", "");
        output = output.replace("½","1/2");
        output = output.replace("⅓","1/3");
        output = output.replace("⅔","2/3");
        output = output.replace("¼","1/4");
        output = output.replace("¾","3/4");
        output = output.replace("°","Degrees");

        return output;
    }
    // Fix text for HTML
    private String replaceHTMLChars(String filterString){
        // Turns the same symbols into numeric character references, which are plain ASCII and so
        // display the same whatever encoding the browser assumes: "½" becomes "&#189;" and "°"
        // becomes "&#176;". Commas are kept.
        String output;

        output = filterString.replace("½","&#189;");
        output = output.replace("⅓","&#8531;");
        output = output.replace("⅔","&#8532;");
        output = output.replace("¼","&#188;");
        output = output.replace("¾","&#190;");
        output = output.replace("°","&#176;");

        return output;
    }

    /**
     * Formats stored month, day and year strings using the "date_option" preference, read again on
     * each call. Options 20 to 23 join with "/" and 24 to 27 with "-", in the orders D M Y, M D Y,
     * Y M D, Y D M. Parts are joined as stored, with no padding: for month "4" and day "9", option
     * 24 gives "9-4-" followed by the year.
     */
    private String displayDate(String month, String day, String year){
        String output;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The option is stored as a string, so parseInt below converts it; the default "21" gives
        // month/day/year. A non-numeric value makes parseInt throw NumberFormatException.
        String dateOption = sharedPref.getString("date_option", "21");

        switch(Integer.parseInt(dateOption)){
            case 20:
                output = day+"/"+month+"/"+year;
                break;
            case 21:
                output = month+"/"+day+"/"+year;
                break;
            case 22:
                output = year+"/"+month+"/"+day;
                break;
            case 23:
                output = year+"/"+day+"/"+month;
                break;
            case 24:
                output = day+"-"+month+"-"+year;
                break;
            case 25:
                output = month+"-"+day+"-"+year;
                break;
            case 26:
                output = year+"-"+month+"-"+day;
                break;
            case 27:
                output = year+"-"+day+"-"+month;
                break;
            // Any other number falls back to month/day/year, the same as 21.
            default:
                output = month+"/"+day+"/"+year;
                break;
        }

        return output;
    }

    /**
     * Rejoins a comma-separated list with ", ". StringTokenizer skips empty entries, so "A,,B"
     * becomes "A, B". Spaces inside tokens are kept, so "A, B" becomes "A,  B" with two spaces. An
     * empty string gives "".
     */
    private String parsePeople(String startString){
        StringTokenizer tempTokenizer = new StringTokenizer(startString, ",");
        String output = "";
        if(tempTokenizer.hasMoreTokens()){
            output += tempTokenizer.nextToken();
        }
        while(tempTokenizer.hasMoreTokens()) output += ", " + tempTokenizer.nextToken();

        return output;
    }

    /**
     * iText page event that draws grey text at fixed positions on the writer's direct content,
     * outside the flowing document content, as each page ends.
     */
    private class PdfPageFooter extends PdfPageEventHelper {

        /**
         * Grey 0.75 on the 0 to 1 grey scale: 10 pt for the page number and production name, 8 pt
         * for the version line.
         */
        final Font font = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL,
                new GrayColor(0.75f));
        final Font pacFont = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL,
                new GrayColor(0.75f));

        /**
         * Called by iText as each page is finished, including the last page when the document
         * closes.
         */
        @Override
        public void onEndPage (PdfWriter writer, Document document) {
            // The page label and production name are drawn only when writer.getPageNumber() is above 1. The
            // generated-by line below is drawn on every page.
            if(writer.getPageNumber() > 1){
                // document.right() already excludes the right margin, so subtracting rightMargin
                // again moves the text's right edge one more margin inward. top() + 10 sets the
                // baseline 10 points above the top margin line.
                ColumnText.showTextAligned(writer.getDirectContent(),
                        Element.ALIGN_RIGHT, new Phrase("Page " + writer.getPageNumber(), font),
                        document.right() - document.rightMargin(), document.top() + 10, 0);

                // The same inset from the left edge for the production name, on the same baseline
                // as the page number.
                ColumnText.showTextAligned(writer.getDirectContent(),
                        Element.ALIGN_LEFT, new Phrase(productionName , font),
                        document.left() + document.leftMargin(), document.top() + 10, 0);

            }
            // bottom() - 10 puts the baseline 10 points below the bottom margin line, inside the
            // margin under the content.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_RIGHT, new Phrase("//Generated by Pocket AC v" + getString(R.string.version), pacFont),
                    document.right() - document.rightMargin(), document.bottom() - 10, 0);

        }
    }
}
