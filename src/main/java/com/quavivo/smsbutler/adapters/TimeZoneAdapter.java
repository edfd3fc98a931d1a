/*
 * Lists time zones as key and value pairs, showing the key as a place name and the value as GMT
 * text, and filters them by a case-insensitive substring of the key. zones is what the list shows
 * and allZones is the full list. Both start as the constructor's list, and each query is matched
 * against allZones. getCount, getItem and getView read zones rather than the array given to
 * ArrayAdapter, so the filter's result decides what appears.
 */
package com.quavivo.smsbutler.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.model.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneAdapter extends ArrayAdapter implements Filterable {
  Context context;
  private Filter filter;
  private List<KeyValuePair> zones;
  private List<KeyValuePair> allZones;

  public TimeZoneAdapter(Context context, List<KeyValuePair> zones) {
    super(context, R.layout.row_time_zone, zones);
    this.context = context;
    this.zones = zones;
    this.allZones = zones;
  }

  public KeyValuePair getZone(int position) {
    return zones.get(position);
  }

  public void restoreZones() {
    // This only swaps the list back, and the view refreshes once something calls
    // notifyDataSetChanged.
    zones = allZones;
  }

  @Override
  public int getCount() {
    return zones.size();
  }

  @Override
  public Filter getFilter() {
    if (filter == null) {
      filter = new TimeZoneFilter();
    }
    return filter;
  }

  @Override
  public Object getItem(int i) {
    return getZone(i);
  }

  @Override
  public long getItemId(int i) {
    // The id is the pair's hashCode rather than its position, so it stays with the pair when
    // filtering moves it to another row.
    return zones.get(i).hashCode();
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // A new holder is made on every call, but it is replaced by the tagged one when a row is
    // recycled.
    TimeZoneViewHolder holder = new TimeZoneViewHolder();

    if (view == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.row_time_zone, null);
      holder.placeName = (TextView) view.findViewById(R.id.tv_place_name);
      holder.gmtTime = (TextView) view.findViewById(R.id.tv_gmt_time);
      view.setTag(holder);
    } else {
      holder = (TimeZoneViewHolder) view.getTag();
    }

    KeyValuePair zone = getZone(i);
    holder.placeName.setText(zone.getKey());
    holder.gmtTime.setText(zone.getValue());

    return view;
  }

  private class TimeZoneFilter extends Filter {

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
      FilterResults filterResults = new FilterResults();
      if (charSequence == null || charSequence.length() == 0) {
        filterResults.values = allZones;
        filterResults.count = allZones.size();
      } else {
        List<KeyValuePair> matches = new ArrayList<>();
        // Each query searches allZones, so a shorter query widens the result again.
        for (KeyValuePair place : allZones) {
          // Upper-casing both sides makes the match case-insensitive, so the queries "lon" and
          // "LON" select the same keys.
          if (place.getKey().toUpperCase().contains(charSequence.toString().toUpperCase())) {
            matches.add(place);
          } else {
            matches.remove(place);
          }
        }///for end
        filterResults.values = matches;
        filterResults.count = matches.size();
      }//else end
      return filterResults;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
      // An empty result still replaces zones, so the list goes blank, and a short toast tells the
      // user that nothing matched.
      if (filterResults.count == 0) {
        Toast.makeText(context, R.string.no_result, Toast.LENGTH_SHORT).show();
        zones = (List<KeyValuePair>) filterResults.values;
        notifyDataSetChanged();
      } else {
        zones = (List<KeyValuePair>) filterResults.values;
        notifyDataSetChanged();
      }
    }
  }

  public class TimeZoneViewHolder {
    TextView placeName;
    TextView gmtTime;
  }
}
