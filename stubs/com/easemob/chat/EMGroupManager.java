// Stand-in for the Easemob chat SDK 2.x: the groups of the logged-in user. The IM relay keeps no
// groups, so the list stays empty and the group listeners are kept but never told.
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    private final List<EMGroup> groups = new ArrayList<EMGroup>();
    private final List<EMGroupChangeListener> groupChangeListeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Groups live only in memory here, so there is nothing to load. */
    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        return groups;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        groupChangeListeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        groupChangeListeners.remove(listener);
    }
}
