/*
 * Turns a Document into one HTML page string for a WebView. createHtml appends the sections in a
 * fixed order: a cached header with fonts, CSS and scripts, then body padding, source logo or
 * name, metadata, a gradient rule, title, subtitle, a right-floated facsimile or launcher icon
 * with its action label, and the text sections. Nearly every text block goes through encapsulate,
 * which turns an Android text-appearance style into a paragraph with margins, a bold or normal
 * class, a colour and a font size scaled by the pinch-zoom preference. Inline handlers call
 * window.callback.clickOnFacsimile and clickOnExternalLink, so the hosting WebView has to expose
 * an object under that name.
 */
package com.tornetor.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.DocumentHighligher;
import com.tornetor.android.model.Facsimile;
import com.tornetor.android.model.ISettings;
import com.tornetor.android.model.Image;
import com.tornetor.android.model.Source;

public class DocumentWebViewBuilder {
   @SuppressWarnings("unused")
   private final static String TAG = DocumentWebViewBuilder.class.getSimpleName();

   /**
    * Built on the first call and reused for every later page. The highlight colour is therefore
    * read from whichever Context made that first call.
    */
   private static StringBuilder DEFAULT_WEBVIEW_HEADER = null;

   /**
    * Used as a CSS percent for the facsimile box width and padding. In addSource the same 5 is
    * passed as a dp bottom margin.
    */
   private final static int paddingPercentage = 5;

   /**
    * Order matters: the facsimile div floats right, so it is appended before the pre-intro, intro
    * and story so that this text wraps around it. The body opened by addHtmlBody is closed at the
    * end together with the html tag.
    */
   public static StringBuilder createHtml(final Document document, final View.OnClickListener actionOnClick,
                                          final Context context) {
      final DocumentHighligher documentHighlighter = new DocumentHighligher(context, document);

      final StringBuilder htmlText = new StringBuilder();
      htmlText.append("<html>");
      htmlText.append(getHeader(context));
      addHtmlBody(htmlText);
      addSource(document, htmlText, context);
      addMetadata(document, htmlText, context);
      addGradient(htmlText, context);
      addTitle(document, htmlText, documentHighlighter, context);
      addSubTitle(document, htmlText, documentHighlighter, context);
      addFacsimile(context, document, htmlText, actionOnClick);
      // pre-intro
      addPreIntro(document, htmlText, context, documentHighlighter);
      // intro
      addIntro(document, htmlText, context, documentHighlighter);
      // story
      if (!document.isDisplayExternal()) {
         // Story and image text appear only for documents shown inline. External documents get the
         // reference line instead, unless their source is the manual-insert source, in which case
         // neither appears.
         addStory(document, documentHighlighter, context, htmlText);
         // imageText
         addImageText(document, documentHighlighter, context, htmlText);
      }
      // External reference
      if (document.isDisplayExternal()
          && !document.getSource().getId().equals(Source.MANUAL_INSERT)) {
         addExternalReference(document, actionOnClick, context, htmlText);
      }
      // Byline
      addByline(document, documentHighlighter, context, htmlText);
      // Copyright
      addCopyright(document, context, htmlText);
      // similar headlines
      addSimilarHeadline(document.getChildren(), context, htmlText);
      htmlText.append("</body></html>");
      return htmlText;
   }

   private static void addHtmlBody(final StringBuilder htmlText) {
      // CSS padding order is top, right, bottom, left, so this writes "10px 10px 0 15px". The
      // unitless 0 is valid in CSS.
      htmlText.append("<body style=\"margin:0; padding:");
      int paddingHorizontal = 10;
      int paddingTop = 10;
      int paddingBottom = 0;
      int paddingIndent = 15;
      htmlText.append(paddingTop);
      htmlText.append("px ");
      htmlText.append(paddingHorizontal);
      htmlText.append("px ");
      htmlText.append(paddingBottom);
      htmlText.append(" ");
      htmlText.append(paddingIndent);
      htmlText.append("px;\">");
   }

