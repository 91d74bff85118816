package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Dialog keypad that builds a signed decimal string and returns it as the result Intent's action.
 * The negative and decimalCheck fields record whether the text starts with "-" and whether it
 * holds a period. Every edit path below must keep both flags in step with the text.
 */
public class Negative_Keypad extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    private EditText number;
    private Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, buttonNegative, buttonPeriod, buttonDone, buttonBack;

    private Boolean decimalCheck = false;
    private Boolean negative = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// setTheme only takes effect before super.onCreate and setContentView, so the theme is
		// chosen first.
		SharedPreferences settings = getSharedPreferences("PocketAC", 0);
    	boolean isLight = settings.getBoolean("isLight", false);
    	if (isLight)
    		setTheme(R.style.FullHeightDialog_Light);
    	else
    		setTheme(R.style.FullHeightDialog);
    	super.onCreate(savedInstanceState);
    	if (savedInstanceState != null) {
    	    negative = savedInstanceState.getBoolean("negative", false);
    	    decimalCheck = savedInstanceState.getBoolean("decimalCheck", false);
    	}
    	Bundle b = getIntent().getExtras();

        setContentView(R.layout.negative_keypad);
        number = (EditText) findViewById(R.id.number);
        button0 = (Button) findViewById(R.id.n0);
        button1 = (Button) findViewById(R.id.n1);
        button2 = (Button) findViewById(R.id.n2);
        button3 = (Button) findViewById(R.id.n3);
        button4 = (Button) findViewById(R.id.n4);
        button5 = (Button) findViewById(R.id.n5);
        button6 = (Button) findViewById(R.id.n6);
        button7 = (Button) findViewById(R.id.n7);
        button8 = (Button) findViewById(R.id.n8);
        button9 = (Button) findViewById(R.id.n9);
        buttonNegative = (Button) findViewById(R.id.negative);
        buttonPeriod = (Button) findViewById(R.id.period);
        buttonDone = (Button) findViewById(R.id.done);
        buttonBack = (Button) findViewById(R.id.back);
        
        TextView keypadTitle = (TextView) findViewById(R.id.keypad_title);
         
        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        buttonNegative.setOnClickListener(this);
        buttonPeriod.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        buttonBack.setOnClickListener(this);

        // Only the back button can be long pressed.
        buttonBack.setOnLongClickListener(this);

        // Sets the custom color for the buttons
        buttonNegative.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        buttonBack.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.back), PorterDuff.Mode.MULTIPLY);
        buttonDone.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
        // Prevents typing into the EditText with the soft keyboard.
        number.setKeyListener(null);

        // Without extras the title keeps the layout's text. With extras but no "keypad_title", it
        // shows "Number".
        if (b != null) {
            keypadTitle.setText(b.getString("keypad_title", "Number"));
        }
    }
   
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("negative", negative);
        outState.putBoolean("decimalCheck", decimalCheck);
    }

    @Override
    public void onClick(View keypadButton) {
        // The minus sign counts toward the length, so the limit rises by one while it is present.
        // For example, "1234567" and "-1234567" are both full.
        int maximumLength;

        // Determines how many digits can be entered on the keypad (depending if
        // a negative has been entered).
        if (negative)
        	maximumLength = 8;
        else
        	maximumLength = 7;

        // Stores the current value of the EditText as a String.
        String numberNeg = number.getText().toString();

        Intent returnIntent;

        // Loads all the possible cases of the switch statement with the keypad buttons as cases.
		switch (keypadButton.getId()) {
		    case R.id.back:
			    // Returns an int for the number of characters in the number variable.
		    	int length = numberNeg.length();
		    	
			    // Only removes a character if there are any to be removed.
			    if (length > 0) {
			    	 
			    	 // A minus is always the first character, so it is the last one only when the
			    	 // text is just "-". Its flag must be cleared here, or the next sign press
			    	 // would call substring(1) on empty text and throw.
			    	 if (numberNeg.charAt(length - 1) == '.') {
			    		// The removed character was the period, so a new one may be entered
			    		decimalCheck = false;
			    	 } else if (numberNeg.charAt(length - 1) == '-'){
			    		 negative = false;
			    	 }
			    	 
			    	 numberNeg = numberNeg.substring(0, length - 1);
			    	 number.setText(numberNeg);
			    }
		        break;
		    // The sign toggles at the front, so it works at any point during entry. substring(1)
		    // relies on negative being true only while the text starts with "-". Adding the sign
		    // at full length gives eight characters, which the raised limit allows.
		    case R.id.negative:

                // Adds a negative if there currently isn't one.
                if (!negative) {
                	// Adds the negative in front of the current text.
                	numberNeg = "-" + numberNeg;
                    number.setText(numberNeg);

                    // Remembers the negative for the next keypad button selected
                    negative = true;
                } else {
                	// Removes the negative from the first character of the string.
                     numberNeg = numberNeg.substring(1);
                     number.setText(numberNeg);
                    
                     // Remembers the negative for the next keypad button selected
                     negative = false;
                }

                break;

            // Adds a period to the textbox if and only if the EditText currently
            // doesn't already contain a period
		    case R.id.period:
                // Only one period is accepted. Back and long press clear decimalCheck again once
                // the period is gone.
                if (!decimalCheck) {
                	// Adds the period at the end of the current value in the
					// EditText.
                	numberNeg = numberNeg + ".";
                	number.setText(numberNeg);                	
                	decimalCheck = true;
                	
                }
		    	break;
		// Each case: depending on the value of the button,
		// adds the button's value to the String.
		    case R.id.n0:
		        // Only adds the number to the String if there are less than the
		        // maximum numbers of characters allowed.
		         if (numberNeg.length() < maximumLength) {
		             numberNeg = numberNeg + "0";
		             number.setText(numberNeg);
		         }
		         break;
		    case R.id.n1:
		         if (numberNeg.length() < maximumLength) {
		             numberNeg = numberNeg + "1";
		             number.setText(numberNeg);
		         }
                 break;
		    case R.id.n2:
		         if (numberNeg.length() < maximumLength) {
		             numberNeg = numberNeg + "2";
		             number.setText(numberNeg);	
		         }
                 break;
		    case R.id.n3:
		         if (numberNeg.length() < maximumLength) {
		             numberNeg = numberNeg + "3";
		             number.setText(numberNeg);
		         }
		         break;
		    case R.id.n4:
		         if (numberNeg.length() < maximumLength) {
		             numberNeg = numberNeg + "4";
		             number.setText(numberNeg);
		         }
		         break;
		    case R.id.n5:
		         if (numberNeg.length() < maximumLength) {
		             numberNeg = numberNeg + "5";
		             number.setText(numberNeg);
		         }
		         break;
		    case R.id.n6:
		        if (numberNeg.length() < maximumLength) {
		            numberNeg = numberNeg + "6";
		            number.setText(numberNeg);
		        }
		        break;
		    case R.id.n7:
		        if (numberNeg.length() < maximumLength) {
		            numberNeg = numberNeg + "7";
		            number.setText(numberNeg);
		        }
		        break;
		case R.id.n8:
		        if (numberNeg.length() < maximumLength) {
		            numberNeg = numberNeg + "8";
		            number.setText(numberNeg);
		        }
		        break;
		    case R.id.n9:
		        if (numberNeg.length() < maximumLength) {
		            numberNeg = numberNeg + "9";
		            number.setText(numberNeg);
		        }
		        break;
		    case R.id.done:
		    	// The four strings rejected below are the only reachable values without a digit,
		    	// so any returned value is accepted by Double.parseDouble.
		    	String exposureTime = number.getText().toString();
		    	
		    	// If nothing usable was entered, cancel the dialog. If not, return the exposureTime as a String to the calling Activity.
		    	if (exposureTime.length() == 0 || exposureTime.equals(".") || exposureTime.equals("-") || exposureTime.equals("-.")) {
                    // Finishing without setResult leaves the caller with RESULT_CANCELED.
                    finish();
		    	} else {
		        // The value travels in the Intent's action rather than in an extra, so callers
		        // read it with getAction().
		        returnIntent = new Intent().setAction(exposureTime);
		        setResult(RESULT_OK, returnIntent);
		    	finish();
		    	}
		    	
		        break;
		    default:
		        break;
		    } 
	}

	/**
	 * Returning true consumes the long press, so the ordinary click does not also run.
	 */
	@Override
	public boolean onLongClick(View keypadButton) {
	    switch (keypadButton.getId()) {
	    
	    // Only the back button can be long clicked, in which case just clear
	    // all data on the EditText
	    case R.id.back:
		 // Clearing the text must reset both flags together, or a later sign or period press would
		 // act on state that no longer matches the text.
		 number.setText("");
		 decimalCheck = false;
		 negative = false;
		 return true;
	    default:
	    	return false;
	    }
	}

    /**
     * Listen for key presses. If a supported key is pressed then the
     * appropriate button is visually pressed, and the OnClick method is run.
     */
    @Override
   	public boolean onKeyUp(int keyCode, KeyEvent event) {
   		// Hardware keys go through performClick, so they obey the same length, period and sign
   		// rules as taps. NUMPAD_ADD also toggles the minus sign. Unhandled keys fall through to
   		// super so the framework still handles them.
   		switch (keyCode) {
   		   	case KeyEvent.KEYCODE_0:
   		   	case KeyEvent.KEYCODE_NUMPAD_0:
   		   		button0.performClick();
   		   		return true;

   		   	case KeyEvent.KEYCODE_1:
   		   	case KeyEvent.KEYCODE_NUMPAD_1:
   		   		button1.performClick();
   		   		return true;

   		   	case KeyEvent.KEYCODE_2:
   		   	case KeyEvent.KEYCODE_NUMPAD_2:
   		   		button2.performClick();
   		   		return true;

   		   	case KeyEvent.KEYCODE_3:
   		   	case KeyEvent.KEYCODE_NUMPAD_3:
   		   		button3.performClick();
   		   		return true;

   		   	case KeyEvent.KEYCODE_4:
   		   	case KeyEvent.KEYCODE_NUMPAD_4:
   		   		button4.performClick();
   		   		return true;

   		   	case KeyEvent.KEYCODE_5:
   		   	case KeyEvent.KEYCODE_NUMPAD_5:
   		   		button5.performClick();
   		   		return true;

   		   	case KeyEvent.KEYCODE_6:
   		   	case KeyEvent.KEYCODE_NUMPAD_6:
   		   		button6.performClick();
   		   		return true;

   		   	case KeyEvent.KEYCODE_7:
   		   	case KeyEvent.KEYCODE_NUMPAD_7:
   		   		button7.performClick();
   		   		return true;

   		   	case KeyEvent.KEYCODE_8:
   		   	case KeyEvent.KEYCODE_NUMPAD_8:
   		   		button8.performClick();
   		   		return true;

   		   	case KeyEvent.KEYCODE_9:
   		   	case KeyEvent.KEYCODE_NUMPAD_9:
   		   		button9.performClick();
   		   		return true;

   		   	case KeyEvent.KEYCODE_ENTER:
   		   	case KeyEvent.KEYCODE_NUMPAD_ENTER:
   		   		buttonDone.performClick();
   		   		return true;

			case KeyEvent.KEYCODE_DEL:
				buttonBack.performClick();
				return true;

   		   	case KeyEvent.KEYCODE_MINUS:
   		   	case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
   		   	case KeyEvent.KEYCODE_NUMPAD_ADD:
   		   		buttonNegative.performClick();
   		   		return true;

   		  case KeyEvent.KEYCODE_PERIOD:
   		   	case KeyEvent.KEYCODE_NUMPAD_DOT:
   		   		buttonPeriod.performClick();
   		   		return true;

   			default:
   				return super.onKeyUp(keyCode, event);
   		}
    }
}
