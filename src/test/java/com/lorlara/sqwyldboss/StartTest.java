package com.lorlara.sqwyldboss;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

/** The start (also the README's example): mvn -B -q test -Dtest=StartTest prints the page loaded. */
public class StartTest extends AppTest {
    @Test
    public void loadsLaunchPageAndHearsServiceController() throws Exception {
        launch();
        System.out.println("loaded: " + web.getUrl());
        assertTrue(web.getUrl().endsWith("/index.html"));
        activity.sendBroadcast(new Intent("COM.LORLARA.SERVICECONTROLLERWYLD")
                .putExtra("type", "workstatus").putExtra("status", "1"));
        awaitPage("workStatus(1)");
    }
}
