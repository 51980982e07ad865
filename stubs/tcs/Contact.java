// Stand-in for the host's contact record.
package tcs;

public class Contact {

    public String name;
    public String number;
}
