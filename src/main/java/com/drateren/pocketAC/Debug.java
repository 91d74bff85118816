/*
 * Copies the app's CameraLog database to a fixed file under the PocketAC folder on external
 * storage, or copies a fixed import file back over it, and shows a toast with the resulting path
 * or the exception. Both directions go through copyFile.
 */
package com.drateren.pocketAC;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Debug extends AppCompatActivity implements View.OnClickListener{

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug);

        Button btn1 = (Button) findViewById(R.id.export_log);
        Button btn2 = (Button) findViewById(R.id.import_log);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);

        btn1.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        btn2.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux2), PorterDuff.Mode.MULTIPLY);
    }

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.export_log:
				exportDB();
			break;
			case R.id.import_log:
				importDB();
			break;
		}
	}

	/**
	 * Copies the CameraLog database file byte for byte to PocketAC/export_log.pac on external
	 * storage. The database is the one the app opens, at getDatabasePath("CameraLog").
	 */
	private void exportDB() {
	    try 
	    {
            File sdCard = Environment.getExternalStorageDirectory();
	    	
	        // If the external storage root is not writable, nothing is copied and no message
	        // appears.
	        if (sdCard.canWrite()) 
	        {
	            File currentDB = getDatabasePath("CameraLog");

	            // The PocketAC folder is not created here; if it is missing, opening the output
	            // stream throws, and the catch below reports the error in a toast.
	            String filename = "/PocketAC/export_log.pac";
	            File backupDB = new File(sdCard, filename);

	            copyFile(currentDB, backupDB);
	            
	            Toast.makeText(getBaseContext(), backupDB.toString(), Toast.LENGTH_LONG).show();
	        }
	    }
	    catch (Exception e) 
	    {
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Copies from into to, overwriting it. Both channels are closed on every path.
	 */
	private void copyFile(File from, File to) throws IOException {
	    FileChannel src = new FileInputStream(from).getChannel();
	    FileChannel dst = null;
	    try {
	        dst = new FileOutputStream(to).getChannel();
	        dst.transferFrom(src, 0, src.size());
	    } finally {
	        try {
	            src.close();
	        } finally {
	            if (dst != null) dst.close();
	        }
	    }
	}

	/**
	 * The reverse of exportDB: copies PocketAC/import_log.db from external storage over the
	 * CameraLog database file, replacing its contents.
	 */
	private void importDB() {
	    try 
	    {
            File sdCard = Environment.getExternalStorageDirectory();
            
	        if (sdCard.canWrite())
	        {
	            File currentDB = getDatabasePath("CameraLog");
	            
	            String filename = "/PocketAC/import_log.db";
                File backupDB = new File(sdCard, filename);

	            copyFile(backupDB, currentDB);
	            
	            Toast.makeText(getBaseContext(), currentDB.toString(), Toast.LENGTH_LONG).show();
	        }
	    }
	    catch (Exception e) 
	    {
            // Any failure, such as a missing import file, is shown as a toast instead of ending
            // the activity.
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
	    }
	}
}
