// Stands in for react-native-splash-screen's SplashScreen (org.devio.rn.splashscreen): show(activity)
// puts up a full-screen dialog with the app's own "launch_screen" layout, hide(activity) dismisses
// it. The layout is looked up by name in the activity's package, so this file needs no app's R.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import java.lang.ref.WeakReference;

public final class SplashScreen {

  // Weak, so a shown splash does not keep its activity alive after that activity is gone.
  private static WeakReference<Dialog> shown = new WeakReference<>(null);

  private SplashScreen() {}

  /** Shows the app's launch_screen layout in a full-screen dialog over the activity. */
  public static void show(final Activity activity) {
    if (activity == null) {
      return;
    }
    final int layout =
        activity.getResources().getIdentifier("launch_screen", "layout", activity.getPackageName());
    if (layout == 0) {
      throw new IllegalStateException("no layout/launch_screen in " + activity.getPackageName());
    }
    activity.runOnUiThread(
        () -> {
          if (activity.isFinishing() || activity.isDestroyed()) {
            return;
          }
          Dialog dialog =
              new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
          dialog.setContentView(layout);
          dialog.setCancelable(false);
          dialog.show();
          shown = new WeakReference<>(dialog);
        });
  }

  /** Dismisses the dialog that show() put up, if it is still showing. */
  public static void hide(final Activity activity) {
    if (activity == null) {
      return;
    }
    activity.runOnUiThread(
        () -> {
          Dialog dialog = shown.get();
          if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
          }
          shown.clear();
        });
  }
}
