package com.ixtezo.pospal;

import android.app.Application;

import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.provider.DbHelper;

import java.util.List;

/**
 * Holds the process-wide database helper and the logged-in user.
 */
public class KApplication extends Application {

    private static KApplication instance;

    private DbHelper dbHelper;

    private User user;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbHelper = new DbHelper(this);
    }

    public static KApplication getInstance() {
        return instance;
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * The user in memory; when there is none, the first stored user with its pay channels.
     * Null when nobody is logged in.
     */
    public User getLoginUser() {
        if (user == null) {
            List<User> users = dbHelper.getAllUsers();
            if (users.size() > 0) {
                user = users.get(0);
                user.setChannels(dbHelper.getPayChannels());
            }
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
