// Stand-in for the host's network data struct: what a request sends and what its answer holds.
package tcs;

public abstract class DataStruct {
}
