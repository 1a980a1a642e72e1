/*
 * Asks Firebase Instance ID for this install's registration token and stores it through the shared
 * preferences manager, then hands off to LoadActivity and finishes. A failed lookup is logged and
 * hands off the same way, so startup goes on without a fresh token.
 */
package com.d6.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FirebaseLoadActivity extends AppCompatActivity {

    private SharedPreferencesManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        spm = SharedPreferencesManager.getInstance(this);
        D6CommunicatorApplication app = (D6CommunicatorApplication) getApplication();
        app.getDaoSession();

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        spm.setRegistrationId(newToken);
                        init();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("newToken", e.getMessage());
                        init();
                    }
                });
    }

    /**
     * Both listener paths end here. finish() takes this screen off the back stack, so pressing
     * Back in LoadActivity does not return to it.
     */
    private void init(){
        Intent i = new Intent(FirebaseLoadActivity.this, LoadActivity.class);
        startActivity(i);
        finish();
    }
}
