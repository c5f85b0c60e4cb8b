package com.obveren.iecxmiks.hd;

import android.os.Bundle;
import android.view.View;

import com.obveren.iecxmiks.R;

/**
 * The next-step screen of the home screen; its button closes it.
 */
public class NextStepActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain ok_button; otherwise findViewById returns null and setting the
		// listener throws.
		setContentView(R.layout.next_step_promo);
		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
