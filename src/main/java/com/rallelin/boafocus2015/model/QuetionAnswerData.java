/*
 * Holds one question category: its id, a data string, the question count, the attended and
 * submitted flags and a time value. The single constructor needs all six values, and each field
 * can later be replaced through its setter.
 */
package com.rallelin.boafocus2015.model;

public class QuetionAnswerData
{
	String categoryId;
	String data;
	int totalQuetion;
	/**
	 * isAttended and isSubmited are int flags with no range check. time is a plain int whose unit
	 * the code doesn't fix.
	 */
	int isAttended , isSubmited , time;
	
	/**
	 * This is the only constructor, so there is no empty instance; callers must supply every value
	 * at creation.
	 */
	public QuetionAnswerData(String categoryId, String data, int totalQuetion,
			int isAttended , int isSubmited , int time) {
		
		this.categoryId = categoryId;
		this.data = data;
		this.totalQuetion = totalQuetion;
		this.isAttended = isAttended;
		this.isSubmited = isSubmited;
		this.time = time;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getTotalQuetion() {
		return totalQuetion;
	}

	public void setTotalQuetion(int totalQuetion) {
		this.totalQuetion = totalQuetion;
	}

	public int getIsAttended() {
		return isAttended;
	}

	public void setIsAttended(int isAttended) {
		this.isAttended = isAttended;
	}
	
	public int getIsSubmited() {
		return isSubmited;
	}

	public void setIsSubmited(int isSubmited) {
		this.isSubmited = isSubmited;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}


}
