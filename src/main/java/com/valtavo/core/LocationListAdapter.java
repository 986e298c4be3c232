/*
 * Binds a list of LocationDetail servers to rows of item_server, each showing the long country
 * name and a flag looked up from the short country code. Rows are recycled: when a row is first
 * inflated, a holder caching both child views is stored as its tag, and it is read back when the
 * list passes that row in again.
 */
package com.valtavo.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.vpn.southvpn.R;
import com.valtavo.database.LocationDetail;
import com.valtavo.util.CountryFlags;

import java.util.ArrayList;
import java.util.List;

public class LocationListAdapter extends BaseAdapter {
    Context context;
    List<LocationDetail> locations;

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    public LocationListAdapter(Context context, List<LocationDetail> locations) {
        this.context = context;
        this.locations = locations;

        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (this.locations == null)
            this.locations = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    public LocationDetail getLocation(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LocationDetail location = locations.get(position);

        LocationViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_server, parent, false);

            holder = new LocationViewHolder();
            holder.titleView = view.findViewById(R.id.item_server_text);
            holder.flagView = view.findViewById(R.id.item_server_flag);
            view.setTag(holder);

        } else {
            // Reused rows were inflated by this method, so their tag is a LocationViewHolder.
            holder = (LocationViewHolder) view.getTag();
        }

        holder.titleView.setText(location.getCountryLong());
        holder.flagView.setImageResource(CountryFlags.getFlagResId(context, location.getCountryShort()));

        return view;
    }

    public static class LocationViewHolder {
        public TextView titleView;
        public ImageView flagView;
    }
}
