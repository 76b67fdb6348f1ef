// Stands in for mapviewballoons' com.readystatesoftware.mapviewballoons.BalloonOverlayView, which
// no registry serves: the balloon shown above a tapped item, with its title and snippet, a ">"
// disclosure mark and an "x" close button.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

/**
 * Builds the balloon's views in code, where the library inflates them from its own layout
 * resource; the "x" also gets no click listener here, while the library's close button hides the
 * balloon.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends LinearLayout {

	private final TextView title;
	private final TextView snippet;
	final TextView disclosure;
	final TextView close;

	public BalloonOverlayView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setStroke(1, Color.GRAY);
		background.setCornerRadius(padding);
		setBackgroundDrawable(background);

		LinearLayout text = new LinearLayout(context);
		text.setOrientation(VERTICAL);
		title = new TextView(context);
		title.setTextColor(Color.BLACK);
		snippet = new TextView(context);
		snippet.setTextColor(Color.DKGRAY);
		text.addView(title);
		text.addView(snippet);
		addView(text);

		disclosure = new TextView(context);
		disclosure.setText(">");
		disclosure.setTextColor(Color.GRAY);
		disclosure.setPadding(padding, 0, 0, 0);
		addView(disclosure);

		close = new TextView(context);
		close.setText("x");
		close.setTextColor(Color.GRAY);
		close.setPadding(padding, 0, 0, 0);
		addView(close);
	}

	public void setData(Item item) {
		title.setText(item.getTitle());
		title.setVisibility(item.getTitle() != null ? View.VISIBLE : View.GONE);
		snippet.setText(item.getSnippet());
		snippet.setVisibility(item.getSnippet() != null ? View.VISIBLE : View.GONE);
	}
}
