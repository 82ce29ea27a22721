/*
 * Holds one row for an event list, either an event or a section header, as plain fields with
 * getters and setters. An event row is filled by the 17-argument constructor, and a header row by
 * the two- or three-argument constructors, which set isHeader, headerTitle and optionally
 * itemCount. Any field a constructor doesn't set keeps its Java default, null or 0. desc, image,
 * speakers and note have no setter, so only that constructor or same-package code writing the
 * fields directly can change them.
 */
package com.rallelin.boafocus2015.model;

public class EventDataItems {
	/**
	 * The fields are package-private, so classes in this package can read and write them without
	 * the setters. rowId has a getter but no setter or constructor argument, so it stays null
	 * unless set that way.
	 */
	String conferenceId , eventId , title , desc , image , speakers , note , link , rowId;
	/**
	 * These flags are ints, not booleans, and nothing here limits them to 0 or 1. calendarId and
	 * isSynced, like rowId, are assigned by no method in this class.
	 */
	int isCancelled , canAttend , isAttending , calendarId , itemCount , isSynced;
	int isHeader;
    
	int headerPosition;
	
	/**
	 * The header title is stored as a long rather than text, and getHeaderTitle hands it back
	 * unchanged.
	 */
	long headerTitle;
	

	/**
	 * The original times and the new times are kept side by side, and the full constructor sets
	 * all of them, so callers can compare a changed schedule with the first one.
	 */
	long date , startTime , endTime ,newStartTime , newEndTime;
	String address ;
	
	/**
	 * Only isAttending is set here, and every other field keeps its default, including isHeader 0.
	 */
	public EventDataItems(int isAttending){
		this.isAttending = isAttending;
		
	}
	public EventDataItems(){
	}
	
	/**
	 * A header built here records its itemCount, while every event field stays null or 0.
	 */
	public EventDataItems(int isHeader , long headerTitle , int itemCount){
		this.isHeader = isHeader;
		this.headerTitle = headerTitle;
		this.itemCount = itemCount;
	
	}
	

	/**
	 * Same as the three-argument header constructor except that itemCount stays 0 until
	 * setItemCount is called.
	 */
	public EventDataItems(int isHeader , long headerTitle){
		this.isHeader = isHeader;
		this.headerTitle = headerTitle;
	}
	
	
	
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	/**
	 * An event built here leaves isHeader, itemCount, headerPosition, rowId, calendarId and
	 * isSynced at their defaults, so it reads as a non-header row with isHeader 0.
	 */
	public EventDataItems(String conferenceId, String eventId, String title, long date,
			long startTime , long endTime, String address, String desc,
			String image, String speakers, long newStartTime, long newEndTime, String note, int isCancelled,
			int canAttend, int isAttending , String link) {
		this.conferenceId = conferenceId;
		this.eventId = eventId;
		this.title = title;
		this.date = date;
		this.startTime = startTime;
		this.endTime = endTime;
		this.address = address;
		this.desc = desc;
		this.image = image;
		this.speakers = speakers;
		this.newStartTime = newStartTime;
		this.newEndTime = newEndTime;
		this.note = note;
		this.isCancelled = isCancelled;
		this.canAttend = canAttend;
		this.isAttending = isAttending;
		this.link = link;
	}
	
	
	
	public int getItemCount() {
		return itemCount;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	public void setIsHeader(int isHeader) {
		this.isHeader = isHeader;
	}
	
	public int getCanAttend() {
		return canAttend;
	}
	public void setCanAttend(int canAttend) {
		this.canAttend = canAttend;
	}
	public void setHeaderPosition(int headerPosition) {
		this.headerPosition = headerPosition;
	}
	public int getHeaderPosition() {
		return headerPosition;
	}
	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDate(long date) {
		this.date = date;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public void setAddress(String address) {
		this.address = address;
		
	}



	public void setNewStartTime(long newStartTime) {
		this.newStartTime = newStartTime;
	}
	public void setNewEndTime(long newEndTime) {
		this.newEndTime = newEndTime;
	}
	
	public void setIsCancelled(int isCancelled) {
		this.isCancelled = isCancelled;
	}
	public void setIsAttending(int isAttending) {
		this.isAttending = isAttending;
	}
	
	/**
	 * This returns the raw int rather than a boolean, so callers must compare it with a value
	 * themselves.
	 */
	public int isHeader() {
		return isHeader;
	}
	
	public long getHeaderTitle() {
		return headerTitle;
	}
	public String getConferenceId() {
		return conferenceId;
	}
	public String getEventId() {
		return eventId;
	}
	public String getRowId() {
		return rowId;
	}
	public String getTitle() {
		return title;
	}
	public long getDate() {
		return date;
	}
	public long getStartTime() {
		return startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public String getDesc() {
		return desc;
	}
	public String getImage() {
		return image;
	}
	public String getAddress() {
		return address;
	}
	public String getSpeakers() {
		return speakers;
	}
	
	
	public long getNewStartTime() {
		return newStartTime;
	}
	public long getNewEndTime() {
		return newEndTime;
	}
	public String getNote() {
		return note;
	}
	public int getIsCancelled() {
		return isCancelled;
	}
	public int getIsAttending() {
		return isAttending;
	}
	public int getCalendarId() {
		return calendarId;
	}
	public int getIsSynced() {
		return isSynced;
	}
	

	
}
