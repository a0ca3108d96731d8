/*
 * Renders settings rows from an array of KeyValue pairs into a caller-supplied layout, putting
 * each key in a headline view and each non-null value in a subline view. An in-progress flag greys
 * the text and disables every row. setInProgress changes the flag, but rows repaint only when the
 * list next asks for views.
 */
package com.tornetor.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tornetor.android.R;
import com.tornetor.android.model.KeyValue;

public class SettingsArrayAdapter<E> extends ArrayAdapter<KeyValue> {

  /**
   * This is the same array handed to the superclass, and it is indexed directly by row position.
   */
  private KeyValue[] elements;
  /**
   * The row layout inflated for new rows. It must contain both headline and subline views.
   */
  private int textViewResourceId;
  private boolean inProgress;

  public SettingsArrayAdapter(Context context, int textViewResourceId, KeyValue[] elements, boolean inProgress) {
    super(context, textViewResourceId, elements);
    this.inProgress = inProgress;
    this.textViewResourceId = textViewResourceId;
    this.elements = elements;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    // A recycled row is reused as it is. A new one is inflated without a parent.
    if (v == null) {
      LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = inflater.inflate(textViewResourceId, null);
    }
 
    ViewGroup layout = (ViewGroup) v;
    TextView headline = (TextView)layout.findViewById(R.id.headline);
    headline.setText(elements[position].getKey());
    
    TextView subline = null;
    // A null value empties the subline, which a recycled row may still hold, and it is not
    // recoloured.
    if (elements[position].getValue() != null) {
      subline = (TextView)layout.findViewById(R.id.subline);
      subline.setText(elements[position].getValue());
    } else {
      ((TextView)layout.findViewById(R.id.subline)).setText(null);
    }
    
    // In progress, both lines take the disabled colour. Otherwise the headline is white and the
    // subline lighter. A cleared subline keeps whatever colour its row had before.
    if (inProgress) {
      headline.setTextColor(this.getContext().getResources().getColor(R.color.disabled_link));
      if (subline != null) {
        subline.setTextColor(this.getContext().getResources().getColor(R.color.disabled_link));
      }
    } else {
      headline.setTextColor(this.getContext().getResources().getColor(R.color.white_text));
      if (subline != null) {
        subline.setTextColor(this.getContext().getResources().getColor(R.color.lighter_text));
      }
      
    }

    return layout;
  }
  
  @Override
  public boolean areAllItemsEnabled() {
    // Both checks return the same flag, so during progress the list treats every row as disabled
    // and ignores clicks.
    return !inProgress;
  }

  @Override
  public boolean isEnabled (int position) {
      return !inProgress;
  }

  public void setInProgress(boolean inProgress) {
    this.inProgress = inProgress;
  }
}
