// Stand-in for the host's conversation entity, as its conversation service gives it.
package tcs;

public class ConversationEntity extends ConversationRecord {
}
