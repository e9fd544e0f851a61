package com.torlevia.cmarccompany;

import com.torlevia.cmarccompany.activity.MenuActivity;
import com.torlevia.cmarccompany.activity.SignInActivity;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void savedLoginOpensMenuOnNextLaunch() {
        menu("mf_admin");
        launchTo(MenuActivity.class);
    }
}
