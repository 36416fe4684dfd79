/*
 * Holds one contact's display name, phone number, email and numeric id, with a plain getter and
 * setter for each field and no checks. Strings stay null and the id stays 0 until their setters
 * are called.
 */
package fax.app.contacts;

public class ContactInfo
{

    private String mDisplayName;
    private String mPhoneNumber;
    private String mEmail;
    private long   mID;

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public long getID() {
        return mID;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setID(long mID) {
        this.mID = mID;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

}
