/*
 * Shows a small draggable overlay whose icon and text tell whether Wi-Fi is connected, for as long
 * as the service runs. onCreate builds the view, sets its first state and adds it near the top
 * left, below the action bar height. It also registers a connectivity receiver that refreshes the
 * icon and text on each change. The touch listener moves the window by the distance the finger has
 * travelled since the drag began. onDestroy unregisters the receiver and removes the view.
 */
package com.lordavia.magicbox;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceHeadWifiIndicator extends Service {
    static final String DEBUG_TAG = "WifiIndicatorHead"; 
    WindowManager.LayoutParams params;
    Context context;
    private LinearLayout parentlayout;
	private WindowManager windowManager; 
    /**
     * Height of the theme's action bar in pixels, used to place the overlay just below it; it is 0
     * if the theme does not define the attribute.
     */
    private int actionBarSize;

    private ImageView image;
    private TextView text;

    // follows connectivity changes while the indicator is shown
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showWifiState(CommonTasks.isConnectedToWifi(context));
        }
    };

    /**
     * Both the icon and the text are switched together, so the overlay never shows a mixed state.
     */
    private void showWifiState(boolean connected) {
        image.setImageResource(connected ? R.drawable.ic_action_green_on_off : R.drawable.ic_server_off);
        text.setText(connected ? "Wi-Fi connected" : "Wi-Fi disconnected");
    }

	@Override
	 public IBinder onBind(Intent intent) {
	  // The service is only started and stopped, never bound.
	  return null;
	 }
	
	@Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		parentlayout = new LinearLayout(this);
		image = new ImageView(this);
		text = new TextView(this);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        // The first state is set from the current connection before the view is shown, so it does
        // not wait for the first connectivity broadcast.
        showWifiState(CommonTasks.isConnectedToWifi(this));
	
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);    

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
	
		parentlayout.addView(image, imageParams);
		parentlayout.addView(text, textParams);

		// TYPE_PHONE draws above other apps. FLAG_NOT_FOCUSABLE lets key input go to the window
		// behind, so the overlay does not block the app in use.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		// The overlay sits 10 px below the action bar height. For example, an actionBarSize of 168
		// px gives y = 178.
		params.y = (actionBarSize)+10;

		parentlayout.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// The window position and the finger's screen position at touch-down are
					// stored; each move is measured from them.
					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					// Consuming the touch-up ends the drag without passing a click on.
					return true;
				case MotionEvent.ACTION_MOVE:

					// The new position is the start position plus the finger's travel. For
					// example, starting at x 0 with rawX moving from 100 to 160 gives x 60.
					params.x = initialX + (int) (event.getRawX() - initialTouchX);
					params.y = initialY + (int) (event.getRawY() - initialTouchY);
					windowManager.updateViewLayout(parentlayout, params);
					return true;
				}
				// Other actions, such as ACTION_CANCEL, are not consumed and leave the position as
				// it is.
				return false;
			}
		});

		windowManager.addView(parentlayout, params);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiReceiver, intentFilter);

    }
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy(); 
		// The receiver is unregistered and the overlay removed here; otherwise the view would stay
		// attached after the service ends.
		unregisterReceiver(wifiReceiver);
		if (parentlayout != null) 
			windowManager.removeView(parentlayout);
	}

	

}
