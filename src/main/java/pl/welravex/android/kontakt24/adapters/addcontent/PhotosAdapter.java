/*
 * Feeds a grid of Bitmap thumbnails from a list it shares with the caller. The constructor keeps
 * that list itself, not a copy, so additions and removals here change the caller's list too.
 */
package pl.welravex.android.kontakt24.adapters.addcontent;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import pl.welravex.android.kontakt24.R;

/**
 * Thumbnails of the photos attached on the photos page, in the order they were added, so a grid
 * position is also the index of the photo in App.UploadData.
 */
public class PhotosAdapter extends BaseAdapter {

    private List<Bitmap> photos;
    private LayoutInflater inflater;

    public PhotosAdapter(Context context, List<Bitmap> photos) {
        this.photos = photos;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Unlike removePhotoAt, this does not notify the grid; the caller has to call
     * notifyDataSetChanged afterwards, or the grid keeps its old count.
     */
    public void addPhoto(Bitmap photo) {
        photos.add(photo);
    }

    public void removePhotoAt(int position) {
        // position is an int, so List.remove(int) removes by index, not by object. Every later
        // photo then moves down one place, so grid positions keep matching list indexes.
        photos.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only its bitmap is replaced below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_add_content_photo, parent, false);
        }

        ImageView thumbnail = convertView.findViewById(R.id.thumbnail);
        thumbnail.setImageBitmap(photos.get(position));

        return convertView;
    }
}
