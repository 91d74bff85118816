package com.drateren.pocketAC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

/**
 * Keypad dialog for the film stock of a shot. The stock is typed, or picked from the common stock
 * buttons, and the text is returned as the action of the result Intent.
 */
public class StockKeypad extends AppCompatActivity implements OnClickListener {

	private EditText stockField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences sharedPref = getSharedPreferences(
				"PocketAC", Context.MODE_PRIVATE);
		if (sharedPref.getBoolean("isLight", false))
			setTheme(R.style.FullHeightDialog_Light);
		else
			setTheme(R.style.FullHeightDialog);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_keypad);

		stockField = (EditText) findViewById(R.id.stock_field);
		final Button doneButton = (Button) findViewById(R.id.done);
		final Button backspaceButton = (Button) findViewById(R.id.backspace);
		doneButton.setOnClickListener(this);
		backspaceButton.setOnClickListener(this);
		findViewById(R.id.s5203).setOnClickListener(this);
		findViewById(R.id.s5207).setOnClickListener(this);
		findViewById(R.id.s5213).setOnClickListener(this);
		findViewById(R.id.s5219).setOnClickListener(this);
		findViewById(R.id.s5222).setOnClickListener(this);

		int color = ContextCompat.getColor(this, R.color.back);
		backspaceButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		color = ContextCompat.getColor(this, R.color.done);
		doneButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public void onClick(View v) {
		String stock = stockField.getText().toString();
		switch (v.getId())
		{
		case R.id.done:
			// An empty field finishes without setResult, so the caller gets RESULT_CANCELED.
			if (stock.length() > 0)
				setResult(RESULT_OK, new Intent().setAction(stock));
			this.finish();
			break;
		case R.id.backspace:
			if (stock.length() > 0)
				stockField.setText(stock.substring(0, stock.length() - 1));
			break;
		default:
			// The stock buttons carry the stock number as their text.
			stockField.setText(((Button) v).getText());
			break;
		}
	}
}
