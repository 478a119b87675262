/*
 * Application subclass that tracks activity lifecycles and turns incoming push payloads into
 * either an in-app dialog or a system notification. onCreate sets up crash reporting, Realm, the
 * static context and the AccountManager, then registers itself for activity callbacks. Those
 * callbacks keep counters and a list of live activities. onReceiveNotification drops a payload
 * when no account is stored or none matches its org-instance-number. It first tries to parse a
 * JSON array from the bundle text and falls back to parseFromBundle. Both paths choose
 * showAlertDialog when an activity is resumed and showNotification otherwise, and both build the
 * detail Intent through isServerNoti and getDetailActivityIntent.
 */
package io.valvadex.app.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.elbebex.lantern.RYLA;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.valvadex.app.R;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.views.server.ServerDetailActivity;
import io.valvadex.app.views.url.UrlDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainApp extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MainApp";

    /**
     * Set in onCreate to the application context, and null until then.
     */
    private static Context context;
    /**
     * Registration id held in memory only; onCreate resets it to an empty string.
     */
    private static String regid;
  
    /**
     * Message substrings that mark a URL alert. isServerNoti treats a message that contains any of
     * them as a URL alert, and any other message as a server alert.
     */
    private final static String[] URL_PREFIX = new String[]{"Critical Alert: URL", "Critical Alert: Fullpage loading time", "Critical Alert: Response time of URL", "심각알림: URL"};
    /**
     * Static, so one value is shared across the process; nothing persists it, so it is true again
     * after a process restart.
     */
    private static boolean isFirstRun = true;  // 첫번째 구동인지 저장한다.
    
    public static Context getContext() {
		return context;
	}

    public static String getRegid() {
        return regid;
    }
    public static void setRegid(String regid) {
        MainApp.regid = regid;
    }

  
    /**
     * Lifecycle counters bumped by the callbacks below. They only grow, and state is judged by
     * comparing pairs. Example: A started (1), B started (2), A stopped (1) gives 2 > 1, so the
     * app is still visible.
     */
    private static int resumed = 0;
  private static int paused = 0;
  private static int started = 0;
  private static int stopped = 0;
  public static boolean isApplicationVisible() {
    return started > stopped;
  }
  /**
   * True while some activity has been resumed and not yet paused, e.g. resumed 3 against paused 2.
   */
  public static boolean isApplicationInForeground() {
    return resumed > paused;
  }
  
  /**
   * Activities that have been created and not yet destroyed, in creation order. The last entry
   * hosts in-app alert dialogs.
   */
  private ArrayList<Activity> activityList;
  private AccountManager accountManager;

	@Override
	public void onCreate() {
		super.onCreate();
        Fabric.with(this, new Crashlytics());
        
        RYLA.getInstance().setContext("duf8O8q/FoTGmHkYbRqKpygMncRofWUqzTFH8PjJlFo=",this).startResDump();
        
        // DB
        Realm.init(this);
        // Realm.init must run before the builder and setDefaultConfiguration are used.
        RealmConfiguration config = new RealmConfiguration.Builder().build();
        Realm.setDefaultConfiguration(config);

        context = getApplicationContext();
        regid = "";
        // The list is created before the callbacks are registered, so onActivityCreated never
        // meets a null list.
        activityList = new ArrayList<Activity>();
        registerActivityLifecycleCallbacks(this);
        accountManager = new AccountManager(this);

	}



    @Override
  public void onActivityCreated(Activity activity,
      Bundle savedInstanceState) {

    activityList.add(activity);

  }
  @Override
  public void onActivityDestroyed(Activity activity) {
    activityList.remove(activity);
  }
  @Override
  public void onActivityPaused(Activity activity) {
    paused++;
  }
  @Override
  public void onActivityResumed(Activity activity) {
    resumed++;
  }
  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }
  @Override
  public void onActivityStarted(Activity activity) {
    started++;
  }
  @Override
  public void onActivityStopped(Activity activity) {
    stopped++;
  }
  public AccountManager getAccountManager() {
    return accountManager;
  }
  public ArrayList<Activity> getActivityList() {
      return activityList;
  }


  public void onReceiveNotification(Bundle bundle){
        // Ignores the push entirely when no account is stored.
        if( accountManager.getAllAccountData() == null || accountManager.getAllAccountData().size() == 0 ){ return; }

        String jsonStr = bundle.toString();

        // Drops any text before the first '['. When '[' is at index 0 or absent, the text is left
        // whole.
        int index = jsonStr.indexOf("[");
        if( index > 0 ){
          jsonStr = jsonStr.substring( index );
        }

        String hostGuid;
        String orgInstanceNumber;
        String msg;
        try{
          // Only the first array element is read. A parse error or a missing key lands in the
          // catch, which retries with parseFromBundle.
          JSONArray jsonArray = new JSONArray( jsonStr );
          if( jsonArray == null || jsonArray.length() == 0 ){
            Log.d(TAG, "Failed PushNotification parsing! - size of JsonArray is zero" );
            return;
          }

          JSONObject jsonObj = jsonArray.getJSONObject(0);
          hostGuid = jsonObj.getString("host-guid");
          orgInstanceNumber = jsonObj.getString("org-instance-number");
          msg = jsonObj.getString("msg");
          AccountData data = accountManager.findAccountDataByOrgInstanceNumber( orgInstanceNumber );
          // A push for an org instance that matches no stored account is dropped.
          if( data == null ){ return; }
        } catch (Exception e) {
          Log.d(TAG, "Failed PushNotification json parsing! - exception raised" );
          e.printStackTrace();
          parseFromBundle( bundle );
          return;
        }

        // A resumed activity allows an in-app dialog; otherwise a system notification is posted.
        if (isApplicationInForeground()) {
          showAlertDialog( hostGuid, orgInstanceNumber, msg );
        } else {
          showNotification( hostGuid, orgInstanceNumber, msg );
        }
    }

    /**
     * Fallback that reads msg, host-guid and org-instance-number as separate bundle strings and
     * strips every double quote from each. It then applies the same account check and
     * dialog-or-notification choice. A missing key yields null, whose replace call throws; the
     * exception is caught and logged, and the push is dropped.
     */
    private void parseFromBundle( Bundle bundle ){
      Log.d(TAG, "parseFromBundle" );
        try{
          String msg = bundle.getString("msg");
          // 문자열에 \"가 앞뒤에 포함되어 있어서 이것을 삭제한다.
          msg = msg.replace( "\"", "" );
          String hostGuid = bundle.getString("host-guid");
        hostGuid = hostGuid.replace( "\"", "" );
          String orgInstanceNumber = bundle.getString("org-instance-number");
        orgInstanceNumber = orgInstanceNumber.replace( "\"", "" );

          Log.d( TAG, orgInstanceNumber );
          Log.d( TAG, hostGuid );

          AccountData data = accountManager.findAccountDataByOrgInstanceNumber( orgInstanceNumber );
          if( data == null ){ return; }

          if (isApplicationInForeground()) {
            showAlertDialog( hostGuid, orgInstanceNumber, msg );
          } else {
            showNotification( hostGuid, orgInstanceNumber, msg );
          }

        } catch (Exception e) {
          Log.d(TAG, "Failed PushNotification bundle parsing! - exception raised" );
          e.printStackTrace();
        }
    }

    /**
     * Shows the dialog over the most recently created live activity, so activityList must not be
     * empty. runOnUiThread runs the builder at once on the UI thread, or posts it there from any
     * other thread. Choosing View starts the detail screen from the application context, which
     * works because the intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private void showAlertDialog( final String hostGuid, final String orgInstanceNumber, final String msg ) {
      Log.d(TAG, "Show Alert Dialog" );
      accountManager.findAccountDataByOrgInstanceNumber( orgInstanceNumber );
      
      final Activity activity = activityList.get(activityList.size()-1);

      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          AlertDialog.Builder alert = new AlertDialog.Builder(activity);
          alert.setTitle(getResources().getString(R.string.app_name));
          alert.setMessage(msg);
          alert.setPositiveButton(getResources().getString(R.string.view), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              Intent intent = getDetailActivityIntent( hostGuid, orgInstanceNumber, isServerNoti(msg) );
              startActivity(intent);
            }
          });
          alert.setNegativeButton( getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
          });
          alert.show();
        }
      });
    }

    private void showNotification(String hostGuid, String orgInstanceNumber, String msg) {
      Log.d(TAG, "Show Notification" );
      final Intent intent = getDetailActivityIntent( hostGuid, orgInstanceNumber, isServerNoti(msg) );
      
      // With request code 0 and FLAG_CANCEL_CURRENT, any earlier PendingIntent for the same detail
      // activity is cancelled before this one is created, so the new extras take effect.
      PendingIntent contentIntent = PendingIntent.getActivity(MainApp.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

      NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
      NotificationCompat.Builder builder = new NotificationCompat.Builder( MainApp.this );
      builder.setSmallIcon(R.drawable.ic_launcher);
      builder.setTicker(getResources().getString(R.string.app_name));
      builder.setContentTitle(getResources().getString(R.string.app_name));
      builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
      builder.setContentText(msg);
      builder.setAutoCancel(true);
      builder.setContentIntent(contentIntent);

      Notification noti = builder.build();
      // Vibration and sound defaults are OR-ed into the built notification rather than set on the
      // builder.
      noti.defaults |= Notification.DEFAULT_VIBRATE;
      noti.defaults |= Notification.DEFAULT_SOUND;
      // The id is a random value from 0 to 9999, so successive alerts usually stack; an equal id
      // replaces the earlier notification.
      notificationManager.notify( (int)(Math.random()*10000), noti );
    }

    /**
     * Example: 'Critical Alert: Response time of URL x' contains the third prefix and returns
     * false, which opens UrlDetailActivity. A CPU alert text contains no prefix and returns true,
     * which opens ServerDetailActivity.
     */
    private boolean isServerNoti(String msg) {
      for( int i = 0; i < URL_PREFIX.length; i++ ) {
        if (msg.contains(URL_PREFIX[i])) {
          return false;
        }
      }
      return true;
    }

    /**
     * NEW_TASK is required because the intent is started from the application context. CLEAR_TASK
     * clears the task the detail activity starts in, so it becomes that task's root.
     */
    private Intent getDetailActivityIntent(String hostGuid, String orgInstanceNumber, boolean isServerNoti) {
      Intent intent = null;
      if (isServerNoti) {
        intent = new Intent(MainApp.this, ServerDetailActivity.class);
      } else {
        intent = new Intent(MainApp.this, UrlDetailActivity.class);
      }

      intent.putExtra("host_guid", hostGuid);
      intent.putExtra("received_org_instance_number", orgInstanceNumber);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      return intent;
    }

	/**
	 * Instance accessor over the static flag, so every caller reads and writes the same value.
	 */
	public boolean isFirstRun() {
		return isFirstRun;
	}
	public void setFirstRun( boolean b ) {
		isFirstRun = b;
	}
}
