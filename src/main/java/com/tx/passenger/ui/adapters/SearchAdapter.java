/*
 * Supplies rows for address search results, or for recent history when setAddresses is given that
 * flag. The flag also picks each row's icon. Each row's suggest button carries its address as a
 * tag, and a tap hands that address to the OnSuggestListener passed to the constructor. getAddress
 * returns null past the end instead of throwing, and getView then returns the view without binding
 * it. isEmpty reports false while history mode is on, so the list does not report itself empty
 * even when there are no addresses.
 */
package com.tx.passenger.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Address;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
    private final OnSuggestListener suggestListener;
    private List<Address> addresses = new ArrayList<>();
    /**
     * Set together with the list in setAddresses; getView reads it to pick the icon, and isEmpty
     * reads it to decide emptiness.
     */
    private boolean recentHistory;

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    public SearchAdapter(Context context, OnSuggestListener onSuggestListener) {
        super(context, 0);
        this.suggestListener = onSuggestListener;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the stored list itself, so changes made through it appear on the next redraw.
     */
    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses, boolean recentHistory) {
        this.recentHistory = recentHistory;
        // A null list becomes an empty one, so getCount returns 0.
        this.addresses = (addresses == null) ? new ArrayList<Address>() : addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    public Address getAddress(int position) {
        // With three addresses, for example, position 3 returns null rather than throwing.
        return (position < addresses.size()) ? addresses.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.search_list_item, viewGroup, false);
            holder = new ViewHolder(view, suggestListener);
            view.setTag(holder);
        }
        Address address = getAddress(position);
        // An unbound row keeps whatever text and tag it last showed, if it is a recycled view.
        if (address == null)
            return view;
        holder.nameTextView.setText(address.toString());
        holder.descriptionTextView.setText(address.getDescription());
        // suggestClick reads this tag back to know which address was tapped.
        holder.suggestButton.setTag(address);
        holder.iconImageView.setImageResource(recentHistory ? R.drawable.ic_recent_history : R.drawable.ic_search);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row counts as enabled and clickable.
        return true;
    }

    @Override
    public boolean isEmpty() {
        // With recentHistory true and no addresses, for example, this returns false.
        return !recentHistory && super.isEmpty();
    }

    /**
     * Told when the suggest button of a search row is tapped.
     */
    public interface OnSuggestListener {
        void onSuggestClick(Address suggest);
    }

    /**
     * The views of one search row; its suggest button hands the row's address to the listener.
     */
    static class ViewHolder {
        TextView nameTextView;
        TextView descriptionTextView;
        ImageButton suggestButton;
        ImageView iconImageView;
        private final OnSuggestListener listener;

        ViewHolder(View view, OnSuggestListener listener) {
            this.listener = listener;
            ButterKnife.inject(this, view);
        }

        /**
         * Casts the button's tag, which getView set to the row's Address.
         */
        void suggestClick(View v) {
            listener.onSuggestClick((Address) v.getTag());
        }
    }
}
