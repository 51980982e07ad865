// Stand-in for the host's JCE struct base: a struct writes and reads its own tagged fields.
package tcs;

public abstract class gu extends DataStruct {

    public abstract gu newInit();

    public abstract void writeTo(gt os);

    public abstract void readFrom(gs is);
}
