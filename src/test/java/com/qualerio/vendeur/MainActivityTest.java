package com.qualerio.vendeur;

import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loginFormShows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.username));
        assertNotNull(activity.findViewById(R.id.user_password));
        Button connect = activity.findViewById(R.id.connect);
        assertNotNull(connect);
    }
}
