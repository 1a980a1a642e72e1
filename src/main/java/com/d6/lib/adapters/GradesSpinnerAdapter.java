/*
 * Queries the grades of one feed once, at construction, in ascending Order, and binds each one to
 * the platform's simple drop-down item layout. The text for each row comes from getTitle. getTitle
 * reads the language choice from shared preferences on every bind and picks the matching
 * GradeLocale.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GradeDao;
import com.d6.lib.models.Grade;
import com.d6.lib.models.GradeLocale;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;

/**
 * Spinner adapter over the grades of one feed, in their Order. Items are Grade objects.
 */
public class GradesSpinnerAdapter extends BaseAdapter {

    private ArrayList<Grade> gradeList = new ArrayList<>();
    private Context context;
    private DaoSession daoSession;

    public GradesSpinnerAdapter(Context context, DaoSession daoSession, Long feedId) {
        this.context = context;
        this.daoSession = daoSession;

        // The only load: grades stored later need a new adapter.
        gradeList = new ArrayList<>(daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(feedId)).orderAsc(GradeDao.Properties.Order).list());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gradeList.size();
    }

    @Override
    public Object getItem(int position) {
        return gradeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return gradeList.get(position).getIdentifier();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).
                    inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            // The TextView itself is the tag, so a reused row needs no second lookup.
            convertView.setTag((TextView) convertView.findViewById(android.R.id.text1));
        }

        TextView tv = (TextView) convertView.getTag();
        // BaseAdapter's getDropDownView calls getView, so this serves both the closed spinner and
        // its drop-down.
        tv.setText(getTitle(gradeList.get(position)));
        return convertView;
    }

    /**
     * The title in the chosen language, else the first locale's title, else an empty string.
     */
    private String getTitle(Grade grade) {
        GradeLocale gradeLocale = null;
        int lang = SharedPreferencesManager.getInstance(context).getLanguageChoice();
        // The loop does not break, so if several locales share the language, the last one wins.
        for (GradeLocale locale : grade.getGradeLocaleList()) {
            // Boxing lang and calling equals treats a locale with a null lang as no match, without
            // unboxing it.
            if (Integer.valueOf(lang).equals(locale.getLang())) {
                gradeLocale = locale;
            }
        }
        // Example: language 2 is chosen but only a language 1 title is stored, so the first locale
        // is used.
        if (gradeLocale == null && grade.getGradeLocaleList().size() > 0) {
            gradeLocale = grade.getGradeLocaleList().get(0);
        }
        // A grade with no locales shows an empty string; a matched locale's title may itself be
        // null.
        return gradeLocale == null ? "" : gradeLocale.getTitle();
    }
}
