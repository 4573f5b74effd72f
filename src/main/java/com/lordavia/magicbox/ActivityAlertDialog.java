package com.lordavia.magicbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the alerts that ServerTasks raises: the extras TITLE and MESSAGE, with NO_OF_BUTTON
 * buttons; OK closes it.
 */
public class ActivityAlertDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_dialog);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("TITLE"));
		((TextView) findViewById(R.id.textView1)).setText(extras.getString("MESSAGE"));
		Button ok = (Button) findViewById(R.id.button1);
		ok.setVisibility(extras.getInt("NO_OF_BUTTON", 1) > 0 ? View.VISIBLE : View.GONE);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
