/*
 * Builds the user-facing text for document lists and the document view from string resources.
 * Numbers are appended as digits, and each word is picked as singular or plural by comparing its
 * count with 1. getHeadlines copies summary titles into an array. getActionLabel names the
 * source's media type and checks for a stored pdf through FileUtils. It takes the same listener
 * the caller built for the document's icon, so whether the label reads "view …" or "…
 * (unavailable)" follows from whether that icon is clickable.
 */
package com.tornetor.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.tornetor.android.R;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.DocumentSummary;
import com.tornetor.android.model.MediaType;

import java.util.Collection;

public class DocumentUtils {

   /**
    * Appends the unique part, then the updated-similar part, then a trailing news word. For
    * example, unique=2 and updatedSimilar=3 gives "2 new_plural and 3 updatedSimilar_plural
    * news_plural", using the resource texts. With both counts zero, only a space and the singular
    * news word are appended.
    */
   public static StringBuilder getDocumentNewResultsText(final int unique,
                                                         final int updatedSimilar,
                                                         final Resources resources) {
      final StringBuilder text = new StringBuilder();
      if(unique > 0) {
         text.append(unique);
         text.append(" ");
         if(unique == 1) {
            text.append(resources.getString(R.string.new_singular));
         } else {
            text.append(resources.getString(R.string.new_plural));
         }
         if(updatedSimilar > 0) {
            text.append(" ");
            text.append(resources.getString(R.string.and));
            text.append(" ");
         }
      }
      if(updatedSimilar > 0) {
         text.append(updatedSimilar);
         text.append(" ");
         if(updatedSimilar == 1) {
            text.append(resources.getString(R.string.updatedSimilar_singular));
         } else {
            text.append(resources.getString(R.string.updatedSimilar_plural));
         }
      }
      text.append(" ");
      // Singular when neither count is above one, or whenever updatedSimilar is exactly 1. So
      // unique=3 with updatedSimilar=1 is singular, while unique=3 with updatedSimilar=0 is
      // plural.
      if((unique < 2 && updatedSimilar < 2) || updatedSimilar == 1) {
         text.append(resources.getString(R.string.news_singular));
      } else {
         text.append(resources.getString(R.string.news_plural));
      }
      return text;
   }

   /**
    * The leading number is unread, or totalSimilarCount when unread is 0. That number alone picks
    * the unread word's form. Three layouts follow: no similar count, similar count only, or unread
    * with the similar count in brackets. For example, unread=2 and totalSimilarCount=1 gives "2
    * unread_plural news_plural (1 updatedSimilar_singular)". Both zero gives "0 unread_plural
    * news_plural".
    */
   public static StringBuilder getDocumentUnreadResultsText(int unread,
                                                            int totalSimilarCount,
                                                            final Resources resources) {
      final int updatedSimilarSingular = R.string.updatedSimilar_singular;
      final int updatedSimilarPlural = R.string.updatedSimilar_plural;
      final int newReportSingular = R.string.news_singular;
      final int newReportPlural = R.string.news_plural;
      StringBuilder text = new StringBuilder();
      text.append(unread == 0 ? totalSimilarCount : unread);
      text.append(" ");
      text.append(resources.getString(
            (unread == 0 ? totalSimilarCount : unread) == 1 
            ? R.string.unread_singular : R.string.unread_plural));
      text.append(" ");
      if(totalSimilarCount == 0) {
         text.append(resources.getString(unread == 1 ? newReportSingular : newReportPlural));
      } else if(unread == 0) {
         text.append(resources.getString(totalSimilarCount == 1 ? updatedSimilarSingular : updatedSimilarPlural));
         text.append(" ");
         text.append(resources.getString(totalSimilarCount == 1 ? newReportSingular : newReportPlural));
      } else {
         text.append(resources.getString(unread == 1 ? newReportSingular : newReportPlural));
         text.append(" (");
         text.append(totalSimilarCount);
         text.append(" ");
         text.append(resources.getString(totalSimilarCount == 1 ? updatedSimilarSingular : updatedSimilarPlural));
         text.append(")");
      }
      return text;
   }
   
   /**
    * Create an array filled with the headlines of the provides collection of summaries
    * @param results
    * @return
    */
   public static String[] getHeadlines(final Collection<DocumentSummary> results) {
      // Titles keep the collection's iteration order, and an empty collection yields an empty
      // array.
      final String[] headlines = new String[results.size()];
      int pos = 0;
      for (DocumentSummary res : results) {
         headlines[pos] = res.getTitle();
         pos++;
      }
      return headlines;
   }

   /**
    * Provides an action label for the specified document. The label
    * will only be populated with the pdf file size if the document has a
    * facsimile reference with a known size and we do not already
    * have the file in storage.
    * @param document
    * @param context
    * @param onClickListener
    * @return
    */
   public static String getActionLabel(Document document, Context context, View.OnClickListener onClickListener) {
      // The source is required here, and the media type must be one of the four handled below or
      // an IllegalArgumentException is thrown. Callers that build HTML therefore fail the same
      // way.
      if (document.getSource() == null) {
         throw new IllegalArgumentException("Missing source - cannot create action label");
      }
      StringBuilder data = new StringBuilder();
      // The "view" prefix appears only when the icon is clickable, which is when the matching
      // listener factory returned non-null.
      if (onClickListener != null) {
         data.append(context.getString(R.string.view));
         data.append(" ");
      }
      final MediaType mediaType = document.getSource().getMediaType();
      if (mediaType.equals(MediaType.PRINT)) {
         data.append(context.getString(R.string.pdf));
      } else if (mediaType.equals(MediaType.WEB)) {
         data.append(context.getString(R.string.webpage));
      } else if (mediaType.equals(MediaType.BLOG)) {
         data.append(context.getString(R.string.blog));
      } else if (mediaType.equals(MediaType.BROADCAST)) {
         data.append(context.getString(R.string.broadcast));
      } else {
         throw new IllegalArgumentException("Action\u00a0string to mediatype not found - cannot create action label");
      }
      boolean pdfFileExist = false;
      // If the lookup throws, the error is logged and the file counts as absent, so the size can
      // still be shown.
      try {
        pdfFileExist = FileUtils.getPdfFile(context, document.getId()).exists();
      } catch (Exception e) {
         Log.e(DocumentUtils.class.getName(), "Could not determine if pdf file exists",e);
      }
      // The size is shown only when there is a facsimile reference, a positive size and no stored
      // file. For example, 350 kb not yet stored adds " (350kb)" after the media word.
      if (document.getFacsimileReference() != null && document.getPdf_filesize_kb() > 0 && !pdfFileExist) {
         data.append(" (" + document.getPdf_filesize_kb() + "kb)");
      }
      // No listener marks the action as unavailable, giving for example "pdf (unavailable)"
      // instead of "view pdf".
      if (onClickListener == null) {
         data.append(" (" + context.getString(R.string.unavailable) + ")");
      }
      return data.toString();
   }

}
