/*
 * Computes how long a recording fits in a given amount of storage, or how much storage a given
 * runtime needs, from a frame rate and the per-frame data rate of a chosen camera format and
 * compression. onCreate restores saved values from the "Data" preferences and builds the format
 * table from resource arrays, and onResume rebuilds the five custom formats, recomputes the
 * runtime and redraws every field. Tapping a field starts a picker activity; onActivityResult
 * stores the picked value according to dataKeypadType, and the onResume that follows recomputes.
 * Formats flagged red add a resolution level, and the chosen resolution's compression list takes
 * the place of the format's own. onDestroy writes the state back to the same preferences.
 */
package com.drateren.pocketAC;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DataRateFragment extends Fragment implements View.OnClickListener {
	
	// Digital Runtime calculator fragment
	
	private TextView fps_field;
	private TextView rate_field;
	private TextView time_field;
	private TextView data_field;
	private TextView data_per_frame_field;
	private TextView mbps_field;
	private TextView data_label;
	private TextView rate_label;
	private TextView res_label;
	private TextView res_field;
	private TextView format_field;
	/**
	 * The "Data" preferences file, read in onCreate and written in onDestroy; onCreateView and
	 * onCreateOptionsMenu declare a local settings that hides this field and reads "PocketAC"
	 * instead.
	 */
	private SharedPreferences settings;
	
	/**
	 * df shows one decimal, df2 three decimals with no forced leading zero (0.5 prints as ".500"),
	 * and df3 two integer digits for the seconds part of the runtime.
	 */
	private DecimalFormat df,df2,df3;
	
	/**
	 * Storage in megabytes; onCreate replaces this default with the saved value, or 128000 (128
	 * GB) when none is saved.
	 */
	private float data=400;
	private float seconds=60;
	/**
	 * Megabytes per frame for most formats, but megabits per second for formats flagged static
	 * bitrate; every formula below branches on that flag.
	 */
	private float dataPerFrame=16;
	private float fps=23.98f;
	/**
	 * A format id used as a key into dataFormatList, not a list position.
	 */
	private int dataFormatId=6;	
	/**
	 * Index into the current compression list; it is reset to 0 whenever the format or resolution
	 * changes, because the new list may be shorter.
	 */
	private int compressionPos=0; 
	private int redResolutionPos=0;
	private DataFormat currentFormat;
	private Compression currentCompression;
	/**
	 * Keyed by the ids from R.array.data_format_ids, so ids need not be contiguous.
	 */
	private final SparseArray<DataFormat> dataFormatList=new SparseArray<DataFormat>();
	private final List<ResolutionFormat> redFormatList=new ArrayList<ResolutionFormat>();
	/**
	 * Filled with labels just before DigitalFormatList is started for the compression or
	 * resolution picker.
	 */
	public static final List<String> tempList=new ArrayList<String>();
	
	/**
	 * Each of these id lists sets one flag in loadFormats; an id that has no loaded format is
	 * skipped.
	 */
	private final int[] bitrateLabel={58,59,60};
	private final int[] staticBitrate={49,50,128,129,130,51,54,55,56,61,62,69,70,135,136,137,138,139,140,141,142,143,144,174,175,176,177,178,75,76,77,131,132,133,134,171,172,173,105,106,107,108,148,149,120,121,124,125};
	private final int[] vbr={8,9,16,17,18,166,167,168,169,170,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,40,41,42,43,44,45,46,145,146,147,47,48,49,50,128,129,130,51,54,55,56,61,62,63,64,65,66,67,68,69,70,135,136,137,138,139,140,141,142,143,144,71,174,175,176,177,178,72,73,74,75,76,77,131,132,133,134,171,172,173,78,79,104,105,106,107,108,148,149,109,110,111,114,118,119,120,121,122,123,124,125,157,162,126,127};
	private final int[] red={151,93,94,95,96,179,97,180,98,150,99,100,101,102,103};	

	/**
	 * One request code serves every picker, so onActivityResult tells them apart by
	 * dataKeypadType: 0 fps, 1 compression, 2 runtime, 3 data, 4 format, 5 resolution.
	 */
	private final int GET_CODE=0;
	private int dataKeypadType=0;
	
	public static DataRateFragment newInstance() {
		DataRateFragment fragment = new DataRateFragment();
		return fragment;
	}
	
	public DataRateFragment(){
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    	this.setHasOptionsMenu(true);
	    	
	    	// Fixed separators give '.' decimals in any locale, matching the Double.parseDouble
	    	// used on picker results.
	    	final DecimalFormatSymbols dfs=new DecimalFormatSymbols();
	    	dfs.setDecimalSeparator('.');
	    	dfs.setGroupingSeparator(',');
    		df=new DecimalFormat("0.0",dfs);
    		df2=new DecimalFormat("#.000",dfs);
    		df3=new DecimalFormat("00.0",dfs);
	    	
	    	settings=getActivity().getSharedPreferences("Data", 0);
	    	fps=settings.getFloat("fps", 23.98f);
	    	dataFormatId=settings.getInt("dataFormatId", 6);
	    	compressionPos=settings.getInt("compressionPosv2", 0); 
	    	redResolutionPos=settings.getInt("redResolutionPos",0);
	    	data=settings.getFloat("data",128000f);
	    	
	    	// loadFormats must run before the lookup below, and the saved id has to be one of the
	    	// loaded ids.
	    	loadFormats();
	    	
	    	currentFormat=dataFormatList.get(dataFormatId);
	    	// redFormatList is only filled for red formats, and updateDataRate indexes it with
	    	// redResolutionPos.
	    	if(currentFormat.isRed()){
	    		generateRedFormats();
			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view= inflater.inflate(R.layout.data3, container, false);
		
        SharedPreferences settings=getActivity().getSharedPreferences("PocketAC", 0);
		boolean isTabletLayout=settings.getBoolean("isTablet", false);

		// On the phone layout the drawer icon is swapped for an up arrow and the title is set;
		// onOptionsItemSelected restores the icon when home is pressed.
		if(!isTabletLayout){
			android.support.v7.app.ActionBar mActionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
			if (mActionBar != null) {
				PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(false);
				mActionBar.setDisplayHomeAsUpEnabled(true);
                PocketAC.mTitle="Digital Runtime";
				mActionBar.setTitle("Digital Runtime");
			}
		}
		fps_field=(TextView) view.findViewById(R.id.fps);
		rate_field=(TextView) view.findViewById(R.id.rate);
		time_field=(TextView) view.findViewById(R.id.time_view);
		data_field=(TextView) view.findViewById(R.id.data);
		format_field=(TextView) view.findViewById(R.id.format);
		data_per_frame_field=(TextView) view.findViewById(R.id.data_per_frame);
		mbps_field=(TextView) view.findViewById(R.id.mbps);
		data_label=(TextView)view.findViewById(R.id.data_label);
		rate_label=(TextView)view.findViewById(R.id.rate_label);
		res_field=(TextView) view.findViewById(R.id.res);
		res_label=(TextView)view.findViewById(R.id.res_label);
		
		fps_field.setOnClickListener(this);
		data_field.setOnClickListener(this);
		time_field.setOnClickListener(this);
		rate_field.setOnClickListener(this);
		format_field.setOnClickListener(this);
		res_field.setOnClickListener(this);


		// Fields are computed here, but nothing is drawn until onResume, which first rebuilds the
		// custom formats and then calls updateDisplay.
		updateDataRate();
		updateBasedOnRate();

		return view;
	}
	
	
	/**
	 * The four resource arrays run in parallel by index: entry i gives the id, title,
	 * comma-separated per-frame values and comma-separated compression labels of one format. Flags
	 * are applied only after every format exists.
	 */
	private void loadFormats(){

		int[] dataFormatIds=getResources().getIntArray(R.array.data_format_ids);
		String[] dataFormats=getResources().getStringArray(R.array.data_formats);
		String[] dataPerFrame=getResources().getStringArray(R.array.data_per_frame);
		String[] dataComps=getResources().getStringArray(R.array.data_comps);
		final int flength=dataFormats.length;
		
		for(int i=0;i<flength;i++){
			
			final List<Compression> compressionList=parseCompression(dataComps[i], dataPerFrame[i]);			
			DataFormat format=new DataFormat(dataFormatIds[i], dataFormats[i], compressionList);
			
			dataFormatList.put(dataFormatIds[i],format);
		}
		
		for(final int id:staticBitrate){
			if(dataFormatList.get(id)!=null){
				dataFormatList.get(id).setStaticBitrate(true);
			}
		}
		
		for(final int id:bitrateLabel){
			if(dataFormatList.get(id) != null){
				dataFormatList.get(id).setBitrateLabel(true);
			}
		}
		
		for(final int id:vbr){
			if(dataFormatList.get(id) != null){
				dataFormatList.get(id).setVbr(true);
			}
		}
		
		for(final int id:red){
			if(dataFormatList.get(id) != null){
				dataFormatList.get(id).setRed(true);
			}
		}
		
		
	}
	
	/**
	 * Chooses the compression from the selected resolution for red formats, else from the format
	 * itself, and copies its per-frame value; compressionPos must be within that list.
	 */
	private void updateDataRate(){

        currentFormat=dataFormatList.get(dataFormatId);
        
        if(currentFormat.isRed()){
            currentCompression=redFormatList.get(redResolutionPos).getCompressionList().get(compressionPos);
            dataPerFrame=currentCompression.getDataPerFrame();
        }else{
            currentCompression=currentFormat.getCompressionList().get(compressionPos);
            dataPerFrame=currentCompression.getDataPerFrame();
        }

	}
	
	/**
	 * Runtime = frames that fit / fps. Example: 128000 MB at 16 MB per frame is 8000 frames, about
	 * 333.6 s at 23.98 fps. For static bitrate, (Mbps/8)/fps turns the rate into MB per frame: 100
	 * Mbps at 25 fps gives 0.5 MB per frame, 256000 frames, 10240 s.
	 */
	private void updateBasedOnRate() {
		
		if(currentFormat.isStaticBitrate()){
			seconds=data/((dataPerFrame/8)/fps)/fps;
		}else{
			seconds=data/dataPerFrame/fps;
		}
	}
	
	/**
	 * The inverse of updateBasedOnRate. In the static bitrate case fps cancels out, so data =
	 * seconds × Mbps / 8; 60 s at 100 Mbps gives 750 MB.
	 */
	private void updateBasedOnSeconds(){
		
		if(currentFormat.isStaticBitrate()){
			data=  seconds * fps * ((dataPerFrame/8)/fps);
		}else{
			data=  seconds * fps * dataPerFrame;
		}
	}
	
	/**
	 * Static bitrate values are shown as Mbps directly; per-frame values become Mbps as MB × fps ×
	 * 8, so 16 MB at 23.98 fps reads 3069.440 Mbps.
	 */
	private void updateDisplay() {

		if(currentFormat.isVbr()){
        	if(currentFormat.isStaticBitrate()){
        		mbps_field.setText(df2.format(dataPerFrame)+ " Mbps VBR");
        	}else{
        		mbps_field.setText(df2.format(dataPerFrame*fps*8)+ " Mbps VBR");
        	}
        }else{
        	if(currentFormat.isStaticBitrate()){
        		mbps_field.setText(df2.format(dataPerFrame)+ " Mbps");
        	}else{
        		mbps_field.setText(df2.format(dataPerFrame*fps*8)+ " Mbps");
        	}
		}
        
        // The flag only changes the caption of the rate row; the value always comes from the
        // compression label.
        if(currentFormat.isBitrateLabel()){
        	rate_label.setText("Bitrate");
        }else{
        	rate_label.setText("Compression");
        }

		rate_field.setText(currentCompression.getLabel());
        format_field.setText(currentFormat.getTitle());
        time_field.setText(displayTime(seconds)); 
        if(currentFormat.isStaticBitrate()){
        	data_per_frame_field.setText(df.format((dataPerFrame/8)/fps)+" Megabytes per frame");
        }else{
        	data_per_frame_field.setText(df.format(dataPerFrame)+" Megabytes per frame");
        }
        fps_field.setText(Float.toString(fps));
        // From 1000 MB up the value is shown in gigabytes with a factor of 1000, matching the
        // ×1000 applied to gigabyte entries in onActivityResult.
        if(data>=1000){
        	data_field.setText(df2.format(data/1000));
        	data_label.setText("Gigabytes");
        }else{
        	data_field.setText(df.format(data));
        	data_label.setText("Megabytes");
        }
        
        // The resolution row only appears for red formats, because only they have a redFormatList.
        if(currentFormat.isRed()){
        	res_field.setVisibility(View.VISIBLE);
        	res_label.setVisibility(View.VISIBLE);
        	res_field.setText(redFormatList.get(redResolutionPos).getLabel());
        }else{
        	res_field.setVisibility(View.GONE);
        	res_label.setVisibility(View.GONE);
        }

        format_field.postInvalidate();

	}
	
	/**
	 * Hours and minutes are truncated to whole numbers, while the seconds keep their fraction.
	 * Example: 3725.5 s gives 1 h, 125.5 s left, 2 min, 5.5 s, shown as "01:02:05.5".
	 */
	private String displayTime(double seconds) {
		final int hours=(int)seconds/3600;
		final int mins=(int)(seconds%3600)/60;		
		seconds=seconds%60;
		
		return String.format("%02d", hours)+":"+String.format("%02d", mins)+":"+df3.format(seconds);
	}
	
	
	/**
	 * dataKeypadType is set before each launch so that onActivityResult knows which value comes
	 * back.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		
			case R.id.fps:
				dataKeypadType=0;
				startActivityForResult(new Intent(getActivity(),FrameRateKeypad.class), GET_CODE);
				break;
			case R.id.rate:
				dataKeypadType=1;
				// Both list pickers share tempList, so it is cleared and refilled with the labels
				// that are valid right now.
				tempList.clear();
                if(currentFormat.isRed()){
                    for(final Compression compression:redFormatList.get(redResolutionPos).getCompressionList()){
                        tempList.add(compression.getLabel());
                    }
                }else{
                    for(final Compression compression:currentFormat.getCompressionList()){
                        tempList.add(compression.getLabel());
                    }
                }

				Intent intent2=new Intent(getActivity(),DigitalFormatList.class);
				intent2.putExtra("position", compressionPos);
				startActivityForResult(intent2, GET_CODE);
				break;
			case R.id.time_view:
				dataKeypadType=2;
				Intent i2=new Intent(getActivity(), SecondsKeypad.class);
				i2.putExtra("keypad_title", "Runtime");
				startActivityForResult(i2, GET_CODE);
				break;
			case R.id.data:
				dataKeypadType=3;
				Intent i3=new Intent(getActivity(), FrameRateKeypad.class);
				i3.putExtra("keypad_title", "Gigabytes");
				startActivityForResult(i3, GET_CODE);
				break;
			case R.id.format:
				dataKeypadType=4;
				Intent i4=new Intent(getActivity(),DataFormatListv2.class);
				// The current format id, not a list position, is passed under "position".
				i4.putExtra("position", dataFormatId);
				startActivityForResult(i4, GET_CODE);
				break;
			case R.id.res:
				dataKeypadType=5;
				tempList.clear();
				for(final ResolutionFormat resolution:redFormatList){
					tempList.add(resolution.getLabel());
				}
				Intent intent5=new Intent(getActivity(),DigitalFormatList.class);
				intent5.putExtra("position", redResolutionPos);
				startActivityForResult(intent5, GET_CODE);
				break;

		}
	}
	
	
	
	/**
	 * Keypads return their value as the intent action string. Apart from the runtime case, nothing
	 * is recomputed here; the onResume that follows recomputes the runtime from data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == GET_CODE && resultCode == Activity.RESULT_OK && data!=null){
			if(dataKeypadType==0){
				fps=(float) Double.parseDouble(data.getAction());
			}
			if(dataKeypadType==1){
				compressionPos=data.getIntExtra("position", 0);
			}
			// A runtime entry is turned into the storage it needs, so that the recompute in
			// onResume gives back the entered runtime.
			if(dataKeypadType==2){
				seconds=(float) Double.parseDouble(data.getAction());
				updateBasedOnSeconds();
			}
			if(dataKeypadType==3){
				// The keypad value is in gigabytes; ×1000 stores it in megabytes.
				this.data=(float) Double.parseDouble(data.getAction()) * 1000.0f;	
			}
			// A new format gets a new resolution list for red formats, and both positions go back
			// to 0, because the old indexes may not exist in the new lists.
			if(dataKeypadType==4){
				dataFormatId=data.getIntExtra("id", 6);
				currentFormat=dataFormatList.get(dataFormatId);
				if(currentFormat.isRed()){
					redResolutionPos=0;				
					generateRedFormats();
				}				
				compressionPos=0;
			}
			if(dataKeypadType==5){
				redResolutionPos=data.getIntExtra("position", 0);	
				compressionPos=0;	
			}
		}
	}
	
	
	
	/**
	 * Rebuilds the five custom formats from the default preferences on every resume, so edits made
	 * on a settings screen show up when the user returns.
	 */
	@Override
	public void onResume(){
		super.onResume();

		final SharedPreferences settings =PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Ids 1 to 5 are the custom formats and must exist in dataFormatList.
		for(int i=1;i<6;i++){
			
			final List<Compression> compressionList=new ArrayList<Compression>();
			Compression newCompression;
			String customCamName=settings.getString("customName"+i, "Custom Camera "+i);
			
			// A name saved as an empty string would return "" rather than the default, so it is
			// replaced by hand.
			if(customCamName.equals("")){
				customCamName="Custom Camera "+i;
			}
			
			String customDataRate=settings.getString("customDataRate"+i, "1");
			// Allows a comma decimal separator such as "12,5". Any other non-numeric text falls
			// back to the default rate.
			customDataRate=customDataRate.replace(',', '.');
			
			if(customDataRate.equals("")){
				newCompression=new Compression("CUSTOM",1f);
				Toast.makeText(getActivity(), "Please enter a valid data rate", Toast.LENGTH_LONG).show();
			}else{
				try{
					// The entered value is taken as Mbps and stored as MB per frame at a fixed
					// 23.98 fps; 100 becomes 100/8/23.98 ≈ 0.521.
					newCompression=new Compression("CUSTOM",(Float.parseFloat(customDataRate)/8)/23.98f);
				}catch(NumberFormatException e){
					newCompression=new Compression("CUSTOM",1f);
					Toast.makeText(getActivity(), "Please enter a valid data rate", Toast.LENGTH_LONG).show();
				}
			}

			compressionList.add(newCompression);
			dataFormatList.get(i).setTitle(customCamName);
			dataFormatList.get(i).setCompressionList(compressionList);							
		}
		
		// Resolves the compression, recomputes the runtime and then redraws; updateDisplay needs
		// the first two steps done first.
		updateDataRate();
		updateBasedOnRate();		
		updateDisplay();
		
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Data_Fragment", "Data_Fragment");
        
	}
	
	
	
    /**
     * Keys match the ones read in onCreate, including "compressionPosv2".
     */
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	
    	settings.edit().putFloat("fps", fps).apply();
    	settings.edit().putFloat("data", data).apply();
    	settings.edit().putInt("dataFormatId", dataFormatId).apply();
    	settings.edit().putInt("compressionPosv2", compressionPos).apply();
		settings.edit().putInt("redResolutionPos",redResolutionPos).apply();
    	
    }
    
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		final SharedPreferences settings=getActivity().getSharedPreferences("PocketAC", 0);
    	final boolean isLight=settings.getBoolean("isLight", false);	
    	// Item id 0 is the one matched in onOptionsItemSelected; the icon follows the "isLight"
    	// theme setting.
    	menu.add(0, 0, 0, "About").setIcon(isLight ? R.drawable.ic_action_about_light : R.drawable.ic_action_about_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
		
	}

	/**
	 * Returns true for every item, even ones this switch does not handle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				android.support.v7.app.AlertDialog.Builder aboutdialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
				aboutdialog.setTitle(getString(R.string.runtime_title));
				aboutdialog.setMessage(getString(R.string.about_digital_runtime_calc));
				aboutdialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				aboutdialog.show();
				return true;
			case android.R.id.home:
                PocketAC.mDrawerToggle.setDrawerIndicatorEnabled(true);
				android.support.v7.app.ActionBar mActionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
				if (mActionBar != null) {
					mActionBar.setDisplayHomeAsUpEnabled(true);
					mActionBar.setHomeButtonEnabled(true);	
				}
				// The back stack is popped only when it has more than one entry, so the last
				// fragment stays on screen.
				if (getFragmentManager().getBackStackEntryCount() > 1){
					getFragmentManager().popBackStack();
				}
				return true;	
	    }
		return true;	
	}
	
	/**
	 * A camera format with its compression choices; its four flags are all false until loadFormats
	 * sets them, and they decide the formulas, captions and resolution row in the fragment.
	 */
	private class DataFormat{
		
		private int id;
		private String label;
		private List<Compression> compressionList=new ArrayList<Compression>();
		private boolean bitrateLabel=false;
		private boolean staticBitrate=false;
		private boolean vbr=false;
		private boolean red=false;
		
		private DataFormat(int id, String title,
				List<Compression> compressionList) {
			super();
			this.id = id;
			this.label = title;
			this.compressionList = compressionList;
		}
		private void setId(int id) {
			this.id = id;
		}
		private int getId() {
			return id;
		}
		private void setTitle(String title) {
			this.label = title;
		}
		private String getTitle() {
			return label;
		}
		private List<Compression> getCompressionList() {
			return compressionList;
		}
		private void setCompressionList(List<Compression> compressionList) {
			this.compressionList = compressionList;
		}
		private boolean isBitrateLabel() {
			return bitrateLabel;
		}
		private void setBitrateLabel(boolean bitrateLabel) {
			this.bitrateLabel = bitrateLabel;
		}
		private boolean isStaticBitrate() {
			return staticBitrate;
		}
		private void setStaticBitrate(boolean staticBitrate) {
			this.staticBitrate = staticBitrate;
		}
		private boolean isVbr(){
			return vbr;
		}
		private void setVbr(boolean vbr){
			this.vbr=vbr;
		}
		private boolean isRed() {
			return red;
		}
		private void setRed(boolean red) {
			this.red = red;
		}
	}
	
	/**
	 * Pairs the two comma lists by position. The loop runs at least once and stops when labels run
	 * out, so extra data tokens are ignored, while an empty label list or too few data tokens
	 * throw NoSuchElementException.
	 */
	private List<Compression> parseCompression(String labels,String data){
		final List<Compression> compressionList=new ArrayList<Compression>();
		
		final StringTokenizer labelTok =new StringTokenizer(labels,",");
		final StringTokenizer dataTok = new StringTokenizer(data,",");
		
		do{
			final Compression compression=new Compression(labelTok.nextToken(),Float.parseFloat(dataTok.nextToken()));
			compressionList.add(compression);
		}while(labelTok.hasMoreTokens());
		
		return compressionList;
	}
	
	/**
	 * One selectable rate: the label shown in the rate field and its per-frame value, or its Mbps
	 * for static bitrate formats.
	 */
	private class Compression{
		private String label;
		private float dataPerFrame;
		private Compression(String label,float dataPerFrame){
			this.label=label;
			this.dataPerFrame=dataPerFrame;			
		}
		private float getDataPerFrame() {
			return dataPerFrame;
		}
		private String getLabel() {
			return label;
		}
		private void setDataPerFrame(float dataPerFrame) {
			this.dataPerFrame = dataPerFrame;
		}
		private void setLabel(String label) {
			this.label = label;
		}
		
		
		
	}
	
	/**
	 * A red resolution. One constructor derives the compression list from an uncompressed
	 * per-frame size; the other takes a ready-made list and sets redMx.
	 */
	private class ResolutionFormat{
		private boolean redMx=false;
		private String label;
		float dataPerFrame;
		private int minCompression;
		private List<Compression> compressionList=new ArrayList<Compression>();
		
		private ResolutionFormat(String label,float dataPerFrame, int minCompression){
			this.label=label;
			this.dataPerFrame=dataPerFrame;
			this.minCompression=minCompression;
			// Ratios run from minCompression to 22:1, each dividing the uncompressed size; 40 MB
			// with a minimum of 3 gives 20 entries from 3:1 (13.33) to 22:1 (about 1.82).
			for(int i=minCompression;i<23;i++){
				compressionList.add(new Compression(i+":1", dataPerFrame/i));
			}
		}
		
		private ResolutionFormat(String label,List<Compression> compressionList){
			this.label=label;
			this.compressionList=compressionList;
			this.redMx=true;
		}

		public float getDataPerFrame() {
			return dataPerFrame;
		}

		public int getMinCompression() {
			return minCompression;
		}

		public String getLabel() {
			return label;
		}
		
		public void setLabel(String label) {
			this.label = label;
		}

		public void setDataPerFrame(float dataPerFrame) {
			this.dataPerFrame = dataPerFrame;
		}

		public void setMinCompression(int minCompression) {
			this.minCompression = minCompression;
		}

		public boolean isRedMx() {
			return redMx;
		}

		public void setRedMx(boolean redMx) {
			this.redMx = redMx;
		}
		
		public List<Compression> getCompressionList() {
			return compressionList;
		}

		public void setCompressionList(List<Compression> compressionList) {
			this.compressionList = compressionList;
		}
		
		
	}
	
	/**
	 * The list is cleared first, so that switching between red formats never adds to the old
	 * resolutions.
	 */
	private void generateRedFormats() {
		redFormatList.clear();

        // Ids 100 and 101 read explicit per-resolution compression lists; every other red id pairs
        // a resolution string with a minimum compression ratio.
        if(dataFormatId==100||dataFormatId==101){
        	final String[] formats=getResources().getStringArray(R.array.data_mx_formats);
    		final String[] dataPerFrame=getResources().getStringArray(R.array.data_per_frame_redmx);
    		final String[] dataComps=getResources().getStringArray(R.array.data_comps_redmx);
    		final int flength=formats.length;
    		
    		for(int i=0;i<flength;i++){
    			final List<Compression> compressionList=parseCompression(dataComps[i], dataPerFrame[i]);
    			final ResolutionFormat format=new ResolutionFormat(formats[i], compressionList);
    			
    			redFormatList.add(format);
    		}
        }else{
        	int minComp=0;
        	String[] formats=null;
        	int[] comps=null;
        	
        	switch(dataFormatId){
        	
	        	case 93:
	    			formats=getResources().getStringArray(R.array.data_dragon6k_formats);
	    			comps=getResources().getIntArray(R.array.data_epicdragon_comps);			
	    			break;
	    		case 94:
	    			formats=getResources().getStringArray(R.array.data_dragon6k_formats);
	    			comps=getResources().getIntArray(R.array.data_weapon6k_comps);
	    			break;
	    		case 95:
	    			formats=getResources().getStringArray(R.array.data_scarletdragon_formats);
	    			comps=getResources().getIntArray(R.array.data_scarletdragon_comps);
	    			break;
	    		case 96:
	    			formats=getResources().getStringArray(R.array.data_scarletw_formats);
	    			comps=getResources().getIntArray(R.array.data_scarletw_comps);
	    			break;
	    		case 97:
	    			formats=getResources().getStringArray(R.array.data_helium_formats);
	    			comps=getResources().getIntArray(R.array.data_epicw8ks35_comps);
	    			break;
	    		case 98:
	    			formats=getResources().getStringArray(R.array.data_helium_formats);
	    			comps=getResources().getIntArray(R.array.data_weapon8ks35_comps);
	    			break;
	    		case 99:
	    			formats=getResources().getStringArray(R.array.data_epic_formats);
	    			comps=getResources().getIntArray(R.array.data_epic_comps);
	    			break;	
	    		case 102:
	    			formats=getResources().getStringArray(R.array.data_scarlet_formats);
	    			comps=getResources().getIntArray(R.array.data_scarlet_comps);
	    			break;	    			
	    		case 103:
	    			formats=getResources().getStringArray(R.array.data_raven_formats);
	    			comps=getResources().getIntArray(R.array.data_raven_comps);
	    			break;	
	    		case 150:
	    			formats=getResources().getStringArray(R.array.data_monstro_formats);
	    			comps=getResources().getIntArray(R.array.data_monstro_comps);
	    			break;
	    		case 151:
	    			formats=getResources().getStringArray(R.array.data_monstro_formats);
	    			comps=getResources().getIntArray(R.array.data_monstro_comps);
	    			break;	    			
	    		case 179:
	    			formats=getResources().getStringArray(R.array.data_gemini_formats);
	    			comps=getResources().getIntArray(R.array.data_gemini_comps);
	    			break;
	    		case 180:
	    			formats=getResources().getStringArray(R.array.data_helium_formats);
	    			comps=getResources().getIntArray(R.array.data_weapon8ks35_comps);
	    			break;    			
	    		// Ids without their own case use the helium formats and their comps array.
	    		default:
	    			formats=getResources().getStringArray(R.array.data_helium_formats);
	    			comps=getResources().getIntArray(R.array.data_epicw8ks35_comps);
    			
        	}
        	
        	// comps is read at the same index as formats, so it must hold at least as many
        	// entries.
        	for(int i=0;i<formats.length;i++){
	    			minComp=comps[i];
	    			addRedFormat(formats[i], minComp);
        	}
        }
	}

	/**
	 * Each entry holds a label and an uncompressed MB-per-frame value separated by ';'; the label
	 * becomes the resolution name, and the value is divided by each ratio in ResolutionFormat.
	 */
	private void addRedFormat(String data,int minCompression) {
    	
        float mbPerFrame=0;
        
        final StringTokenizer tokenizer=new StringTokenizer(data,";");
        final String format=tokenizer.nextToken();
        mbPerFrame=Float.parseFloat(tokenizer.nextToken());        
        
        final ResolutionFormat formatObj=new ResolutionFormat(format, mbPerFrame, minCompression);
        
        redFormatList.add(formatObj);
    }
}
