// Stand-in for the ad network's banner view. The ad network is not rebuilt: this view only marks,
// in plain words, where its banner would be shown.
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class PlaceholderAdView extends TextView {
    public PlaceholderAdView(Context context) {
        super(context);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad placeholder");
    }
}
