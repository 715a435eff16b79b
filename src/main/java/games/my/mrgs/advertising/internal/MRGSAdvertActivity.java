/*
 * Shows an advert's text under a Close button and reports its closing to the advert that opened
 * it. show() stores that advert in a static field and starts the activity from the application
 * context; finish() clears the field and calls the advert's onClosed, so a close is reported once
 * per show.
 */
package games.my.mrgs.advertising.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import games.my.mrgs.MRGService;

/**
 * Shows an advert's content full screen until the user closes it.
 */
public final class MRGSAdvertActivity extends Activity {
    private static MRGSAdvertImpl showing;

    static void show(MRGSAdvertImpl advert, String content) {
        showing = advert;
        Context context = MRGService.getInstance().getContext();
        // NEW_TASK is needed because the start comes from the application context, not from an
        // Activity.
        context.startActivity(new Intent(context, MRGSAdvertActivity.class)
            .putExtra("content", content)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("content"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(close);
        layout.addView(text);
        setContentView(layout);
    }

    @Override
    public void finish() {
        super.finish();
        // The field is cleared before onClosed runs, so a second finish() reports nothing.
        MRGSAdvertImpl advert = showing;
        showing = null;
        if (advert != null) {
            advert.onClosed();
        }
    }
}
