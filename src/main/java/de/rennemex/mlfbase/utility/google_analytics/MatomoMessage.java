package de.rennemex.mlfbase.utility.google_analytics;

/**
 * Class for storing the message we want to send to matomo.
 */
public class MatomoMessage {

	// these are for View posts
	public String ViewFeatureName;
	public String ViewScreenName;
	public String ViewScreenTitle;
	// these are for Event posts
	public String EventCategory;
	public String EventAction;
	public String EventTitle;
	// this is for determining the type of message we send
	public boolean isEvent;

	/**
	 * View message. The event fields stay null, and the caller passes isEvent.
	 */
	public MatomoMessage(String featureName, String screenName, String screenTitle, boolean isEvent) {
		this.isEvent = isEvent;
		this.ViewScreenName = screenName;
		this.ViewScreenTitle = screenTitle;
		this.ViewFeatureName = featureName;
	}

	/**
	 * The flag comes first here and last above. Both overloads take three Strings and a boolean,
	 * so that position is what picks between them.
	 */
	public MatomoMessage(boolean isEvent, String category, String action, String title) {
		this.isEvent = isEvent;
		this.EventCategory = category;
		this.EventAction = action;
		this.EventTitle = title;
	}
}
