package pay.safety.ui;

import java.util.List;

/**
 * Turns a conversation's recipient ids into the recipients' addresses.
 */
public interface AddressResolver {
    List<String> parseAddressIds(String recipientIds);
}
