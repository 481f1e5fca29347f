// Stands in for React Native's ReactActivity (com.facebook.react): a plain Activity that hosts the
// app's React component. The real one starts the JS runtime, which needs a device's native
// libraries and the app's JS bundle; this one only asks the subclass for its delegate and main
// component name and hands its onCreate to the delegate.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

  private ReactActivityDelegate delegate;

  /** The name of the JS component to render; subclasses return the one they registered. */
  protected String getMainComponentName() {
    return null;
  }

  /** Builds the delegate that hosts the main component; asked once, in onCreate. */
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = createReactActivityDelegate();
    delegate.onCreate(savedInstanceState);
  }

  /** The delegate this activity handed its onCreate to, or null before onCreate. */
  public ReactActivityDelegate getReactActivityDelegate() {
    return delegate;
  }
}
