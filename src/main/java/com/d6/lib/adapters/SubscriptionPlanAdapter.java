/*
 * Binds a list of Subscription plans to RecyclerView cards. Each card shows the plan's name and
 * description in the locale that matches the saved language choice, and its price with the
 * currency symbol. All cards share one click listener, and each card is tagged with the plan's
 * localized name and its Subscription object, so the listener can tell which plan was tapped.
 * swapData replaces the list and redraws every row.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.d6.lib.R;
import com.d6.lib.models.Subscription;
import com.d6.lib.models.SubscriptionLocale;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.List;

public class SubscriptionPlanAdapter extends RecyclerView.Adapter<SubscriptionPlanAdapter.ViewHolder> {

    private Context context;
    private List<Subscription> subscriptionPlans;
    private View.OnClickListener listener;
    private SharedPreferencesManager sharedPreferencesManager;

    public SubscriptionPlanAdapter(Context context, List<Subscription> subscriptionPlans, View.OnClickListener listener) {
        this.subscriptionPlans = subscriptionPlans;
        this.context = context;
        this.listener = listener;
        sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
    }

    @Override
    public SubscriptionPlanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v1 = inflater.inflate(R.layout.list_item_subscription, parent, false);
        return new ViewHolder(v1, listener);
    }

    @Override
    public void onBindViewHolder(SubscriptionPlanAdapter.ViewHolder holder, int position) {
        Subscription subscription = subscriptionPlans.get(position);

        List<SubscriptionLocale> subscriptionLocalList = subscription.getSubscriptionLocalList();
        // The first locale is the fallback, so each plan needs at least one locale. If several
        // locales match the language choice, the last one wins.
        SubscriptionLocale locale = subscriptionLocalList.get(0);
        for (SubscriptionLocale iteratedLocale : subscriptionLocalList) {
            if (iteratedLocale.getLang() == sharedPreferencesManager.getLanguageChoice()) {
                locale = iteratedLocale;
            }
        }

        holder.planName.setText(locale.getName());
        // The localized name is stored on the card so the click listener can read it without
        // looking up the plan again.
        holder.card.setTag(R.string.TAG_NAME, locale.getName());
        holder.planDescription.setText(locale.getDescription());
        // The symbol and price are joined with no space; for example, symbol € and price 5 give
        // €5.
        holder.planPrice.setText(String.format("%s%s", subscription.getCurrencySymbol(), subscription.getPrice()));
        holder.setItem(subscription);
    }

    @Override
    public long getItemId(int position) {
        // A position past the end of the list falls back to the position itself as its id.
        if(position < subscriptionPlans.size()) {
            return subscriptionPlans.get(position).getIdentifier();
        }else {
            return position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use the same single layout.
        return 0;
    }

    @Override
    public int getItemCount() {
        return subscriptionPlans.size();
    }

    /**
     * Keeps the new list itself and redraws all rows, with no per-item change notices.
     */
    public void swapData(List<Subscription> subscriptionPlans) {
        this.subscriptionPlans = subscriptionPlans;
        this.notifyDataSetChanged();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        CardView card;
        View.OnClickListener listener;

        TextView planName;
        TextView planDescription;
        TextView planPrice;

        ViewHolder(View v, View.OnClickListener listener) {
            super(v);
            this.view = v;
            card = (CardView) v.findViewById(R.id.card);
            this.listener = listener;

            planName = (TextView) v.findViewById(R.id.plan_name);
            planDescription = (TextView) v.findViewById(R.id.plan_description);
            planPrice = (TextView) v.findViewById(R.id.plan_price);

            // The listener is attached once per holder; the plan that was clicked comes from the
            // card tags that are set on each bind.
            card.setOnClickListener(listener);
        }

        public void setItem(Subscription item) {
            // This tag is overwritten on each bind, so a recycled card always carries the plan it
            // currently shows.
            card.setTag(R.string.TAG_OBJECT, item);
        }
    }
}
