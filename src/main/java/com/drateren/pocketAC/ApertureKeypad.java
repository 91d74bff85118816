/*
 * Builds an aperture string from fixed buttons in a dialog-styled activity and returns it as the
 * action string of the result intent. An integer state records how far the entry has gone, and
 * each button acts only in the states it allows. The text therefore always follows one shape: a
 * T-stop, then optionally a space and a fraction, then optionally a plus or minus. Backspace steps
 * back one piece at a time by inspecting the text, and a long press resets everything. State is
 * saved with the instance so the button rules keep matching the field after recreation.
 */
package com.drateren.pocketAC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ApertureKeypad extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener{

    private EditText apertureField;
    /**
     * Must agree with the field's text, because backspace relies on it to know which piece is
     * last. For example, 'T/2.8' is 1, 'T/2.8 ½' is 2 and 'T/2.8 ½+' is 3.
     */
    private int state = 0;
    /*
     * States
     * 0- Nothing entered
     * 1- T-stop entered
     * 2- Fraction entered
     * 3- +/- entered
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = getSharedPreferences("PocketAC", MODE_PRIVATE);
        boolean theme = preferences.getBoolean("isLight", false);
        if (theme)
            setTheme(R.style.FullHeightDialog_Light);
        else
            setTheme(R.style.FullHeightDialog);

        super.onCreate(savedInstanceState);
        // Restored before the layout is set; a fresh launch starts at 0.
        if (savedInstanceState != null)
            state = savedInstanceState.getInt("state", 0);

        setContentView(R.layout.aperture_keypad);

        apertureField = findViewById(R.id.aperture_field);
        Button done = findViewById(R.id.done);
        Button back = findViewById(R.id.backspace);
        //T-stops
        Button t1 = findViewById(R.id.t1);
        Button t1_4 = findViewById(R.id.t14);
        Button t2 = findViewById(R.id.t2);
        Button t2_8 = findViewById(R.id.t28);
        Button t4 = findViewById(R.id.t4);
        Button t5_6 = findViewById(R.id.t56);
        Button t8 = findViewById(R.id.t8);
        Button t11 = findViewById(R.id.t11);
        Button t16 = findViewById(R.id.t16);
        Button t22 = findViewById(R.id.t22);
        //Aux
        Button f_1_4 = findViewById(R.id.f14);
        Button f_1_3 = findViewById(R.id.f13);
        Button f_1_2 = findViewById(R.id.f12);
        Button f_2_3 = findViewById(R.id.f23);
        Button f_3_4 = findViewById(R.id.f34);

        Button plus = findViewById(R.id.nplus);
        Button minus = findViewById(R.id.nminus);

        done.setOnClickListener(this);
        back.setOnClickListener(this);
        back.setOnLongClickListener(this);
        t1.setOnClickListener(this);
        t1_4.setOnClickListener(this);
        t2.setOnClickListener(this);
        t2_8.setOnClickListener(this);
        t4.setOnClickListener(this);
        t5_6.setOnClickListener(this);
        t8.setOnClickListener(this);
        t11.setOnClickListener(this);
        t16.setOnClickListener(this);
        t22.setOnClickListener(this);
        f_1_4.setOnClickListener(this);
        f_1_3.setOnClickListener(this);
        f_1_2.setOnClickListener(this);
        f_2_3.setOnClickListener(this);
        f_3_4.setOnClickListener(this);
        plus.setOnClickListener(this);
        minus.setOnClickListener(this);

        // Without a key listener the field changes only through the buttons, which keeps text and
        // state in step.
        apertureField.setKeyListener(null);

        // The fraction keys share one tint and plus and minus share another, so related keys look
        // grouped.
        f_1_4.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        f_1_3.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        f_2_3.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        f_1_2.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        f_3_4.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
        plus.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux2), PorterDuff.Mode.MULTIPLY);
        minus.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.aux2), PorterDuff.Mode.MULTIPLY);
        back.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.back), PorterDuff.Mode.MULTIPLY);
        done.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here and read back in onCreate under the same key.
        outState.putInt("state", state);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done:
                String n = apertureField.getText().toString();
                // An empty field ends the activity without setResult, so the caller gets the
                // default cancelled result.
                if (n.length() == 0 || n.equals(".")) {
                    finish();
                } else {
                    Intent result = new Intent().setAction(n);
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
            case R.id.backspace:
                String currNumber = apertureField.getText().toString();
                // Backspace removes the whole last piece, whether T-stop, fraction or sign, and
                // moves state back to match.
                switch (state) {
                    case 0:
                        break;
                    case 1:
                        apertureField.setText("");
                        state = 0;
                        break;
                    case 2:
                        // In state 2 the text is a T-stop, a space, then a fraction, and the
                        // T-stops contain no spaces. The first space therefore marks where the
                        // fraction starts: 'T/2.8 ½' is cut at index 5, leaving 'T/2.8'.
                        currNumber = currNumber.substring(0, currNumber.indexOf(" "));
                        apertureField.setText(currNumber);
                        state = 1;
                        break;
                    case 3:
                        // The sign is always the last single character, and whether a space
                        // remains decides the new state. 'T/4 ¾-' becomes 'T/4 ¾' in state 2,
                        // while 'T/4-' becomes 'T/4' in state 1.
                        if(currNumber.indexOf(" ") > 0)
                            state = 2;
                        else
                            state = 1;
                        currNumber = currNumber.substring(0, currNumber.length() - 1);
                        apertureField.setText(currNumber);
                        break;
                }
                break;
            case R.id.t1:
                // T-stops are accepted only in state 0, so an entry holds at most one.
                if(state == 0) {
                    addInput("T/1");
                    state = 1;
                }
                break;
            case R.id.t14:
                if(state == 0) {
                    addInput("T/1.4");
                    state = 1;
                }
                break;
            case R.id.t2:
                if(state == 0) {
                    addInput("T/2");
                    state = 1;
                }
                break;
            case R.id.t28:
                if(state == 0) {
                    addInput("T/2.8");
                    state = 1;
                }
                break;
            case R.id.t4:
                if(state == 0) {
                    addInput("T/4");
                    state = 1;
                }
                break;
            case R.id.t56:
                if(state == 0) {
                    addInput("T/5.6");
                    state = 1;
                }
                break;
            case R.id.t8:
                if(state == 0) {
                    addInput("T/8");
                    state = 1;
                }
                break;
            case R.id.t11:
                if(state == 0) {
                    addInput("T/11");
                    state = 1;
                }
                break;
            case R.id.t16:
                if(state == 0) {
                    addInput("T/16");
                    state = 1;
                }
                break;
            case R.id.t22:
                if(state == 0) {
                    addInput("T/22");
                    state = 1;
                }
                break;
            case R.id.nplus:
                // A sign may follow a T-stop or a fraction and moves to state 3, where only
                // backspace and done still act.
                if(state == 1 || state == 2) {
                    addInput("+");
                    state = 3;
                }
                break;
            case R.id.nminus:
                if(state == 1 || state == 2) {
                    addInput("-");
                    state = 3;
                }
                break;
            case R.id.f12:
                // Fractions are accepted only straight after a T-stop and carry a leading space,
                // which backspace later uses to find them.
                if(state == 1) {
                    addInput(" \u00BD");
                    state = 2;
                }
                break;
            case R.id.f13:
                if(state == 1) {
                    addInput(" \u2153");
                    state = 2;
                }
                break;
            case R.id.f23:
                if(state == 1) {
                    addInput(" \u2154");
                    state = 2;
                }
                break;
            case R.id.f14:
                if(state == 1) {
                    addInput(" \u00BC");
                    state = 2;
                }
                break;
            case R.id.f34:
                if(state == 1) {
                    addInput(" \u00BE");
                    state = 2;
                }
                break;
        }
    }

    /**
     * append keeps the existing text and adds the piece at the end.
     */
    private void addInput(String s) {
        apertureField.append(s);
    }

    @Override
    public boolean onLongClick(View view) {
        // Clears text and state together so they stay in step; returning true stops the
        // short-click backspace from also firing.
        if (view.getId() == R.id.backspace) {
            state = 0;
            apertureField.setText("");
            return true;
        }

        return false;
    }
}
