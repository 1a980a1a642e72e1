package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.CustomTabDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.TabDao;
import com.d6.lib.fragments.ContactFragment;
import com.d6.lib.fragments.CustomTabFragment;
import com.d6.lib.fragments.HomeworkFragment;
import com.d6.lib.fragments.LiveFeedFragment;
import com.d6.lib.fragments.MultimediaFragment;
import com.d6.lib.fragments.NewEventFragment;
import com.d6.lib.fragments.NewsFragment;
import com.d6.lib.fragments.ResourceFragment;
import com.d6.lib.fragments.RetailerFragment;
import com.d6.lib.models.CustomTab;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Tab;
import com.d6.lib.models.UserFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the tab list once, in the constructor. Live feed is always first, then the enabled
 * optional tabs in a fixed order, then custom tabs. names, fragmentNames and count always have the
 * same length.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private Map<Integer, String> mFragmentTags;
    private FragmentManager mFragmentManager;
    private Context context;
    private ArrayList<String> names;
    private Settings settings;
    private DaoSession daoSession;
    private Fragment currentFragment;
    private String addOn = "";
    private int count;
    private ArrayList<String> fragmentNames;
    private Map<Integer,String> urlMap;
    private Boolean addOnChanged = false;

    public String getAddOn() {
        return this.addOn;
    }

    /**
     * Marks every page for recreation on the next refresh. See getItemPosition.
     */
    public void setAddOn(String addOn) {
        this.addOn = addOn;
        this.addOnChanged = true;
        notifyDataSetChanged();
    }

    public MainPagerAdapter(FragmentManager fm, Context context, Settings settings, DaoSession daoSession, D6CommunicatorApplication application) {

        super(fm);
        this.context = context;
        this.mFragmentManager = fm;
        mFragmentTags = new HashMap<Integer, String>();
        this.settings = settings;
        names = new ArrayList<String>();
        fragmentNames = new ArrayList<String>();
        this.daoSession = daoSession;
        urlMap = new HashMap<Integer, String>();
        // Every tab label uses the application string if it exists and falls back to the bundled
        // resource string otherwise.
        if (application.hasString("tab.notices")) {
            names.add(application.getString("tab.notices"));
        } else {
            names.add(context.getString(R.string.live_feed));
        }
        fragmentNames.add(LiveFeedFragment.class.getName());

        count = 1;
        // When no settings are passed, the application settings are used. If both are null, only
        // the live feed tab exists.
        if (settings == null) {
            settings = application.getApplicationSettings();
            this.settings = settings;
        }
        if (settings != null && settings.getNewsEnabled()) {
            count++;
            if (application.hasString("tab.news")) {
                names.add(application.getString("tab.news"));
            } else {
                names.add(context.getString(R.string.news));
            }
            fragmentNames.add(NewsFragment.class.getName());
        }
        if (settings != null && settings.getCalendarEnabled()) {
            count++;
            if (application.hasString("tab.events")) {
                names.add(application.getString("tab.events"));
            } else {
                names.add(context.getString(R.string.events));
            }
            fragmentNames.add(NewEventFragment.class.getName());
        }
        if (settings != null && settings.getGalleryEnabled()) {
            count++;
            if (application.hasString("tab.multimedia")) {
                names.add(application.getString("tab.multimedia"));
            } else {
                names.add(context.getString(R.string.multimedia));
            }
            fragmentNames.add(MultimediaFragment.class.getName());
        }
        if (settings != null && settings.getResourceEnabled()) {
            count++;
            if (application.hasString("tab.resources")) {
                names.add(application.getString("tab.resources"));
            } else {
                names.add(context.getString(R.string.resources));
            }
            fragmentNames.add(ResourceFragment.class.getName());
        }
        // The homework tab is also left out for the corporate app type and for two app-name
        // prefixes.
        if (settings != null && settings.getHomeworkEnabled() && !settings.getAppType().equalsIgnoreCase("corporate") && !settings.getAppName().startsWith("Generation") && !settings.getAppName().startsWith("Peterhouse")) {
            count++;
            if (application.hasString("tab.homework")) {
                names.add(application.getString("tab.homework"));
            } else {
                names.add(context.getString(R.string.homework));
            }
            fragmentNames.add(HomeworkFragment.class.getName());
        }
        if (settings != null && settings.getContactEnabled()) {
            count++;
            if (application.hasString("tab.contacts")) {
                names.add(application.getString("tab.contacts"));
            } else {
                names.add(context.getString(R.string.contacts));
            }
            fragmentNames.add(ContactFragment.class.getName());
        }
        // getCouponsEnabled can be null, which counts as disabled.
        if (settings != null && settings.getCouponsEnabled() != null && settings.getCouponsEnabled()) {
            count++;
            if (application.hasString("tab_coupons")) {
                names.add(application.getString("tab_coupons"));
            } else {
                names.add(context.getString(R.string.coupons));
            }
            fragmentNames.add(RetailerFragment.class.getName());
        }
        if (settings != null) {
            List<CustomTab> customTabs = daoSession.getCustomTabDao().queryBuilder().where(CustomTabDao.Properties.FeedId.eq(settings.getIdentifier())).list();
            for (CustomTab customTab : customTabs) {
                count++;
                names.add(application.getString(customTab.getKey()));
                fragmentNames.add(CustomTabFragment.class.getName());
                // count - 1 is this tab's position. For example, with live feed, news and two
                // custom tabs, the URLs are stored under positions 2 and 3.
                urlMap.put(count-1, buildCustomTabURL(customTab));
            }
        }

    }

    public void setAddOnChanged(Boolean addOnChanged) {
        this.addOnChanged = addOnChanged;
    }

    /**
     * Drops any query from the stored URL and appends the listed parameters instead. For example,
     * "path?a=1" with params "feedId,uuid" becomes "path?feedId=<id>&uuid=<uuid>".
     */
    private String buildCustomTabURL(CustomTab customTab) {
        UserFeed userFeed = daoSession.getUserFeedDao().load(settings.getIdentifier());
        String url = customTab.getUrl();
        StringBuilder builder;
        if (url.contains("?")) {
            builder = new StringBuilder(url.substring(0, url.indexOf("?")));
        } else {
            builder = new StringBuilder(url);
        }
        if (customTab.getParams() != null) {
            String[] params = customTab.getParams().split(",");
            // The "?" is added only when more than one name is listed.
            if (params.length > 1){
                builder.append("?");
            }
            // feedId has no "&" prefix but uuid and userId do, so feedId must be listed first.
            // Unknown names are ignored.
            for (String param : params) {

                if (param.equals("feedId")) {
                    builder.append(param);
                    builder.append("=");
                    builder.append(userFeed.getIdentifier());
                } else if (param.equals("uuid")) {
                    builder.append("&");
                    builder.append(param);
                    builder.append("=");
                    builder.append(userFeed.getUuid());
                } else if (param.equals("userId")) {
                    builder.append("&");
                    builder.append(param);
                    builder.append("=");
                    builder.append(userFeed.getUserId());
                }



            }

        }
        return builder.toString();
    }

    /**
     * After an add-on change, every page reports POSITION_NONE, so the pager drops and recreates
     * all fragments. This continues until setAddOnChanged(false) is called.
     */
    @Override
    public int getItemPosition(Object object) {
        if (addOnChanged) return POSITION_NONE;
        return POSITION_UNCHANGED;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = null;
        // Only custom tabs receive arguments, namely the URL built for their position.
        if (fragmentNames.get(position).equals(CustomTabFragment.class.getName())) {
            args = new Bundle();
            args.putString("url", urlMap.get(position));
        }
        // Holds the most recently created fragment. This is not necessarily the page on screen,
        // because the pager also creates neighbouring pages.
        currentFragment = Fragment.instantiate(context, fragmentNames.get(position), args);
        return currentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return names.get(position);
    }


    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            // record the fragment tag here.
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            // The tag is assigned by FragmentPagerAdapter, so getFragment can find the fragment
            // through the manager later.
            mFragmentTags.put(position, tag);
        }
        return obj;
    }

    /**
     * Returns null for positions that have not been instantiated yet.
     */
    public Fragment getFragment(int position) {
        String tag = mFragmentTags.get(position);
        if (tag == null)
            return null;
        return mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * Unread rows are keyed by fragment class name, so all custom tabs share one count. If zero
     * rows match, or more than one, the result is 0.
     */
    public int getUnreadCount(int position) {
        List<Tab> tabList = daoSession.getTabDao().queryBuilder().where(TabDao.Properties.FragmentName.eq(fragmentNames.get(position))).list();
        if (tabList.size() == 1) {
            return tabList.get(0).getUnreadCount();
        }
        return 0;
    }

    public int getColor() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return Color.parseColor(settings.getColor());
    }

    /**
     * Clears the count by deleting the matching rows rather than setting them to zero.
     */
    public void clearUnreadCount(int position){
        List<Tab> tabList = daoSession.getTabDao().queryBuilder().where(TabDao.Properties.FragmentName.eq(fragmentNames.get(position))).list();
        daoSession.getTabDao().deleteInTx(tabList);
    }

    public String getName(int position) {
        return names.get(position);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public String getFragmentName(int position) {
        return fragmentNames.get(position);
    }
}
