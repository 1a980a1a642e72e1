package com.d6.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.d6.lib.R;
import com.d6.lib.activities.ArticleActivity;
import com.d6.lib.activities.MainActivity;

import org.junit.Test;

public class LiveFeedTest extends MainScreenTabs {

    /** The row on screen at the position (scrolled to it, as the user would). */
    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The position of the first row that shows the text, or -1. */
    private int find(RecyclerView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null && shows(row, text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A10, A18: the synced notices and a sponsored article are listed; the article opens. */
    @Test
    public void listsNoticesAndArticleAndOpensIt() {
        MainActivity main = reachMainScreen(101L);
        LiveFeedFragment feed = openTab(main, LiveFeedFragment.class);
        RecyclerView list = feed.getView().findViewById(R.id.list_feeds);
        waitUntil("the notices and the article listed", () -> find(list, "School closes at 12:00 on Friday") >= 0
                && find(list, "Bring your sports kit tomorrow") >= 0 && find(list, "Back-to-school deals") >= 0);
        assertEquals(-1, find(list, "Sent in error"));

        row(list, find(list, "Back-to-school deals")).performClick();
        Activity article = follow(main);
        assertEquals(ArticleActivity.class, article.getClass());
        assertEquals("Back-to-school deals", ((TextView) article.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Stationery packs for every grade are 20% off this month at partner stores.",
                ((TextView) article.findViewById(R.id.text_body)).getText().toString());
    }
}
