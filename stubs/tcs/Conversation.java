// Stand-in for the host's conversation: a thread of messages with its recipients.
package tcs;

public class Conversation {

    private String recipientIds;

    /**
     * The recipients' canonical address ids, separated by spaces.
     */
    public String getRecipientIds() {
        return recipientIds;
    }

    public void setRecipientIds(String recipientIds) {
        this.recipientIds = recipientIds;
    }
}
