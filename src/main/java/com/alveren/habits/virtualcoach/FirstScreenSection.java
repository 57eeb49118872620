/*
 * Section of type FIRSTSCREEN carrying a topic, a title, a reading time, an image name and body
 * text.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

public class FirstScreenSection extends Section {
	
	protected String content;
	private String topic;
	private String title;
	private String imageURL;
	private String readingTime;
	
	/**
	 * readingTime comes before imageURL here, an order callers must match because both are Strings
	 * and a swap would still compile.
	 */
	public FirstScreenSection(String topic, String title, String readingTime, String imageURL,
			String content) {
		super(SectionType.FIRSTSCREEN);
		this.topic = topic;
		this.title = title;
		this.imageURL = imageURL;
		this.content = content;
		this.readingTime = readingTime;
	}

  public String getTopic() {
    return topic;
  }

	public String getTitle() {
		return title;
	}

	public int getLocalImage(Context context) {
		return Utils.getResourceIdFromName(context, imageURL);
	}
	
	public String getReadingTime(){
		return readingTime;
	}

	public String getImageURL() {
		// An empty imageURL is not special-cased here and yields BASE_IMAGE_URL alone; a null
		// imageURL is appended as the text "null".
		return BASE_IMAGE_URL + imageURL;
	}

	public String getContent(Context context) {
		return content;
	}
}
