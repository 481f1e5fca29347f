/*
 * Launches MainActivity under Robolectric through setup(), which creates, starts and resumes it.
 * The test then checks three things: the latest dialog is showing and its content root was
 * inflated from R.layout.launch_screen; the React delegate is a DefaultReactActivityDelegate for
 * the "zallaDex" component with Fabric off; and the lifecycle monitor reports the activity as
 * RESUMED, so the splash does not block the activity from resuming.
 */
package com.zalladex

import android.view.ViewGroup
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.facebook.react.defaults.DefaultReactActivityDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The app's start: MainActivity shows the splash, then hands itself to React Native. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

  @Test
  fun launchShowsSplashAndHandsOverToReactNative() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    val splash = ShadowDialog.getLatestDialog()
    assertNotNull("no splash dialog", splash)
    assertTrue("splash not showing", splash.isShowing)
    val splashRoot = splash.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    assertEquals(R.layout.launch_screen, splashRoot.sourceLayoutResId)

    val delegate = activity.reactActivityDelegate as DefaultReactActivityDelegate
    assertEquals("zallaDex", delegate.mainComponentName)
    assertFalse("fabric on", delegate.isFabricEnabled)

    assertEquals(
        Stage.RESUMED,
        ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity))
  }
}
