package com.d6.lib.fragments;

/**
 * A tab whose content can be filtered by the search box of MainActivity. Null or empty text
 * restores the unfiltered content.
 */
public interface Searchable {
    void search(String text);
}
