package com.torvitra.struk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsNameAndVersionAndTheHomeArrowGoesBack() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("Cetak Struk", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Versi 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
