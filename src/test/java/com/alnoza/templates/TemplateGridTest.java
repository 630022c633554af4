/*
 * Robolectric tests of TemplateMainActivity's template grid and of CustomAdapter on its own. The
 * first test checks cell sizes and positions against half the screen width, and the colour of the
 * first loaded picture. The second swaps in an adapter whose list names a drawable that does not
 * exist. The third gives the adapter no list at all. Pictures arrive asynchronously, so centre
 * polls until the placeholder colour is gone.
 */
package com.alnoza.templates;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.templates.Activities.TemplateMainActivity;
import com.alnoza.templates.Adapters.CustomAdapter;
import com.alnoza.templates.Changes.Template;
import com.dalribex.blurphotoeditor.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TemplateGridTest {

    /** The centre pixel of the cell's picture once Picasso has swapped the grey placeholder for it. */
    private static int centre(ImageView view) throws InterruptedException {
        // Up to 200 tries, 50 ms apart, idling the main looper each time so the loaded picture can
        // be delivered. If the placeholder never changes, its colour is returned and the caller's
        // assertion fails showing it.
        for (int i = 0; i < 200; i++) {
            if (view.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                if (pixel != 0xFFBDBDBD) {
                    return pixel;
                }
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return 0xFFBDBDBD;
    }

    private static RecyclerView findGrid(TemplateMainActivity activity) {
        // Takes the first child of the content view, so the activity's layout must have the
        // RecyclerView at its root.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (RecyclerView) content.getChildAt(0);
    }

    @Test
    public void showsEachTemplateAsHalfWidthSquareTwoToARow() throws Exception {
        TemplateMainActivity activity = Robolectric.buildActivity(TemplateMainActivity.class).setup().visible().get();
        StartApp.settle();
        RecyclerView grid = findGrid(activity);
        // Integer division: on an odd screen width, each cell is the rounded-down half.
        int half = activity.getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            android.view.View cell = grid.getChildAt(i).findViewById(R.id.llayout);
            assertEquals(half, cell.getWidth());
            assertEquals(half, cell.getHeight());
        }
        // two to a row: the second cell sits beside the first, the third below it
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertEquals(half, grid.getChildAt(1).getLeft());
        // The third cell starts one cell height down, since the cells of the first row are half
        // tall.
        assertEquals(half, grid.getChildAt(2).getTop());
        // the first template is template_sunset, an orange circle
        assertEquals(0xFFFF7043, centre(grid.getChildAt(0).findViewById(R.id.imageView)));
        StartApp.screenshot(activity, "template-grid");
    }

    @Test
    public void aTemplateWithoutDrawableLeavesItsCellUnbound() throws Exception {
        TemplateMainActivity activity = Robolectric.buildActivity(TemplateMainActivity.class).setup().visible().get();
        RecyclerView grid = findGrid(activity);
        // After the adapter is replaced, the grid is measured and laid out at a fixed 320 by 470
        // so that it creates its children.
        grid.setAdapter(new CustomAdapter(Arrays.asList(new Template("template_ocean"), new Template("no_such_drawable"),
                new Template("template_berry")), 320, null, activity));
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 470);
        StartApp.settle();
        assertEquals(3, grid.getChildCount());
        assertEquals(0xFFAD1457, centre(grid.getChildAt(2).findViewById(R.id.imageView)));
        // The cell for "no_such_drawable" gets no picture, while the cell after it still loads.
        assertNull(((ImageView) grid.getChildAt(1).findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void aMissingListClosesTheGrid() {
        // Built without visible(), since only the adapter's handling of a null list is under test.
        TemplateMainActivity activity = Robolectric.buildActivity(TemplateMainActivity.class).setup().get();
        // A null list gives zero items, and the activity passed in ends up finishing.
        assertEquals(0, new CustomAdapter(null, 320, null, activity).getItemCount());
        assertTrue(activity.isFinishing());
    }
}
