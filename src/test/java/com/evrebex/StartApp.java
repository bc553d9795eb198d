/*
 * Single test that starts the app as a launcher would, with the local server running, and follows
 * every screen it opens until none follows within 5 seconds. It then prints the last screen's
 * class, title and visible texts and saves it as a PNG, at the path in the startPng system
 * property when that is set.
 */
package com.evrebex;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the manifest's launcher, WelcomeActivity, with the backend stand-in running, follows the
 * screens the app starts, prints the title and texts of the screen it reaches and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Comes first so that the first screens' requests reach the server through the proxy.
        AppRunner.server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = AppRunner.follow(AppRunner.start(launch), 5000);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " — " + screen.getTitle());
        System.out.println(AppRunner.texts(screen.getWindow().getDecorView()));
        AppRunner.savePng(screen, System.getProperty("startPng", "target/start-screen.png"));
    }
}
