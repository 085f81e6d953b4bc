/*
 * Shows stored notifications, newest first, and clears unread state. On creation it cancels all
 * system notifications, sets the unreadNotifications count in notificationPreferences to zero and
 * removes the launcher badge, then reads every notification row through the content resolver into
 * notificationList. onResume and onDestroy use that same list to save each unseen notification as
 * seen. Later resumes also rebuild the adapter so the rows show the change.
 */
package com.lorvimex.libraryview;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.libraryview.adapters.NotificationAdapter;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.object.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationActivity extends BaseActivity{

    List<Notification> notificationList = new ArrayList<>();
    private LinearLayout emptyListLayout;
    private TextView title;
    private ImageView backButton;
    RecyclerView recyclerView;
    /**
     * Stays false through the first onResume after onCreate, so notifications are marked seen only
     * when the user comes back to this screen.
     */
    private boolean notFirstResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorvimex.R.layout.activity_notification);

        //Clear ShortcutBadger (launcher notifications), system notifications and in app notifications badge
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        SharedPreferences preferences = getSharedPreferences("notificationPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("unreadNotifications", 0);
        // commit writes the zero count synchronously, before the badge is removed.
        editor.commit();
        ShortcutBadger.removeCount(getBaseContext());

        title = (TextView) findViewById(com.lorvimex.R.id.title_notification_activity);
        backButton = (ImageView) findViewById(com.lorvimex.R.id.titlebar_back_button);
        emptyListLayout = (LinearLayout) findViewById(com.lorvimex.R.id.empty_notification_list);
        recyclerView = (RecyclerView) findViewById(com.lorvimex.R.id.notification_recyclerview);

        title.setTypeface(getTypeface(TYPEFACE_SECONDARY));
        title.setText(getString(com.lorvimex.R.string.notification_activity_title));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Cursor cursor = getContentResolver().query(DatabaseContract.getNotificationsUri(getBaseContext()), null, null, null, null);
        // Rows are read in query order and reversed below, so rows A, B, C appear as C, B, A.
        while (cursor.moveToNext()){
            Notification n = new Notification(cursor);
            notificationList.add(n);
        }
        cursor.close();

        // With no rows, the empty-state layout replaces the hidden list.
        if (notificationList.size() > 0){
            emptyListLayout.setVisibility(View.GONE);
            Collections.reverse(notificationList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new NotificationAdapter(this,notificationList));
        }
        else {
            emptyListLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //ogni volta che ritorno su notificationActivity, tutte le notifiche diventano lette
        if (notFirstResume && notificationList.size() > 0){
            for (Notification notification : notificationList){
                // Stored as seen too. A rebuilt adapter is needed for the rows to redraw.
                if (!notification.isSeen())
                    notification.saveContentAsSeen(this, true);
            }
            recyclerView.setAdapter(new NotificationAdapter(this, notificationList));
        }
        notFirstResume = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also marks notifications that were seen only on the first visit, when no later resume
        // happened.
        if (notificationList.size() > 0){
            for (Notification notification : notificationList){
                if (!notification.isSeen())
                    notification.saveContentAsSeen(this, true);
            }
        }
    }
}
