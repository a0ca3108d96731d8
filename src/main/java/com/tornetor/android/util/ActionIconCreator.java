package com.tornetor.android.util;

import android.os.Handler;
import android.view.View;

import com.tornetor.android.model.Document;
import com.tornetor.android.model.MediaType;

/**
 * Helper class to create action icons for this module.
 */
public class ActionIconCreator {
   
   /**
    * Create an onClick hander for a webpageicon.
    * Will return null if the icon should not be shown.
    * @param handler
    * @return
    */
   public static View.OnClickListener createOnClickListenerWeb(final Handler handler,
                                                          final Document document) {
      // The icon is shown only for a WEB source with a non-empty URL. A null document, source or
      // media type hides the icon rather than throwing.
      if (document == null || document.getSource() == null ||
          document.getSource().getMediaType() == null ||
          !document.getSource().getMediaType().equals(MediaType.WEB) || document.getUrl() == null ||
          document.getUrl().length() == 0) {
         return null;
      } else {
         // Callers treat a null listener as "hide the icon". getActionLabel also appends the
         // unavailable label when it gets null.
         return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The listener carries no document data. It only posts MSG_DISPLAY_WEBPAGE, so the
               // handler must already know which document is shown.
               handler.sendEmptyMessage(MsgBuilder.MSG_DISPLAY_WEBPAGE);
            }
         };
      }
   }
   
   /**
    * Create an onClick hander for a blog icon.
    * Will return null if the icon should not be shown.
    * @param handler
    * @return
    */
   public static View.OnClickListener createOnClickListenerBlog(final Handler handler,
                                                           final Document document) {
      // This is the web rule applied to BLOG sources. Blogs post the same MSG_DISPLAY_WEBPAGE as
      // web and broadcast.
      if (document == null || document.getSource() == null ||
          document.getSource().getMediaType() == null ||
          !document.getSource().getMediaType().equals(MediaType.BLOG) ||
          document.getUrl() == null || document.getUrl().length() == 0) {
         return null;
      } else {
         return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               handler.sendEmptyMessage(MsgBuilder.MSG_DISPLAY_WEBPAGE);
            }
         };
      }
   }

   /**
    * Create an onClick hander for a pdf icon.
    * Will return null if the icon should not be shown.
    * @param handler
    * @return
    */
   public static View.OnClickListener createOnClickListenerPdf(final Handler handler,
                                                          final Document document) {
      // Needs a PRINT source and a facsimile. The URL is not checked here.
      if (document == null || document.getSource() == null ||
          document.getSource().getMediaType() == null ||
          !document.getSource().getMediaType().equals(MediaType.PRINT) ||
          !document.hasFacsimile()) {
         return null;
      } else {
         return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // This is the only creator that posts 40 rather than 42, so the handler can tell
               // this action apart from the link actions.
               handler.sendEmptyMessage(MsgBuilder.MSG_DISPLAY_PDF);
            }
         };
      }
   }

   /**
    * Create an onClick hander for a broadcast icon.
    * Will return null if the icon should not be shown.
    * @param handler
    * @return
    */
   public static View.OnClickListener createOnClickListenerForBroadcast(final Handler handler,
                                                                   final Document document) {
      // Needs a BROADCAST source and a non-empty URL.
      if (document == null || document.getSource() == null ||
          document.getSource().getMediaType() == null ||
          !document.getSource().getMediaType().equals(MediaType.BROADCAST) ||
          document.getUrl() == null || document.getUrl().length() == 0) {
         return null;
      } else {
         return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               handler.sendEmptyMessage(MsgBuilder.MSG_DISPLAY_WEBPAGE);
            }
         };
      }
   }
}