   private static StringBuilder getHeader(final Context context) {
      // A null check with no locking. The cached builder is only appended from, never changed
      // after it is stored.
      if (DEFAULT_WEBVIEW_HEADER == null) {
         final StringBuilder header = new StringBuilder();
         header.append("<head><style>");
         header.append(" @font-face {font-family: 'ITCFranklinGothic1Book'; src: url('fonts/ITCFranklinGothic1Book.ttf'); } ");
         header.append(" @font-face {font-family: 'ITCFranklinGothic1Med'; src: url('fonts/ITCFranklinGothic1Med.ttf'); } ");
         header.append(" .normal { font-family: 'ITCFranklinGothic1Book'; font-weight: normal; } ");
         header.append(" .bold { font-family: 'ITCFranklinGothic1Med'; font-weight: bold; } ");
         // Elements with class hl get the app's selector colour as their background, converted to
         // an HTML colour string.
         header.append(" .hl { background-color: "
                       + ViewUtils.intColorToHtml(context.getResources().getColor(R.color.selector_color)) + "; } ");
         header.append("</style>");
         // Toggle highlight script
         header.append(" <script type=\"text/javascript\" language=\"javascript\"> ");
         // Toggle highlighting function
         header.append("   function toggleHighlight(){ ");
         // Acts on every element whose name attribute is hl. One with an empty class gains the hl
         // background, and any other loses its class, so each call flips all highlights on or off
         // together.
         header.append("     var elements = document.getElementsByName(\"hl\"); ");
         header.append("     for (var i=0; i<elements.length; i++){ ");
         header.append("       if (elements[i].className == '') ");
         header.append("         elements[i].className = 'hl'; ");
         header.append("       else  ");
         header.append("         elements[i].className = '';  ");
         header.append("     } ");
         header.append("   } ");
         // Reset the notification by clearing the document title
         header.append("   function resetNotification(){");
         // Clearing document.title is how the page signals that the notification was reset.
         header.append("     document.title = '';");
         header.append("     } ");
         header.append(" </script> ");
         header.append("</head>");
         DEFAULT_WEBVIEW_HEADER = header;
      }
      return DEFAULT_WEBVIEW_HEADER;
   }

   /**
    * Only the heading line is written, "Similar news:" in singular or plural form. The cursor is
    * read only for its count, and a null or empty cursor writes nothing.
    */
   private static void addSimilarHeadline(final SummaryCursor childrenCursor, final Context context,
                                          final StringBuilder htmlText) {
      if (childrenCursor != null && childrenCursor.getCount() > 0) {
         if (childrenCursor.getCount() == 1) {
            final StringBuilder text = new StringBuilder();
            text.append(StringUtils.capitalizeFirstLetter(context.getString(R.string.similar_singular)));
            text.append(" ");
            text.append(context.getString(R.string.news_singular));
            text.append(":");
            htmlText.append(encapsulate(context, R.style.normal, text, 10, 0, false));
         } else {
            final StringBuilder text = new StringBuilder();
            text.append(StringUtils.capitalizeFirstLetter(context.getString(R.string.similar_plural)));
            text.append(" ");
            text.append(context.getString(R.string.news_plural));
            text.append(":");
            htmlText.append(encapsulate(context, R.style.normal, text, 10, 0, false));
         }
      }
   }

   private static void addCopyright(final Document document, final Context context, final StringBuilder htmlText) {
      if (!document.isPurepdf() && document.getSource().getCopyright() != null) {
         htmlText.append(encapsulate(context, R.style.light,
                                     escapeHtml(document.getSource().getCopyright() + " "
                                                 + document.getPublishingYear()), true));
      }
   }

   private static void addByline(final Document document, final DocumentHighligher documentHighlighter,
                                 final Context context, final StringBuilder htmlText) {
      // The byline prefix comes from resources unescaped. The byline itself goes through the
      // highlighter, as the title and story do.
      if (document.getByline() != null) {
         final StringBuilder text = new StringBuilder();
         text.append(context.getString(R.string.byline));
         text.append(" ");
         text.append(documentHighlighter.addHighlightSpanForWebView(document.getByline()));
         htmlText.append(encapsulate(context, R.style.light, text, true));
      }
   }

