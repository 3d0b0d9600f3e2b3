/*
 * Turns a list of HotTopicMaterial objects into rows built from the template_my_profile_submission
 * layout, with getItem presenting the list back to front. Each getView call reuses a recycled row
 * and its ViewHolder when one is given, then picks one of two looks. Opinion materials show the
 * opinion view and the related hot topic title. Other materials show a title, a lead or rendered
 * content, and a thumbnail loaded by Picasso. Both the adapter and its superclass hold the
 * caller's list reference.
 */
package pl.welravex.android.kontakt24.adapters.myprofile;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.proxydata.HotTopicMaterial;
import pl.welravex.android.kontakt24.utils.Utils;

public class MySubmissionsMaterialsAdapter extends ArrayAdapter<HotTopicMaterial> {
    Context context;
    /**
     * Read directly by getCount and getItem instead of through ArrayAdapter's own accessors.
     */
    List<HotTopicMaterial> materials;


    public MySubmissionsMaterialsAdapter(Context context, int resource, List<HotTopicMaterial> materials) {
        super(context, resource, materials);

        this.materials = materials;
        this.context = context;
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    // items are returned in reverse order, newest first
    @Override
    public HotTopicMaterial getItem(int position) {
        // With five materials, position 0 maps to index 4 and position 4 to index 0, so positions
        // from 0 to size-1 stay in range.
        return materials.get(materials.size() - position - 1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;
        // Fetched through getItem, so the row position is mapped to the reversed index.
        HotTopicMaterial currentMaterial = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a null root, the layout parameters on the template's root element are not
            // applied.
            rowView = inflater.inflate(R.layout.template_my_profile_submission, null);

            holder = new ViewHolder();
            holder.title = rowView.findViewById(R.id.title);
            holder.lead = rowView.findViewById(R.id.lead);
            holder.materialThumbnail = rowView.findViewById(R.id.thumbnail);
            holder.opinionView = rowView.findViewById(R.id.opinion);
            // Storing the holder as the row's tag lets a recycled row skip the findViewById
            // lookups.
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
            // A recycled row may still have a thumbnail load pending for its previous item, and
            // cancelling it keeps that older image from landing in this row.
            Picasso.get().cancelRequest(holder.materialThumbnail);
        }

        // The type match ignores case, so both ARTICLE_OPINION and article_opinion select the
        // opinion look.
        if (currentMaterial != null && "ARTICLE_OPINION".equalsIgnoreCase(currentMaterial.type)) {
            // Visibility is set on every path in both branches because a recycled row keeps
            // whatever state the previous item left.
            holder.materialThumbnail.setVisibility(View.GONE);
            holder.opinionView.setVisibility(View.VISIBLE);
            // The title shows only when related, hotTopic and its title are all present and the
            // title is non-empty; otherwise it is hidden rather than left with old text.
            if (currentMaterial.related != null && currentMaterial.related.hotTopic != null && !Utils.isNullOrEmpty(currentMaterial.related.hotTopic.title)) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(StringEscapeUtils.unescapeHtml4(currentMaterial.related.hotTopic.title));
            } else {
                holder.title.setVisibility(View.GONE);
            }
            holder.lead.setText(StringEscapeUtils.unescapeHtml4(currentMaterial.content));
        } else {
            holder.opinionView.setVisibility(View.GONE);
            holder.materialThumbnail.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            // unescapeHtml4 turns entities such as &amp; into characters but leaves any tags in
            // place as plain text.
            holder.title.setText(StringEscapeUtils.unescapeHtml4(currentMaterial.title));

            if (!Utils.isNullOrEmpty(currentMaterial.lead)) { //uses the lead only when it actually exists, otherwise falls back to the content
                holder.lead.setText(StringEscapeUtils.unescapeHtml4(currentMaterial.lead));
            } else {

                // Html.fromHtml renders markup on JELLY_BEAN and later. On older versions the
                // non-greedy pattern strips tags before entities are unescaped, so "<b>Hi</b>
                // &amp; you" becomes "Hi & you".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.lead.setText(Html.fromHtml(currentMaterial.content));
                } else {
                    String normal = currentMaterial.content.replaceAll("\\<.*?>", "");
                    holder.lead.setText(StringEscapeUtils.unescapeHtml4(normal));
                }
            }


            // The thumbnail comes from the material's own image URL first, then the first
            // attachment's URL; otherwise the image is cleared so a recycled row does not keep the
            // previous picture.
            if (!Utils.isNullOrEmpty(currentMaterial.urlImage)) {
                Picasso.get().load(getItem(position).urlImage).into(holder.materialThumbnail);
            } else if (currentMaterial.attachments != null && currentMaterial.attachments.size() > 0 && !Utils.isNullOrEmpty(currentMaterial.attachments.get(0).url)) {
                Picasso.get().load(getItem(position).attachments.get(0).url).into(holder.materialThumbnail);
            } else {
                holder.materialThumbnail.setImageDrawable(null);
            }
        }

        return rowView;
    }

    /**
     * Caches one row's child views and is kept in that row's tag.
     */
    private class ViewHolder {
        TextView title;
        TextView lead;
        ImageView materialThumbnail;
        View opinionView;
    }

}
