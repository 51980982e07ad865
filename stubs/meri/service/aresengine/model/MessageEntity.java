// Stand-in for the host's message entity: one stored message.
package meri.service.aresengine.model;

public class MessageEntity {

    public long id;
    public long threadId;
    public String address;
    public String body;
    public long date;
    /**
     * 0 unread, 1 read.
     */
    public int readState;

    public long getId() {
        return id;
    }

    public long getThreadId() {
        return threadId;
    }

    public String getAddress() {
        return address;
    }

    public String getBody() {
        return body;
    }

    public long getDate() {
        return date;
    }

    public int getReadState() {
        return readState;
    }
}
