/*
 * Used as the end action of the logo spin; it makes the title text visible.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * End action of the splash logo's spin: shows the title text.
 */
public final class LogoTextEndAction implements Runnable {
    public final TextView textView;

    public LogoTextEndAction(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void run() {
        textView.setVisibility(View.VISIBLE);
    }
}
