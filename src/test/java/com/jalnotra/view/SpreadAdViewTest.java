/*
 * Robolectric tests that build a SpreadAdView from fixed AdInfo text and check the result. They
 * look views up by numeric id and check the order of shown texts, the tracker size and which views
 * report touches. Every test goes through build, which binds a fresh view to a listener that
 * appends each touched view to the touched list and returns the filled container. texts and touch
 * walk that tree and send a single down event.
 */
package com.jalnotra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdTracker;
import com.jalnotra.util.DisplayUtil;
import com.jalnotra.web.AdWebContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpreadAdViewTest {

    private Activity activity;
    private AdInfo info;
    private AdTracker tracker;
    /**
     * Filled by the bound touch listener, which returns add's result, true. JUnit creates a new
     * instance for each test, so the list starts empty every time.
     */
    private final List<View> touched = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume before the views are built.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        info = new AdInfo();
        info.setTitle("Title");
        info.setSubTitle("Subtitle");
        info.setDescription("Description");
        tracker = new AdTracker();
    }

    /**
     * Each call makes a new SpreadAdView with fixed size arguments 300 and 200. It asserts that
     * buildAdView returns the same container it was given.
     */
    private RelativeLayout build(int position, int desc, boolean hasBottomImage, int layoutType,
                                 String right, String left) {
        SpreadAdView view = new SpreadAdView(activity);
        view.bindData(info, tracker, (v, event) -> touched.add(v));
        RelativeLayout container = new RelativeLayout(activity);
        assertSame(container, view.buildAdView(container, activity, position, 300, 200, desc,
                hasBottomImage, layoutType, right, left, null, null));
        return container;
    }

    /**
     * Collects TextView texts in depth-first child order, so the list assertions also fix the
     * order on screen.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Sends only an ACTION_DOWN at (1, 1), which is enough to reach a touch listener but is not a
     * full click.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void imageLayoutPlacesMainImageTitleBarAndBottomImage() {
        RelativeLayout container = build(1, 0, true, 0, null, null);
        // With position 1 and a bottom image, 70001 and 70006 share parent 70003, and 70002 sits
        // inside 70004.
        View upper = container.findViewById(70003);
        assertSame(upper, container.findViewById(70001).getParent());
        assertSame(upper, container.findViewById(70006).getParent());
        assertSame(container.findViewById(70004), container.findViewById(70002).getParent());

        // Position -3 keeps the main view 70001 but drops the bottom-image holder 70004, even
        // though hasBottomImage is true.
        RelativeLayout noBottom = build(-3, 0, true, 0, null, null);
        assertNotNull(noBottom.findViewById(70001));
        assertNull(noBottom.findViewById(70004));
    }

    @Test
    public void mixedLayoutShowsTheAdAndSizesTheTracker() {
        info.setActionType(1);
        List<String> shown = new ArrayList<>();
        texts(build(-3, 0, false, 2, null, null), shown);
        // Action type 1 shows title, subtitle and description, followed by this button label.
        assertEquals(List.of("Title", "Subtitle", "Description", "查看详情"), shown);
        // The tracker gets the portrait screen width, and five sixths of it as height using
        // integer division: a 480 px width gives 400.
        int width = DisplayUtil.getScreenSize(activity, true)[0];
        assertEquals(width, tracker.getAdWidth());
        assertEquals(width * 5 / 6, tracker.getAdHeight());

        info.setSubTitle("");
        info.setActionType(2);
        shown.clear();
        // An empty subtitle adds no TextView at all, and action type 2 switches the button label.
        texts(build(-3, 0, false, 2, null, null), shown);
        assertEquals(List.of("Title", "Description", "立即下载"), shown);

        // Action type 7 gives yet another label on button 20005, and a touch on that button
        // reaches the listener.
        info.setActionType(7);
        RelativeLayout container = build(-3, 0, false, 2, null, null);
        TextView button = container.findViewById(20005);
        assertEquals("了解更多", button.getText().toString());
        touch(button);
        assertEquals(List.of(button), touched);
    }

    @Test
    public void webLayoutHoldsTheEmbeddedBrowser() {
        // Layout type 4 places an AdWebContainer with id 20007, whose WebView carries id 70007.
        RelativeLayout container = build(1, 0, false, 4, null, null);
        assertTrue(container.findViewById(20007) instanceof AdWebContainer);
        assertTrue(container.findViewById(70007) instanceof WebView);
    }

    @Test
    public void descriptionModesAndCornerImages() throws Exception {
        // Description mode 1 keeps view 70008 but sets it to GONE; mode 3 leaves it out of the
        // tree while 70009 stays.
        RelativeLayout hidden = build(1, 1, false, 0, null, null);
        assertEquals(View.GONE, hidden.findViewById(70008).getVisibility());
        RelativeLayout removed = build(1, 3, false, 0, null, null);
        assertNotNull(removed.findViewById(70009));
        assertNull(removed.findViewById(70008));

        // Child count of 70003 when no corner images are given; the checks below compare against
        // it.
        int plain = ((ViewGroup) build(1, 0, false, 0, null, null).findViewById(70003)).getChildCount();
        // The right image is given as a file path, so the classpath icon is first copied to a temp
        // file. The left image is given as the classpath resource path itself.
        File image = File.createTempFile("corner", ".png");
        try (InputStream in = getClass().getResourceAsStream("/assets/icon_web.png")) {
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        RelativeLayout corners = build(1, 0, false, 0, image.getPath(), "/assets/icon_web.png");
        // Each corner image that loads adds one child to 70003.
        assertEquals(plain + 2, ((ViewGroup) corners.findViewById(70003)).getChildCount());

        // A right path to a file that doesn't exist adds no child and does not throw.
        RelativeLayout missing = build(1, 0, false, 0, image.getPath() + ".none", null);
        assertEquals(plain, ((ViewGroup) missing.findViewById(70003)).getChildCount());
    }

    @Test
    public void mainImageTakesTouchesOnlyWithAClickUrl() {
        // Without a clickUrl, a touch on the main view 70001 reaches no listener.
        touch(build(1, 0, false, 0, null, null).findViewById(70001));
        assertTrue(touched.isEmpty());

        // Once a clickUrl is set, the same touch on 70001 is passed to the listener.
        info.setClickUrl("https://example.invalid/ad");
        View main = build(1, 0, false, 0, null, null).findViewById(70001);
        touch(main);
        assertEquals(List.of(main), touched);
    }
}
