/*
 * Supplies the regions of one country to a spinner, drawing each row as a platform dropdown item
 * with white text. setCountry fills the list from the country's regions, and moves the
 * application's default region to the front when the country is the default country. The last
 * selected position is stored through SharedPreferencesManager rather than in this object, so it
 * outlives the adapter. setCountry casts the context to D6CommunicatorApplication, so the context
 * passed in must be that application object.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.CountryDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Country;
import com.d6.lib.models.Region;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class CountrySpinnerAdapter extends BaseAdapter
{

    private ArrayList<Region> countryArrayList = new ArrayList<>();
    private Context context;
    private int lastSelected;
    private DaoSession daoSession;
    private SharedPreferencesManager sharedPreferencesManager;

    public CountrySpinnerAdapter(Context context, DaoSession daoSession)
    {
        this.daoSession = daoSession;
        this.context = context;
        this.lastSelected = -1;
        this.sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
    }


    @Override
    public int getCount()
    {
        return countryArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.countryArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are region database ids, which is what hasStableIds relies on.
        return this.countryArrayList.get(position).getId();
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (convertView == null)
        {
            final LayoutInflater layoutInflator = LayoutInflater.from(context);
            // BaseAdapter's getDropDownView delegates to getView, so the open dropdown uses this
            // same row.
            v = layoutInflator.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            final TextView title = (TextView) v.findViewById(android.R.id.text1);
            v.setTag(title);
        }
        final TextView text = (TextView) v.getTag();
        text.setText(this.countryArrayList.get(position).getName());
        //!!! Hard coded colour values
        text.setTextColor(context.getResources().getColor(android.R.color.white));
        return v;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public boolean isEmpty()
    {
        return this.countryArrayList.isEmpty();
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    public void setLastSelected(int lastSelected)
    {
        // Persists through the preferences manager, so getLastSelected returns the value even from
        // a new adapter instance.
        sharedPreferencesManager.setSelectedRegion(lastSelected);
    }

    public int getLastSelected()
    {
        return sharedPreferencesManager.getSelectedRegion();
    }


    public void setCountry(Country country)
    {

        Settings applicationSettings = ((D6CommunicatorApplication) context).getApplicationSettings();

        List<Country> defaultCountryList = daoSession.getCountryDao().queryBuilder().where(CountryDao.Properties.Id.eq(applicationSettings.getDefaultCountry())).orderAsc(CountryDao.Properties.Name).list();
        // For a country other than the default one, defaultId is 0, so the first region stays
        // first unless a region has id 0. safeLongToInt throws if the default region id does not
        // fit in an int.
        countryArrayList = new ArrayList<>(setDefualt(country.getRegionList(), country.getId().equals(applicationSettings.getDefaultCountry()) ? safeLongToInt(applicationSettings.getDefaultRegion()) : 0));
        notifyDataSetChanged();
    }

    /**
     * Returns the region whose id equals defaultId first, or the first region if none matches,
     * then the others in their original order. An empty list returns an empty list.
     */
    public ArrayList<Region> setDefualt(List<Region> regionList, int defaultId)
    {
        // Example: regions with ids 3, 7 and 9 and defaultId 7 give 7, 3, 9; with defaultId 5
        // nothing matches and the order stays 3, 7, 9.
        Region def = null;

        if (regionList.size() > 0)
        {
            def = regionList.get(0);
        }

        for (Region region : regionList)
        {
            if (region.getId().longValue() == defaultId)
            {
                def = region;
                break;
            }
        }


        ArrayList<Region> returnList = new ArrayList<>();
        if (def != null)
            returnList.add(def);

        for (Region defaultRegion : regionList)
        {
            if (def != null)
            {
                if (defaultRegion.getId() != def.getId())
                    returnList.add(defaultRegion);
            }

        }

        return returnList;

    }

    /**
     * Narrows a long to an int and throws IllegalArgumentException instead of wrapping around. 42
     * returns 42, while 3000000000 throws.
     */
    public static int safeLongToInt(long l)
    {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }
}
