/*
 * Records each ad callback as a short string in heard, in the order the callbacks arrive; an error
 * entry is followed by the error's code.
 */
package testhost;

import com.dormetix.sdk.deliveryad.Ad;
import com.dormetix.sdk.deliveryad.AdError;
import com.dormetix.sdk.deliveryad.AdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Writes down the callbacks it hears. */
public class RecordingAdListener extends AdListener {
    /**
     * The list is wrapped by Collections.synchronizedList, so adds and reads from different
     * threads don't race, but iterating over it still needs a lock on the list.
     */
    public final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    public void onLoaded(Ad ad) {
        heard.add("loaded");
    }

    public void onError(Ad ad, AdError error) {
        heard.add("error " + error.getCode());
    }

    public void onDisplayed(Ad ad) {
        heard.add("displayed");
    }

    public void onClicked(Ad ad) {
        heard.add("clicked");
    }

    public void onDismissed(Ad ad) {
        heard.add("dismissed");
    }
}
