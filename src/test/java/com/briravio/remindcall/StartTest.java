/*
 * Robolectric tests of MainActivity as launched from the app's launcher entry. Without runtime
 * permissions, the permission panel shows, the add button stays hidden and no service starts.
 * Pressing allow requests the activity's PERMISSIONS array, and only an answer that grants all of
 * them hides the panel, shows the button and starts CallTrackerService. A second test grants
 * everything before creation and expects the empty-list image and the tracking service straight
 * away.
 */
package com.briravio.remindcall;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher start, with and without the runtime permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    @Test
    public void withoutPermissionsThePanelShowsAndAllowAsksForThem() {
        Application app = app();
        // The launch intent is resolved from the manifest, so this checks that MainActivity is the
        // launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissionLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        // Null means setup started no service.
        assertEquals(null, shadowOf(app).getNextStartedService());

        activity.findViewById(R.id.btnAllowPermission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must contain exactly the activity's PERMISSIONS, in the same order.
        assertArrayEquals(activity.PERMISSIONS, request.requestedPermissions);

        // Contacts alone is not enough: the panel stays and call tracking does not start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // PERMISSION_GRANTED is 0, so the new array reports every entry granted; the fill then
        // marks index 1 onward denied. With three permissions, for example, this gives {0, -1,
        // -1}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, 1, results.length, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissionLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(null, shadowOf(app).getNextStartedService());

        grantAll();
        // A fresh all-zero array reports every permission granted, matching the grantAll just
        // above.
        results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals(View.GONE, activity.findViewById(R.id.permissionLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(CallTrackerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withPermissionsTheEmptyListShowsAndCallTrackingStarts() {
        grantAll();
        // Built without the launch intent; with all permissions granted, setup alone has to start
        // tracking.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        // Nothing is stored yet, so the placeholder image shows instead of the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reminder_recycle_view).getVisibility());
        Intent service = shadowOf(app()).getNextStartedService();
        assertNotNull(service);
        assertEquals(CallTrackerService.class.getName(), service.getComponent().getClassName());
    }
}
