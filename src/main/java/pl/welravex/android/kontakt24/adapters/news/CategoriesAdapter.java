/*
 * Shows each Identifier as a single line of text, its name, using the platform's
 * simple_list_item_1 row layout. getView reuses a row it is given along with the TextView cached
 * in that row's tag. After destroy drops the inflater, getView returns null instead of a row for
 * every position.
 */
package pl.welravex.android.kontakt24.adapters.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.welravex.android.kontakt24.proxydata.Identifier;

public class CategoriesAdapter extends BaseAdapter {
    private List<Identifier> categories;
    private LayoutInflater inflater;

    public CategoriesAdapter(Context context, List<Identifier> categories) {
        this.categories = categories;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes if it moves within the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater != null) {
            Identifier category = categories.get(position);
            TextView nameTextView;
            if (convertView == null) {
                // Inflated against the parent without attaching, so the list's layout parameters
                // apply and the list attaches the row itself.
                convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                nameTextView = convertView.findViewById(android.R.id.text1);
                // The TextView itself is the tag, so a recycled row gets it back without a lookup.
                convertView.setTag(nameTextView);
            } else {
                nameTextView = (TextView) convertView.getTag();
            }
            nameTextView.setText(category.name);
            return convertView;
        }
        return null;
    }

    public void destroy() {
        inflater = null;
    }
}
