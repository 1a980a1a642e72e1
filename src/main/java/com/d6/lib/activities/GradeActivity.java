/*
 * Lists grades in an expandable list grouped by the adapter and lets the user subscribe or
 * unsubscribe. Tapping a child toggles its subscribed flag, and the menu turns the flag on or off
 * for every child. Each change is written through the entity's DAO session. The activity result
 * moves from RESULT_CANCELED to RESULT_OK once any change is made, so the caller can tell whether
 * subscriptions changed.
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
import com.d6.lib.adapters.GradeListAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.LocaleManager;

public class GradeActivity extends AppCompatActivity {
    private GradeListAdapter adapter;
    private ExpandableListView listView;
    private DaoSession daoSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        // The action bar is tinted only when a color is set, since parseColor would throw on null.
        if (settings.getColor() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        }

        getSupportActionBar().setTitle(R.string.subscribed_grades);
        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        listView = (ExpandableListView) findViewById(R.id.channel_list);
        adapter = new GradeListAdapter(getApplicationContext(), daoSession);
        listView.setAdapter(adapter);

        // The empty view is attached only if the adapter has no rows when the screen opens.
        if (adapter.isEmpty()) {
            listView.setEmptyView(findViewById(R.id.empty_message));
        }

        // This is the result if the user leaves without changing anything; any child click or
        // select/deselect all switches it to RESULT_OK.
        setResult(RESULT_CANCELED);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long l) {
                setResult(RESULT_OK);

                Grade grade = (Grade) adapter.getChild(groupPos, childPos);
                // The entity from the adapter is given a DAO session so that update() can write
                // the toggled flag to the database.
                grade.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());


                if (grade.getSubscribed()) {
                    grade.setSubscribed(false);
                } else {
                    grade.setSubscribed(true);
                }

                grade.update();
                // Redraws the rows so the changed subscription shows at once; returning true marks
                // the click as handled.
                adapter.notifyDataSetChanged();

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

        // The Up/home button just finishes; every other item is handled below and then passed to
        // the superclass.
        if (id != android.R.id.home) {
            if (item.getItemId() == R.id.select_all) {
                setResult(RESULT_OK);
                // Walks every child of every group and writes each one at once. For example, 3
                // groups of 4 grades means 12 updates, with the adapter notified after each one.
                int numGroups = adapter.getGroupCount();

                for (int i = 0; i < numGroups; i++) {
                    int numItems = adapter.getChildrenCount(i);

                    for (int k = 0; k < numItems; k++) {
                        Grade grade = (Grade) adapter.getChild(i, k);
                        grade.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());

                        grade.setSubscribed(true);
                        grade.update();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (item.getItemId() == R.id.deselect_all) {
                setResult(RESULT_OK);
                int numGroups = adapter.getGroupCount();

                for (int i = 0; i < numGroups; i++) {
                    int numItems = adapter.getChildrenCount(i);

                    for (int k = 0; k < numItems; k++) {
                        // The same walk as select all, clearing the flag instead of setting it.
                        Grade channel = (Grade) adapter.getChild(i, k);
                        channel.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());

                        channel.setSubscribed(false);
                        channel.update();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            return super.onOptionsItemSelected(item);
        } else {
            finish();
            return true;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
