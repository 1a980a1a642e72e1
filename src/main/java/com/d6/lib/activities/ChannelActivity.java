/*
 * Lets the user subscribe to or unsubscribe from channels shown in an expandable list backed by
 * ChannelListAdapter. Tapping a child row flips that Channel's subscribed flag and writes it
 * through its DAO session, and two menu items set all children at once. The activity result starts
 * as RESULT_CANCELED and becomes RESULT_OK after any change, so the caller can tell whether
 * subscriptions were touched.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.ChannelListAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Channel;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.LocaleManager;

public class ChannelActivity extends AppCompatActivity {

    private DaoSession daoSession;
    private ExpandableListView listView;
    private ChannelListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        getSupportActionBar().setTitle(R.string.channel_activity_subscribed);
        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

        listView = (ExpandableListView) findViewById(R.id.channel_list);
        adapter = new ChannelListAdapter(getApplicationContext(), daoSession);

        listView.setAdapter(adapter);
        //set the result to unchanged
        setResult(RESULT_CANCELED);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView arg0, View v, int groupPosition, int childPosition, long id) {

                // Set before the change so the caller sees RESULT_OK even if only one row was
                // toggled.
                setResult(RESULT_OK);
                Channel checkChannel = (Channel) adapter.getChild(groupPosition, childPosition);
                // A greenDAO entity's update() needs an attached DAO session, so one is attached
                // before each write.
                checkChannel.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
                if (checkChannel.getSubscribed()) {
                    //if subscribed is true set to false and vis versa
                    checkChannel.setSubscribed(false);
                } else {
                    checkChannel.setSubscribed(true);
                }
                // Persists the flipped flag at once; there is no separate save step when leaving
                // the screen.
                checkChannel.update();
                // Redraws the rows so the new subscription state shows immediately.
                adapter.notifyDataSetChanged();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_grades, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up navigation closes the screen with whatever result has been set so far.
            finish();
            return true;
        } else if (item.getItemId() == R.id.select_all) {
            // Select all marks every child in every group subscribed and saves each one;
            // notifyDataSetChanged runs once per child inside the loop.
            setResult(RESULT_OK);
            Channel checkChannel;
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    checkChannel = (Channel) adapter.getChild(i, j);
                    checkChannel.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
                    checkChannel.setSubscribed(true);
                    checkChannel.update();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (item.getItemId() == R.id.deselect_all) {
            // Deselect all mirrors select all but clears every child's subscribed flag.
            setResult(RESULT_OK);
            Channel checkChannel;
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    checkChannel = (Channel) adapter.getChild(i, j);
                    checkChannel.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
                    checkChannel.setSubscribed(false);
                    checkChannel.update();
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Both menu branches fall through to the superclass call rather than returning true
        // themselves.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses the context from LocaleManager.setLocale so this screen's strings follow that
        // locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
