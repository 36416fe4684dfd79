package fax.app.contacts;

/** A phone contact offered as a fax recipient. */
public class ContactModel {
    /**
     * Name and number are plain strings, stored as given with no formatting or check.
     */
    public String names;
    public String numbers;

    public void setNames(String names) {
        this.names = names;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public String getName() {
        return names;
    }

    public String getNumber() {
        return numbers;
    }
}
