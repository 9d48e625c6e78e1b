package com.android.abr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.bratebex.listen.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void aNewUserReachesTheSignIn() throws Exception {
        IntroActivity intro = host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        host.answerPermissionRequest(intro, false);
        assertEquals(LoginActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
    }
}
