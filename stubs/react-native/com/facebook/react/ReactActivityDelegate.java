// Stands in for React Native's ReactActivityDelegate (com.facebook.react): it holds the activity and
// the main component's name. The real one loads the JS bundle into a React root view; here no JS
// runs, so onCreate sets an empty view where the component would render.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {

  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  /** Called from ReactActivity.onCreate: puts up the (empty) root view of the main component. */
  public void onCreate(Bundle savedInstanceState) {
    activity.setContentView(new FrameLayout(activity));
  }
}
