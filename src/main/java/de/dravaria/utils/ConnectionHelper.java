/*
 * Reports whether the device has an active, connected network, using ConnectivityManager's active
 * network info. The three overloads differ in which Context they use and when they call
 * showMessage on a missing connection. The first uses the given context and calls it whenever
 * there is no connection. The second does the same with the application context taken from Global.
 * The third calls it only when visibleToast is true.
 */
package de.dravaria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.dravaria.Global;

public class ConnectionHelper {

    public boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected, and the null check has to come before
        // isConnected is called on it.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected)
            showMessage(context);
        return isConnected;
    }

    public boolean isInternetConnected(){
        ConnectivityManager cm = (ConnectivityManager) Global.getGlobal().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected)
            showMessage(Global.getGlobal().getApplicationContext());
        return isConnected;
    }

    public boolean isInternetConnected(Context context , boolean visibleToast ) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();


        if (visibleToast && !isConnected )
            showMessage(context);
        return isConnected;
    }

    private void showMessage(Context context){
    }
}
