/*
 * Section of type DIET_BRANCHING carrying a topic, a title, an image name and body text;
 * getContent here takes no Context.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

public class DietBranchingSection extends Section {

	private static final String TAG = DietBranchingSection.class.getSimpleName();
	protected String content;
	private String topic;
	private String title;
	private String imageURL;

	public DietBranchingSection(String topic, String title, String imageURL, String content) {
		super(SectionType.DIET_BRANCHING);
		this.topic = topic;
		this.title = title;
		this.imageURL = imageURL;
		this.content = content;
	}

  public String getTopic() {
    return topic;
  }

	public String getTitle() {
		return title;
	}

	/**
	 * Treats imageURL as a local resource name and resolves it through
	 * Utils.getResourceIdFromName.
	 */
	public int getLocalImage(Context context) {
		return Utils.getResourceIdFromName(context, imageURL);
	}

	/**
	 * An empty imageURL yields ""; any other value is prefixed with the inherited BASE_IMAGE_URL.
	 * imageURL must be non-null, since equals is called on it.
	 */
	public String getImageURL() {
		if (imageURL.equals("")) {
			return "";
		} else {
			return BASE_IMAGE_URL + imageURL;
		}
	}

	public String getContent() {
		return content;
	}

}