   private static void addExternalReference(final Document document, final View.OnClickListener onclick,
                                            final Context context, final StringBuilder htmlText) {
      // The underline and the click handler are added only when a listener exists. Otherwise the
      // same sentence is plain text.
      if (onclick != null) {
         htmlText.append("<u onClick=\"window.callback.clickOnExternalLink()\">");
      }
      final StringBuilder text = new StringBuilder();
      text.append(context.getString(R.string.displayExternal));
      text.append(" ");
      // The source name is HTML-escaped, while the resource text before it is not.
      text.append(escapeHtml(document.getSource().getName()));
      text.append(".");
      htmlText.append(encapsulate(context, R.style.light, text, true));
      if (onclick != null) {
         htmlText.append("</u>");
      }
   }

   private static void addImageText(final Document document,
                                    final DocumentHighligher documentHighlighter,
                                    final Context context, final StringBuilder htmlText) {
      // The image-text label is followed by the highlighted caption in the normal style, with no
      // margin rule.
      if (document.getImageText() != null) {
         htmlText.append(encapsulate(context, R.style.normal,
                                     context.getString(R.string.image_text) + ": "
                                                 + documentHighlighter.addHighlightSpanForWebView(document.getImageText()),
                                     false));
      }
   }

   private static void addStory(final Document document, final DocumentHighligher documentHighlighter,
                                final Context context, final StringBuilder htmlText) {
      if (document.getStory() != null) {
         htmlText.append(encapsulate(context, R.style.normal,
                                     documentHighlighter.addHighlightSpanForWebView(document.getStory()),
                                     false));
      }
   }

   private static void addSource(final Document document, final StringBuilder htmlText,
                                 final Context context) {
      // add logo
      if (document.getSource().getLogo() != null) {
         // Logos taller than ISettings.SOURCE_LOGO_HEIGHT are narrowed in proportion. For example,
         // with a limit of 35 and a 70-pixel-high bitmap, the width is round(35/70*100)=50%. Logos
         // at or under the limit keep 100%.
         final Image logo = document.getSource().getLogo();
         int logoWidthPercentage = 100;
         // if the logo bitmap is higher than 35 pixels then scale it
         if (logo.getBitmap().getHeight() > ISettings.SOURCE_LOGO_HEIGHT) {
            logoWidthPercentage = (int) Math.round((double) ISettings.SOURCE_LOGO_HEIGHT / logo.getBitmap().getHeight() * 100d);
         }
         htmlText.append("<img style=\"width:");
         htmlText.append(logoWidthPercentage);
         htmlText.append(
               "%; margin-left: auto; margin-right: auto; display:block;\"  src=\"");
         // The logo is referenced by its absolute file path, so the WebView has to be able to load
         // local files.
         htmlText.append(document.getSource().getLogo().getFile().getAbsolutePath());
         htmlText.append("\" /> ");
      } else {
         // add source label
         htmlText.append(encapsulate(context, R.style.subheadline, escapeHtml(document.getSourceName()),
                                     0, paddingPercentage, true));
      }
   }

   private static void addMetadata(final Document document, final StringBuilder htmlText,
                                   final Context context) {
      // The extended metadata is inserted without escaping, with 2dp margins above and below.
      htmlText.append(encapsulate(context, R.style.light,
                                  document.createExtendedMetadata(context.getResources()), 2, 2, true));
   }

   private static void addGradient(final StringBuilder htmlText, final Context context) {
      // A 1dp-high line fading from white to orange and back. The rule is given in both WebKit and
      // Mozilla gradient syntax.
      htmlText.append("<div style=\"height: "
                      + SystemUtils.convertDipToPx(context, 1)
                      + "px; background-image: -webkit-gradient(linear, left top, right top, color-stop(0, rgb(255,255,255)), color-stop(0.5, rgb(245,168,74)), color-stop(1.00, rgb(255,255,255)));"
                      + " background-image: -moz-linear-gradient(left center, rgb(255,255,255) 0%, rgb(245,168,74) 50%, rgb(255,255,255) 100%);" + "\"></div>");
   }

   private static void addTitle(final Document document, final StringBuilder htmlText,
                                final DocumentHighligher documentHighlighter, final Context context) {
      // The title's bottom margin is 10dp only when no subtitle follows. The subtitle then
      // supplies the 10dp gap with its own top margin.
      if (document.getTitle() != null) {
         htmlText.append(encapsulate(context, R.style.headline,
                                     documentHighlighter.addHighlightSpanForWebView(document.getTitle()),
                                     2, document.getSubTitle() == null ? 10 : 0, true));
      }
   }

