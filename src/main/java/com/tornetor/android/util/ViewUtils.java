/*
 * Builds and styles widgets for document screens and formats strings for them. Both public
 * text-view factories share one private builder that makes a single-line marquee view and then add
 * their text; the other helpers colour list views, turn colours into HTML notation and describe
 * the auto-update setting read through PrefCtrl.
 */
package com.tornetor.android.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.model.DocumentSummary;

public class ViewUtils {
	
	/**
	 * It creates ImageView where is displayed the media type of the document.<br>
	 * No image is set if <code>documentSummary</code> is null
	 * 
	 * @param ctx
	 * @param documentSummary
	 * @return
	 */
	public static ImageView setupMediaType(Context ctx, DocumentSummary documentSummary){
		ImageView mediaType = new ImageView(ctx);
		if(documentSummary != null){
			// When a summary is given, its source and that source's media type must be non-null;
			// the icon resource comes from the media type.
			int imageResId = documentSummary.getSource().getMediaType().getResourceId(); 
			mediaType.setImageResource(imageResId);
		}		
		mediaType.setAdjustViewBounds(true);
		// Three pixels of padding on the right side only.
		mediaType.setPadding(0, 0, 3, 0);
		return mediaType;
	}
	
	/**
	 * It creates a one line text view showing the given string resource.
	 * 
	 * @param ctx
	 * @param textResId
	 * @param themeStyle
	 * @return
	 */
	public static TextView createOneLineTextView(Context ctx, int textResId, int themeStyle) {
		TextView lineTextView = createOneLineTextView(ctx, themeStyle);
		lineTextView.setText(textResId);
		return lineTextView;
	}
	
	/**
	 * It creates the one line title text view
	 *
	 * @param ctx
	 * @param text
	 * @param themeStyle
	 * @return
	 */
	public static TextView createOneLineTextView(Context ctx, CharSequence text, int themeStyle) {
		TextView lineTextView = createOneLineTextView(ctx, themeStyle);
		lineTextView.setText(text);		
		return lineTextView;
	}
	
	private static TextView createOneLineTextView(Context ctx, int themeStyle){
		TextView lineTextView = new TextView(ctx);
		lineTextView.setGravity(Gravity.CENTER_VERTICAL);
		// Single line, horizontal scrolling and marquee ellipsizing together let text longer than
		// the view stay on one line with a 30 px faded horizontal edge instead of wrapping.
		lineTextView.setTextAppearance(ctx, themeStyle);					
		lineTextView.setSingleLine();
		lineTextView.setHorizontalFadingEdgeEnabled(true);
		lineTextView.setVerticalFadingEdgeEnabled(false);
		lineTextView.setFadingEdgeLength(30);
		lineTextView.setHorizontallyScrolling(true);
		lineTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		return lineTextView;
	}
	
	public static void setupListView(ListView listView, Context context, boolean dividerLine){
		listView.setBackgroundColor(context.getResources().getColor(R.color.background_color));
		// The cache colour hint matches the background so the list keeps that colour while it
		// scrolls.
		listView.setCacheColorHint(context.getResources().getColor(R.color.background_color));
		if(dividerLine){
			int[] gradientColors = new int[] {Color.WHITE, context.getResources().getColor(R.color.list_divider_color_dark), Color.WHITE}; 	
			GradientDrawable line = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
			// The 1 by 1 size gives the gradient an intrinsic height of one pixel, so the divider
			// is a thin line fading from white to the dark divider colour and back to white.
			line.setSize(1, 1);
			listView.setDivider(line);
		} else {
			listView.setDivider(new ColorDrawable(Color.WHITE));
		}
	}
	
	public static String intColorToHtml(int color){
		// Drops the first two hex digits, the alpha: 0xFF336699 becomes "ff336699" and then
		// "#336699".
		return "#" + Integer.toHexString(color).substring(2);
	}
	
	public static String createAutoUpdateStatusString(Context context)	{
		if (PrefCtrl.isAutoUpdateEnabled(context)) {			
			// Equal start and end values give the plain activated text; otherwise the -xyz1- and
			// -xyz2- placeholders take the from and to values, so with 7 and 22 those numbers
			// appear in their places.
			if (PrefCtrl.getAutoUpdateFrom(context) == PrefCtrl.getAutoUpdateTo(context)) {
				return context.getString(R.string.push_activated);
			} else {
				return context.getString(R.string.every_day)
						+ " "
						+ context
								.getString(R.string.push_activated_between)
								.replace(
										"-xyz1-",
										String.valueOf(PrefCtrl
												.getAutoUpdateFrom(context)))
								.replace(
										"-xyz2-",
										String.valueOf(PrefCtrl
												.getAutoUpdateTo(context)));
			}
		} else {
			// status 1: awaiting confirmation
			return PrefCtrl.getAutoUpdateStatus(context) == 1 ? 
					context.getString(R.string.push_awaiting_confirmation) : 
						context.getString(R.string.push_deactivated);
		}
	}
}
