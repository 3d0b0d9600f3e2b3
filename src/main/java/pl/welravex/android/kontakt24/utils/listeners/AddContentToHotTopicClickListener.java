/*
 * Click handler that uses the event broker to open the content-type choice page for adding content
 * to the hot topic fixed at construction.
 */
package pl.welravex.android.kontakt24.utils.listeners;

import android.os.Bundle;
import android.view.View;

import pl.welravex.android.kontakt24.fragments.Page;
import pl.welravex.android.kontakt24.models.Tuple;
import pl.welravex.android.kontakt24.services.EventBroker;

public class AddContentToHotTopicClickListener implements View.OnClickListener {
    private int hotTopicId;
    private String hotTopicTitle;

    public AddContentToHotTopicClickListener(int hotTopicId, String hotTopicTitle) {
        this.hotTopicId = hotTopicId;
        this.hotTopicTitle = hotTopicTitle;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        // The receiving page must read these same keys back from the bundle.
        args.putInt("hotTopicId", hotTopicId);
        args.putString("hotTopicTitle", hotTopicTitle);

        Tuple<Page, Bundle> message = new Tuple<>(Page.AddContent_ContentTypeChoice, args);
        EventBroker.broadcastMessage(EventBroker.Message.ShowPage, message);
    }
}
