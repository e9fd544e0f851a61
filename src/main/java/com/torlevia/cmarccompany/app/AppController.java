/*
 * An Application subclass that keeps process-wide state: a static instance set in onCreate, a
 * static current user, app start-up info, and a static list of activities that callers add through
 * addActivities. A lifecycle callback counts started activities, and when the count falls to zero,
 * meaning the app has gone to the background, it finishes a DetectActivity. That is either the
 * activity that just stopped or the newest registered DetectActivity. allClearActivity finishes
 * every registered activity and then empties the list.
 */
package com.torlevia.cmarccompany.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torlevia.cmarccompany.activity.DetectActivity;
import com.torlevia.cmarccompany.model.AppInitialInfo;
import com.torlevia.cmarccompany.model.User;

import java.util.ArrayList;

public class AppController extends Application {


    private AppInitialInfo appInitialInfo;

    public static AppController instance;
    private static User user;

    /**
     * Filled only through addActivities and stays null until the first call.
     */
    public static ArrayList<Activity> actList;

    public static String ids="101";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityStacker());
    }

    public static void addActivities(Activity activity)
    {
        if(null==actList)
            actList = new ArrayList<>();

        actList.add(activity);
    }

    class ActivityStacker implements ActivityLifecycleCallbacks {

        /**
         * Goes up on every start and down on every stop; zero means no activity of the app is
         * started.
         */
        private int numStarted = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            numStarted++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            numStarted--;
            // When switching from screen A to screen B, B starts before A stops, so the count goes
            // 1, 2, 1 and nothing is finished.
            if (numStarted != 0) {
                return;
            }
            //응용프로그램이 백그라운드로 갔다.

            if (activity instanceof DetectActivity) {
                activity.finish();
            }
               else {
               try {
               // Walks from the newest registration backwards and finishes and removes only the
               // first DetectActivity found; if actList is still null, the size call throws and
               // the empty catch swallows it.
               for (int i = actList.size() -1; i > -1; i--)
           {
               if(null != actList.get(i))
               {
                   if (actList.get(i) instanceof DetectActivity)
                   {
                       actList.get(i).finish();
                       actList.remove(i);
                       break;
                   }
               }
           }
           } catch (Exception e) { }
            }
        }
        @Override
        public void onActivityPaused(Activity activity) { }
        @Override
        public void onActivityResumed(Activity activity) { }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override
        public void onActivityDestroyed(Activity activity) { }
    }


    public String getIds() {
        return ids;
    }

    /**
     * Once onCreate has run, this returns the system-created instance; before that, it returns a
     * new object that the system never attached.
     */
    public static AppController getInstance() {
        if (null != instance) {
            return instance;
        }
        return new AppController();
    }

    public static void allClearActivity() {
        for (int i = 0; i < actList.size(); i++) {
            if (null != actList.get(i)) {
                actList.get(i).finish();
            }
        }
        actList.clear();
    }

    public AppInitialInfo getAppInitialInfo() {

        return appInitialInfo;
    }

    public void setAppInitialInfo(AppInitialInfo appInitialInfo) {
        this.appInitialInfo = appInitialInfo;
    }

    /**
     * user is static, so every AppController object, including one made by getInstance, sees the
     * same value.
     */
    public void setUser(User user) {
        AppController.user = user;
    }

    public static int tempDistributionCount;


    public User getCurrentUser() {
        return user;
    }


}
