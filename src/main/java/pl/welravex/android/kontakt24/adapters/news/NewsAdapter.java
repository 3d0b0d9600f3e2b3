/*
 * Turns NewsInfoModel items into rows of a layout the caller chooses, which must contain views
 * with the ids title, photo and date. ArrayAdapter owns the item storage and the change
 * notification. This class only binds a row: it takes the holder from the view tag and loads the
 * photo through Picasso.
 */
package pl.welravex.android.kontakt24.adapters.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.TextView;
import pl.welravex.android.kontakt24.models.NewsInfoModel;
import pl.welravex.android.kontakt24.utils.DateTimeUtils;

/**
 * News list rows: title, photo and the short publication date. The list given to the constructor
 * is the adapter's own, so clearItems and addItems change it.
 */
public class NewsAdapter extends ArrayAdapter<NewsInfoModel> {
    /**
     * Any row layout works if it has title, photo and date views; the same id is also handed to
     * the superclass.
     */
    private int layoutId;
    private LayoutInflater inflater;

    public NewsAdapter(Context context, int layoutId, List<NewsInfoModel> news) {
        super(context, layoutId, news);
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    public void clearItems() {
        clear();
    }

    public void addItems(List<NewsInfoModel> news) {
        // ArrayAdapter notifies its list on change by default, so both clear and addAll redraw the
        // list without a separate notifyDataSetChanged.
        addAll(news);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsInfoModel item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.photo = convertView.findViewById(R.id.photo);
            holder.date = convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may still be loading the previous item's photo; cancelling it stops
            // that photo from landing on this row after the new one.
            Picasso.get().cancelRequest(holder.photo);
        }

        holder.title.setText(item.getTitle());
        holder.date.setText(DateTimeUtils.toShortText(item.getPublicationDate()));
        Picasso.get().load(item.getPhotoUrl()).placeholder(R.drawable.placeholder).into(holder.photo);

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        ImageView photo;
        TextView date;
    }
}
