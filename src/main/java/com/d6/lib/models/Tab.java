/*
 * Plain serializable row with no DAO session, read and written only through its getters and
 * setters.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "TAB".
 * Unread count of a main screen tab, keyed by the tab fragment's class name.
 */
public class Tab implements Serializable {

    private Long identifier;
    /**
     * Stored as a String name, so renaming the fragment class leaves the old row behind under its
     * former name.
     */
    private String fragmentName;
    /**
     * Integer object, so it can be null on a row that was never counted; code that unboxes it must
     * check for null.
     */
    private Integer unreadCount;

    public Tab() {
    }

    public Tab(Long identifier, String fragmentName, Integer unreadCount) {
        this.identifier = identifier;
        this.fragmentName = fragmentName;
        this.unreadCount = unreadCount;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }
}
