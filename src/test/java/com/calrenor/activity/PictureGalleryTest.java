/*
 * Writes real PNG and JPEG files into a temporary folder with ImageIO and passes their paths to
 * PictureGalleryActivity in the "data" string list extra. Each ViewPager page tags its ImageView
 * with its path, so shown finds a page by path and waits for the asynchronously decoded bitmap to
 * reach the view. The expected sizes show that small images keep their size, while one twice the
 * screen size is decoded at half size.
 */
package com.calrenor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.calrenor.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The image viewer shows each image of its "data" extra on its own page. */
@RunWith(RobolectricTestRunner.class)
public class PictureGalleryTest {
    /**
     * JUnit creates the folder before each test and deletes it and its files afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsEachImageOnItsOwnPage() throws Exception {
        // Small images are expected at their own size: 40x30 stays 40x30.
        String wide = image("wide.png", 40, 30);
        String tall = image("tall.jpg", 20, 60);
        // twice the 320x470 screen: decoded at half size
        String photo = image("photo.jpg", 640, 940);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureGalleryActivity.class)
                .putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(wide, tall, photo)));
        PictureGalleryActivity gallery = Robolectric.buildActivity(PictureGalleryActivity.class, intent)
                .setup().get();

        ViewPager pager = gallery.findViewById(R.id.sdk_pictrue_gallery_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("40x30", shown(pager, wide));
        assertEquals("20x60", shown(pager, tall));
        // ViewPager only builds pages near the current one, so moving to the third page creates
        // its view.
        pager.setCurrentItem(2);
        // 640x940 halved gives 320x470, matching the expected screen size.
        assertEquals("320x470", shown(pager, photo));
    }

    /** Waits for the page showing path to get its decoded bitmap and gives the bitmap's size. */
    private static String shown(ViewPager pager, String path) {
        TestSupport.waitFor(() -> {
            // Pages tag their image view with the file path, so a lookup by path finds the page
            // for that image.
            ImageView view = pager.findViewWithTag(path);
            return view != null && view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
        });
        // Reached only after the wait above saw a non-null bitmap, so the casts and getBitmap
        // succeed.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) pager.findViewWithTag(path)).getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private String image(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        // TYPE_INT_RGB has no alpha channel, which the JPEG writer needs, so both formats can be
        // written.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB),
                name.endsWith("png") ? "png" : "jpg", file);
        // The absolute path is what the gallery reads from its "data" extra and uses as the tag.
        return file.getAbsolutePath();
    }
}
