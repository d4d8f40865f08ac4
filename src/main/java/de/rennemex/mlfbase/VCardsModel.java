/*
 * Holds one contact card as plain fields: a nullable Long id, text for user, owner, name parts,
 * job, organization, e-mail, phone, note and image, three Boolean flags and a Long Created value.
 * Values go in through one of three constructors or the setters and come out through the matching
 * getters, none of which check or convert anything.
 */
package de.rennemex.mlfbase;

/**
 * A networking contact card: my own card (IsMe) or a collected contact. Entity stored by VCardsModelDao.
 */
public class VCardsModel
{
    /**
     * Boxed, so it stays null until a constructor or setId gives it a value.
     */
    private Long id;
    private String UserId;
    private String OwnerId;
    /**
     * The three flags are boxed Booleans: only the no-argument constructor sets them to false, and
     * the other two constructors can leave them null.
     */
    private Boolean IsMe;
    private Boolean IsContact;
    private Boolean IsFavorite;
    private String FirstName;
    private String Name;
    private String NamePrefix;
    private String JobTitle;
    private String Organization;
    private String Email;
    private String Phone;
    private String Note;
    private String ImageId;
    private Long Created;

    /**
     * Starts every flag at false and every other field, id included, at null.
     */
    public VCardsModel()
    {
        this.IsMe = false;
        this.IsContact = false;
        this.IsFavorite = false;
    }

    /**
     * Sets only the id; the flags stay null here, unlike in the no-argument constructor, so code
     * that unboxes getIsMe, getIsContact or getIsFavorite must expect null.
     */
    public VCardsModel(Long id)
    {
        this.id = id;
    }

    /**
     * Parameter order matches the column order that readEntity reads.
     */
    public VCardsModel(Long id, String userId, String ownerId, Boolean isMe, Boolean isContact, Boolean isFavorite, String firstName, String name, String namePrefix, String jobTitle, String organization, String email, String phone, String note, String imageId, Long created) {
        // Each argument is stored as given, nulls included, with no defaults applied.
        this.id = id;
        this.UserId = userId;
        this.OwnerId = ownerId;
        this.IsMe = isMe;
        this.IsContact = isContact;
        this.IsFavorite = isFavorite;
        this.FirstName = firstName;
        this.Name = name;
        this.NamePrefix = namePrefix;
        this.JobTitle = jobTitle;
        this.Organization = organization;
        this.Email = email;
        this.Phone = phone;
        this.Note = note;
        this.ImageId = imageId;
        this.Created = created;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getOwnerId() {
        return this.OwnerId;
    }

    public void setOwnerId(String OwnerId) {
        this.OwnerId = OwnerId;
    }

    /**
     * Returns the boxed value, which may be null depending on how the object was built.
     */
    public Boolean getIsMe() {
        return this.IsMe;
    }

    public void setIsMe(Boolean IsMe) {
        this.IsMe = IsMe;
    }

    public Boolean getIsContact() {
        return this.IsContact;
    }

    public void setIsContact(Boolean IsContact) {
        this.IsContact = IsContact;
    }

    public Boolean getIsFavorite() {
        return this.IsFavorite;
    }

    public void setIsFavorite(Boolean IsFavorite) {
        this.IsFavorite = IsFavorite;
    }

    public String getFirstName() {
        return this.FirstName;
    }

    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getNamePrefix() {
        return this.NamePrefix;
    }

    public void setNamePrefix(String NamePrefix) {
        this.NamePrefix = NamePrefix;
    }

    public String getJobTitle() {
        return this.JobTitle;
    }

    public void setJobTitle(String JobTitle) {
        this.JobTitle = JobTitle;
    }

    public String getOrganization() {
        return this.Organization;
    }

    public void setOrganization(String Organization) {
        this.Organization = Organization;
    }

    public String getEmail() {
        return this.Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getPhone() {
        return this.Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getNote() {
        return this.Note;
    }

    public void setNote(String Note) {
        this.Note = Note;
    }

    public String getImageId() {
        return this.ImageId;
    }

    public void setImageId(String ImageId) {
        this.ImageId = ImageId;
    }

    /**
     * Returned exactly as stored; this class applies no unit or conversion.
     */
    public Long getCreated() {
        return this.Created;
    }

    public void setCreated(Long Created) {
        this.Created = Created;
    }
}
