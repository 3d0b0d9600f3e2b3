/*
 * Builds the items of the on-air strip from a list of VideoModel. Each item view is inflated once
 * and keeps its image and title views in a holder stored as its tag. A reused view gets its
 * pending image load cancelled before it is refilled, and thumbnails load through Picasso with a
 * placeholder.
 */
package pl.welravex.android.kontakt24.adapters.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.controls.TextView;
import pl.welravex.android.kontakt24.models.VideoModel;

/**
 * Items of the home page's horizontal on-air strip: each video's thumbnail and title.
 */
public class OnAirAdapter extends BaseAdapter {

    private List<VideoModel> items;
    private LayoutInflater inflater;

    public OnAirAdapter(Context context, List<VideoModel> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final VideoModel item = items.get(i);
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.template_home_on_air, viewGroup, false);
            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.image);
            holder.title = view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A recycled view may still be loading the previous video's thumbnail; cancelling it
            // stops that image from arriving later and covering the new one.
            Picasso.get().cancelRequest(holder.image);
        }

        holder.title.setText(item.getTitle());
        // The placeholder shows until this video's thumbnail arrives.
        Picasso.get().load(item.getPhotoUrl()).placeholder(R.drawable.placeholder).into(holder.image);
        return view;
    }

    private class ViewHolder {
        ImageView image;
        TextView title;
    }
}
