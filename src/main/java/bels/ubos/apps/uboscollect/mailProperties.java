/*
 * Holds one mail record: id, sender, date and content. mailDataPaser fills it and
 * mailCustomAdapter reads it.
 */
package bels.ubos.apps.uboscollect;

public class mailProperties {
    int MailID;
    String MailFrom;
    String MailDate;
    /**
     * When set by mailDataPaser, this holds the shortened preview ending in "......", not the full
     * text.
     */
    String MailContent;

    public int getMailID() {
        return MailID;
    }

    public void setMailID(int mailID) {
        MailID = mailID;
    }

    public String getMailFrom() {
        return MailFrom;
    }

    public void setMailFrom(String mailFrom) {
        MailFrom = mailFrom;
    }

    public String getMailDate() {
        return MailDate;
    }

    public void setMailDate(String mailDate) {
        MailDate = mailDate;
    }

    public String getMailContent() {
        return MailContent;
    }

    public void setMailContent(String mailContent) {
        MailContent = mailContent;
    }
}
