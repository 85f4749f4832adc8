// Stand-in for JPush (cn.jpush.android.service.JCommonService), the SDK's background service. With no
// push server it has no connection to keep, so it binds to nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