   private static void addSubTitle(final Document document, final StringBuilder htmlText,
                                   final DocumentHighligher documentHighlighter, final Context context) {
      if (document.getSubTitle() != null) {
         htmlText
               .append(encapsulate(context, R.style.subheadline,
                                   documentHighlighter.addHighlightSpanForWebView(document.getSubTitle()),
                                   document.getTitle() == null ? 2 : 10, 10, true));
      }
   }

   private static void addFacsimile(final Context context, final Document document,
                                    final StringBuilder htmlText, final View.OnClickListener actionOnClick) {
      // The real facsimile is used only when both the facsimile and its bitmap exist. Otherwise a
      // launcher icon named after the media type is shown, for example icons/web_launcher.png for
      // a type named Web.
      if (document.getFacsimileImage() != null
            && document.getFacsimileImage().getImage().getBitmap() != null) {
         appendFacsimileImg(context, document, htmlText, actionOnClick);
      } else {
         appendDummyImg(context, document, htmlText, actionOnClick);
      }
   }

   private static void appendFacsimileImg(final Context context,
                                          final Document document,
                                          final StringBuilder htmlText,
                                          final View.OnClickListener actionOnClick) {
      final Facsimile facsimileImage = document.getFacsimileImage();

      // thumbnail facsimiles are shown larger than the others
      final double displayPercentage = facsimileImage.getType() == Facsimile.THUMBNAIL ? 1.8 : 0.6;
      // Converts the bitmap width to a share of the screen. For example, a 100px thumbnail times
      // 1.8 gives 180px, and on a 720px-wide display that is round(180/720*100)=25%. A 300px
      // non-thumbnail times 0.6 also gives 25%.
      int facsimileImgWidthPercentage = (int) Math
            .round(facsimileImage.getImage().getBitmap().getWidth() * displayPercentage);
      final int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
      facsimileImgWidthPercentage = (int) Math.round(facsimileImgWidthPercentage / (double) displayWidth * 100d);

      final String path = facsimileImage.getImage().getFile().getAbsolutePath();
      appendFacsimileImg(context, document, htmlText, actionOnClick, facsimileImgWidthPercentage,
                         path, true);
   }

   private static void appendDummyImg(final Context context, final Document document,
                                      final StringBuilder htmlText, final View.OnClickListener actionOnClick) {
      int facsimileImgWidthPercentage;
      // The icon is sized as if 72 pixels wide, so on a 720px display it gets
      // round(72/720*100)=10%.
      facsimileImgWidthPercentage = 72;
      final int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
      facsimileImgWidthPercentage = (int) Math.round(facsimileImgWidthPercentage / (double) displayWidth * 100d);
      appendFacsimileImg(context, document, htmlText, actionOnClick, facsimileImgWidthPercentage,
                         "icons/" + document.getSource().getMediaType().getName().toLowerCase() + "_launcher.png", false);
   }

   private static void appendFacsimileImg(final Context context,
                                          final Document document,
                                          final StringBuilder htmlText,
                                          final View.OnClickListener actionOnClick,
                                          final int percentageWidth,
                                          final String path,
                                          final boolean border) {
      // The box is the image percentage plus paddingPercentage wide. Its bottom and left padding
      // of 5% keep the wrapped text away from the image.
      htmlText.append("<div style=\"display: block; float: right; width:");
      htmlText.append(percentageWidth + paddingPercentage);
      htmlText.append("%; padding:0 0 ");
      htmlText.append(paddingPercentage);
      htmlText.append("% ");
      htmlText.append(paddingPercentage);
      htmlText.append("%; margin:0px;\">");
      // The image always carries the facsimile click handler, whatever actionOnClick is. Only real
      // facsimiles get the gray border.
      htmlText.append("<center><img onClick=\"window.callback.clickOnFacsimile()\" ");
      if (border) {
         htmlText.append("style=\"border: 1px solid gray; \"");
      }
      htmlText.append(" width=\"100%\" ");
      htmlText.append(" src=\"");
      htmlText.append(path);
      htmlText.append("\"/>");
      // The label comes from DocumentUtils.getActionLabel. If that throws for a missing source or
      // unknown media type, createHtml throws as well.
      htmlText.append(encapsulate(context, R.style.light,
                                  DocumentUtils.getActionLabel(document, context, actionOnClick), 0, 0, false));
      htmlText.append("</center></div>");
   }

