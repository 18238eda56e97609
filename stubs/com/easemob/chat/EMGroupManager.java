// Stand-in for the Easemob chat SDK 2.x: the groups of the logged-in user. The IM relay keeps no
// groups, so the list stays empty.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    private final List<EMGroup> groups = new ArrayList<EMGroup>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Groups live only in memory here, so there is nothing to load. */
    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        return groups;
    }
}
