/*
 * Holds one row of the PUSH_MODEL table in memory as plain fields, each with a getter and a setter
 * and no logic or checks of its own. PushModelDao builds instances from cursor rows through the
 * nine-argument constructor or the setters. It reads them back through the getters when it binds
 * insert or update statements. Every field is a boxed type, so null stands for an SQL NULL column
 * and survives a save and a reload unchanged.
 */
package de.rennemex.mlfbase;

/**
 * One received general push message, kept until its dialog was shown and its module opened. Entity stored by PushModelDao.
 */
public class PushModel
{
    /**
     * Null until the row is inserted. The DAO then writes the SQLite row id back here through
     * setId, and a null id lets SQLite choose the key.
     */
    private Long id;
    private String FeatureName;
    private String FeatureParam;
    private String Title;
    private String Message;
    private String CloseButtonText;
    /**
     * Kept as a Boolean rather than a boolean so that three states survive storage: true as 1,
     * false as 0 and null as NULL. ModuleWithMarkOpened works the same way.
     */
    private Boolean DialogOpened;
    private Boolean ModuleWithMarkOpened;
    /**
     * Stored unchanged in an INTEGER column; the shown code applies no unit or conversion.
     */
    private Long DateTimeReceived;

    public PushModel()
    {
    }

    /**
     * Leaves every other field null, so saving such an instance writes NULL into all columns
     * except the key.
     */
    public PushModel(Long id)
    {
        this.id = id;
    }

    /**
     * Parameter order matches the column order that readEntity reads.
     */
    public PushModel(Long id, String featureName, String featureParam, String title, String message, String closeButtonText, Boolean dialogOpened, Boolean moduleWithMarkOpened, Long dateTimeReceived) {
        this.id = id;
        this.FeatureName = featureName;
        this.FeatureParam = featureParam;
        this.Title = title;
        this.Message = message;
        this.CloseButtonText = closeButtonText;
        this.DialogOpened = dialogOpened;
        this.ModuleWithMarkOpened = moduleWithMarkOpened;
        this.DateTimeReceived = dateTimeReceived;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFeatureName() {
        return this.FeatureName;
    }

    public void setFeatureName(String FeatureName) {
        this.FeatureName = FeatureName;
    }

    public String getFeatureParam() {
        return this.FeatureParam;
    }

    public void setFeatureParam(String FeatureParam) {
        this.FeatureParam = FeatureParam;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getMessage() {
        return this.Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getCloseButtonText() {
        return this.CloseButtonText;
    }

    public void setCloseButtonText(String CloseButtonText) {
        this.CloseButtonText = CloseButtonText;
    }

    public Boolean getDialogOpened() {
        return this.DialogOpened;
    }

    public void setDialogOpened(Boolean DialogOpened) {
        this.DialogOpened = DialogOpened;
    }

    public Boolean getModuleWithMarkOpened() {
        return this.ModuleWithMarkOpened;
    }

    public void setModuleWithMarkOpened(Boolean ModuleWithMarkOpened) {
        this.ModuleWithMarkOpened = ModuleWithMarkOpened;
    }

    public Long getDateTimeReceived() {
        return this.DateTimeReceived;
    }

    public void setDateTimeReceived(Long DateTimeReceived) {
        this.DateTimeReceived = DateTimeReceived;
    }
}
