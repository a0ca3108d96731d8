/*
 * Parses a document-feed XML with SAX into Document objects, storing each through DocumentDao as
 * soon as its closing tag is reached, and gathers a summary for the whole batch. startElement
 * handles three cases: the "documents" root supplies the batch counts and profile id lists and
 * starts the progress display, each "document" element opens a new current document and its type,
 * and any other element resets the field name and text buffer. endElement copies the buffered text
 * into the matching field of the current document, and the end of a "document" element stores it
 * and records its ids. After parsing, getParsedData turns the collected sets into a
 * DocumentResults. The sets only grow, so one handler serves one parse.
 */
package com.tornetor.android.dao;

import android.content.Context;
import android.content.res.Resources;

import com.tornetor.android.R;
import com.tornetor.android.model.Document;
import com.tornetor.android.model.ISettings;
import com.tornetor.android.model.MediaType;
import com.tornetor.android.model.Profile;
import com.tornetor.android.model.Source;
import com.tornetor.android.thread.AbstractThreadMessageHandler;
import com.tornetor.android.util.ArrayUtils;
import com.tornetor.android.util.Base64Coder;
import com.tornetor.android.util.DocumentUtils;
import com.tornetor.android.util.FileUtils;
import com.tornetor.android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DocumentHandler extends AbstractHandler {

	private static final String TAG = "DocumentHandler";
	private DocumentDao documentDao;
	// 1 = new unique, 2 = new similar, 3 = updated unique, 4 = updated similar
	private int currentType;
	/**
	 * Mother ids of similar documents; getParsedData removes any id that also arrived as a unique
	 * document.
	 */
	private HashSet<String> mothers;
	/**
	 * Ids of unique documents, new or updated, used only to filter mothers.
	 */
	private HashSet<String> uniques;
	/**
	 * Ids of documents whose type is new unique or new similar.
	 */
	private HashSet<String> newDocIds;
	/**
	 * Source ids of all stored documents; the set collapses repeats.
	 */
	private HashSet<Long> sources;
	
	// Document result attributes
	private String ref;
	/**
	 * The four counts are copied from the root element's attributes and are passed on as given,
	 * not counted from the documents actually parsed.
	 */
	private int newUnique;
	private int newSimilar;
	private int updatedUnique;
	private int updatedSimilar;
	/**
	 * Profile id lists parsed from comma-separated attribute values.
	 */
	private long[] updatedProfiles;
	private long[] deactivatedProfiles;
	private long[] newProfiles;
	
	// Current document
	private Document currentDoc;
	        
	public DocumentHandler(Context context, DocumentDao dao, AbstractThreadMessageHandler messageHandler) {
		super(context, messageHandler);
		this.documentDao = dao;
		this.mothers = new HashSet<String>();
		this.uniques = new HashSet<String>();
		this.newDocIds = new HashSet<String>();
		this.sources = new HashSet<Long>();
	}

    @Override
    public void startDocument() throws SAXException {
    	super.startDocument();
    }
    
    @Override
    public void endDocument() throws SAXException {
    	super.endDocument();
    }
    
	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	super.startElement(uri, localName, qName, attributes);
    	
    	if(localName.equals("documents")) {

    		// <documents ref='bl-1329752861293' new_unique='0' new_similar='81' updated_unique='0' updated_similar='13'
    	    // updated_profiles='53536320' deactivated_profiles='53536321' new_profiles='74401280'>
    	    
    		ref				= attributes.getValue("ref");
    		// A missing count attribute reaches parseInt as null, which throws
    		// NumberFormatException and ends the parse.
    		newUnique 		= Integer.parseInt(attributes.getValue("new_unique"));
    		newSimilar		= Integer.parseInt(attributes.getValue("new_similar"));
    		updatedUnique	= Integer.parseInt(attributes.getValue("updated_unique"));
    		updatedSimilar	= Integer.parseInt(attributes.getValue("updated_similar"));
    		updatedProfiles = ArrayUtils.getLongArrayFromCommaSeparatedString(attributes.getValue("updated_profiles"));
    		deactivatedProfiles = ArrayUtils.getLongArrayFromCommaSeparatedString(attributes.getValue("deactivated_profiles"));
    		newProfiles 	= ArrayUtils.getLongArrayFromCommaSeparatedString(attributes.getValue("new_profiles"));
    		
    		// Runs after the counts above are set, because it sums them for the progress total.
    		prepProgress();
			
    	} else if(localName.equals("document")) {
    		
    		// A fresh Document per element, so no field carries over from the previous document.
    		currentDoc = new Document();
    		
    		// <document type='new_similar'>
    		String type = attributes.getValue("type");
    		// Any type value other than these four throws IllegalArgumentException and aborts the
    		// parse.
    		if(type.equals("new_unique")) {
    			currentType = Document.Type.NEW_UNIQUE;
    		} else if(type.equals("new_similar")) {
    			currentType = Document.Type.NEW_SIMILAR;
    		} else if(type.equals("updated_unique")) {
    			currentType = Document.Type.UPDATED_UNIQUE;
    		} else if(type.equals("updated_similar")) {
    			currentType = Document.Type.UPDATED_SIMILAR;
    		} else {
    			throw new IllegalArgumentException("unknown type: " + type);
    		}
    		
    	} else {
    		
    		// Remembering the element name and clearing the buffer lets endElement know which
    		// field the collected text belongs to.
    		tag = localName;
    		characters = new StringBuilder();
    		
    		if(localName.equals("facsimile_ref")) {
    			// The size is an attribute, so it is read here at the start tag; when pdf_kb is
    			// absent the size is 0.
    			currentDoc.setPdf_filesize_kb( attributes.getValue("pdf_kb") != null ? Integer.parseInt(attributes.getValue("pdf_kb")) : 0);
    		}
    		
    	}
	}
    
	private void prepProgress() {
		// Without a message handler no progress text or total is set.
		if(messageHandler != null) {
			Resources r = context.getResources();
			StringBuilder text = new StringBuilder();
			text.append(r.getString(R.string.fetching));
			text.append(" ");
			// Example: new_unique 0, new_similar 81, updated_unique 0, updated_similar 13 gives 94
			// here and a total of 94 parts.
			int updatedNsimilar = newSimilar + updatedUnique + updatedSimilar;
			text.append(DocumentUtils.getDocumentNewResultsText(newUnique, updatedNsimilar, r));
			messageHandlerText = text.toString();
	    	// finishDocument advances currentPart by one per stored document toward this total.
	    	totalPartsToFetch = newUnique + updatedNsimilar;
	    	setProgressBar(currentPart);
		}
	}
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    	super.characters(ch, start, length);
    }
    
    private Source getCurrentSource() {
    	// Created on first use so that mediatype, source_id and source_name, in any order, fill
    	// the same Source.
    	Source source = currentDoc.getSource();
    	if(source == null) {
    		source = new Source();
    		currentDoc.setSource(source);
    	}
    	return source;
    }
    
    private Profile[] createProfiles(long[] ids) {
    	Profile[] ret = new Profile[ids.length];
    	for(int i = 0; i < ids.length; i++)
    		ret[i] = new Profile(ids[i]);
    	return ret;
    }

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Dispatches on the name saved at the start tag; parse failures in wc, source_id and
		// number_of_children throw and stop parsing.
		if(tag.equals("docid")) {
			
			currentDoc.setId(characters.toString());
			
		} else if(tag.equals("profiles")) {
			
			currentDoc.setProfiles(createProfiles(ArrayUtils.getLongArrayFromCommaSeparatedString(characters.toString())));
			
		} else if(tag.equals("mediatype")) {
			
			getCurrentSource().setMediaType(MediaType.getInstance(characters.toString()));
			
		} else if(tag.equals("wc")) {
			
			currentDoc.setWordCount(Integer.parseInt(characters.toString()));
			
		} else if(tag.equals("date")) {
			
			try {
				// An unparsable date is logged and leaves the field unset, and parsing goes on.
				currentDoc.setPublishingDate(ISettings.APPSERVER_DATEFORMAT.parse(characters.toString()));
			} catch (ParseException e) {
				Log.w(TAG, "Could not parse publishing date: " + characters.toString());
			}
			
		} else if(tag.equals("updated")) {
			
			// An empty element means no correction date is set.
			if(characters.length() != 0) {
				try {
					currentDoc.setCorrectionDate(ISettings.APPSERVER_DATEFORMAT.parse(characters.toString()));
				} catch(ParseException e) {
					Log.w(TAG, "Could not parse correction/updated date: " + characters.toString());
				}
			}
			
		} else if(tag.equals("source_id")) {
			
			getCurrentSource().setId(Long.parseLong(characters.toString()));
			
		} else if(tag.equals("source_name")) {
			
			getCurrentSource().setName(characters.toString());
			
		} else if(tag.equals("edition")) {
			
			currentDoc.setEdition(characters.toString());
			
		} else if(tag.equals("title")) {
			
			currentDoc.setTitle(formatText(characters.toString()));
			
		} else if(tag.equals("subtitle")) {
			
			currentDoc.setSubTitle(formatText(characters.toString()));
			
		} else if(tag.equals("byline")) {
			
			currentDoc.setByline(characters.toString());
			
		} else if(tag.equals("page")) {
			
			currentDoc.setPage(characters.toString());
			
		} else if(tag.equals("number_of_children")) {
			
			currentDoc.setNumberOfChildren(Integer.parseInt(characters.toString()));

		} else if(tag.equals("mother")) {
			
			// An empty mother element leaves the mother unset.
			if(characters.length() != 0)
				currentDoc.setMother(characters.toString());

		} else if(tag.equals("preintro")) {
			
			currentDoc.setPreIntro(formatText(characters.toString()));

		} else if(tag.equals("intro")) {
			
			currentDoc.setIntro(formatText(characters.toString()));
			
		} else if(tag.equals("story")) {
			
			currentDoc.setStory(formatText(characters.toString()));
			
		} else if(tag.equals("image_text")) {
			
			currentDoc.setImageText(formatText(characters.toString()));
			
		} else if(tag.equals("url")) {
			
			currentDoc.setUrl(characters.toString());
			
		} else if(tag.equals("facsimile_ref")) {
			
			currentDoc.setFacsimileReference(characters.toString());
			
		} else if(tag.equals("purepdf")) {
			
			currentDoc.setPurepdf(Boolean.valueOf(characters.toString()));
			
		} else if(tag.equals("facsimile_thumbnail") || tag.equals("facsimile_preview")) {
			
			// The image file name is derived from the document id, so docid must have ended before
			// these elements.
			saveFacsimile(tag);
			
		} else if(tag.equals("access") || tag.equals("retriever")) {

			// Ignored
			
		} else if(tag.length() > 0) {
			Log.w(TAG, "Unknown tag: " + tag);
		}
		// A field is set at its own end tag only; the enclosing end tags find no tag.
		tag = "";

		if (localName.equals("document"))
			finishDocument();
	}
	
	private void finishDocument() {
		// The second argument is true only for the two updated types.
		documentDao.store(currentDoc, currentType == Document.Type.UPDATED_UNIQUE || currentType == Document.Type.UPDATED_SIMILAR);
		// Similar documents contribute their mother id, unique ones their own id.
		if (currentType == Document.Type.NEW_SIMILAR || currentType == Document.Type.UPDATED_SIMILAR) {
			this.mothers.add(currentDoc.getMother());
		} else {
			this.uniques.add(currentDoc.getId());
		}
		
		if(currentType == Document.Type.NEW_UNIQUE || currentType == Document.Type.NEW_SIMILAR)
			newDocIds.add(currentDoc.getId());
		
		// Uses the Source filled in by source_id.
		this.sources.add(currentDoc.getSource().getId());
		
		// Update load progress
		setProgressBar(++currentPart);
	}
	
	private void saveFacsimile(String tag) {
		// An empty element writes no file.
		if(characters.length() > 0) {
			FileOutputStream out = null;
			try {
				byte[] buffer = Base64Coder.decode(characters.toString());
				File imagefile;
				if(tag.equals("facsimile_thumbnail"))
					imagefile = FileUtils.getThumbnailFile(context, currentDoc.getId());
				else // facsimile_preview
					imagefile = FileUtils.getPreviewFile(context, currentDoc.getId());
				// Writes the decoded bytes, replacing any earlier file for this document.
				out = new FileOutputStream(imagefile);
				out.write(buffer);
			} catch (Exception e) {
				// Any failure, including bad Base64, is only logged, so one bad image does not
				// stop the parse.
				Log.e(TAG, "Could not save thumbnail.", e);
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Log.e(TAG, "Could not close FileOutputStream", e);
					}
				}
			}
		}
	}
	
	/**
	 * Converts paragraph and line break markup and newlines into HTML line breaks.
	 */
	private String formatText(String s) {
		// Whitespace around paragraph and break tags is dropped first; example "one <p> two"
		// becomes "one<p>two" and then "one<br /><br />two", while closing "</p>" tags are
		// deleted.
		return s.replaceAll("\\s*(<[pP][/]{0,1}>)\\s*", "<p>")
				.replaceAll("\\s*(<(br|BR|br |BR )[/]{0,1}>)\\s*", "<br/>")
				.replaceAll("\n", "<br />")
				.replaceAll("<[pP][/]{0,1}>", "<br /><br />")
				.replaceAll("<[/][pP]>", "");
	}
	
	/**
	 * 
	 * @return a DocumentResults that does not have a list of updated IDs.
	 */
	@Override
	public DocumentResults getParsedData() {
		// Taken before removeAll so the log can report how many mothers were excluded.
		int totalnew = mothers.size();
		// Edits the set in place, so the returned mothers are only those not fetched as unique
		// documents in this batch.
		mothers.removeAll(uniques);
		Log.i(TAG, mothers.size() + " new mothers found (result excludes " + (totalnew - mothers.size()) + ")");
		return new DocumentResults(ref, newUnique, newSimilar, updatedUnique, updatedSimilar, updatedProfiles, deactivatedProfiles, newProfiles, mothers, sources, newDocIds);
	}
}
