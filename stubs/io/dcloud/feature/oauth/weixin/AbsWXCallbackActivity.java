// Stand-in for the hybrid-app host's WeChat sign-in callback activity: it reads the intent it was
// started with, prints it ("signin <intent> <extras>") and finishes.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        StringBuilder extras = new StringBuilder("{");
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            boolean first = true;
            for (String key : bundle.keySet()) {
                if (!first) {
                    extras.append(", ");
                }
                extras.append(key).append('=').append(bundle.get(key));
                first = false;
            }
        }
        extras.append('}');
        System.out.println("signin " + (intent != null ? intent.toUri(0) : "null") + " " + extras);
        finish();
    }
}
