/*
 * Shows a splash layout and checks for a network connection. With a connection it starts a thread
 * that waits two seconds, then opens MainActivity and finishes; without one it shows the
 * connection-failed dialog, and the thread is never started.
 */
package hk.obvotix.cpm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

public class SplashScreen extends Activity {
  private Thread mSplashThread;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);
    // Waits 2000 ms on its own monitor as the splash delay. An interrupt, from onDestroy, cancels it.
    mSplashThread = new Thread() {
      @Override
      public void run() {
        try {
          synchronized(this){
            wait(2000);
          }
        }
        catch(InterruptedException ex){
          return;
        }

        Intent intent = new Intent();
        intent.setClass(SplashScreen.this, MainActivity.class);
        startActivity(intent);
        finish();
      }
    };

    if(!checkInternetConnection()) {
      Dialog.connectionFailed(SplashScreen.this);
    } else {
      mSplashThread.start();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Ends the wait early, so MainActivity is not opened after the splash has been destroyed.
    mSplashThread.interrupt();
  }

  /**
   * Returns true only when there is an active network that is both available and connected.
   */
  public boolean checkInternetConnection(){
    ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    return (conMgr.getActiveNetworkInfo() != null
            && conMgr.getActiveNetworkInfo().isAvailable()
            && conMgr.getActiveNetworkInfo().isConnected());
  }
}
