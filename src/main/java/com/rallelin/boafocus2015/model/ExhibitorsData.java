/*
 * Plain holder for one exhibitor's text fields, filled either through the six-argument constructor
 * or field by field through the setters; it does no checking or parsing.
 */
package com.rallelin.boafocus2015.model;

/**
 * One exhibitor; images is the JSON array of its image paths.
 */
public class ExhibitorsData {

	private String id, name, desc, images, contact, moreinfo;

	/**
	 * Leaves every field null until the matching setter runs.
	 */
	public ExhibitorsData() {
	}

	/**
	 * Argument order is id, name, desc, images, contact, moreinfo; all are Strings, so a swapped
	 * pair still compiles.
	 */
	public ExhibitorsData(String id, String name, String desc, String images, String contact,
			String moreinfo) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.images = images;
		this.contact = contact;
		this.moreinfo = moreinfo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getMoreinfo() {
		return moreinfo;
	}

	public void setMoreinfo(String moreinfo) {
		this.moreinfo = moreinfo;
	}
}
