package com.garsano

import android.graphics.Color
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.wix.reactnativenotifications.core.notification.PushNotification
import com.zoontek.rnbootsplash.RNBootSplash

/**
 * Hosts the React Native root component, with the boot splash shown during startup and a push
 * notification opened when the activity is launched from one.
 */
class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "EatClubMobileApp"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

  override fun onCreate(savedInstanceState: Bundle?) {
    /* - Keep this line at the top of the onCreate method
       - Pass null to super instead of the saved state
     */
    RNBootSplash.init(this, R.style.BootTheme);
    // Passing null discards saved state, so a recreated activity starts fresh instead of restoring
    // views from the earlier instance.
    super.onCreate(null);

    // Sets the window background shown behind the React view, for example while content is still
    // loading.
    getWindow().getDecorView().setBackgroundColor(Color.parseColor("#646464"))

    // Extras are null when the launch intent carries none; only then is the notification lookup
    // skipped.
    val bundle = this.getIntent().getExtras();
    if (bundle != null) {
            val notification = PushNotification.get(getApplicationContext(), bundle);
            notification.onOpened();
    }
  }
}
