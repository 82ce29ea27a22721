/*
 * Plain holder for one member's name, two contact fields, email, education, image and id, set
 * through the constructor or the setters with no checking.
 */
package com.rallelin.boafocus2015.model;

/**
 * One person of the committee or of the e-directory.
 */
public class MemberListItem {

	private String name, contact, contact1, email, education, image, id;

	/**
	 * Every field stays null until set.
	 */
	public MemberListItem() {
	}

	/**
	 * Takes its Strings in field order with id last, unlike the id-first order of ExhibitorsData;
	 * the compiler cannot catch a swapped pair.
	 */
	public MemberListItem(String name, String contact, String contact1, String email,
			String education, String image, String id) {
		this.name = name;
		this.contact = contact;
		this.contact1 = contact1;
		this.email = email;
		this.education = education;
		this.image = image;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContact1() {
		return contact1;
	}

	public void setContact1(String contact1) {
		this.contact1 = contact1;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
