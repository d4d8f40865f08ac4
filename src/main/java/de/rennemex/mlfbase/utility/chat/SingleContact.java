package de.rennemex.mlfbase.utility.chat;

/**
 * A chat contact: the contacts module it comes from, its user id and its name.
 */
public class SingleContact {
    private final String featureName;
    private final String userId;
    private final String userName;

    public SingleContact(String featureName, String userId, String userName) {
        this.featureName = featureName;
        this.userId = userId;
        this.userName = userName;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
