/*
 * Acts as an invisible hub that other screens use to restart, exit or route the app. Each static
 * helper starts this activity with FLAG_ACTIVITY_CLEAR_TOP and a BootAction stored under one extra
 * key. Both onCreate and onNewIntent post run() to a Handler, and run() reads that extra to pick
 * what to do. With no extra, as on a launcher start, it opens SplashActivity; GotoMain and
 * SplashEnd route to the react_native main screen, RestartApp relaunches the app and kills the
 * process, and ExitApp finishes.
 */
package com.brabevio.boot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brabevio.abc.router.RouteRequest;
import com.brabevio.demo.base.app.BaseActivity;
import com.brabevio.demo.base.utils.Router;

import java.io.Serializable;

public class BootActivity extends BaseActivity implements Runnable
{

    /**
     * Intent extra key under which every helper stores its BootAction; run() tells a plain launch
     * from a helper call by whether this key is present.
     */
    private static final String ACTION_EXTRA = "SpalashActivity";
    /**
     * First BootActivity seen by onCreate or onNewIntent; it is assigned only while null, and
     * restartApp uses it as the Context to start from.
     */
    private static BootActivity instance = null;


    /**
     * Does nothing when no BootActivity has been created yet, since the method has no Context of
     * its own.
     */
    public static void restartApp()
    {
        if (instance != null)
        {
            Context context = instance;
            Intent intent = new Intent(context, BootActivity.class);
            intent.putExtra(ACTION_EXTRA, BootAction.RestartApp);
            // CLEAR_TOP finishes the activities above an existing BootActivity in the task, so the
            // action reaches it through onCreate or onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

    }

    public static void logOut(Context context)
    {
        Intent intent = new Intent(context, BootActivity.class);
        intent.putExtra(ACTION_EXTRA, BootAction.LogOut);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void exitApp(Context context)
    {
        Intent intent = new Intent(context, BootActivity.class);
        intent.putExtra(ACTION_EXTRA, BootAction.ExitApp);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void goLogin(Context context)
    {
        Intent intent = new Intent(context, BootActivity.class);
        intent.putExtra(ACTION_EXTRA, BootAction.GoLogin);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void gotoMain(Context context)
    {
        Intent intent = new Intent(context, BootActivity.class);
        intent.putExtra(ACTION_EXTRA, BootAction.GotoMain);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void splashEnd(Context context)
    {
        Intent intent = new Intent(context, BootActivity.class);
        intent.putExtra(ACTION_EXTRA, BootAction.SplashEnd);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void updateToMain(Context context, Bundle bundle)
    {
        Intent intent = new Intent(context, BootActivity.class);
        intent.putExtra(ACTION_EXTRA, BootAction.UpdateToMain);
        // Extras are merged after the action is set, so a bundle entry under the same key would
        // replace the action.
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    public enum BootAction implements Serializable
    {
        RestartApp,
        GoLogin,
        GotoMain,
        SplashEnd,
        UpdateToMain,
        LogOut,
        ExitApp,
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so the window is created with the no-display
        // style.
        setTheme(R.style.AppTheme_NoDisplay);
        super.onCreate(savedInstanceState);
        if (instance == null)
        {
            instance = this;
        }
        // Posting defers run() until onCreate has returned, so the activity is fully created
        // before it finishes or starts another activity.
        new Handler().post(this);
    }


    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes getIntent() in run() return this new intent rather than the one that
        // first created the activity.
        setIntent(intent);
        if (instance == null)
        {
            instance = this;
        }
        new Handler().post(this);
    }

    @Override
    public void run()
    {

        if (!getIntent().hasExtra(ACTION_EXTRA))
        {
            startActivity(new Intent(BootActivity.this, SplashActivity.class));
            overridePendingTransition(R.anim.base_activity_fade_in, R.anim.base_activity_fade_out);
        } else
        {
            // The extra is written only by the static helpers above, so its value is a BootAction.
            BootAction action = (BootAction) getIntent().getSerializableExtra(ACTION_EXTRA);
            switch (action)
            {
                case RestartApp:
                    // After the app is relaunched through the package's launch intent, the process
                    // is killed, so nothing after these calls runs.
                    finish();
                    Intent restartIntent = getPackageManager().
                            getLaunchIntentForPackage(getPackageName());
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(restartIntent);
                    android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
                    System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
                    break;
                // GoLogin, UpdateToMain and LogOut take no action here and leave the activity
                // open.
                case GoLogin:
                    break;
                case GotoMain:
                {

                    // GotoMain and SplashEnd both ask the react_native route handler for its main
                    // screen, with requestCode -1 and an empty Bundle.
                    Router.getHandler("react_native").route("react_native", "main",
                            new RouteRequest(BootActivity.this), -1, new Bundle());
                    overridePendingTransition(R.anim.base_activity_fade_in, R.anim.base_activity_fade_out);
                }

                break;
                case SplashEnd:
                {

                    Router.getHandler("react_native").route("react_native", "main",
                            new RouteRequest(BootActivity.this), -1, new Bundle());
                    overridePendingTransition(R.anim.base_activity_fade_in, R.anim.base_activity_fade_out);
                }
                break;
                case UpdateToMain:
                    break;
                case LogOut:
                    break;
                case ExitApp:
                    // ExitApp only finishes this activity; the CLEAR_TOP start has already cleared
                    // the activities above it.
                    finish();
                    break;
            }
        }
    }
}
