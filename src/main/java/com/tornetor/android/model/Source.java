/*
 * Plain data holder for one source, with getters and setters. MANUAL_INSERT marks the source of
 * manually inserted documents, and the logo image is kept apart from the logo file name.
 */
package com.tornetor.android.model;

/**
 * A source of documents, such as a newspaper or a web site. The logo is the decoded image of the
 * logo file, set only when it is read from disk.
 */
public class Source {

	/**
	 * Id of the source of manually inserted documents. It is no id the server gives a real source.
	 */
	public static final Long MANUAL_INSERT = Long.valueOf(-1L);

	/**
	 * Boxed, so a source without an id can hold null.
	 */
	private Long id;
	private String name;
	private String languageIso;
	private String countryIso;
	private MediaType mediaType;
	/**
	 * Only a file name. FileUtils.getLogoFile resolves it to a file in the application's internal
	 * files.
	 */
	private String logoFilename;
	private String copyright;
	/**
	 * May hold an Image whose bitmap is null, when the logo file could not be decoded.
	 */
	private Image logo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguageIso() {
		return languageIso;
	}

	public void setLanguageIso(String languageIso) {
		this.languageIso = languageIso;
	}

	public String getCountryIso() {
		return countryIso;
	}

	public void setCountryIso(String countryIso) {
		this.countryIso = countryIso;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Name of the logo file, without a path.
	 */
	public String getLogoFilename() {
		return logoFilename;
	}

	public void setLogoFilename(String logoFilename) {
		this.logoFilename = logoFilename;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	/**
	 * Null until the logo is read from its file.
	 */
	public Image getLogo() {
		return logo;
	}

	public void setLogo(Image logo) {
		this.logo = logo;
	}

}
