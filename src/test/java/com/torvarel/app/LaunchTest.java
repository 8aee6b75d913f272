package com.torvarel.app;

import android.content.Intent;

import com.torvarel.AppTestBase;
import com.torvarel.activity.app.SignInSignUpActivity;
import com.torvarel.activity.app.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchWithNobodyLoggedInOpensSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(SignInSignUpActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
