/*
 * Checks BokeActivity, which starts AppLog and the full-screen window but not the report SDK. It
 * covers the launch, the empty APK URL that GetApkUrl answers before any SDK init, and the CPS id
 * answer. Each test clears the SDK's static params first, because earlier tests may have left a
 * project there.
 */
package com.dallatro.daimeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.dallatro.adserving.report.main.AdReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BokeActivityTest extends ServerTestBase {

    @Test
    public void launchStartsAppLogAndGoesFullScreenIntoTheCutoutWithoutTheReportSdk() throws Exception {
        // A fresh process: the report SDK holds no project yet.
        AdReporter.getParams().clear();

        BokeActivity activity = launch(BokeActivity.class);

        awaitLogcat("AppLog", "init appId=YOUR_APPLOG_APP_ID channel=daimengqishi uriConfig=0 enablePlay=true enableLog=false");
        // The flags are asserted as a number, and the layout must reach into the display cutout on
        // the short edges.
        assertEquals(1028, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The params stay empty because this launch does not initialise the report SDK.
        assertTrue(AdReporter.getParams().isEmpty());
    }

    @Test
    public void getApkUrlBeforeAdservingInitAnswersEmpty() throws Exception {
        AdReporter.getParams().clear();
        launch(BokeActivity.class);

        BokeActivity.GetApkUrl();

        // With no project in the params, the Unity answer carries an empty URL.
        awaitLogcat("Unity", "BokeMediater.OnGetApkUrl()");
    }

    @Test
    public void getCpsIdAnswersTheChannelsCpsId() {
        // The answer comes from the static call's return value, so this test needs no server wait.
        assertEquals("cps1001", BokeActivity.GetCpsId(launch(BokeActivity.class)));
    }
}
