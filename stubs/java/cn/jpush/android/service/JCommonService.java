// Stand-in for the JPush SDK's JCommonService (not served): the app declares a subclass in its manifest;
// with no push connection to keep, the service does nothing and allows no binding.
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
