// Stand-in for the host's SMS entity.
package meri.service.aresengine.model;

public class SmsEntity extends MessageEntity {

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
