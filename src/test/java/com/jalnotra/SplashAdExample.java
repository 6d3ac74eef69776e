/*
 * Builds a splash ad view in a Robolectric Activity from system properties, then prints the
 * resulting view tree and the tracker size. It can then fetch one URL through HttpHelper and print
 * the status, charset and body length. The main looper is idled after building and while waiting,
 * so posted work and the fetch callback run on this thread.
 */
package com.jalnotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdTracker;
import com.jalnotra.view.SpreadAdView;
import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.utils.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library in an app's place, under Robolectric. Not run by the plain test command:
 * mvn -B test -Dtest=SplashAdExample -Dtitle=... -Dsubtitle=... -Ddescription=... -DactionType=2
 *     -Durl=http://127.0.0.1:8000/
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init has to run first so that the Device exists before the fetch below.
        AdManager.init(activity);

        AdInfo info = new AdInfo();
        info.setTitle(System.getProperty("title", "Splash title"));
        info.setSubTitle(System.getProperty("subtitle", ""));
        info.setDescription(System.getProperty("description", "Splash description"));
        // A non-numeric -DactionType makes parseInt throw and ends the run.
        info.setActionType(Integer.parseInt(System.getProperty("actionType", "1")));
        AdTracker tracker = new AdTracker();
        SpreadAdView adView = new SpreadAdView(activity);
        adView.bindData(info, tracker, (view, event) -> false);
        // Position -3 and layout type 2 are the values the view test uses for its mixed layout;
        // here both size arguments are 0 and no images are given.
        activity.setContentView(adView.buildAdView(new RelativeLayout(activity), activity,
                -3, 0, 0, 0, false, 2, null, null, null, null));
        // Runs the tasks queued on the main looper, so posted layout work is done before the tree
        // and the tracker are read.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.findViewById(android.R.id.content), "");
        System.out.println("AdTracker: " + tracker.getAdWidth() + "x" + tracker.getAdHeight());

        String url = System.getProperty("url");
        if (url == null) {
            System.out.println("no -Durl given: nothing fetched");
            return;
        }
        // A one-element array gives the lambda a flag it can change, since captured locals must be
        // effectively final.
        boolean[] done = {false};
        HttpHelper.getAsync(url, null, (response, resultCode, err) -> {
            done[0] = true;
            // A null response means the request failed, and err holds the cause.
            if (response == null) {
                System.out.println("resultCode " + resultCode + ", failed: " + err);
                return;
            }
            int status = response.getStatusCode();
            System.out.println("resultCode " + resultCode + ", status " + status
                    + (HttpHelper.isErrorCode(status) ? " (failure)" : ""));
            if (response.getHeaders() != null) {
                System.out.println("charset " + HttpHelper.getCharset(response.getHeaders())
                        + ", body " + response.getBody().length + " bytes");
            }
        });
        // Waits up to 15 seconds, idling the main looper between sleeps so the callback can be
        // delivered. On timeout the method simply returns.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Prints one line per view, depth first: class, id, laid-out size and the text of any
     * TextView. Each level of children is indented two more spaces.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " id=" + view.getId() + " "
                + view.getWidth() + "x" + view.getHeight()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