   private static void addPreIntro(final Document document, final StringBuilder htmlText,
                                   final Context context, final DocumentHighligher documentHighlighter) {
      if (document.getPreIntro() != null) {
         htmlText.append(encapsulate(context, R.style.normal_strong,
                                     documentHighlighter.addHighlightSpanForWebView(document.getPreIntro()),
                                     false));
      }
   }

   private static void addIntro(final Document document, final StringBuilder htmlText,
                                final Context context, final DocumentHighligher documentHighlighter) {
      if (document.getIntro() != null) {
         htmlText.append(encapsulate(context, R.style.normal_strong,
                                     documentHighlighter.addHighlightSpanForWebView(document.getIntro()),
                                     false));
      }
   }

   private static String escapeHtml(final Object text) {
      // String.valueOf turns a null argument into the text "null" before encoding, so this never
      // passes null to htmlEncode.
      return TextUtils.htmlEncode(String.valueOf(text));
   }

   private static StringBuilder encapsulate(final Context context, final int textAppearanceResId,
                                            final CharSequence htmlText, final boolean displayBlock) {
      // Integer.MIN_VALUE for both margins tells the full overload to write no margin rule at all.
      return encapsulate(context, textAppearanceResId, htmlText, Integer.MIN_VALUE, Integer.MIN_VALUE,
                         displayBlock);
   }

   private static StringBuilder encapsulate(final Context context,
                                            final int textAppearanceResId,
                                            final CharSequence htmlText,
                                            final int marginTopDp,
                                            final int marginBottomDp,
                                            final boolean displayBlock) {
      // Both values are converted even when they are the MIN_VALUE marker. The results are used
      // only if both margins were given.
      final int marginTopPx = SystemUtils.convertDipToPx(context, marginTopDp);
      final int marginBottomPx = SystemUtils.convertDipToPx(context, marginBottomDp);

      final TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, textAppearanceResId);
      float textSize = textAppearanceSpan.getTextSize();
      // Bold styles map to the bold CSS class, whose font is the medium-weight face from the
      // header. All other styles use the book face.
      final boolean textBold = (textAppearanceSpan.getTextStyle() & Typeface.BOLD) != 0
                               || (textAppearanceSpan.getTextStyle() & Typeface.BOLD_ITALIC) != 0;
      final String textHexColor = ViewUtils.intColorToHtml(textAppearanceSpan
            .getTextColor().getDefaultColor());

      // The style's size is multiplied by the pinch-zoom preference before conversion. For
      // example, a size of 16 at scale 1.5 gives 24, which SystemUtils.convertSpToPx then turns
      // into the px value written below.
      final float pinchZoomScale = PrefCtrl.getPinchZoomScale(context);
      textSize = textSize * pinchZoomScale;
      final StringBuilder builder = new StringBuilder();
      builder.append("<p style=\"");
      if (marginBottomDp != Integer.MIN_VALUE && marginTopDp != Integer.MIN_VALUE) {
         builder.append("margin:");
         builder.append(marginTopPx);
         builder.append("px 0 ");
         builder.append(marginBottomPx);
         builder.append("px 0;");
      }
      if (displayBlock) {
         builder.append(" display:block; ");
      }
      builder.append("\"");
      builder.append(" class=\"");
      if (textBold) {
         builder.append("bold");
      } else {
         builder.append("normal");
      }
      builder.append("\">");
      builder.append("<font size=\"");
      builder.append(String.valueOf((SystemUtils.convertSpToPx(context, textSize))));
      builder.append("px\" color=\"");
      builder.append(textHexColor);
      builder.append("\">");
      // The text is inserted as given, so callers escape plain text themselves and pass
      // highlighted HTML through unchanged.
      builder.append(htmlText);
      builder.append("</font></p>");
      return builder;
   }
}
